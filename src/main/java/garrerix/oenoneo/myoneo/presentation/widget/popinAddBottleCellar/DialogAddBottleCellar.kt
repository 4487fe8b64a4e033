/*
 * A dialog fragment that lets the user set a bottle count with plus and minus buttons or by
 * typing, then hands it to a callback. newInstance stores a localized title and a starting count
 * in the arguments bundle. onCreateView copies them into nbBottle and title before inflating the
 * layout. onViewCreated then fills the views and wires the four buttons. The lateinit callback
 * must be assigned before validate is tapped.
 */
package garrerix.oenoneo.myoneo.presentation.widget.popinAddBottleCellar

import garrerix.oenoneo.myoneo.R

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.milerix.manager.text.APTextManager

class DialogAddBottleCellar : DialogFragment() {

    /**
     * Must be set by the caller after creation, since newInstance does not take it.
     */
    lateinit var callback: AddBottleCellarCallback
    /**
     * Stays 1 when the arguments carry no "nbBottle" key.
     */
    var nbBottle: Int = 1
    var title: String? = ""

    interface AddBottleCellarCallback {
        fun onValidate(nbBottle: Int)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Reading the arguments before inflation puts the values in place for onViewCreated to
        // show.
        if (arguments != null && arguments!!.containsKey("nbBottle")) {
            nbBottle = arguments!!.getInt("nbBottle")
        }
        if (arguments != null && arguments!!.containsKey("title")) {
            title = arguments!!.getString("title")
        }
        return inflater.inflate(R.layout.view_dialog_add_bottle_cellar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the starting value; each button handler re-reads the field rather than trusting
        // nbBottle.
        getView()!!.findViewById<EditText>(R.id.bottle_input).setText(nbBottle.toString())
        getView()!!.findViewById<TextView>(R.id.bottle_title).text = title

        getView()!!.findViewById<ImageView>(R.id.bottle_add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Reads the field first so a typed value is the base for the step; an emptied field
                // keeps the last count.
                nbBottle = getView()!!.findViewById<EditText>(R.id.bottle_input).text.toString().toIntOrNull() ?: nbBottle
                nbBottle++
                getView()!!.findViewById<EditText>(R.id.bottle_input).setText(nbBottle.toString())
            }
        })

        getView()!!.findViewById<ImageView>(R.id.bottle_minus).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                nbBottle = getView()!!.findViewById<EditText>(R.id.bottle_input).text.toString().toIntOrNull() ?: nbBottle
                // Counts of 0 or less reset to 1 without touching the field, e.g. a field showing
                // 1 stays 1 after minus.
                nbBottle--

                if (nbBottle > 0)
                    getView()!!.findViewById<EditText>(R.id.bottle_input).setText(nbBottle.toString())
                else nbBottle = 1
            }
        })

        // Labels come from APTextManager by key, not from the layout.
        getView()!!.findViewById<Button>(R.id.bottle_cancel).text = APTextManager.stringForKey("cancel")
        getView()!!.findViewById<Button>(R.id.bottle_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })

        getView()!!.findViewById<Button>(R.id.bottle_validate).text = APTextManager.stringForKey("validate")
        getView()!!.findViewById<Button>(R.id.bottle_validate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Sends the field's parsed value, or nbBottle when the field is empty; the dialog is
                // not dismissed here.
                callback.onValidate(getView()!!.findViewById<EditText>(R.id.bottle_input).text.toString().toIntOrNull() ?: nbBottle)
            }
        })
    }

    companion object {
        /**
         * For example, newInstance(3) opens with the field showing 3 under the
         * "popin_quantity_title" text.
         */
        fun newInstance(nbBottle: Int): DialogAddBottleCellar {
            val dialogFragment = DialogAddBottleCellar()
            val bundle = Bundle()
            bundle.putString("title", APTextManager.stringForKey("popin_quantity_title"))
            bundle.putInt("nbBottle", nbBottle)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }
}
