/*
 * Intent extra keys for passing wines and store ids.
 */
package garrerix.oenoneo.myoneo.presentation.utils;

public interface Constants {

        // Wine extra
        String EXTRA_WINES = "extra_wines";
        // Store extra
        String EXTRA_STORES_ID = "extra_stores_id";
}
