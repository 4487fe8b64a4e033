/*
 * Android fragment that inflates the friend-search layout and builds its presenter, passing itself
 * in as the SearchFriendView. The text-setup and back hooks it overrides from BaseFragment are
 * empty.
 */
package garrerix.oenoneo.myoneo.presentation.features.searchFriend

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.base.BaseFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class SearchFriendFragment: BaseFragment(), SearchFriendView {

    lateinit var mPresenter: SearchFriendPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.fragment_search_friend, container, false)

        // This runs after inflation, so every onCreateView call builds a fresh presenter.
        initInjection()
        return view
    }

    private fun initInjection() {
        mPresenter = SearchFriendPresenter(this)
    }

    override fun initAPText() {

    }

    override fun onBack() {
    }

}
