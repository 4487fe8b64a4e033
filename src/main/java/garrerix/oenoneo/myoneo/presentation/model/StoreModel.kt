/*
 * Makes a store Parcelable. writeToParcel writes the id and then six strings in declaration order,
 * and the Parcel constructor reads them in that same order. CREATOR hands new instances to the
 * platform. A new field must go at the same position in both lists, or every later value lands in
 * the wrong field.
 */
package garrerix.oenoneo.myoneo.presentation.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**
 * A store that sells a wine. Type "le_bon_gustave" is the quotation store; the others open url.
 */
class StoreModel(
  var id: Int = 0,
  var type: String = "",
  var logoUrl: String = "",
  var title: String = "",
  var price: String = "",
  var subTitle: String = "",
  var url: String? = ""
) : Parcelable {
  /**
   * Each string but url falls back to empty on null, so only url can come back null.
   */
  constructor(source: Parcel) : this(
      source.readInt(),
      source.readString() ?: "",
      source.readString() ?: "",
      source.readString() ?: "",
      source.readString() ?: "",
      source.readString() ?: "",
      source.readString())

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeInt(id)
    writeString(type)
    writeString(logoUrl)
    writeString(title)
    writeString(price)
    writeString(subTitle)
    writeString(url)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<StoreModel> = object : Parcelable.Creator<StoreModel> {
      override fun createFromParcel(source: Parcel): StoreModel = StoreModel(source)
      override fun newArray(size: Int): Array<StoreModel?> = arrayOfNulls(size)
    }
  }
}
