/*
 * Sends GET or POST requests through the other APWSManager's request classes and reports the
 * outcome to one APWSRequestState listener. callAPWSRequest checks connectivity, builds an
 * APWSStringRequest, adds GET parameters as given and Base64-encodes POST values, then starts it.
 * A response goes to DecodeData, an AsyncTask that classifies it off the main thread and, in
 * onPostExecute, calls the success or failure callback. An error object with a code below 100 can
 * also show an AlertDialog first. Network failures and HTTP errors skip decoding and send a fixed
 * text to the failure callback.
 */
package fr.caldano.wsmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.log.APLog;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.milerix.util.APNetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class APWSManager extends MileRixModuleManagerBase
{
    public interface APWSRequestState
    {
        public void customURLFinishedDownload(String response);

        public void customURLFailedDownload(String response);
    }

    private Context mContext;

    /**
     * May be null; every callback site checks it, so events are then dropped.
     */
    protected APWSRequestState onRequestState;

    private boolean disableDialogNetwork = false;

    /**
     * When true, popin-level errors skip the AlertDialog but still reach the failure callback.
     */
    private boolean disableInAppErrorPopin = false;

    /**
     * Return values of isAPJSONerror; DecodeData stores a non-zero one as text under the 'error'
     * key, and onPostExecute compares it as a string.
     */
    private final int WS_ERROR_NO = 0;

    private final int WS_ERROR_YES = 1;
    
    private final int WS_ERROR_YES_POPIN = 2;

    private final String WS_JSON_MESSAGE = "message";

    private final String WS_JSON_CODE = "code";

    private final String WS_JSON_ERROR = "error";
    
    /**
     * Title of the error AlertDialog, changeable with setErrorPopinTitle.
     */
    private String errorPopinTitle = "Erreur";

    public APWSManager(Context mContext,
                       APWSRequestState onRequestState)
    {
        this.mContext = mContext;
        this.onRequestState = onRequestState;
    }

    public void callAPWSRequest(String customDomain,
                                final String actionName,
                                Map<String, String> paramsGet,
                                Map<String, String> paramsPostNotEncoded,
                                TypeMethod typeMethod,
                                boolean encodeParam)
    {
        // Without connectivity the failure callback gets 'connection failed' at once and no
        // request is built.
        if(!APNetworkUtils.isConnected(mContext))
        {
            anErrorOccured("connection failed");
        }
        else if(APNetworkUtils.isConnected(mContext))
        {

            APWSStringRequest wsRequest = null;

            // A null typeMethod throws NullPointerException here, since equals is called on it.
            if(typeMethod.equals(TypeMethod.GET))
            {
                wsRequest = new APWSStringRequest(com.milerix.manager.ws.APWSManager.HttpMethod.GET, actionName);

            }
            else if(typeMethod.equals(TypeMethod.POST))
            {
                wsRequest = new APWSStringRequest(com.milerix.manager.ws.APWSManager.HttpMethod.POST, actionName);
            }
            else
            {
                if(onRequestState != null)
                    onRequestState.customURLFailedDownload("not a GET/POST method request, you idiot");

            }

            if(wsRequest != null)
            {
                // The listener must be set before doRequest; no-connection and error events ignore
                // the cache content, status and message and report fixed texts.
                wsRequest.setOnAPWSCallListener(new OnAPWSCallListener<String>() {

                    @Override
                    public void onResponse(APWSRequest request, String response)
                    {
                        decodeData(actionName, response);
                    }

                    @Override
                    public void onNoConnection(APWSRequest request, String cacheContent, long cacheTimestamp)
                    {
                        anErrorOccured("connection failed");
                    }

                    @Override
                    public void onError(APWSRequest request, int status, String message)
                    {
                        anErrorOccured("an error occured");
                    }
                });

                wsRequest.setCustomDomain(customDomain);
                if(null != paramsGet)
                {
                    for(String keyHashMap : paramsGet.keySet())
                    {
                        // GET values are passed as given, not Base64-encoded here.
                        wsRequest.addGetParam(keyHashMap, paramsGet.get(keyHashMap));
                    }
                }
                // A null POST map leaves the POST params unset, so the request carries none.
                if(null != paramsPostNotEncoded)
                    wsRequest.setPostParams(APBaseUrl.convertMapValuesToBase64(paramsPostNotEncoded)); // encodage
                com.milerix.manager.ws.APWSManager.doRequest(wsRequest);
            }

        }
    }
    
    public void callAPWSRequest(String actionName,
            Map<String, String> paramsGet,
            Map<String, String> paramsPostNotEncoded,
            TypeMethod typeMethod,
            boolean encodeParam)
    {
        // Uses APBaseUrl's default domain.
        callAPWSRequest(APBaseUrl.getDefaultDomain(), actionName, paramsGet, paramsPostNotEncoded, typeMethod, encodeParam);
    }

    private void anErrorOccured(String error)
    {
        if(onRequestState != null)
            onRequestState.customURLFailedDownload(error);
    }

    private void decodeData(final String customUrl, final String response)
    {
        // params[0] is the action name, used only in log lines, and params[1] is the raw response.
        new DecodeData().execute(customUrl, response);
    }

    @Override
    public void clearCache()
    {

    }

    @Override
    public void stop()
    {

    }

    public APWSRequestState getOnRequestState()
    {
        return onRequestState;
    }

    public void setOnRequestState(APWSRequestState onRequestState)
    {
        this.onRequestState = onRequestState;
    }

    public boolean isDisableDialogNetwork()
    {
        return disableDialogNetwork;
    }

    public void disableDialogNetwork(boolean disableDialogNetwork)
    {
        this.disableDialogNetwork = disableDialogNetwork;
    }

    public void disableInAppErrorPopin(boolean disableInAppErrorPopin)
    {
        this.disableInAppErrorPopin = disableInAppErrorPopin;
    }

    public String getErrorPopinTitle()
    {
        return errorPopinTitle;
    }

    public void setErrorPopinTitle(String errorPopinTitle)
    {
        this.errorPopinTitle = errorPopinTitle;
    }

    private int isAPJSONerror(JSONObject jo)
    {
        // An object counts as an error only if "error" is its sole key and is an object holding both
        // "code", a number or numeric text, and "message". {"error":{"code":"42","message":"x"}}
        // gives WS_ERROR_YES_POPIN, and code "500" gives WS_ERROR_YES.
        if(jo.length() == 1 && jo.has(WS_JSON_ERROR))
        {
            JSONObject errorJSON;
            try
            {
                errorJSON = jo.getJSONObject(WS_JSON_ERROR);
                if(errorJSON.has(WS_JSON_CODE)
                        && errorJSON.has(WS_JSON_MESSAGE))
                {
                    int code = errorJSON.getInt(WS_JSON_CODE);
                    if(code < 100)
                        return WS_ERROR_YES_POPIN;
                    else
                        return WS_ERROR_YES;
                }
            }
            catch (JSONException e)
            {
                // A non-numeric code or a non-object error value lands here and counts as no
                // error.
                return WS_ERROR_NO;
            }
        }
        return WS_ERROR_NO;
    }

    /**
     * error is the JSON text of the whole response; a parse failure or a missing error object or
     * message shows nothing. It is called from onPostExecute, so the dialog is built on the UI
     * thread.
     */
    private void showErrorPopin(String error)
    {
        JSONObject val;
        try
        {
            val = new JSONObject(error);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);// Utiliser APDialogBuilder?
            builder.setTitle(errorPopinTitle);
            JSONObject errorJSON = val.getJSONObject(WS_JSON_ERROR);
            builder.setMessage(errorJSON.getString(WS_JSON_MESSAGE));
            builder.setNegativeButton("Ok", null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        catch (JSONException e)
        {
        }
    }

    private class DecodeData extends AsyncTask<String, Void, HashMap<String, String>>
    {

        @Override
        protected HashMap<String, String> doInBackground(String... params)
        {
            HashMap<String, String> resultMap = new HashMap<String, String>();

            String result = "";
            // A null or empty response skips parsing and yields an empty result with no error key,
            // which onPostExecute reports as a success.
            if(params[1] != null && params[1].length() > 0)
            {
                try
                {
                    Object json = null;
                    // Array parsing is tried first; if it fails the text is parsed as an object,
                    // and if that also fails the outer catch handles it.
                    try
                    {
                        json = new JSONArray(params[1]);
                    }
                    catch (JSONException e1)
                    {
                        json = new JSONObject(params[1]);
                    }

                    if(json instanceof JSONArray)
                    {
                        // Arrays are always passed through as successes.
                        result = params[1];
                    }
                    else if(json instanceof JSONObject)
                    {
                        int iserror = isAPJSONerror((JSONObject)json);
                        if(iserror > 0)
                        {
                            resultMap.put("error", String.valueOf(iserror));
                            // For errors the result is the object re-serialized, which
                            // showErrorPopin parses again.
                            result = ((JSONObject)json).toString();
                        }
                        else
                        {
                            result = params[1];
                        }
                    }
                }
                catch (JSONException e)
                {
                    // Text that is not JSON is not treated as an error: it is logged and returned
                    // unchanged as a success result.
                    APLog.printAPLog(com.milerix.manager.ws.APWSManager.class, params[0] + " = Non json or malformed");
                    if(params[1] != null)
                        result = params[1];
                }
                APLog.printAPLog(com.milerix.manager.ws.APWSManager.class, "result " + params[0] + " = " + result);
            }
            // The result key is always set, even for an empty response.
            resultMap.put("result", result);
            return resultMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result)
        {
            super.onPostExecute(result);

            // Without a listener the result is dropped and no popin is shown, even for popin-level
            // errors.
            if(onRequestState != null)
            {
                if(result.containsKey("error"))
                {
                    // Only WS_ERROR_YES_POPIN may show the dialog; WS_ERROR_YES goes straight to
                    // the failure callback, and either way the listener receives the error JSON
                    // text.
                    if(!disableInAppErrorPopin && result.get("error").equals(String.valueOf(WS_ERROR_YES_POPIN)))
                    {
                        showErrorPopin(result.get("result"));
                    }
                    onRequestState.customURLFailedDownload(result.get("result"));
                }
                else
                {
                    onRequestState.customURLFinishedDownload(result.get("result"));
                }
            }

        }

    }

    /**
     * Chooses the HTTP method in callAPWSRequest.
     */
    public enum TypeMethod {
        POST, GET;
    }
}
