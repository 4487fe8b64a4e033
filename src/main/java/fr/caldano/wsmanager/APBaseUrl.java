/*
 * Builds web-service query URLs from the app's local configuration; every appended query value
 * (key, device UID, action, format and each extra parameter) is Base64-encoded while parameter
 * names stay plain. Both domain strings end with '&' so the key parameter can follow them
 * directly.
 */
package fr.caldano.wsmanager;

import com.milerix.manager.conf.APLocalConfiguration;
import com.milerix.util.APBase64;
import com.milerix.util.APDeviceUtils;

import fr.caldano.MileRix;

import java.util.LinkedHashMap;
import java.util.Map;

@Deprecated
public class APBaseUrl
{
    
    public static String getBaseUrl(String customUrl, Map<String, String> params, String format)
    {
        return getBaseUrlWithCustomDomain(getDefaultDomain(), customUrl, params, format);
        
    }
    
    public static String getBaseUrlWithCustomDomain(String customDomain, String customUrl, Map<String, String> params,
            String format)
    {
        APLocalConfiguration localConfig = MileRix.getInstance().getLocalConfiguration();
        String key = "key=" + APBase64.encodeStrtoStr(localConfig.getAppKey());
        String deviceUid = "&deviceuid=" + APBase64.encodeStrtoStr(APDeviceUtils.getDeviceUID());
        String customUrlStr = "&action=" + APBase64.encodeStrtoStr(customUrl);
        String formatStr = "";
        if(format != null)
        {
            formatStr = "&format=" + APBase64.encodeStrtoStr(format);
        }
        String getParam = "";
        if(params != null && params.size() > 0)
        {
            for(String keyHashMap : params.keySet())
            {
                // Keys are appended unencoded, in the map's own iteration order.
                getParam += "&" + keyHashMap + "=" + APBase64.encodeStrtoStr(params.get(keyHashMap));
            }
        }
        // Param indiquant à l'api de ne pas encoder les données avant de nous
        // les envoyer
        getParam += "&noencode=1";
        
        // A null domain falls back to the default one.
        if(customDomain == null)
        {
            customDomain = getDefaultDomain();
        }
        return customDomain + key + deviceUid + customUrlStr + formatStr + getParam;
    }
    
    /**
     * Returns a LinkedHashMap with the same keys in the source map's iteration order and
     * Base64-encoded values; a null map gives null.
     */
    public static LinkedHashMap<String, String> convertMapValuesToBase64(Map<String, String> postParams)
    {
        if(postParams == null)
            return null;
        LinkedHashMap<String, String> postParamsB64 = new LinkedHashMap<String, String>();
        for(String keyHashMap : postParams.keySet())
        {
            postParamsB64.put(keyHashMap, postParams.get(keyHashMap));
        }
        for(String keyHashMap : postParams.keySet())
        {
            // Overwriting a key keeps the position it got in the first loop, so the key order is
            // preserved.
            postParamsB64.put(keyHashMap, APBase64.encodeStrtoStr(postParams.get(keyHashMap)));
        }
        return postParamsB64;
    }
    
    public static String getDefaultDomain()
    {
        APLocalConfiguration localConfig = MileRix.getInstance().getLocalConfiguration();
        // Dots are stripped before encoding, so a version 1.2.3 is sent as the encoding of 123.
        return "https://" + localConfig.getAppName() + ".apnl.ws/?version="
                + APBase64.encodeStrtoStr(localConfig.getAppVersion().replace(".", "")) + "&";
    }
    
    public static String getSDKDomaine()
    {
        APLocalConfiguration localConfig = MileRix.getInstance().getLocalConfiguration();
        // Same shape as the default domain, but on a host prefixed with 'sdk-' and with a fixed
        // SDK version value instead of the app version.
        return "https://sdk-" + localConfig.getAppName() + ".apnl.ws/?" + "sdkversion="
                + APBase64.encodeStrtoStr("4.5.3") + "&";
    }
    
}
