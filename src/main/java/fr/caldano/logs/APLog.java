package fr.caldano.logs;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The Class APLog.
 * 
 */
@Deprecated
public class APLog {

  /**
   * The SDK.
   * 
   */
  public enum SDK {

    /** The init. */
    INIT("INITIALISATION"),
    /** The pub. */
    PUB("MODULE ADS"),
    /** The sondage. */
    SONDAGE("MODULE POLL"),
    /** The stats. */
    STATS("MODULE STATS"),
    /** The push. */
    PUSH("MODULE PUSH"),
    /** The tuto. */
    TUTO("MODULE TUTORIAL"),
    /** The crash. */
    CRASH("MODULE CRASH REPORT"),
    /** The localisation. */
    LOCALISATION("MODULE LOCATION"),
    /** The note. */
    NOTE("MODULE NOTE"),
    /** The has mess. */
    HASMESS("MODULE HAS MESS"),
    /** The Apws Manager. */
    APWSMANAGER("APWS MANAGER"),
    /** The Ap Text Manager. */
    APTEXTMANAGER("APTEXT MANAGER");

    /** The text. */
    private final String text;

    /**
     * Instantiates a new SDK.
     * 
     * @param text
     *          the text
     */
    private SDK(String text) {
      // This label, not the constant name, is what toString returns and what gets logged.
      this.text = text;
    }

    /**
     * To string.
     * 
     * @return the string
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
      return text;
    }
  }

  /**
   * The Enum TypeLog.
   * 
   */
  public enum TypeLog {

    /** The none. */
    NONE,
    /** The full. */
    FULL
  }

  /** The state. */
  private static HashSet<TypeLog> state;

  static {
    // FULL is enabled by default.
    state = new HashSet<TypeLog>(Arrays.asList(TypeLog.FULL));
  }

  /**
   * Sets the ap log type.
   * 
   * @param state
   *          the new ap log type
   */
  public static void setAPLogType(HashSet<TypeLog> state) {
    // Keeps the caller's set by reference, so later changes the caller makes to that set are seen
    // here.
    APLog.state = state;
  }

  /**
   * Prints the ap log.
   * 
   * @param sdk
   *          the sdk
   * @param msg
   *          the msg
   */
  public static void printAPLog(SDK sdk, String msg) {
    // Passes the label text rather than the enum name to the com.milerix logger.
    com.milerix.manager.log.APLog.printAPLog(sdk.text, msg);
  }
}
