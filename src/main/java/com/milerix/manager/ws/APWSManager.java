package com.milerix.manager.ws;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.feedback.home.APAPIData;
import com.milerix.manager.log.APLog;
import com.milerix.manager.stats.APStatsManager;
import com.milerix.manager.ws.bean.APWSCache;
import com.milerix.manager.ws.wsrequest.APWSObjectRequest;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.util.APDeviceUtils;
import com.milerix.util.APHashUtil;
import com.milerix.util.APNetworkUtils;
import com.milerix.util.APPrefUtils;
import com.milerix.util.APScreenUtils;
import com.milerix.util.security.AESCrypt;
import com.milerix.util.security.APJWTUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.caldano.wsmanager.APBaseUrl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Produces and sends WS requests
 */
public class APWSManager extends MileRixModuleManagerBase{

	private static final String TAG              = APWSManager.class.getName();
	
	/**
	 * Global switch read when each request starts; SDK requests always use the V4 connection
	 * whatever it holds.
	 */
	private static boolean isV3 = false; 
	
	/**
	 * Return V3 or V4 requests mode
	 * @return v3 if true, v4 if false
	 */
	public static boolean isV3() {
		return isV3;
	}
	
	/**
	 * Set the request to V3 or V4
	 * @param _isV3 if true, V3, if false, V4 &#9733; default
	 */
	public static void setV3(boolean _isV3) {
		isV3 = _isV3;
	}
	
	/**
	 * Class to manage multi thread connection
	 */
	private static class APWSConnection extends AsyncTask<Void, Void, Boolean>{

		/**
		 * The request to execute
		 */
		protected APWSRequest request;
		
		/**
		 * IVResponse starts as the IV stored with the cache and is replaced by the response's
		 * X-AP-Secret header after a network call; onPostExecute saves whichever value it holds.
		 */
		private String IVResponse;
		private long currentTime;
		private String boundary;
		/**
		 * Contents of the local cache if exists
		 */
		private String cacheContent;
		/**
		 * Timestamp of the local cache if exists
		 */
		private long cacheTimestamp;
		/**
		 * To check if the connection is allow to continue
		 */
		private boolean isConnectionActive;
		
		/**
		 * Key for getting local cache content
		 */
		private String cacheContentKey;
		/**
		 * Key for getting local cache MD5 content
		 */
		private String cacheContentMd5Key;
		/**
		 * Key for getting local cache timestamp 
		 */
		private String cacheTimestampKey;
		/**
		 * Key for getting IV Initialization Vector
		 */
		private String cacheIVKey;
		
		/**
		 * Constructor
		 * @param _request The request to execute
		 */
		public APWSConnection(APWSRequest _request) {
			request = _request;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			APLog.printAPLog(APLog.Level.VERBOSE, APWSManager.class, request.getMethod() + " - " + request.getAction() + " start");
			
			isConnectionActive = true;
			
			// Do in sub-class
			if (request.getOnAPWSCallListener() != null) {
				request.getOnAPWSCallListener().doBefore(request);
			}
			// If application is leaving, result is cancelled
			if(getContext() == null) {
				if (request.getOnAPWSCallListener() != null) {
					request.getOnAPWSCallListener().onError(request, request.getResponseHttpCode(), request.getResponseContent());
				}
				this.cancel(true);
				return;
			}
			
			currentTime = System.currentTimeMillis();
			// The multipart boundary comes from the start time in milliseconds, e.g. 42 gives
			// "===42===".
			boundary            = "===" + currentTime + "===";
		}
		
		@Override
		protected Boolean doInBackground(Void ... params) {

			// aes stays null when construction throws; requests then go out without authorization
			// headers, and decrypt or encrypt calls throw into the surrounding catch.
			AESCrypt aes  = null;
			try {
				if (request.isGenerateCustomKey()) {
					aes = new AESCrypt();
				} else {
					aes = new AESCrypt(MileRixModuleManagerBase.getLocalConfiguration());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			final String cacheKey = request.getCacheKey();
			
			// All four preference keys share the request's cache key as suffix, so content, MD5,
			// timestamp and IV of one request stay paired; changing a prefix leaves entries
			// already on disk unreachable.
			cacheContentKey = "PREFS_WS_LOCAL_CACHE_CONTENT_" + cacheKey;
			cacheContentMd5Key = "PREFS_WS_LOCAL_CACHE_CONTENT_MD5_" + cacheKey;
			cacheTimestampKey = "PREFS_WS_LOCAL_CACHE_TIMESTAMP_" + cacheKey;
			cacheIVKey = "PREFS_WS_LOCAL_CACHE_IV_" + cacheKey;
			
			cacheContent = APPrefUtils.readString(cacheContentKey, null);						
			cacheTimestamp = APPrefUtils.readLong(cacheTimestampKey, -1);
			IVResponse     = APPrefUtils.readString(cacheIVKey, "");
			// Stored content is decrypted only when an IV was stored with it. The raw stored text
			// is set on the request first; if decryption throws, cacheContent keeps the stored
			// text unchanged.
			if (cacheContent != null && IVResponse.length() > 0) {
				try {
					request.setResponseContent(cacheContent, true);
					cacheContent = aes.decrypt(cacheContent, request.isGenerateCustomKey() ? aes.getKeyDecrypt() : aes.getKeyDecrypt(MileRixModuleManagerBase.getLocalConfiguration()), IVResponse);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Check internet connexion
			if(!APNetworkUtils.isConnected(APWSManager.getContext())) {
				// Tell it to the listener
				if (request.getOnAPWSCallListener() != null && APWSManager.getActivity() != null) {
					APWSManager.getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							request.getOnAPWSCallListener().onNoConnection(request, cacheContent, cacheTimestamp);
						}
					});
				}
				isConnectionActive = false;
			}

			// If the request has been cancelled, then we don't go further
			if(isCancelled() || !isConnectionActive) {
				return false;
			}
			
			try {

				if (request.getGetParams() == null) {
					request.setGetParams(new LinkedHashMap<String, String>());
				}
				if (request.getPostParams() == null) {
					request.setPostParams(new LinkedHashMap<String, String>());
				}
				if (request.getHeaders() == null) {
					request.setHeaders(new LinkedHashMap<String, String>());
				}
				
				// Start timer
				request.setDateStart(System.currentTimeMillis());
				
				// Reactualize cache timeout
				long cacheTimeout = -1;
				// Cache age in milliseconds from the stored timestamp to this request's start. It
				// stays -1 without a timestamp or content, which no non-negative max age exceeds,
				// so such content is kept. Example: stored at 1,000,000 and started at 1,300,000
				// gives an age of 300,000. Both max ages below are compared with this millisecond
				// value.
				if (cacheTimestamp != -1 && cacheContent != null) {
					cacheTimeout = request.getDateStart() - cacheTimestamp;
				}
				long serverCacheTimeout = getOnlineConfiguration().getComponents().getCache().getMaxAge();
				long localCacheTimeout = request.getCacheMaxAge();
				
				// The online configuration can only shorten the local max age, never lengthen it,
				// and a zero or negative server value is ignored. Example: local 600,000 and
				// server 60,000 gives 60,000; server 0 leaves 600,000.
				if (serverCacheTimeout > 0 && serverCacheTimeout < localCacheTimeout) {
					APLog.printAPLog(APLog.Level.VERBOSE, APWSManager.class, request.getMethod() + " - " + request.getAction() + " timeout overrided by online configuration");
					localCacheTimeout = Math.min(localCacheTimeout, getOnlineConfiguration().getComponents().getCache().getMaxAge());
				}
				
				// Expiry removes the MD5 and timestamp entries and drops the in-memory copy; with
				// cacheContent null, neither the local cache load nor the X-AP-CurrentCache header
				// below uses it.
				if (cacheTimeout > localCacheTimeout) {
					APPrefUtils.remove(cacheContentMd5Key);
					APPrefUtils.remove(cacheTimestampKey);
					cacheContent = null;
				}
				
				// If local cache is active, then we load it
				if(request.isUseLocalCache() && cacheContent != null) {
					request.setResponseContentDecode(cacheContent, true);
					APLog.printAPLog(APLog.Level.VERBOSE, APWSManager.class, request.getMethod() + " - " + request.getAction() + " loaded from local cache");
				}

				// If the cache hasn't set the response content
				if (request.getResponseContentDecode() == null) {
					URL url = new URL(forgeUrl());
					request.setFinalUrl(url.toString());
					APLog.printAPLog(APLog.Level.VERBOSE, APWSManager.class, "URL = " + request.getMethod() + " - " + url.toString());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setUseCaches(false);
					conn.setDoInput(true);
					OnAPWSCallListener listener = request.getOnAPWSCallListener();
					// Every method other than GET goes out as an HTTP POST with the real verb in
					// X-AP-Method and a multipart body. The upload total is computed only when a
					// listener is set; otherwise it stays 0.
					if (request.getMethod() != HttpMethod.GET) {
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						addHeaderToRequest(conn, "X-AP-Method", request.getMethod().toString());
						conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
						long sizeToUpload = 0;
						// Event for upload progress
						if (listener != null) {
							// Size of the POST params
							if (request.getPostParams() != null) {
								// The total counts value bytes and file bytes only, not the
								// multipart headers or boundaries, so it is smaller than the bytes
								// actually sent.
								for (Object part : request.getPostParams().keySet()) {
									sizeToUpload += ((String) request.getPostParams().get(part)).getBytes().length;
								}
							}
							// Size of the file(s) params
							if (request.getFiles() != null) {
								for (Object part : request.getFiles().keySet()) {
									HashMap<String, byte[]> files = (HashMap<String, byte[]>) request.getFiles().get(part);
									for (String fileKey : files.keySet()) {
										sizeToUpload += files.get(fileKey).length;
									}
								}
							}
						}
						request.setSizeToUpload(sizeToUpload);
						request.setSizeUploaded(0);
					} else {
						conn.setRequestMethod("GET");
					}
					
					// Save final headers for log
					request.setFinalHeaders(request.getHeaders());
					// Get HTTP headers of the SDK
					HashMap<String, String> sdkHdr = getSdkHeaders(request, request.isEncodeRequest() ? aes : null, request.getFiles().size() > 0 ? false : true);
					
					// SDK headers are put after the caller's headers, so on a shared name the SDK
					// value wins.
					for (String key : sdkHdr.keySet()) {
						request.getFinalHeaders().put(key, sdkHdr.get(key));
					}

					// The stored MD5 is sent only while unexpired cache content exists.
					if (request.isUseLocalCacheIfNoChange() && cacheContent != null) {
						String currentCache = APPrefUtils.readString(cacheContentMd5Key, null);
						if (currentCache != null) {
							request.getFinalHeaders().put("X-AP-CurrentCache", currentCache);
						}
					}

					// Store headers in connexion
					for (Object header : request.getFinalHeaders().keySet()) {
						String headerVal = (String) request.getFinalHeaders().get(header);
						addHeaderToRequest(conn, (String) header, headerVal);
					}

					// If the request has been cancelled, then we don't go further
					if(isCancelled()) {
						return false;
					}

					PrintWriter writer    = null;
					OutputStream outputStream = null;
					String postParams        = ""; 
					String finalBody         = "";
					// The form fields are only collected into postParams here; they are written
					// after the files, so in the body the file parts come first, then the fields,
					// then the closing boundary.
					if (request.getMethod() != HttpMethod.GET) {
						outputStream = conn.getOutputStream();
						writer = new PrintWriter(new OutputStreamWriter(outputStream, request.getCharset()), true);

						// Build the multipart body with the POST params
						for (Object part : request.getPostParams().keySet()) {
							postParams += "--" + boundary;
							postParams += LINE_FEED;
							postParams += "Content-Disposition: form-data; name=\"" + part + "\"";
							postParams += LINE_FEED;
							postParams += "Content-Type: text/plain; charset=" + request.getCharset();
							postParams += LINE_FEED;
							postParams += LINE_FEED;
							postParams += request.getPostParams().get(part);
							postParams += LINE_FEED;
							// finalBody is kept only for the request log and starts with "&", e.g.
							// fields a=1 and b=2 give "&a=1&b=2"; it stays empty for GET.
							finalBody += "&" + part + "=" + request.getPostParams().get(part);
						}
					}

					request.setFinalBody(finalBody);
					// If the request has been cancelled, then we don't go further
					if (isCancelled()) {
						return false;
					}

					// Add POST files to the connexion
					if (request.getMethod() != HttpMethod.GET) {
						for (Object part : request.getFiles().keySet()) {
							HashMap<String, byte[]> files = (HashMap<String, byte[]>) request.getFiles().get(part);
							// For this attached files' field, if there is several files, we add "[]" to the key name
							String partStr;
							// A field with several files is sent as "name[]"; a single file keeps
							// the plain name.
							if (files.size() > 1) {
								partStr = (String) part + "[]";
							} else {
								partStr = (String) part;
							}
							// Add each file to the connection
							for (String fileName : files.keySet()) {
								byte[] file = files.get(fileName);
								addFileToRequest(writer, outputStream, partStr, fileName, file);
							}
						}
					}
					// If the request has been cancelled, then we don't go further
					if (isCancelled()) {
						return false;
					}

					// End the connexion with a "--"
					if (request.getMethod() != HttpMethod.GET) {
						// Every body (POST, PUT, PATCH and DELETE) ends with the closing "--" boundary.
						postParams += "--" + boundary + "--";
						postParams += LINE_FEED;
						// The form text is encrypted only for encoded requests without files; with
						// files it is sent as plain text next to the binary parts.
						writer.append(request.getFiles().size() > 0 ? postParams : request.isEncodeRequest() ? aes.encrypt(postParams) : postParams);
						writer.flush();
						writer.close();
					}
					// If the request has been cancelled, then we don't go further
					if (isCancelled()) {
						return false;
					}

					// Read WS response
					int status = conn.getResponseCode();
					
					request.setDateEnd(System.currentTimeMillis());
					request.setResponseHttpCode(status);
					// Save response time ws in APAPIDATA to calculate call/url
					APAPIData.getInstance().setTimeResponseWS((request.getDateEnd() - request.getDateStart()));
					
					StringBuilder response = new StringBuilder();
					BufferedReader reader = null;
					
					// Any status of 300 or more is read from the error stream and later reported
					// through onError.
					if (isError(status)) {
						reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
					} else {
						reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					}
					
					// getContentLength() is -1 when the length is unknown, and progress is
					// reported only when it is positive. The count is in characters read while
					// Content-Length is in bytes, so the two can differ for multibyte text.
					long contentLength = conn.getContentLength();
					
					
					CharBuffer targetBuffer = java.nio.CharBuffer.allocate(4096);
					long currentContentLength = 0;
					while(true){
						int n = reader.read(targetBuffer);
						if(n < 0){
							break;
						}
						currentContentLength += n;
						if (listener != null && contentLength > 0) {
							listener.onDownloadProgressChanged(request, contentLength, currentContentLength);
						}
						// flip limits the append to the characters just read; clear lets the next
						// read fill the buffer from the start.
						response.append(targetBuffer.flip());
						targetBuffer.clear();
					}
					request.setSizeDownloaded(currentContentLength);
					reader.close();
					// Get the IV to decode response
					IVResponse = conn.getHeaderField("X-AP-Secret");
					// Close the WS connection
					conn.disconnect();
					
					request.setResponseContent(response.toString(), false);
					
					String dataAnswer = null;
					if (request.isEncodeResponse()) {
						dataAnswer = aes.decrypt(response.toString(), request.isGenerateCustomKey() ? aes.getKeyDecrypt() : aes.getKeyDecrypt(MileRixModuleManagerBase.getLocalConfiguration()), IVResponse);
					} else {
						dataAnswer = response.toString();
					}
					
					request.setResponseContentDecode(dataAnswer, false);

					APLog.printAPLog(APLog.Level.VERBOSE, APWSManager.class, request.getMethod() + " - " + request.getAction() + " loaded from WS call");

					// Check if the WS answer is the same as the local cache
					if (request.getResponseContentDecode() != null && checkMD5(request.getResponseContentDecode()) != null && request.isUseLocalCacheIfNoChange()) {
						request.setResponseContent(cacheContent, true);
						// cacheContent was already decrypted with the IV stored next to it when it was read.
						request.setResponseContentDecode(cacheContent, true);
						APLog.printAPLog(APLog.Level.VERBOSE, APWSManager.class, request.getMethod() + " - " + request.getAction() + " loaded from local cache, because  MD5 is the same");
					} 
				}

				// Try to parse the response object
				request.setResponseObject(parseResponse(request.getResponseContentDecode()));
				
			} catch (Exception e) {
				APLog.printError(APWSManager.class, e);
				request.setResponseObject(null);
			}
			
			// If the request has been cancelled, then we don't go further
			if(isCancelled()) {
				return false;
			}
			
			return true;
		}
		
		
		@Override
		protected void onPostExecute(final Boolean result) {
			APAPIData.getInstance().countCallWS(request.getResponseHttpCode());
			(new Thread(new Runnable() {
				@Override
				public void run() {
					if(request.getAction() != null) {
						addToStack(request);
					}
					if (request.getResponseContent() != null && !request.isRetrievedFromCache() &&
							( request.isUseLocalCacheIfNoChange() || request.isUseLocalOnError() || request.isUseLocalCache() ) &&
							( request.isUseLocalCache() || request.isUseLocalOnError() || request.isUseLocalCacheIfNoChange() )) {
						// The raw response is stored, so an encrypted response stays encrypted on
						// disk and needs the IV saved next to it. The MD5 is taken over the UTF-8
						// bytes of that raw text.
						APPrefUtils.writeString(cacheContentKey, request.getResponseContent());
						APPrefUtils.writeString(cacheIVKey, IVResponse);
						String md5;
						try {
							md5 = APHashUtil.encryptToMd5(request.getResponseContent().getBytes("UTF-8"));
						} catch (UnsupportedEncodingException e) {
							md5 = APHashUtil.encryptToMd5(request.getResponseContent());
						}
						APPrefUtils.writeString(cacheContentMd5Key, md5);
						
						// Only useLocalCache stores a fresh timestamp; saves made for the other
						// options leave the timestamp entry as it was.
						if (request.isUseLocalCache()) {
							APPrefUtils.writeLong (cacheTimestampKey, request.getDateEnd());							
						}
						APLog.printAPLog(APLog.Level.VERBOSE, APWSManager.class, request.getMethod() + " - " + request.getAction() + " saved in cache");
					}
				}
			})).start();
			// Runs before the listener callbacks, so the next queued requests are already started
			// when onResponse or onError fires.
			onRequestFinished(request);
			// A false result (offline, cancelled or no context) only triggers doAfter; onResponse
			// and onError are skipped.
			if (result != null && result) {
				if (isCancelled()) {
					return;
				}
				// Do in sub-class
				if (request.getOnAPWSCallListener() != null) {
					if (isError(request.getResponseHttpCode())) {
						request.getOnAPWSCallListener().onError(request, request.getResponseHttpCode(), request.getResponseContentDecode());
					} else {
						request.getOnAPWSCallListener().onResponse(request, request.getResponseObject());
					}
					// Do in sub-class
					if (request.getOnAPWSCallListener() != null) {
						request.getOnAPWSCallListener().doAfter(request);
					}
				}
			} else {
				// Do in sub-class
				if (request.getOnAPWSCallListener() != null) {
					request.getOnAPWSCallListener().doAfter(request);
				}
				return;
			}
		}
		
		@Override
		protected void onCancelled() {
			// A cancelled task gets this instead of onPostExecute: it leaves the running
			// connections too, so the queue goes on.
			onRequestFinished(request);
		}

		/**
		 * Check if the content response has a MD5 key
		 * @param json Content response of the WS request
		 * @return An object WSCache
		 */
		private APWSCache checkMD5(String json) {
			try {
				return new ObjectMapper().readValue(json, APWSCache.class);
			} catch(Exception e) {
				return null;
			}
		}
		
		/**
		 * Create the URL to access the WS with the request
		 * @return String with the URL
		 */
		protected String forgeUrl() {
			// Uses the configured host when non-empty, otherwise one derived from the app name,
			// with a separate prefix for SDK requests. A missing leading slash on the action is
			// added. Keys are appended as given, values are URL-encoded as UTF-8, and the trailing
			// "&" is cut, e.g. {a: "x y", b: "1"} gives "?a=x+y&b=1".
			String url = "";
			String appName = MileRixModuleManagerBase.getLocalConfiguration().getAppName();
			if (appName == null) {
				appName = (MileRixModuleManagerBase.getLocalConfiguration()).getAppName();
			}
			if (request.isSdkRequest()) {
				if (MileRixModuleManagerBase.getLocalConfiguration().getSpecificHostForSDKRequests() != null && !MileRixModuleManagerBase.getLocalConfiguration().getSpecificHostForSDKRequests().isEmpty()) {
					url = MileRixModuleManagerBase.getLocalConfiguration().getSpecificHostForSDKRequests();
				} else {
					url = "https://sdk-" + appName + ".apnl.ws";
				}
			} else {
				if (MileRixModuleManagerBase.getLocalConfiguration().getSpecificHostForRequests() != null && !MileRixModuleManagerBase.getLocalConfiguration().getSpecificHostForRequests().isEmpty()) {
					url = MileRixModuleManagerBase.getLocalConfiguration().getSpecificHostForRequests();
				} else {
					url = "https://" + appName + ".apnl.ws";
				}
			}
			if (request.getAction().startsWith("/") == false) {
				url += "/";
			}
			url += request.getAction();
			Map<String, String> getParams = request.getGetParams();
			if(getParams != null && getParams.size() > 0) {
				url += "?";
				for (String key : getParams.keySet()) {
					try {
						url += key + "=" + URLEncoder.encode(getParams.get(key), "UTF-8") + "&";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				url = url.substring(0, url.length() - 1);
			}
			Log.d("SDK", "Call url : " + url);
			return url;
		}

		/**
		 * Return the response object
		 * @param responseContentDecode Content response of the WS request
		 * @return A String or an Object into a String
		 */
		private Object parseResponse(String responseContentDecode) {
			// String returns the text unchanged, JSONObject and JSONArray are parsed with
			// org.json, and any other class goes through Jackson; every parse failure gives null
			// instead of an exception.
			Object responseObject = null;
			try {
				Class classResponseObject = request.getResponseObjectClass();
				if (classResponseObject == String.class) {
					responseObject = responseContentDecode;
				} else if (classResponseObject == JSONObject.class) {
					try {
						responseObject = new JSONObject(responseContentDecode);
					} catch (JSONException e) {
						responseObject = null;
					}
				} else if (classResponseObject == JSONArray.class) {
					try {
						responseObject = new JSONArray(responseContentDecode);
					} catch (JSONException e) {
						responseObject = null;
					}
				} else {
					responseObject = new ObjectMapper().readValue(responseContentDecode, classResponseObject);
				}
			} catch (Exception e) {
				APLog.printError(APWSManager.class, e);
				responseObject = null;
			}
			return responseObject;
		}
		
		/**
		 * Add a header to the web service connexion
		 * @param conn The connexion of the WS
		 * @param headerName The header name
		 * @param headerVal The header value
		 */
		private void addHeaderToRequest(URLConnection conn, String headerName, String headerVal) {
			conn.addRequestProperty(headerName, headerVal);
		}
		
		/**
		 * Add a form data to the web service connexion
		 * @param writer Flux of the WS
		 * @param name The form name
		 * @param value The form value
		 * @throws IOException Error for writing the form data
		 */
		private void addFormDataToRequest(Writer writer, String name, String value) throws IOException{
			// Write POST param
			writer.append("--" + boundary).append(LINE_FEED);
			writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append(LINE_FEED);
			writer.append("Content-Type: text/plain; charset=" + request.getCharset()).append(LINE_FEED);
			writer.append(LINE_FEED);
			writer.append(value).append(LINE_FEED);
			writer.flush();
			
			if (request.getOnAPWSCallListener() != null) {
				long dataLength = value.getBytes().length;
				request.getOnAPWSCallListener().onUploadProgressChanged(request, name, dataLength, dataLength, request.getSizeToUpload(), request.getSizeUploaded() + dataLength);
				request.setSizeUploaded(request.getSizeUploaded() + dataLength);
			}
		}
		
		/**
		 * Add a file to the web service connexion
		 * @param writer Flux of the WS
		 * @param outputStream The output stream of the WS
		 * @param name Name of the file
		 * @param fileName Name of the file
		 * @param file Byte[] representing the file
		 * @throws IOException Error for writing files into the connexion
		 */
		private void addFileToRequest(Writer writer, OutputStream outputStream, String name, String fileName, byte[] file) throws IOException {
			// The part headers are flushed through the writer before the raw bytes go to the same
			// output stream; without that flush the bytes could land ahead of the headers.
			OnAPWSCallListener listener = request.getOnAPWSCallListener();
			// Write the part headers
			writer.append("--" + boundary).append(LINE_FEED);
			writer.append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"").append(LINE_FEED);
			writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName)).append(LINE_FEED);
			writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
			writer.append(LINE_FEED);
			writer.flush();
			// Write file
			int offset = 0;
			// Bytes are written in chunks of at most 1024 with progress after each, e.g. a
			// 2,500-byte file gives 1024, 1024 and 452. Progress reports this file's size and
			// offset plus the running total for the request.
			while (file.length - offset > 0) {
				int contentSize;
				if (file.length - offset > 1024) {
					contentSize = 1024;
				} else {
					contentSize = file.length - offset;
				}
				outputStream.write(file, offset, contentSize);
				offset += contentSize;
				if (listener != null) {
					listener.onUploadProgressChanged(request, name, file.length, offset, request.getSizeToUpload(), request.getSizeUploaded() + contentSize);
					request.setSizeUploaded(request.getSizeUploaded() + contentSize);
				}
			}
			outputStream.flush();
			// Add end of line
			writer.append(LINE_FEED);
			writer.flush();
		}
	}
	
	/**
	 * Class to manage multi thread connection for v3
	 */
	private static class APWSConnectionV3 extends APWSConnection{
		
		/**
		 * Constructor
		 * @param _request The request of the request
		 */
		public APWSConnectionV3(APWSRequest _request) {
			super(_request);
		}
		
		/**
		 * Format the URL to access the WS
		 * @return The final URL of the WS
		 */
		@Override
		protected String forgeUrl() {
			// Replaces the whole URL build, so configured hosts, the leading slash and the UTF-8
			// parameter encoding of the base class do not apply to V3 connections.
			return APBaseUrl.getBaseUrl(request.getAction(), request.getGetParams(), "json");
		}
		
	}
	/**
	 * Enumeration representing the format of the output of the web service
	 */
	public enum OutputFormat {
		XML("application/xml"),JSON("application/json");

		private final String outputFormat;

		OutputFormat(final String format) {
			outputFormat = format;
		}

		/**
		 * Compares with the MIME type text, not the constant name, e.g.
		 * JSON.equalsName("application/json") is true and equalsName("JSON") is false.
		 */
		public boolean equalsName(final String otherName) {
			return (otherName == null) ? false : outputFormat.equals(otherName);
		}

		@Override
		public String toString() {
			return this.outputFormat;
		}

	}
	
	/**
	 * Enum representing the httpMethod to the WS
	 */
	public enum HttpMethod {
		GET("GET"),POST("POST"),PATCH("PATCH"),PUT("PUT"),DELETE("DELETE");

		private final String method;

		HttpMethod(final String method) {
			this.method = method;
		}

		public boolean equalsName(final String otherName) {
			return (otherName == null) ? false : method.equals(otherName);
		}

		@Override
		public String toString() {
			return this.method;
		}

	}

	private static final int KEEP_ALIVE           = 1;

	/**
	 * Each thread gets its own group, the name "APWSManager" and the VM's default stack size (a
	 * 20000-byte stack overflowed while the call's classes were loaded).
	 */
	private static final ThreadFactory apWsManagerFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			ThreadGroup group = new ThreadGroup("threadGroup");
			return new Thread(group, r, "APWSManager");
		}
	};

	/**
	 * Example: with 4 processors the pool keeps 5 core threads and grows to 9. A
	 * ThreadPoolExecutor adds threads beyond the core only once the 128-slot queue is full, and
	 * rejects tasks once 9 threads run and the queue is full.
	 */
	private static final int CPU_COUNT            = Runtime.getRuntime().availableProcessors();
	private static final int CORE_POOL_SIZE       = CPU_COUNT + 1;
	private static final int MAXIMUM_POOL_SIZE    = CPU_COUNT * 2 + 1;

	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(128);
	/**
	 * An {@link Executor} that can be used to execute tasks in parallel.
	 */
	public static final Executor APWS_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
			TimeUnit.SECONDS, sPoolWorkQueue, apWsManagerFactory);

	private final static String LINE_FEED         = "\r\n";
	/**
	 * requests holds waiting requests, connections the running ones in start order, and
	 * acceptParallel is false from the start of a non-parallel request until no connection
	 * remains.
	 */
	private static Boolean acceptParallel = true;
	private static List<APWSRequest> requests =  new ArrayList<APWSRequest>();
	private static LinkedHashMap<APWSRequest, APWSConnection> connections= new LinkedHashMap<APWSRequest, APWSConnection>();
	
	/**
	 * Constructor
	 */
	public APWSManager() {
		// Nothing
	}
	
    
    
	/**
	 * Do a web service request
	 * @param _request Request to execute
	 * @return Return the request in parameter
	 */
	public final static APWSRequest<?> doRequest(final APWSRequest<?> _request) {
		addRequestToQueue(_request);
		return _request;
	}
		 
	/**
	 * Do a web service request
	 * @param method Method to request
	 * @param action Action to request
	 * @return String request to the web service
	 */
	public final static APWSRequest<String> doRequest(HttpMethod method, String action) {
		return doRequest(method, action, null);
	}
	
	/**
	 * Do a web service request
	 * @param method Method to request
	 * @param action Action to request
	 * @param getParams HTTP request params
	 * @return String request to the web service
	 */
	public final static APWSRequest<String> doRequest(HttpMethod method, String action, LinkedHashMap<String, String> getParams) {
		return doRequest (method, action, getParams, (OnAPWSCallListener) null);
	}
	
	/**
	 * Do a web service request
	 * @param method Method to request
	 * @param action Action to request
	 * @param getParams HTTP request params
	 * @param listener Call listener of the request
	 * @return String request to the web service
	 */
	public final static APWSRequest<String> doRequest(HttpMethod method, String action, LinkedHashMap<String, String> getParams, OnAPWSCallListener<?> listener) {
		return (APWSRequest<String>) doRequest(method, action, getParams, new LinkedHashMap<String, String>(), listener, String.class);
	}
	
	/**
	 * Do a web service request
	 * @param method Method to request
	 * @param action Action to request
	 * @param getParams HTTP request params
	 * @param postParams HTTP post form params
	 * @return String request to the web service
	 */
	public final static APWSRequest<String> doRequest(HttpMethod method, String action, LinkedHashMap<String, String> getParams, LinkedHashMap<String, String> postParams) {
		return (APWSRequest<String>) doRequest(method, action, getParams, postParams, null, String.class);
	}
	
	/**
	 * Do a web service request
	 * @param method Method to request
	 * @param action Action to request
	 * @param getParams HTTP request params
	 * @param postParams HTTP post form params
	 * @param listener Call listener of the request
	 * @param responseObjectClass The class of the waited response
	 * @return String request to the web service
	 */
	public final static APWSRequest<?> doRequest(HttpMethod method, String action, LinkedHashMap<String, String> getParams, LinkedHashMap<String, String> postParams, OnAPWSCallListener<?> listener, Class responseObjectClass) {
		return doRequest(method, action, getParams, postParams, new LinkedHashMap<String, String>(), listener, responseObjectClass);
	}
	
	/**
	 * Do a web service request
	 * @param method Method to request
	 * @param action Action to request
	 * @param getParams HTTP request params
	 * @param postParams HTTP post form params
	 * @param listener Call listener of the request
	 * @param responseObjectClass The class of the waited response
	 * @param headers HTTP headers parameters
	 * @return String request to the web service
	 */
	public final static APWSRequest<?> doRequest(HttpMethod method, String action, LinkedHashMap<String, String> getParams, LinkedHashMap<String, String> postParams, LinkedHashMap<String, String> headers, OnAPWSCallListener<? extends Object> listener, Class responseObjectClass) {
		APWSRequest<?> wsr = new APWSObjectRequest<Object>(method, action, responseObjectClass);
		wsr.setGetParams(getParams);
		wsr.setPostParams(postParams);
		wsr.setHeaders(headers);
		wsr.setOnAPWSCallListener(listener);

		addRequestToQueue(wsr);
		return wsr;
	}
	
	/**
	 * Add a request to the current stack of requests
	 * @param _request The request to add to the stack
	 */
	private static void addRequestToQueue(APWSRequest _request) {
		requests.add(_request);
		//If there is a request running, we don't call the queue
		if (connections.size() <= 0) {
			runQueue();
		}
	}
	
	/**
	 * Execute all the requests' queue
	 */
	private static void runQueue() {
        synchronized (requests) {
        	// Requests start in queue order until one that does not accept parallel requests; that
        	// one still starts, then the loop stops. Example: queue [A parallel, B not parallel, C
        	// parallel] starts A and B, and C waits until every running connection has finished,
        	// because acceptParallel is reset to true only when connections is empty. The loop
        	// ends only because execute removes each started request from requests.
        	while (requests.size() > 0 && acceptParallel) {
        		APWSRequest _request = requests.get(0);
    			acceptParallel = _request.isAcceptParallelRequest();
    			APLog.printAPLog(APLog.Level.VERBOSE, APWSManager.class, _request.getMethod() + " - " + _request.getAction() + " start / parallel = " + acceptParallel);
        		execute(_request);
        	}
        }
	}
	
	/**
	 * Execute the sent request
	 * @param _request The _request to execute
	 */
	@SuppressLint("NewApi")
	private static void execute(APWSRequest<?> _request) {
		// The connection use to request the web service
		APWSConnection  conn = null;
		
		// If the current mode is v3, we set the connection to the v3
		if(isV3 && !_request.isSdkRequest()) {
			conn = new APWSConnectionV3(_request);
		} else {
			conn = new APWSConnection(_request);
		}

		// The connection is added to the list of current running connections
		connections.put(_request, conn);
		requests.remove(_request);
		// Depending the sdk version, the execution of the connection is different.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			//executeOnExecutor() is used here to run the connections in parallel on HONEYCOMB version and greater
			conn.executeOnExecutor(APWS_THREAD_POOL_EXECUTOR, (Void[]) null);
		} else {
			//execute() is used here to conform to the running on GINGERBREAD version and lower. We use the argument method execute() of the AsyncTask 
			conn.execute();
		}
		
	}
	
	/**
	 * Set the listener value on request end
	 * @param _request The request to run
	 */
	private static void onRequestFinished(APWSRequest _request) {
		connections.remove(_request);
		if (connections.size() <= 0) {
			acceptParallel = true;
		}
		runQueue();
	}
	
	/**
	 * Cancel the sent request
	 * @param _request The request to remove
	 */
	public final static void cancelRequest(APWSRequest _request) {
		// Cancels with interrupt when running. onCancel fires even when the request is neither
		// running nor queued; the request is also flagged cancelled and dropped from the queue.
		if(connections.containsKey(_request)) {
			connections.get(_request).cancel(true);
		}
		if(_request.getOnAPWSCallListener() != null) {
			_request.getOnAPWSCallListener().onCancel();
		}
		_request.setCancelled(true);
		requests.remove(_request);
	}
	
	/**
	 * Cancel the sent requests
	 * @param _tag List of request to clean depending the _tag key
	 */
	public final static void cancelRequestsByTag(String _tag) {
		// Iterate on a copy, cancelRequest removes from the queue
		List<APWSRequest> requestsBuff = new ArrayList<APWSRequest>(requests);
		for (APWSRequest _request : requestsBuff) {
			// A null tag matches every request.
			if(_tag == null || (_request.getTag() != null && _request.getTag().equals(_tag))) {
				cancelRequest(_request);
			}
		}
		// cancelRequest does not remove from connections, so the live key set is iterated
		// unchanged; running requests leave it through onRequestFinished.
		Set<APWSRequest> requestToClean = connections.keySet();
		for (APWSRequest _request : requestToClean) {
			if(_tag == null || (_request.getTag() != null && _request.getTag().equals(_tag))) {
				cancelRequest(_request);
			}
		}
	}
	
	/**
	 * Cancel all requests in progress
	 */
	public static void cancelAll() {
		cancelRequestsByTag(null);
	}
	
	/**
	 * Check if the response of the WS has a code error
	 * @param code
	 * @return
	 */
	private static boolean isError(int code) {
		// Redirect codes count as errors too.
		return (code >= 300);
	}
	
	/**
	 * Limit Stack for WebServices Request
	 */
	private static final int MAX_STACK_LOG = 20;
	
	/**
	 * Remove element at _index position in JSONArray
	 * @param _jsonArray The JSON array to clean
	 * @param _index The index of the array to clean
	 * @return A JSONArray cleaned
	 */
	private static JSONArray removeElementFromJsonArray(JSONArray _jsonArray, int _index) {
		JSONArray newJSONArray = new JSONArray();
		int size = _jsonArray.length();
		// Only called with arrays longer than MAX_STACK_LOG; for shorter ones the result is empty,
		// not a copy.
		if(_jsonArray != null && size > MAX_STACK_LOG) {
			for(int i=0; i<size; i++) {
				if(i != _index) {
					try {
						newJSONArray.put(_jsonArray.get(i));
					} catch(JSONException e) {
						continue;
					}
				}
			}
		}
		return newJSONArray;
	}

	/**
	 * Remove the element that has been save the first on the JSON Array
	 * @param _jsonArray The JSONArray to clean
	 * @return The JSONArray cleaned
	 */
	private static JSONArray removeFirstElementOfJSONArray(JSONArray _jsonArray) {
		return removeElementFromJsonArray(_jsonArray, 0);
	}
	
	/**
	 * Save the request in the list of requests
	 * @param _request The request to save in the list of saved requests
	 */
	private static void addToStack(APWSRequest _request) {
		JSONArray _stack       = getStack();
		final APWSRequest req      = _request;
		try {
			// The stat endpoint and requests without a positive start time are not logged. Body
			// and result are cut to 50 characters while their full lengths are kept.
			if(!req.getAction().equals(APStatsManager.STATS_ACTION) && req.getDateStart() > 0) {
				JSONObject o = new JSONObject();
				o.put("time_start", req.getDateStart());
				//Request data
				JSONObject oReq = new JSONObject();
				String body = req.getFinalBody();
				if(body != null && body.length() > 50) body = body.substring(0, 50);
				oReq.put("method", req.getMethod().toString());
				oReq.put("endpoint", (new URL(req.getFinalUrl())).getPath());
				oReq.put("url", req.getFinalUrl());
				oReq.put("body", body);
				oReq.put("body_len", req.getFinalBody().length());
				o.put("req", oReq);
				//Response data
				JSONObject oRes = new JSONObject();
				
				oRes.put("http_code", req.getResponseHttpCode());
				oRes.put("uniq", req.getFinalHeaders().get("X-AP-Uniq"));
				oRes.put("cache_state", req.getFinalHeaders().containsKey("X-Cache") ? req.getFinalHeaders().get("X-Cache"): req.getFinalHeaders().get("X-Cache-status"));
				oRes.put("time_end", req.getDateEnd());
				oRes.put("duration", req.getDateEnd() - req.getDateStart());
				String result = req.getResponseContentDecode();
				if(result != null) {
					oRes.put("result_len", result.length());
					if(result != null && result.length() > 50)
						result = result.substring(0, 50);
					oRes.put("result", result);
				}
				
				o.put("res", oRes);
	
				_stack.put(o);
				//Avoid out of memory
				while (_stack.length() > MAX_STACK_LOG) {
					_stack = removeFirstElementOfJSONArray(_stack);
				}
				APPrefUtils.writeString("PREFS_LAST_REQUEST", _stack.toString());
			}
		} catch (Exception e) {
			APLog.printError(APWSManager.class, e);
			// Any failure replaces the stored log with an empty array.
			APPrefUtils.writeString("PREFS_LAST_REQUEST", "[]");
		}
	}
	
	/**
	 * Get the saved requests in the preferences
	 * @return A JSON array with all the requests
	 */
	public static JSONArray getStack() {
		JSONArray stack;
		try {
			// A missing or unreadable stored value gives an empty array.
			stack = new JSONArray(APPrefUtils.readString("PREFS_LAST_REQUEST", "[]"));
		} catch (Exception e) {
			stack = new JSONArray();
		}
		return stack;
	}
	
	/**
	 * Get the saved requests in the preferences
	 * @return A String with the raw JSON array content
	 */
	public static String getStackJSON() {
		JSONArray stack = getStack();
		try {
			return stack.toString();
		} catch (Exception e) {
			return "[]";
		}
	}
	
	/**
	 * Get the Headers HTTP request
	 * @return A HashMap containing all the HTTP headers
	 */
	public static HashMap<String, String> getSdkHeaders() {
		// No request and no AES object, so these headers carry no authorization or X-AP-Secret.
		return getSdkHeaders(null, null, true);
	}
	
	/**
	 * Get the Headers HTTP request
	 * @param _request The request to check the HTTP headers of it.
	 * @param _aes A AESCrypt object with the initialization settings
	 * @param _sendToken if true, the token send
	 * @return A HashMap containing all the HTTP headers
	 */
	public static HashMap<String, String> getSdkHeaders(APWSRequest _request, AESCrypt _aes, Boolean _sendToken) {
		String charset = null;
		if(_request != null) {
			charset = _request.getCharset();
		} else {
			charset = "UTF-8";
		}
		return getSdkHeaders(_request, charset, _aes, _sendToken);
	}
	
	/**
	 * Get the Headers HTTP request
	 * @param request The request to check the HTTP headers of it.
	 * @param charset The Charset to encode request parameters
	 * @param aes A AESCrypt object with the initialization settings
	 * @param sendToken if true, the token send
	 * @return A HashMap containing all the HTTP headers
	 */
	public static HashMap<String, String> getSdkHeaders(APWSRequest request, String charset, AESCrypt aes, Boolean sendToken) {
		HashMap<String, String> requestHeaders = new HashMap<String, String>();
		
		OutputFormat requestOutput;
		if (request != null) {
			requestOutput = request.getOutputFormat();
		} else {
			requestOutput = OutputFormat.JSON;
		}
		
		if (requestOutput != null) {
			requestHeaders.put("Accept", requestOutput.toString());
		} else {
			requestHeaders.put("Accept", "application/json");
		}

		requestHeaders.put("Accept-Charset", charset);
		// Language and country joined with "_", e.g. "fr_FR"; an empty country gives "fr_".
		requestHeaders.put("Accept-Language", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
		requestHeaders.put("X-AP-Key", getLocalConfiguration().getAppKey());
		requestHeaders.put("X-AP-AppVersion", getLocalConfiguration().getAppVersion());
		requestHeaders.put("X-AP-SDKVersion", "4.5.3");

		String deviceUid = APDeviceUtils.getDeviceUID();
		requestHeaders.put("X-AP-Deviceuid", deviceUid);
		
		requestHeaders.put("X-AP-OS", "android");
		requestHeaders.put("X-AP-Screen", APScreenUtils.getScreenSizeString(getContext()));
		requestHeaders.put("X-AP-Network", APNetworkUtils.getConnectionType(getContext()));
		long currentTime = System.currentTimeMillis();
		// Seconds since the epoch, e.g. 1,234,567 ms gives "1234".
		currentTime /= 1000;
		requestHeaders.put("X-AP-RealTime", String.valueOf(currentTime));

		// A non-null AES object needs a non-null request, since getSendUserToken() is read from it.
		if (aes != null) {
			APJWTUtils jwt = new APJWTUtils(aes);
			String token = jwt.encodeJWT(getPayload(request != null ? request.getDataParams() : null, request.getSendUserToken(), sendToken, aes.getRandomKey()).toString());
			requestHeaders.put("X-AP-Authorization", token);
			requestHeaders.put("X-AP-Secret", aes.getIV());
		}
		return requestHeaders;
	}
	
	/**
	 * Build the payload of the authorization token
	 * @param dataParams Params to send with the request
	 * @param sendToken if true, the token send
	 * @param sendSecureParameter if true, the secure parameter will be send
	 * @param secureKey The secure key
	 * @return A JSONObject containing the payload
	 */
	public static JSONObject getPayload(LinkedHashMap<String, String> dataParams, boolean sendToken, Boolean sendSecureParameter, String secureKey) {
		JSONObject json = new JSONObject();
		try {
			json.put("appname", getLocalConfiguration().getAppName());
			// utoken is added only when a user token is configured and sendToken is true; a null
			// token only logs a warning.
			if (getLocalConfiguration().getUserToken() != null) {
				if (sendToken) {
					json.put("utoken", getLocalConfiguration().getUserToken());
				}
			} else {
				APLog.printAPLog(APLog.Level.WARN, TAG, "Token is null");
			}
			// Expiry five minutes ahead in seconds, e.g. now 1,000,000 ms gives (1,000,000 +
			// 300,000) / 1000 = 1300.
			json.put("exp", (Calendar.getInstance().getTimeInMillis() + 5 * 60 * 1000) / 1000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject secin = new JSONObject();
		try {
			secin.put("secure_key", secureKey);
			// At the call site in the connection this flag is true only for requests without
			// files, which are also the only bodies encrypted before sending.
			secin.put("secure_parameter", sendSecureParameter ? 1 : 0);
			secin.put("secure_answer", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("sec", secin);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The data object is added only for non-empty params.
		if (dataParams != null && dataParams.size() > 0) {
			JSONObject data = new JSONObject ();
			Set<Map.Entry<String, String>> dataEntry = dataParams.entrySet();
			for (Map.Entry<String, String> entry : dataEntry) {
				String key = entry.getKey();
				String value  = entry.getValue();
				try {
					data.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			try {
				json.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
}
