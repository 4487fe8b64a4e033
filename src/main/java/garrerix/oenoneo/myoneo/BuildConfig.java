package garrerix.oenoneo.myoneo;

/**
 * Build constants (the Android build generates this class from the build type; this build has
 * one, a release build).
 */
public final class BuildConfig {
    /** Debug builds prefill the login form and the chat with test values. */
    public static final boolean DEBUG_MODE = false;
}
