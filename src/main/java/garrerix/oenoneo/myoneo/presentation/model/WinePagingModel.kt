/*
 * Carries one page of wines plus a hasMore flag saying whether another page follows. It is
 * parcelled by writing the list and then the flag, and read back in that same order.
 */
package garrerix.oenoneo.myoneo.presentation.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class WinePagingModel(
  var wines: List<WineModel> = ArrayList(),
  var hasMore:Boolean = false
) : Parcelable {
  constructor(source: Parcel) : this(
      source.createTypedArrayList(WineModel.CREATOR),
      1 == source.readInt()
  )

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeTypedList(wines)
    // hasMore is stored as 1 or 0 and restored with 1 == readInt().
    writeInt((if(hasMore) 1 else 0))
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<WinePagingModel> = object : Parcelable.Creator<WinePagingModel> {
      override fun createFromParcel(source: Parcel): WinePagingModel = WinePagingModel(source)
      override fun newArray(size: Int): Array<WinePagingModel?> = arrayOfNulls(size)
    }
  }
}
