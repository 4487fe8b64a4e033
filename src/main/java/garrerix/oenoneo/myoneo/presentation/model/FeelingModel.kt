package garrerix.oenoneo.myoneo.presentation.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**
 * A feeling of the catalogue, or one picked for a wine: its two pictures, name, how many tasters
 * picked it, and whether the screen shows it as selected.
 */
class FeelingModel(
  var id: Int = 0,
  var imageRed: String = "",
  var imageWhite: String = "",
  var name: String = "",
  var count: Int = 0,
  var selected: Boolean = false
) : Parcelable {
  constructor(source: Parcel) : this(
      source.readInt(),
      source.readString() ?: "",
      source.readString() ?: "",
      source.readString() ?: "",
      source.readInt(),
      1 == source.readInt())

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeInt(id)
    writeString(imageRed)
    writeString(imageWhite)
    writeString(name)
    writeInt(count)
    writeInt(if (selected) 1 else 0)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<FeelingModel> = object : Parcelable.Creator<FeelingModel> {
      override fun createFromParcel(source: Parcel): FeelingModel = FeelingModel(source)
      override fun newArray(size: Int): Array<FeelingModel?> = arrayOfNulls(size)
    }
  }
}
