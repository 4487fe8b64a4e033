/*
 * Lets a sharer travel in intents as a Parcelable. writeToParcel writes id, pseudo and picture,
 * the Parcel constructor reads them back in that order, and CREATOR rebuilds instances for the
 * platform.
 */
package garrerix.oenoneo.myoneo.presentation.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**
 * The friend who shared a wine with the user.
 */
class SharerModel(
  var id: Int = 0,
  var pseudo: String? = "",
  var picture: String? = ""
) : Parcelable {
  /**
   * pseudo and picture are nullable here, so a null that was written is read back as null.
   */
  constructor(source: Parcel) : this(
      source.readInt(),
      source.readString(),
      source.readString())

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeInt(id)
    writeString(pseudo)
    writeString(picture)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<SharerModel> = object : Parcelable.Creator<SharerModel> {
      override fun createFromParcel(source: Parcel): SharerModel = SharerModel(source)
      override fun newArray(size: Int): Array<SharerModel?> = arrayOfNulls(size)
    }
  }
}
