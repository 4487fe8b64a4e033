/*
 * Carries a user across processes as a Parcelable. writeToParcel writes all sixteen fields in
 * declaration order, and the Parcel constructor reads them back in that order. The nullable Ints
 * go through writeValue so that null survives. profiles goes through writeTypedList, which writes
 * each element with ProfilesUserModel's own writeToParcel. CREATOR exposes the constructor to the
 * platform.
 */
package garrerix.oenoneo.myoneo.presentation.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**
 * A user as the screens show it: the signed-in user (kept as JSON in the preferences) or a friend
 * (passed in intents).
 */
class UserModel(
  var id: Int = 0,
  var mail: String = "",
  var pseudo: String = "",
  var firstname: String? = "",
  var lastName: String? = "",
  var picture: String? = "",
  var rank: Int? = null,
  var marks: Int? = null,
  var wineTested: Int? = null,
  var token: String = "",
  var profiles: MutableList<ProfilesUserModel> = ArrayList(),
  var type: String = "",
  var birthday: String? = "",
  var friendSince: String = "",
  var status: Int? = null,
  var invitationId: Int? = null
) : Parcelable {
  /**
   * Reads fields in exactly the order writeToParcel writes them.
   */
  constructor(source: Parcel) : this(
      source.readInt(),
      source.readString() ?: "",
      source.readString() ?: "",
      source.readString(),
      source.readString(),
      source.readString(),
      source.readValue(Int::class.java.classLoader) as Int?,
      source.readValue(Int::class.java.classLoader) as Int?,
      source.readValue(Int::class.java.classLoader) as Int?,
      source.readString() ?: "",
      source.createTypedArrayList(ProfilesUserModel.CREATOR) ?: ArrayList(),
      source.readString() ?: "",
      source.readString(),
      source.readString() ?: "",
      source.readValue(Int::class.java.classLoader) as Int?,
      source.readValue(Int::class.java.classLoader) as Int?)

  /**
   * writeValue stores a type marker before each value, which lets readValue in the constructor
   * return null for an absent rank, marks, wineTested, status or invitationId instead of an Int.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeInt(id)
    writeString(mail)
    writeString(pseudo)
    writeString(firstname)
    writeString(lastName)
    writeString(picture)
    writeValue(rank)
    writeValue(marks)
    writeValue(wineTested)
    writeString(token)
    // Pairs with createTypedArrayList(ProfilesUserModel.CREATOR) in the constructor; an empty list
    // comes back as an empty list.
    writeTypedList(profiles)
    writeString(type)
    writeString(birthday)
    writeString(friendSince)
    writeValue(status)
    writeValue(invitationId)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<UserModel> = object : Parcelable.Creator<UserModel> {
      override fun createFromParcel(source: Parcel): UserModel = UserModel(source)
      override fun newArray(size: Int): Array<UserModel?> = arrayOfNulls(size)
    }
  }
}
