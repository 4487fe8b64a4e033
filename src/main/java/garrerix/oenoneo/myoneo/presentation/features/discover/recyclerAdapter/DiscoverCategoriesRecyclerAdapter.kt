/*
 * Shows a list of wines in a RecyclerView, one search_item row each, and keeps that list in step
 * with insertions and removals. setWines swaps the whole list, while addItems, addItem and
 * removeAt change it in place and send the matching notify call, so only the changed rows are
 * redrawn. Each row is filled by WineHolder.bind, which builds two text lines, loads the picture
 * and chart, and sends clicks to DiscoverRecyclerActions. removeAt also reports the removed wine,
 * and whether the list is now empty, through that same callback.
 */
package garrerix.oenoneo.myoneo.presentation.features.discover.recyclerAdapter

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.presentation.utils.setImageRounded
import garrerix.oenoneo.myoneo.presentation.utils.setImageUrl
import garrerix.oenoneo.myoneo.presentation.utils.setTextThirdLineListWine

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

class DiscoverCategoriesRecyclerAdapter(wines: MutableList<WineModel>, val view: DiscoverRecyclerActions, private val hasProfile : Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The list is kept by reference, so addItems, addItem and removeAt change the caller's own
     * list, while setWines replaces the reference.
     */
    private var wines = wines


    /**
     * Nothing is known about what changed, so every row is redrawn.
     */
    fun setWines(wines: MutableList<WineModel>) {
        this.wines = wines
        notifyDataSetChanged()
    }


    fun addItems(newItems: MutableList<WineModel>){
        // The old size is also the index of the first appended item, so it must be read before
        // addAll; for example, 10 wines plus 5 new ones notifies the range (10, 5).
        val deb = wines.size
        var taille = newItems.size
        wines.addAll(newItems)
        notifyItemRangeInserted(deb,taille)
    }




    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.search_item, parent, false)
        return WineHolder(view)
    }

    override fun getItemCount() = wines.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast below always succeeds, because onCreateViewHolder only creates WineHolder.
        val wineModel = wines[position]
        (holder as WineHolder).bind(wineModel,view, hasProfile);
    }


    fun removeAt(position: Int?) {
        // A null position throws at the !! here. The callback gets the wine before it is removed,
        // and emptyList runs after the removal, so removing the only item gives emptyList(true).
        view.removeItem(wines[position!!],position)
        wines.removeAt(position)
        view.emptyList(wines.isEmpty())
        notifyItemRemoved(position)
    }

    fun addItem(wineModel: WineModel, position: Int){
        // Position may run from 0 to the current size; any other value makes MutableList.add
        // throw.
        wines.add(position,wineModel)
        notifyItemInserted(position)
    }

    class WineHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(wine: WineModel, view: DiscoverRecyclerActions, hasProfile : Boolean) {
            with(wine) {
                // The first line joins domaine and batch with ", " and skips nulls: "A" and "B"
                // give "A, B", and batch "B" alone gives "B".
                var domain = ""
                if (this.domaine != null) {
                    domain = this.domaine!!
                }
                var batch = this.batch
                if (batch != null) {
                    domain += if (domain.length > 0) ", " + batch else batch
                }
                itemView.findViewById<TextView>(R.id.item_cellar_domain).text = domain

                // The second line reuses the variable for designation, vintage and region, and a
                // vintage of -1 or 0 is skipped. The vintage always gets a leading space, so "D",
                // 2015 and "R" give "D,  2015, R".
                domain = ""
                if (this.designation != null) {
                    domain += this.designation
                }
                if(this.vintage != -1 && this.vintage != 0){
                    if(domain.isNotEmpty()){
                        domain += ", "
                    }
                    domain += " "+this.vintage
                }
                if (this.region != null) {
                    domain += if (domain.length > 0) ", " + this.region!! else this.region!!
                }
                itemView.findViewById<TextView>(R.id.item_cellar_designation).text = domain
                itemView.findViewById<TextView>(R.id.item_cellar_tasted).setTextThirdLineListWine(this, hasProfile )
                // Rows are recycled, so each branch must set the image, or the previous row's
                // picture would stay.
                if (this.picture != null) {
                    itemView.findViewById<ImageView>(R.id.item_cellar_picture).setImageRounded(this.picture!!)
                } else {
                    itemView.findViewById<ImageView>(R.id.item_cellar_picture).setImageResource(R.drawable.placeholder_list)
                }
                if (this.smallChart != null) {
                    itemView.findViewById<ImageView>(R.id.search_item_chart).setImageUrl(this.smallChart!!)
                } else {
                    // Cleared for the same reason (with any load still running for the previous
                    // row), or the previous row's chart would stay.
                    Glide.with(itemView).clear(itemView.findViewById<ImageView>(R.id.search_item_chart))
                }

                // The listener is set again on each bind so that it holds this row's wine and not
                // a recycled one.
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        view.openWineSheet(wine)
                    }
                })
                // Visibility is set both ways because a recycled row may still show the previous
                // wine's icon.
                itemView.findViewById<ImageView>(R.id.item_cellar_bio).visibility = if(!this.organic) View.GONE else View.VISIBLE


            }

        }


    }
}
