/*
 * Carries one taste profile across Android parcels. The Parcel constructor reads four ints and a
 * string back in the order writeToParcel writes them. CREATOR is the entry point the platform uses
 * to rebuild instances. Reordering fields in one place but not the other would shift values from
 * one field into another.
 */
package garrerix.oenoneo.myoneo.presentation.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**
 * One taste profile of a user: the four style values and the address of its chart image.
 */
class ProfilesUserModel(
  var strength: Int = 0,
  var liveliness: Int = 0,
  var tannin: Int = 0,
  var evolution: Int = 0,
  var chart: String = ""
) : Parcelable {
  /**
   * A null chart read back becomes the empty string, so chart is non-null after a round trip.
   */
  constructor(source: Parcel) : this(
      source.readInt(),
      source.readInt(),
      source.readInt(),
      source.readInt(),
      source.readString() ?: "")

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeInt(strength)
    writeInt(liveliness)
    writeInt(tannin)
    writeInt(evolution)
    writeString(chart)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ProfilesUserModel> = object : Parcelable.Creator<ProfilesUserModel> {
      override fun createFromParcel(source: Parcel): ProfilesUserModel = ProfilesUserModel(source)
      override fun newArray(size: Int): Array<ProfilesUserModel?> = arrayOfNulls(size)
    }
  }
}
