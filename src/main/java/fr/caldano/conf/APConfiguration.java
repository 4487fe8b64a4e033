package fr.caldano.conf;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation placed on the main activity to tell the SDK how the current
 * application is configured.
 * 
 */
@Deprecated
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface APConfiguration {

  /**
   * If the user wants the SDK to request automatically the permissions needed.
   * 
   * @return true if automated, false otherwise
   */
  public boolean requestPermissionsAuto() default true;

  /**
   * The myActivity.
   * 
   * @return the class
   */
  public Class myActivity();

  /**
   * The name of the application in the panel
   */
  public String appName();

  /**
   * The publication key
   */
  public String appkey();

  /**
   * The private key
   */
  public String appPrivatekey();

  /**
   * The ID of the google project
   */
  public String projectID() default "0000";

  /**
   * The ID of the resource to be used as a notification icon for Push messages.
   * 
   * @return The ID of the resource to be used as notification icon for push.
   */
  public int notificationIcon() default 0;

  /**
   * MileRix.onCreate parses this with Color.parseColor. An empty value leaves the background
   * unset, and an unparseable value turns its display off.
   */
  public String notificationBackgroundColor() default "";
}
