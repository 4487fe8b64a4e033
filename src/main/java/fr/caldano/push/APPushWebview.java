/*
 * Shows the stored push link in a full-screen WebView, sending a URL-load tracking event when a
 * page finishes loading. Back reloads configuration and brings the app's launcher activity forward
 * before finishing.
 */
package fr.caldano.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import fr.caldano.APParameters;
import fr.caldano.MileRix;
import fr.caldano.conf.APConfManager;

@Deprecated
@SuppressLint("SetJavaScriptEnabled")
public class APPushWebview extends Activity
{
    private SharedPreferences appspanelpref;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		String url = "";
		String msg = "";
		String original = "";
		
		super.onCreate(savedInstanceState);
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams linparam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout
                        .LayoutParams.FILL_PARENT);
		layout.setLayoutParams(linparam);
		
		WebView webView= new WebView(this);
		webView.setLayoutParams(linparam);
		layout.addView(webView);
		
		setContentView(layout);
		
		appspanelpref = this.getSharedPreferences(MileRix.APPREF, MODE_PRIVATE);
		// Defaults to an empty string when no link is stored.
		url = appspanelpref.getString("appush_url", "");
		msg = appspanelpref.getString("appush_msg", "");
		original = appspanelpref.getString("appush_original", "");
		
		
		
		// The SuppressLint annotation on the class silences the lint warning raised by this call.
		webView.getSettings().setJavaScriptEnabled(true);
		// Copied into a final local so the anonymous WebViewClient can capture it.
		final String pid = original;
		
		webView.setWebViewClient(new WebViewClient() {
			// onPageFinished fires for each page that finishes loading in this view, including
			// pages reached by following links, so the URL-load event can be sent more than once.
			@Override
			public void onPageFinished(WebView view, String url) {
				// Track that the pushed URL has been loaded
				APPushManager.sendTrackPush(APPushWebview.this, APParameters.ACTION_PUSH_URLOAD, pid);
				
				super.onPageFinished(view, url);
			}
		});
		
		webView.loadUrl(url);
		
	}
	
    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
        // loadSavedConfig sets the app's main activity, which is brought back to the front.
        if(APConfManager.loadSavedConfig(APPushWebview.this))
        {
	        Class myActivity = APParameters.getMyActivity();
	        // Null when the app has no launcher activity; then the screen only finishes.
	        if(myActivity != null)
	        {
		        Intent intent = new Intent(APPushWebview.this, myActivity);
		        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        startActivity(intent);
	        }
        }
        APPushWebview.this.finish();
    }
}
