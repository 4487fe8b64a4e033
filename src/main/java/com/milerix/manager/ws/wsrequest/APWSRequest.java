package com.milerix.manager.ws.wsrequest;

import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.util.APHashUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * One web-service call for APWSManager.doRequest: verb, path, query and form parameters, files,
 * headers, cache and security options; then what came back.
 *
 * Defaults: the form body and the answer are encrypted and the call carries the signed JWT
 * (encodeRequest, encodeResponse), with the application's secret (no generated key); the answer
 * is kept in the local cache for the offline case (useLocalOnError) but not served from it
 * (useLocalCache, useLocalCacheIfNoChange off); parallel calls allowed; UTF-8; JSON.
 *
 * @param <T> the type of the parsed answer
 */
public abstract class APWSRequest<T> {

    /** The HTTP code until an answer is read: no answer counts as an error, not as a success. */
    private static final int NO_ANSWER = 503;

    private final APWSManager.HttpMethod method;
    private final String action;
    private final Class responseObjectClass;

    private LinkedHashMap<String, String> getParams = new LinkedHashMap<String, String>();
    private LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
    private LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
    private LinkedHashMap<String, String> finalHeaders;
    private final LinkedHashMap<String, String> dataParams = new LinkedHashMap<String, String>();
    /** field name to (file name to content) */
    private final LinkedHashMap<String, HashMap<String, byte[]>> files = new LinkedHashMap<String, HashMap<String, byte[]>>();
    private OnAPWSCallListener<?> onAPWSCallListener;
    private String customDomain;
    private String tag;

    private String charset = "UTF-8";
    private APWSManager.OutputFormat outputFormat = APWSManager.OutputFormat.JSON;
    private String cacheKey;
    private long cacheMaxAge = 0;
    private boolean useLocalCache = false;
    private boolean useLocalCacheIfNoChange = false;
    private boolean useLocalOnError = true;
    private boolean encodeRequest = true;
    private boolean encodeResponse = true;
    private boolean generateCustomKey = false;
    private boolean sdkRequest = false;
    private boolean sendUserToken = false;
    private boolean acceptParallelRequest = true;
    private boolean cancelled;

    private long dateStart;
    private long dateEnd;
    private String finalUrl;
    private String finalBody;
    private int responseHttpCode = NO_ANSWER;
    private String responseContent;
    private String responseContentDecode;
    private boolean retrievedFromCache;
    private Object responseObject;
    private long sizeToUpload;
    private long sizeUploaded;
    private long sizeDownloaded;

    protected APWSRequest(APWSManager.HttpMethod method, String action, Class responseObjectClass) {
        this.method = method;
        this.action = action;
        this.responseObjectClass = responseObjectClass;
    }

    public APWSManager.HttpMethod getMethod() {
        return method;
    }

    public String getAction() {
        return action;
    }

    public Class getResponseObjectClass() {
        return responseObjectClass;
    }

    /** Adds a query parameter; the value is sent as its text (String.valueOf). */
    public void addGetParam(String name, Object value) {
        getParams.put(name, String.valueOf(value));
    }

    /** Adds a form field; the value is sent as its text (String.valueOf), e.g. a list of 3 and 7 as "[3, 7]". */
    public void addPostParam(String name, Object value) {
        postParams.put(name, String.valueOf(value));
    }

    /** Adds the content of a file as a file part of the form. */
    public void addFile(String field, String fileName, File file) throws IOException {
        HashMap<String, byte[]> fieldFiles = files.get(field);
        if (fieldFiles == null) {
            fieldFiles = new HashMap<String, byte[]>();
            files.put(field, fieldFiles);
        }
        fieldFiles.put(fileName, readFile(file));
    }

    public void addFile(String field, String fileName, String path) throws IOException {
        addFile(field, fileName, new File(path));
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public LinkedHashMap<String, String> getGetParams() {
        return getParams;
    }

    public void setGetParams(LinkedHashMap<String, String> getParams) {
        this.getParams = getParams;
    }

    public LinkedHashMap<String, String> getPostParams() {
        return postParams;
    }

    public void setPostParams(LinkedHashMap<String, String> postParams) {
        this.postParams = postParams;
    }

    public LinkedHashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(LinkedHashMap<String, String> headers) {
        this.headers = headers;
    }

    /** The headers as sent: the caller's and the SDK's. */
    public LinkedHashMap<String, String> getFinalHeaders() {
        return finalHeaders;
    }

    public void setFinalHeaders(LinkedHashMap<String, String> finalHeaders) {
        this.finalHeaders = finalHeaders;
    }

    public LinkedHashMap<String, HashMap<String, byte[]>> getFiles() {
        return files;
    }

    /** Values sent inside the JWT ("data"). */
    public LinkedHashMap<String, String> getDataParams() {
        return dataParams;
    }

    public OnAPWSCallListener<?> getOnAPWSCallListener() {
        return onAPWSCallListener;
    }

    public void setOnAPWSCallListener(OnAPWSCallListener<?> onAPWSCallListener) {
        this.onAPWSCallListener = onAPWSCallListener;
    }

    public void setCustomDomain(String customDomain) {
        this.customDomain = customDomain;
    }

    public String getTag() {
        return tag;
    }

    public String getCharset() {
        return charset;
    }

    public APWSManager.OutputFormat getOutputFormat() {
        return outputFormat;
    }

    /**
     * The key of this call's answer in the local cache: the MD5 of verb, path, query and form
     * parameters, so the same call finds the same entry.
     */
    public String getCacheKey() {
        if (cacheKey == null) {
            cacheKey = APHashUtil.encryptToMd5(method + " " + action + " " + getParams + " " + postParams);
        }
        return cacheKey;
    }

    /** How long (ms) an answer served from the local cache stays valid. */
    public long getCacheMaxAge() {
        return cacheMaxAge;
    }

    public boolean isUseLocalCache() {
        return useLocalCache;
    }

    public boolean isUseLocalCacheIfNoChange() {
        return useLocalCacheIfNoChange;
    }

    /** Keep the answer in the local cache, for the offline case. */
    public boolean isUseLocalOnError() {
        return useLocalOnError;
    }

    public void setUseLocalOnError(boolean useLocalOnError) {
        this.useLocalOnError = useLocalOnError;
    }

    public boolean isEncodeRequest() {
        return encodeRequest;
    }

    public boolean isEncodeResponse() {
        return encodeResponse;
    }

    public boolean isGenerateCustomKey() {
        return generateCustomKey;
    }

    public boolean isSdkRequest() {
        return sdkRequest;
    }

    /** A call to the SDK's own server (host milerix.sdk.host) rather than the app's. */
    public void setSdkRequest(boolean sdkRequest) {
        this.sdkRequest = sdkRequest;
    }

    /** Whether the user token goes along (inside the JWT). */
    public boolean getSendUserToken() {
        return sendUserToken;
    }

    public void setSendUserToken(boolean sendUserToken) {
        this.sendUserToken = sendUserToken;
    }

    public boolean isAcceptParallelRequest() {
        return acceptParallelRequest;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public long getDateStart() {
        return dateStart;
    }

    public void setDateStart(long dateStart) {
        this.dateStart = dateStart;
    }

    public long getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(long dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getFinalUrl() {
        return finalUrl;
    }

    public void setFinalUrl(String finalUrl) {
        this.finalUrl = finalUrl;
    }

    public String getFinalBody() {
        return finalBody;
    }

    public void setFinalBody(String finalBody) {
        this.finalBody = finalBody;
    }

    public int getResponseHttpCode() {
        return responseHttpCode;
    }

    public void setResponseHttpCode(int responseHttpCode) {
        this.responseHttpCode = responseHttpCode;
    }

    /** The answer as received (encrypted when the answer is encrypted). */
    public String getResponseContent() {
        return responseContent;
    }

    public void setResponseContent(String responseContent, boolean fromCache) {
        this.responseContent = responseContent;
        this.retrievedFromCache = fromCache;
    }

    /** The answer in clear. */
    public String getResponseContentDecode() {
        return responseContentDecode;
    }

    public void setResponseContentDecode(String responseContentDecode, boolean fromCache) {
        this.responseContentDecode = responseContentDecode;
        this.retrievedFromCache = fromCache;
    }

    public boolean isRetrievedFromCache() {
        return retrievedFromCache;
    }

    @SuppressWarnings("unchecked")
    public T getResponseObject() {
        return (T) responseObject;
    }

    public void setResponseObject(Object responseObject) {
        this.responseObject = responseObject;
    }

    public long getSizeToUpload() {
        return sizeToUpload;
    }

    public void setSizeToUpload(long sizeToUpload) {
        this.sizeToUpload = sizeToUpload;
    }

    public long getSizeUploaded() {
        return sizeUploaded;
    }

    public void setSizeUploaded(long sizeUploaded) {
        this.sizeUploaded = sizeUploaded;
    }

    public void setSizeDownloaded(long sizeDownloaded) {
        this.sizeDownloaded = sizeDownloaded;
    }
}
