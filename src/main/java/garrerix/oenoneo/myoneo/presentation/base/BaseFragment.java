package garrerix.oenoneo.myoneo.presentation.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the fragments shown by BaseFragmentActivity. Subclasses keep their root view in
 * {@link #view} (assigned in onCreateView), set their texts in initAPText and handle Back in
 * onBack.
 */
public abstract class BaseFragment extends Fragment {

    /** The fragment's root view. */
    protected View view;

    /** Sets the screen's texts from the APTextManager keys. */
    protected abstract void initAPText();

    /** Back pressed while this fragment is shown. */
    public abstract void onBack();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fragments that do not assign the field in onCreateView still find their view in it.
        this.view = view;
    }
}
