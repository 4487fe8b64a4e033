/*
 * A parcelable dish holding an id and a name. The Parcel constructor reads the fields in the order
 * writeToParcel writes them, id then name.
 */
package garrerix.oenoneo.myoneo.presentation.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**
 * A dish that goes with a wine.
 */
class DishModel(
  var id: Int = 0,
  var name: String = ""
) : Parcelable {
  /**
   * A null name read back becomes an empty string.
   */
  constructor(source: Parcel) : this(
      source.readInt(),
      source.readString() ?: "")

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeInt(id)
    writeString(name)
  }

  /**
   * Zero, since the parcel carries no file descriptors.
   */
  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DishModel> = object : Parcelable.Creator<DishModel> {
      override fun createFromParcel(source: Parcel): DishModel = DishModel(source)
      override fun newArray(size: Int): Array<DishModel?> = arrayOfNulls(size)
    }
  }
}
