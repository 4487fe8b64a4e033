/*
 * Declares an activity with only AppCompatActivity's default behavior.
 */
package garrerix.oenoneo.myoneo.presentation.base

import android.support.v7.app.AppCompatActivity

class SearchByNameActivity : AppCompatActivity()
