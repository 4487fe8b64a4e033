/*
 * Activity opened from a push message, which reads the message, link and push id stored under
 * MileRix.APPREF, sends tracking events and shows an alert dialog. Closing, by the button or the
 * back key, brings the app's launcher activity forward if configuration loaded. The link button
 * hands off to APPushWebview, which reads the same preferences itself.
 */
package fr.caldano.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import java.util.List;

import fr.caldano.APParameters;
import fr.caldano.MileRix;
import fr.caldano.conf.APConfManager;

@Deprecated
public class APPushDialog extends Activity
{
	/**
	 * Set only when loadSavedConfig succeeds, so it stays null otherwise.
	 */
	private Class openPushClass;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content view is set; the only visible UI here
		// is the dialog built next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prepareAndShowNotif();
	}
	
	/**
	 * Prepare alert. View the last push notification and act accordingly
	 */
	private void prepareAndShowNotif() {
		
		SharedPreferences preference = getSharedPreferences(MileRix.APPREF, MODE_PRIVATE);
		String msg = preference.getString("appush_msg", "");
		// "0" is the default for no stored link; the check below shows the link button only when
		// this differs from "0".
		String url = preference.getString("appush_url", "0");
		String original = preference.getString("appush_original", "");
		
		// The open event is sent every time, before configuration loads; the second event below is
		// sent only when loading succeeds.
		APPushManager.sendTrackPush(APPushDialog.this, APParameters.ACTION_PUSH_OPEN, original);
		if(APConfManager.loadSavedConfig(APPushDialog.this))
		{
			// The app's main activity, which handleClose brings back to the front.
			openPushClass = APParameters.getMyActivity();
			APPushManager.sendTrackPush(APPushDialog.this, APParameters.ACTION_PUSH_OPENAPPOPEN, original);
		}
		
		/*
		 * Builds the notification to display
		 */
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getApplicationName(this));
		builder.setMessage(msg);
		builder.setNegativeButton("Fermer", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				handleClose();
			}
		});
		if(!url.equals("0"))
			builder.setNeutralButton("Ouvrir le lien", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// No extras are passed; APPushWebview reads appush_url from the same
					// preferences.
					Intent intent = new Intent(APPushDialog.this, APPushWebview.class);
					startActivity(intent);
					APPushDialog.this.finish();
				}
			});
		builder.create().show();
		
	}

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
        // Back goes through the same path as the close button instead of the default finish.
        handleClose();
    }
	
	/**
	 * Handle close.
	 */
	private void handleClose()
	{
		// Null when configuration failed or the app has no launcher activity; then the dialog only
		// finishes.
		if(openPushClass != null)
		{
			Intent intent = new Intent(APPushDialog.this, openPushClass);
			// REORDER_TO_FRONT brings an existing instance of the activity forward instead of
			// stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
		APPushDialog.this.finish();
	}
	
	  /**
	   * Checks if is activity running.
	   * 
	   * @param myActivity
	   *          the my activity
	   * @return the boolean
	   */
	  protected Boolean isActivityRunning(Class myActivity)
	  {
	    ActivityManager activityManager = (ActivityManager) getBaseContext()
	        .getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> taskInfo = activityManager
	        .getRunningTasks(Integer.MAX_VALUE);
	
	    for (int i = 0; i < taskInfo.size(); i++)
	    {
	      String runningActivity = taskInfo.get(i).baseActivity.getClassName();
	      if (myActivity.getCanonicalName().equalsIgnoreCase(runningActivity))
	      {
	        return true;
	      }
	    }
	    return false;
	  }
    
    /**
     * Gets the application name.
     *
     * @param context the context
     * @return the application name
     */
    public static String getApplicationName(Context context) 
    {
    	// The manifest's label, a string resource or a literal string.
    	return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
	
}
