/*
 * Shows a form tied to one wine id: two spinners for bottle count and department, and fields for
 * last name, first name, mail and phone. onCreate builds a GustavePresenter whose constructor at
 * once fills the fields and spinners through the GustaveView methods below. The validate button
 * hands the current values to the presenter, which answers through the error, loader and dialog
 * methods.
 */
package garrerix.oenoneo.myoneo.presentation.features.gustave

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseActivity
import garrerix.oenoneo.myoneo.presentation.utils.setAPText
import garrerix.oenoneo.myoneo.presentation.utils.setHintAPText

import android.content.DialogInterface
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ArrayAdapter

import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.text.APTextManager

import kotlinx.android.synthetic.main.activity_gustave.*

class GustaveActivity : BaseActivity(), GustaveView
{

  lateinit var mPresenter : GustavePresenter

  override fun onCreate(savedInstanceState : Bundle?)
  {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_gustave)

    // Falls back to 0 when the caller put no wineId extra; the id goes to the presenter and into
    // the stats event name.
    val wineId : Int = intent.getIntExtra("wineId", 0)

    // Must run after setContentView, because the presenter's constructor writes to the layout's
    // views straight away; the click listener set below also needs mPresenter assigned.
    initInjection(wineId)
    // The toolbar becomes the action bar only when a title extra exists; a caller sending title is
    // expected to send subtitle too, since both are read as non-null String.
    if (intent.hasExtra("title"))
    {
      val title : String = intent.getStringExtra("title")
      val subtitle : String = intent.getStringExtra("subtitle")
      initToolbar(title, subtitle)
    }
    // Sends the spinner labels as displayed (the count followed by the bottles text) and the raw
    // field texts; the presenter validates them and parses the count.
    initListner()
    initAPText()
  }

  private fun initAPText()
  {
    gustave_desciption.setAPText("gustave_descrition")
    gustave_bottles_title.setAPText("gustave_quantity_title")
    gustave_department_title.setAPText("gustave_departement_title")
    gustave_lastname_input.setHintAPText("gustave_name")
    gustave_firstname_input.setHintAPText("gustave_lastname")
    gustave_mail_input.setHintAPText("gustave_mail")
    gustave_phone_input.setHintAPText("gustave_phone")
    gustave_validate.setAPText("gustave_send")
  }

  private fun initListner()
  {
    gustave_validate.setOnClickListener(object : View.OnClickListener
                                        {
                                          override fun onClick(v : View?)
                                          {
                                            mPresenter.onClickValidate(gustave_bottles.getItemAtPosition(gustave_bottles.selectedItemPosition) as String, gustave_department.getItemAtPosition(gustave_department.selectedItemPosition) as String, gustave_lastname_input.text.toString(), gustave_firstname_input.text.toString(), gustave_mail_input.text.toString(), gustave_phone_input.text.toString())
                                          }
                                        })
  }

  private fun initToolbar(title : String, subtitle : String)
  {
    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    toolbar.setNavigationOnClickListener(object : View.OnClickListener
                                         {
                                           override fun onClick(v : View?)
                                           {
                                             finish()
                                           }
                                         })
    // Tints the back arrow white; SRC_ATOP keeps the icon's shape and replaces its colour.
    toolbar.navigationIcon?.setColorFilter(ContextCompat.getColor(baseContext, android.R.color.white), PorterDuff.Mode.SRC_ATOP)
    supportActionBar?.title = title
    supportActionBar?.subtitle = subtitle
  }

  private fun initInjection(wineId : Int)
  {
    // The application must already hold a user here, or !! throws; the presenter prefills name and
    // mail from it.
    val user = (application as MyOenoApplication).user!!
    val repository = (application as MyOenoApplication).wineRepository
    mPresenter = GustavePresenter(this, user, wineId, repository, resources)

    // Records one stats event each time the screen is created, e.g. view_wine_quotation_42 for
    // wine id 42.
    APStatsManager.registerEventInMileRix("view_wine_quotation_$wineId")
  }

  override fun setDataBottles(listQuantity : List<String>)
  {
    // simple_spinner_item draws the closed spinner, the dropdown layout its open list;
    // setDepartment below does the same for the other spinner.
    val adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listQuantity)
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

    gustave_bottles.adapter = adapter
  }

  override fun setDepartment(listDepartment : List<String>)
  {
    val adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listDepartment)
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

    gustave_department.adapter = adapter
  }

  override fun setLastname(name : String)
  {
    gustave_lastname_input.setText(name)
  }

  override fun setFirstname(name : String)
  {
    gustave_firstname_input.setText(name)
  }

  override fun setMail(mail : String)
  {
    gustave_mail_input.setText(mail)
  }

  override fun setPhone(phone : String)
  {
    gustave_phone_input.setText(phone)
  }

  override fun setTitle(title : String, subtitle : String)
  {
    toolbar.title = title
    toolbar.subtitle = subtitle
  }


  // ERROR

  override fun errorLastname()
  {
    // Each field error shows the same gustave_error text on its input; errorBottle and
    // errorDepartment leave the spinners unmarked.
    gustave_lastname_input.error = APTextManager.stringForKey("gustave_error")
  }

  override fun errorBottle()
  {
  }

  override fun errorDepartment()
  {
  }

  override fun errorFirstname()
  {
    gustave_firstname_input.error = APTextManager.stringForKey("gustave_error")
  }

  override fun errorMail()
  {
    gustave_mail_input.error = APTextManager.stringForKey("gustave_error")
  }

  override fun errorPhone()
  {
    gustave_phone_input.error = APTextManager.stringForKey("gustave_error")
  }

  override fun setLoaderVisibility(isVisible : Boolean)
  {
    // GONE rather than INVISIBLE, so the hidden loader takes no layout space.
    loader.visibility = if (isVisible) View.VISIBLE else View.GONE
  }

  override fun showPopinSendComplete()
  {
    // Success dialog: its OK button closes the screen with finish.
    val builder = AlertDialog.Builder(this)
    builder.setMessage(APTextManager.stringForKey("gustave_popin_ok"))
    builder.setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener
                             {
                               override fun onClick(di : DialogInterface?, i : Int)
                               {
                                 finish()
                               }
                             })
    builder.create().show()
  }

  override fun showPopinError()
  {
    val builder = AlertDialog.Builder(this)
    builder.setMessage(APTextManager.stringForKey("gustave_popin_ko"))
    // With a null listener, OK only dismisses the dialog, leaving the form and its values in place
    // for another try.
    builder.setPositiveButton(android.R.string.ok, null)
    builder.create().show()
  }
}
