package garrerix.oenoneo.myoneo.presentation.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that host no fragment.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
