package garrerix.oenoneo.myoneo.presentation.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import garrerix.oenoneo.myoneo.R;

/**
 * Base of the screens that show one fragment at a time in the view R.id.fragment_container of
 * their layout. Back goes to the shown fragment's onBack.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {

    /** The fragment last shown by goToFragment or goToFragmentWithBundle; null before that. */
    protected Fragment fragment;

    /**
     * Called after each goToFragment or goToFragmentWithBundle with the fragment's class name.
     */
    public abstract void onFragmentChanged(String tag);

    public void goToFragment(String className) {
        goToFragmentWithBundle(className, null);
    }

    /**
     * Builds the fragment from its class name with args as its arguments and shows it in place of
     * the previous one, tagged with its class name.
     */
    public void goToFragmentWithBundle(String className, Bundle args) {
        fragment = Fragment.instantiate(this, className, args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, className)
                .commit();
        onFragmentChanged(className);
    }

    /**
     * Goes back one fragment when some were stacked, else closes the screen.
     */
    public void popback() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onBack();
        } else {
            super.onBackPressed();
        }
    }
}
