/*
 * Contract the presenter uses to drive the form screen: filling fields and spinners, flagging each
 * empty input, toggling the loader and showing the success or error dialog.
 */
package garrerix.oenoneo.myoneo.presentation.features.gustave

interface GustaveView
{
  fun setDataBottles(listQuantity : List<String>)
  fun setDepartment(list : List<String>)
  fun setLastname(name : String)
  fun setFirstname(name : String)
  fun setMail(mail : String)
  fun setPhone(phone : String)
  fun setTitle(title : String, subtitle : String)
  fun errorBottle()
  fun errorDepartment()
  fun errorLastname()
  fun errorFirstname()
  fun errorMail()
  fun errorPhone()
  fun showPopinError()
  fun setLoaderVisibility(isVisible : Boolean)
  fun showPopinSendComplete()
}
