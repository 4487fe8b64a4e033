/*
 * Holds one wine's details, tasting data, user flags, linked dishes, feelings and stores, and
 * sharing info, and lets Android pass it between components as a Parcelable. writeToParcel writes
 * the fields in a fixed sequence, and the Parcel constructor reads them back by position in that
 * same sequence. CREATOR is how Android rebuilds instances or arrays from a Parcel. Adding,
 * removing or reordering a field means changing both methods the same way, or every value after
 * that point lands in the wrong field.
 */
package garrerix.oenoneo.myoneo.presentation.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class WineModel(
  var id: Int = 0,
  var domaine: String? = "",
  var designation: String? = "",
  var batch: String? = "",
  var vintage: Int = -1,
  var region: String? = "",
  var country: String? = "",
  var picture: String? = "",
  var matchPercentage: Int = 0,
  var dateDegustation: String? = null,
  var description: String = "",
  var firstProfil: String = "",
  var secondProfil: String = "",
  var thirdProfil: String = "",
  var combination: List<String>? = null,
  var chart: String? = null,
  var smallChart: String? = null,
  var comment: String? = null,
  var myComment: String? = null,
  var inWishes: Boolean = false,
  var inCellar: Boolean = false,
  var canBuy: Boolean = false,
  var hasSimilarWines: Boolean = false,
  var listDish: List<DishModel>? = null,
  var feelings: List<FeelingModel> = ArrayList(),
  var myFeelings: List<FeelingModel> = ArrayList(),
  var stores: List<StoreModel> = ArrayList(),
  var myRating: Int = -1,
  var wineProfileModel: WineProfileModel? = null,
  var tasterNumber:Int = 0,
  var type:String = "",
  var sharingId: Int = 0,
  var sharedAt: String = "",
  var sharer: SharerModel? = null,
  var quantity: Int? = null,
  var canEdit: Boolean = false,
  var organic: Boolean = false
) : Parcelable {
  /**
   * Each read feeds the primary constructor parameter at the same position, and that matches
   * writeToParcel's write order. Nested lists are rebuilt through the DishModel, FeelingModel and
   * StoreModel creators, and nested parcelables through their class loaders.
   */
  constructor(source: Parcel) : this(
      source.readInt(),
      source.readString(),
      source.readString(),
      source.readString(),
      source.readInt(),
      source.readString(),
      source.readString(),
      source.readString(),
      source.readInt(),
      source.readString(),
      source.readString(),
      source.readString(),
      source.readString(),
      source.readString(),
      source.createStringArrayList(),
      source.readString(),
      source.readString(),
      source.readString(),
      source.readString(),
      1 == source.readInt(),
      1 == source.readInt(),
      1 == source.readInt(),
      1 == source.readInt(),
      source.createTypedArrayList(DishModel.CREATOR),
      source.createTypedArrayList(FeelingModel.CREATOR),
      source.createTypedArrayList(FeelingModel.CREATOR),
      source.createTypedArrayList(StoreModel.CREATOR),
      source.readInt(),
      source.readParcelable<WineProfileModel>(WineProfileModel::class.java.classLoader),
      source.readInt(),
      source.readString(),
      source.readInt(),
      source.readString(),
      source.readParcelable<SharerModel>(SharerModel::class.java.classLoader),
      source.readValue(Int::class.java.classLoader) as Int?,
      1 == source.readInt(),
      1 == source.readInt()) {
  }

  /**
   * Booleans are written as 1 or 0 because the constructor reads them back with 1 == readInt().
   * For example, inCellar true writes 1, which reads back as true.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
      writeInt(id)
      writeString(domaine)
      writeString(designation)
      writeString(batch)
      writeInt(vintage)
      writeString(region)
      writeString(country)
      writeString(picture)
      writeInt(matchPercentage)
      writeString(dateDegustation)
      writeString(description)
      writeString(firstProfil)
      writeString(secondProfil)
      writeString(thirdProfil)
      writeStringList(combination)
      writeString(chart)
      writeString(smallChart)
      writeString(comment)
      writeString(myComment)
      writeInt((if (inWishes) 1 else 0))
      writeInt((if (inCellar) 1 else 0))
      writeInt((if (canBuy) 1 else 0))
      writeInt((if (hasSimilarWines) 1 else 0))
      // writeTypedList writes -1 for a null list, and createTypedArrayList turns that back into
      // null, so the nullable listDish survives a round trip.
      writeTypedList(listDish)
      writeTypedList(feelings)
      writeTypedList(myFeelings)
      writeTypedList(stores)
      writeInt(myRating)
      // writeParcelable writes the class name before the content, or a null marker that
      // readParcelable returns as null. That is why each read passes the matching class loader.
      writeParcelable(wineProfileModel, 0)

      writeInt(tasterNumber)
      writeString(type)
      writeInt(sharingId)
      writeString(sharedAt)
      writeParcelable(sharer, 0)
      // quantity is Int?, so writeValue tags the value with its type. This lets readValue return
      // null instead of forcing an int, and the constructor then casts the result to Int?.
      writeValue(quantity)
      writeInt((if (canEdit) 1 else 0))
      writeInt((if (organic) 1 else 0))
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<WineModel> = object : Parcelable.Creator<WineModel> {
      override fun createFromParcel(source: Parcel): WineModel = WineModel(source)
      override fun newArray(size: Int): Array<WineModel?> = arrayOfNulls(size)
    }
  }
}
