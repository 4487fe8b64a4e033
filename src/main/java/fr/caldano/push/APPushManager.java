/*
 * Push helpers that keep notification settings and a notification counter in the SharedPreferences
 * named MileRix.APPREF, and forward tracking events to the com.milerix push manager.
 */
package fr.caldano.push;

import android.content.Context;
import android.content.SharedPreferences;

import fr.caldano.APParameters;
import fr.caldano.MileRix;
import fr.caldano.logs.APLog;

@Deprecated
public class APPushManager
{
	/**
	 * Change notification option.
	 * 
	 * @param context
	 *            the context
	 * @param type
	 *            the type
	 * @param son
	 *            the son
	 */
	public static void changeNotificationOption(Context context, APParameters.NotificationType type, String son)
	{
		SharedPreferences prefs = context.getSharedPreferences(MileRix.APPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Stores the enum constant name, e.g. "SOUNDVIBRATE", not its toString text
		// "vibratesound".
		editor.putString("appush_typeNotif", type.name());
		editor.putString("appush_sonNotif", son);
		editor.commit();
	}

	/**
	 * Gets the idnotification.
	 * 
	 * @param context
	 *            the context
	 * @return the idnotification
	 */
	public static int getIdnotification(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(MileRix.APPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// An absent key reads as 0, so the first call returns 1 and the next 2; each call saves
		// the new value, giving a fresh id per notification.
		int idNotif = prefs.getInt("appush_idnotif", 0) + 1;
		editor.putInt("appush_idnotif", idNotif);
		// commit writes synchronously, so the next call reads the updated counter.
		editor.commit();
		APLog.printAPLog(APLog.SDK.PUSH, "idNotif = " + idNotif);
		return idNotif;
	}
	
    public static void sendTrackPush(Context context, String action, String pushIdString)
    {
    	com.milerix.manager.push.APPushManager.sendTrackPush(context, action, pushIdString);
    }
}
