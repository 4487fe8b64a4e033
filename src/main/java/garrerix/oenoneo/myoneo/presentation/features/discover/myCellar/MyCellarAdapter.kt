/*
 * Binds a mutable list of wine models to cellar rows in a RecyclerView and keeps that list in step
 * with RecyclerView's change notifications. setWines, addItems, addItem, removeAt and
 * updateQuantityWine each change the backing list before they notify, so the item count matches.
 * Row taps and removals are passed to a MyCellarView, which also gets the empty-state flag after
 * each removal.
 */
package garrerix.oenoneo.myoneo.presentation.features.discover.myCellar

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.presentation.utils.setImageRounded
import garrerix.oenoneo.myoneo.presentation.utils.setTextThirdLineListWine

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

class MyCellarAdapter(private var wines: MutableList<WineModel>, val view: MyCellarView, private val hasProfile: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){


    /**
     * Keeps the caller's own list object, so later edits made here also change that list, and then
     * redraws every row.
     */
    fun setWines(wines: MutableList<WineModel>){
        this.wines = wines
        notifyDataSetChanged()
    }

    /**
     * Appends after the current rows and announces only the new range. With 5 rows and 3 new
     * items, positions 5 to 7 are reported as inserted.
     */
    fun addItems(newItems: List<WineModel>){
        val oldSize = wines.size
        val newDataSize = newItems.size
        wines.addAll(newItems)
        notifyItemRangeInserted(oldSize, newDataSize)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : RecyclerView.ViewHolder = WineHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_cellar,parent,false)
    )


    override fun getItemCount() : Int = wines.size

    /**
     * The cast holds because onCreateViewHolder ignores viewType and builds only WineHolder
     * instances.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as WineHolder).bind(wines[position],view,hasProfile)
    }

    /**
     * A null position throws at the !! before anything changes. The view gets the wine before it
     * leaves the list, and the empty flag is sent after the removal, so removing the last row
     * reports true.
     */
    fun removeAt(position: Int?) {
        view.removeItem(wines[position!!], position)
        wines.removeAt(position)
        view.emptyList(wines.isEmpty())
        notifyItemRemoved(position)
    }

    /**
     * The position must be between 0 and the current size, or the insert throws.
     */
    fun addItem(wineModel: WineModel, position: Int) {
        wines.add(position, wineModel)
        notifyItemInserted(position)
    }

    /**
     * Only the first row with a matching id is updated and redrawn. If no id matches, nothing
     * changes.
     */
    fun updateQuantityWine(wineId: Int, nbBottle: Int){
        for (i in wines.indices){
            if (wines[i].id == wineId){
                wines[i].quantity = nbBottle
                notifyItemChanged(i)
                break
            }
        }
    }

    class WineHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(wine: WineModel, view: MyCellarView, hasProfile: Boolean) {

            //set domain and batch
            var text = wine.domaine ?: ""
            // A comma is added only when both parts exist. Domain A with batch B gives "A, B", and
            // a null domain with batch B gives just "B".
            wine.batch?.let { text += "${if(text.isNotEmpty()) ", " else "" }$it"  }

            var domainView = itemView.findViewById<TextView>(R.id.item_cellar_domain)
            domainView.text = text

            //set desc
            var desc = ""
            wine.designation?.let { desc += it  }
            // A vintage of -1 or 0 is left out of the description.
            if (wine.vintage != -1 && wine.vintage != 0) {
                if (desc.isNotEmpty()) desc += ", "
                desc += " ${wine.vintage}"
            }
            wine.region?.let { desc += "${if(desc.isNotEmpty()) ", " else "" }$it"  }
            val designationView = itemView.findViewById<TextView>(R.id.item_cellar_designation)

            designationView.text = desc


            //set tasted info
            val textTastedView = itemView.findViewById<TextView>(R.id.item_cellar_tasted)
            textTastedView.setTextThirdLineListWine(wine, hasProfile)

            //set quantity info
            itemView.findViewById<TextView>(R.id.item_cellar_quantity).text = wine.quantity.toString()

            // setImage
            if (wine.picture != null) itemView.findViewById<ImageView>(R.id.item_cellar_picture).setImageRounded(wine.picture!!)
            else itemView.findViewById<ImageView>(R.id.item_cellar_picture).setImageResource(R.drawable.placeholder_list)

            //set onClick
            itemView.findViewById<ConstraintLayout>(R.id.item_cellar_background).setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    view.openWineSheet(wine)
                }
            })

            //set onclick dialog add bottles
            val dialogListener = object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // The add-bottle dialog opens only when a quantity is set; with a null
                    // quantity the tap does nothing.
                    wine.quantity?.let { view.openDIalogAddBottle(wine.id, it) }
                }
            }

            // The icon and the count share one listener, so tapping either one opens the same
            // dialog.
            itemView.findViewById<ImageView>(R.id.item_cellar_quantity_image).setOnClickListener(dialogListener)
            itemView.findViewById<TextView>(R.id.item_cellar_quantity).setOnClickListener(dialogListener)

            //set bio
            itemView.findViewById<ImageView>(R.id.item_cellar_bio).visibility = if (wine.organic) View.VISIBLE else View.GONE

        }
    }

}
