/*
 * Holds four optional integer wine traits and makes them Parcelable for Android bundles and
 * intents. Values are written and read in one fixed order: strength, liveliness, tannin,
 * evolution. Null values survive the round trip.
 */
package garrerix.oenoneo.myoneo.presentation.model

import android.os.Parcel
import android.os.Parcelable

class WineProfileModel(
    val strength: Int?,
    val liveliness: Int?,
    val tannin: Int?,
    val evolution: Int?
): Parcelable{
    /**
     * This must read in the same order writeToParcel writes. A value that is not an Int becomes
     * null through the safe cast.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(strength)
        parcel.writeValue(liveliness)
        parcel.writeValue(tannin)
        parcel.writeValue(evolution)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WineProfileModel> {
        override fun createFromParcel(parcel: Parcel): WineProfileModel {
            return WineProfileModel(parcel)
        }

        override fun newArray(size: Int): Array<WineProfileModel?> {
            return arrayOfNulls(size)
        }
    }
}
