/*
 * Adapts the older callback interface to the parent class's text download: setTextHashMap passes
 * the URL to the parent's static method with an anonymous adapter that relays the begin and finish
 * events to the supplied listener, and the Context argument is not used.
 */
package fr.caldano.textmanager;

import android.content.Context;

/**
 * Class APTextManager Ne plus utiliser cette classe
 */
@Deprecated
public class APTextManager extends com.milerix.manager.text.APTextManager
{
    
    @Deprecated
    public interface APTextManagerCallback
    {
        void downloadFinished();
        
        void downloadBegin();
    }
    
    public static void setTextHashMap(Context context, String url, final APTextManagerCallback callbackInterface)
    {

        com.milerix.manager.text.APTextManager.setTextHashMap(url, new com.milerix.manager.text.APTextManager.APTextManagerCallback() {
            
            @Override
            public void downloadFinished()
            {
                // A null listener is allowed; both events are then dropped.
                if(callbackInterface != null)
                    callbackInterface.downloadFinished();
            }
            
            @Override
            public void downloadBegin()
            {
                if(callbackInterface != null)
                    callbackInterface.downloadBegin();
            }
        });
        
    }

}
