/*
 * Binds a mutable list of WineModel to search_item rows. Each row's domain and designation lines
 * are built from optional fields, and taps are forwarded to the SearchView. The third line's text
 * is set through setTextThirdLineListWine, which also receives hasProfile. The list can grow by
 * appended pages, be swapped for another list or be cleared, and each of these is paired with its
 * matching notify call.
 */
package garrerix.oenoneo.myoneo.presentation.features.search.name

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.search.SearchView
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.presentation.utils.setImageRounded
import garrerix.oenoneo.myoneo.presentation.utils.setImageUrl
import garrerix.oenoneo.myoneo.presentation.utils.setTextThirdLineListWine

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

class SearchAdapter(
    var items: MutableList<WineModel>,
    val context: Context,
    private val searchView: SearchView,
    private val hasProfile: Boolean
) : RecyclerView.Adapter<SearchAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.search_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val wine = items[position]
        // Example: domaine "Dom" and batch "Clos" give "Dom, Clos". A null domaine gives just
        // "Clos", and both null give an empty line.
        var domain = wine.domaine ?: ""
        domain = wine.batch?.let { chateau ->
            domain + if (domain.isNotEmpty()) ", $chateau" else chateau
        } ?: domain

        holder.itemView.findViewById<TextView>(R.id.item_cellar_domain).text = domain

        var designation = wine.designation?.let { name ->
            "$name"
        } ?: ""
        // A vintage of -1 or 0 counts as unknown and is left out; otherwise it follows the name
        // after a comma. The region is then appended the same way.
        designation = if (wine.vintage != -1 && wine.vintage != 0) {
            (if (designation.isNotEmpty()) "$designation, " else designation) + " ${wine.vintage}"
        } else designation
        designation = wine.region?.let { region ->
            designation + if (designation.isNotEmpty()) ", $region" else region
        } ?: designation

        holder.itemView.findViewById<TextView>(R.id.item_cellar_designation).text = designation

        holder.tasted.apply { setTextThirdLineListWine(wine, hasProfile) }

        // Rows without a picture get the placeholder and rows without a small chart show none, so a
        // recycled row never keeps another wine's image.
        wine.picture?.let {
            holder.picture.setImageRounded(it)
        } ?: holder.picture.setImageResource(R.drawable.placeholder_list)
        wine.smallChart?.let {
            holder.chart.setImageUrl(it)
        } ?: Glide.with(holder.chart).clear(holder.chart)

        // The listener is set on every bind, so a recycled row reports the wine it shows now
        // rather than the one it was first bound to.
        holder.itemView.setOnClickListener {
            searchView.onWineClick(wine)
        }
        // Both branches set the visibility, so a row recycled from an organic wine doesn't keep
        // the icon.
        holder.bio.visibility = if (!wine.organic){
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById<TextView>(R.id.item_cellar_designation)
        val domain: TextView = view.findViewById<TextView>(R.id.item_cellar_domain)
        val tasted: TextView = view.findViewById<TextView>(R.id.item_cellar_tasted)
        val picture: ImageView = view.findViewById<ImageView>(R.id.item_cellar_picture)
        val chart: ImageView = view.findViewById<ImageView>(R.id.search_item_chart)
        val bio: ImageView = view.findViewById<ImageView>(R.id.item_cellar_bio)
    }

    /**
     * Appends a page and notifies only the inserted range, starting at the old size. For example,
     * 20 items plus 10 new ones notifies positions 20 to 29.
     */
    fun addItems(newItems: List<WineModel>) {
        val start = items.size
        val newCount = newItems.size
        items.addAll(newItems)
        notifyItemRangeInserted(start, newCount)
    }

    /**
     * Stores the caller's list itself, not a copy, so addItems and removeAllItems later change
     * that same list.
     */
    fun newItems(newsItem : MutableList<WineModel>){
        items = newsItem
        notifyDataSetChanged()
    }

    /**
     * Clears in place, which also empties whichever list was passed to the constructor or to
     * newItems.
     */
    fun removeAllItems(){
        items.clear()
        notifyDataSetChanged()
    }
}
