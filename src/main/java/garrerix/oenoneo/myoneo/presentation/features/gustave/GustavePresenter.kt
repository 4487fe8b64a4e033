/*
 * Backs the form screen: the constructor prefills last name, first name and mail from the user and
 * gives the view its two spinner lists, built once from resource arrays. onClickValidate checks
 * all six inputs and, only when none is empty, sendData parses the bottle count and subscribes to
 * the repository call. Its Observer then drives the loader and the result dialogs. The view must
 * already accept calls while the presenter is being constructed.
 */
package garrerix.oenoneo.myoneo.presentation.features.gustave

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.data.repository.WineRepository
import garrerix.oenoneo.myoneo.presentation.model.UserModel

import android.content.res.Resources

import com.milerix.manager.text.APTextManager

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class GustavePresenter(val view : GustaveView,
                       val user : UserModel,
                       val wineId : Int,
                       val repository : WineRepository,
                       val resources : Resources)
{

  lateinit var listQuantity     : MutableList<String>
  lateinit var listDepartement  : MutableList<String>

  init
  {
    // Names are written only when present; mail is passed as is.
    if (user.lastName != null)
    {
      view.setLastname(user.lastName!!)
    }
    if (user.firstname != null)
    {
      view.setFirstname(user.firstname!!)
    }
    view.setMail(user.mail)

    getDatasQuantity()
    view.setDataBottles(listQuantity)

    getDatasDepartement()
    view.setDepartment(listDepartement)
  }

  private fun getDatasDepartement()
  {
    listDepartement = mutableListOf()
    val departements = resources.getStringArray(R.array.departement_array)
    for (item in departements) {
      listDepartement.add(item)
    }
  }

  private fun getDatasQuantity()
  {
    listQuantity = mutableListOf()
    val bottleCounts = resources.getStringArray(R.array.nb_bottle)
    for (i in bottleCounts.indices) {
      // Each label is the array entry, a space, then the bottles text, e.g. entry 6 gives "6
      // <bottles text>"; sendData relies on that first space.
      val item = bottleCounts[i] + " " + APTextManager.stringForKey("bottles")
      listQuantity.add(item)
    }
  }

  fun onClickValidate(bottle : String,
                      departement : String,
                      lastname : String,
                      firstname : String,
                      mail : String,
                      phone : String)
  {
    // Every check runs with no early return, so one tap flags all empty fields before deciding
    // whether to send.
    var error = false

    if (bottle.isEmpty())
    {
      error = true
      view.errorBottle()
    }
    if (departement.isEmpty())
    {
      error = true
      view.errorDepartment()
    }
    if (lastname.isEmpty())
    {
      error = true
      view.errorLastname()
    }
    if (firstname.isEmpty())
    {
      error = true
      view.errorFirstname()
    }
    if (mail.isEmpty())
    {
      error = true
      view.errorMail()
    }
    if (phone.isEmpty())
    {
      error = true
      view.errorPhone()
    }

    if (error == false)
    {
      sendData(bottle, departement, lastname, firstname, mail, phone)
    }
  }

  private fun sendData(bottle : String,
                       departement : String,
                       lastname : String,
                       firstname : String,
                       mail : String,
                       phone : String)
  {

    // Get quantity
    val index = bottle.indexOf(" ")
    // Takes the text before the first space as the count: "12 <bottles text>" gives index 2,
    // substring "12", quantity 12.
    val quantity = bottle.substring(0, index).toInt()

    // onSubscribe shows the loader before any result arrives; onComplete and onError both hide it,
    // while onNext picks which dialog to show.
    repository.sendMailLeBonGustave(wineId, quantity, departement, firstname, lastname, mail, phone).subscribe(object : Observer<Boolean>
            {
              override fun onComplete()
              {
                view.setLoaderVisibility(false)
              }
              override fun onSubscribe(d : Disposable)
              {
                view.setLoaderVisibility(true)
              }

              override fun onNext(t : Boolean)
              {
                // A false result shows the error dialog, as an onError does after hiding the
                // loader.
                if (t)
                {
                  view.showPopinSendComplete()
                }
                else
                {
                  view.showPopinError()
                }
              }
              override fun onError(e : Throwable)
              {
                view.setLoaderVisibility(false)
                view.showPopinError()
              }
            })
  }
}
