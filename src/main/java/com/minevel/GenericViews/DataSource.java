/*
 * Loads the data for one DataRequest and hands the text to a DataSourceDelegate, using the local
 * cache, an asset file or a web request. The constructor resolves the view context, shows the HUD
 * and calls GetData, which either first looks up the device location on a background task or goes
 * straight to processRequest. processRequest chooses between the cache and a processUrl task; that
 * task posts a multipart body built by postBuilder or fetches a file, then ends in
 * connectionDidFinishLoading or, after a cache fallback, didFailWithError. currentRequest,
 * currentView and connectionStarted are shared across these steps and callbacks.
 */
package com.minevel.GenericViews;

import android.app.Activity;
import android.location.Criteria;
import android.os.AsyncTask;

import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.DataSourceDelegate;
import com.minevel.Utilities.HudManager;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Utilities.XMLGetter;
import com.minevel.Utilities.xActionManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSource {
    /**
     * The request being served; didFailWithError sets it to null once it has finished.
     */
    DataRequest currentRequest = null;
    boolean needsUnzip = false;
    boolean testMode = GlobalSettings.testMode;
    UtilitiesClass.Coordinates foundLocation = null;
    GetLocation getLocationAsync = null;
    boolean connectionStarted = false;
    private DataSourceDelegate delegate;
    /**
     * The Activity-like context used for the HUD, the location lookup, asset checks and file
     * loads; processRequest sets it to null after handing it to a file-load task.
     */
    Object currentView;

    public DataSource() {
        
    }
    
    /**
     * Each new DataSource serves one request; delegate must implement DataSourceDelegate, because
     * it is cast.
     */
    public DataSource(Object delegate, DataRequest currentRequest) {
        if (connectionStarted == true) {
            if (delegate instanceof xActionManager) {
                ((xActionManager)delegate).requestMustBeQueued(currentRequest);
            }
            return;
        }else connectionStarted = true;

        this.currentRequest = currentRequest;
        this.delegate = (DataSourceDelegate)delegate;
        UtilitiesClass.DebugLog("GlobalSettings.currentView: "+GlobalSettings.currentView);
        UtilitiesClass.DebugLog("delegate: "+delegate);

        // GlobalSettings.currentView takes priority, and the delegate is used only when it is
        // null.
        if (GlobalSettings.currentView==null) {
            currentView = delegate;
        }
        else {
            currentView = GlobalSettings.currentView;
        }
        
        // A GenericViewController is replaced by the object from grabParent, because the HUD and
        // asset calls need an Activity.
        if (currentView instanceof GenericViewController)
            currentView = ((GenericViewController)currentView).grabParent();
        
        // With showHud set, currentView must be an Activity, because it is cast; any HUD already
        // shown is hidden first so only one is displayed.
        if (currentRequest.showHud) {
            if (HudManager.isDisplayed()) HudManager.hideHud();
            HudManager.showHud((Activity)currentView);
        }

        GetData();
    }

    public void GetData() {
        // With sendLocation set, the request goes on from GetLocation.onPostExecute once
        // coordinates arrive, not from here.
        if (currentRequest.sendLocation) {
            if (currentView instanceof Activity) {
                getLocationAsync = new GetLocation();
                getLocationAsync.execute((Activity)currentView);
            }
        }
        else {
            processRequest();
        }
    }

    public void processRequest() {
        needsUnzip = false;
        // flag gzip-compressed resources
        if (currentRequest.resource.endsWith(".gz")) {
            needsUnzip = true;        
        }
        
        String xmlData = GlobalSettings.myDbHelper.hasCacheFor(currentRequest.resource);
        // The cache is bypassed in test mode, on forceRefresh, when POST data or a location is
        // sent, or when nothing is cached; otherwise cached text is delivered directly.
        if ((testMode || currentRequest.forceRefresh || currentRequest.data!=null || currentRequest.sendLocation || xmlData==null)) {
            // Resources starting with http are requested as given; resource must be at least four
            // characters long, or substring throws.
            if (currentRequest.resource.substring(0,4).equals("http")) {
                UtilitiesClass.DebugLog("Full URL request, processing from web: "+currentRequest.resource);

                // A non-null parameter list means a multipart POST; null means a plain fetch
                // through FileGrab with the view context.
                ArrayList<Object> urlParameters = postBuilder(currentRequest);
                if (urlParameters!=null) {
                    new processUrl().execute(currentRequest.resource, urlParameters);
                }
                else {
                    new processUrl().execute(currentView, currentRequest.resource);
                    currentView = null;
                }
            }
            else if (fileExistsinAssets(currentRequest.resource)) {            
                String path = currentRequest.resource;
                UtilitiesClass.DebugLog("Loading local file from " + path);
                new processUrl().execute(currentView, path);
                currentView = null;
            }
            else {
                UtilitiesClass.DebugLog("Processing from web, using dispatch URL");
                StringBuilder urlRequest = new StringBuilder();
                // Outside test mode a non-dyn resource is appended to dispatchUrl, and isIML
                // forces this form too; otherwise, for example, dyn:menu.xml becomes path=menu.xml
                // on xUrl with the app id.
                if ((testMode == false && currentRequest.resource.contains("dyn:") == false) || GlobalSettings.isIML) {
                    urlRequest.append(GlobalSettings.dispatchUrl+currentRequest.resource);
                } else {
                    urlRequest.append(GlobalSettings.xUrl+"?type=xaction&act=getfile&path="+currentRequest.resource.replace("dyn:", "")+"&appid="+ GlobalSettings.appId);
                }
                ArrayList<Object> urlParameters = postBuilder(currentRequest);
                UtilitiesClass.DebugLog("Dispatch URL: "+urlRequest.toString());
                if (urlParameters!=null) {
                    new processUrl().execute(urlRequest.toString(), urlParameters);
                }
                else {
                    new processUrl().execute(currentView, urlRequest.toString());
                    currentView = null;
                }
            }
        }
        else {
            UtilitiesClass.DebugLog("Cache hit, loading data locally");
            // noUpdate is true, so cached text is not written back to the cache.
            connectionDidFinishLoading(xmlData, true);
        }
    }

    /**
     * Fresh data is cached unless noUpdate is true or the resource contains search/; the HUD is
     * hidden after the delegate has the data.
     */
    public void connectionDidFinishLoading(String data, boolean noUpdate) {
        UtilitiesClass.DebugLog("Finished loading, data received: "+data);
        connectionStarted = false;
        if (noUpdate==false && currentRequest.resource.contains("search/")==false) {
            UtilitiesClass.DebugLog("Added data to cache");
            GlobalSettings.myDbHelper.updateFromCache(currentRequest.resource, data);
        }
        delegate.dataLoaded(data);
        if (currentRequest.showHud) HudManager.hideHud();
    }

    /**
     * When cached text exists the delegate receives it through dataLoaded and then failed as well;
     * without a cache only failed is called.
     */
    public void didFailWithError() {
        connectionStarted = false;
        String xmlData = GlobalSettings.myDbHelper.hasCacheFor(currentRequest.resource);
        if (currentRequest!=null && currentRequest.resource!=null && xmlData!=null) {
            UtilitiesClass.DebugLog("Connection error. Loading from cache.");
            delegate.dataLoaded(xmlData);
        }
        UtilitiesClass.DebugLog("Connection error.");
        delegate.failed();
        if (currentRequest.showHud) HudManager.hideHud();
        currentRequest = null;
    }
    
    /**
     * The settings of one load; data holds POST fields, with String values sent as text and byte[]
     * values sent as images.
     */
    public static class DataRequest {
        public String resource;
        public Object delegate;
        public HashMap<String, Object> data = null;
        public boolean showHud = true;
        public boolean forceRefresh = false;
        public boolean sendLocation = false;
        /**
         * Passed to UtilitiesClass.getGPS when sendLocation is set.
         */
        public int accuracy = Criteria.ACCURACY_COARSE;
    }

    private class GetLocation extends AsyncTask<Activity, Void, UtilitiesClass.Coordinates>{
        @Override
        protected UtilitiesClass.Coordinates doInBackground(Activity... activity) {
            // Runs off the UI thread; only the first Activity passed to execute is used.
            return UtilitiesClass.getGPS(activity[0], currentRequest.accuracy);
        }

        @Override
        protected void onPostExecute(UtilitiesClass.Coordinates result) {
            foundLocation = result;
            UtilitiesClass.DebugLog("Location found: "+foundLocation.getLatitude()+" "+foundLocation.getLongitude());
            // The coordinates are added as strings, so the request is then sent as a POST with
            // latitude and longitude fields.
            if (currentRequest.data == null) currentRequest.data = new HashMap<String, Object>();
            currentRequest.data.put("latitude", foundLocation.getLatitude()+"");
            currentRequest.data.put("longitude", foundLocation.getLongitude()+"");
            // sendLocation is still set, so processRequest skips the cache and goes to the
            // network.
            processRequest();
        }
    }
    
    private class processUrl extends AsyncTask<Object, Void, byte[]>{
        XMLGetter xmlGetter = new XMLGetter();

        @SuppressWarnings("unchecked")
        @Override
        protected byte[] doInBackground(Object... items) {
            // Two argument shapes are accepted: (url String, parameter list) posts, and (Activity,
            // path String) fetches a file; any other shape yields null and so takes the failure
            // path.
            if (items[0] instanceof String && items[1] instanceof ArrayList<?>) {
                return xmlGetter.excutePost((String)items[0], (ArrayList<Object>)items[1]);
            } 
            else if (items[0] instanceof Activity && items[1] instanceof String) {
                return xmlGetter.FileGrab((Activity)items[0], (String)items[1]);
            } 
            return null;
        }

        @Override
        protected void onPostExecute(byte[] result) {
            // Each processUrl task runs once, so its XMLGetter is cleaned up and released before
            // the result is used.
            xmlGetter.cleanup();
            xmlGetter = null;
            if (result!=null) {
                connectionDidFinishLoading(new String(result), false);
            }
            else {
                String xmlData;
                // A failed load falls back to getFromCache, and that text is delivered with
                // noUpdate set so it is not cached again.
                if (currentRequest!=null && currentRequest.resource!=null) {
                    xmlData = GlobalSettings.myDbHelper.getFromCache(currentRequest.resource);
                    if (xmlData!=null) {
                        connectionDidFinishLoading(xmlData, true);
                        return;
                    }
                }
                didFailWithError();
            }
        }
    }
    
    /**
     * Builds a multipart body as an ordered list of byte arrays. It returns null when an exception
     * occurs or nothing was added, and the caller then sends a GET. If data is null while
     * sendPostWithRequests is set, a map is made for the app fields.
     */
    public static ArrayList<Object> postBuilder(DataRequest currentRequest) {
        // The first element is the opening boundary line; each field then adds a header, its value
        // and a separator boundary.
        ArrayList<Object> urlParameters = new ArrayList<Object>();
        if (currentRequest.data!=null || GlobalSettings.sendPostWithRequests) {
            if (currentRequest.data == null) currentRequest.data = new HashMap<String, Object>();
            try {
                urlParameters.add(("--"+GlobalSettings.boundary+"\r\n").getBytes("UTF-8"));
                
                //required app data
                currentRequest.data.put("appId",GlobalSettings.appId);
                if (GlobalSettings.userManager!=null && GlobalSettings.userManager.userData!=null) {
                    try {
                        JSONObject udata = new JSONObject();
                        Set<Map.Entry<String, Object>> m=GlobalSettings.userManager.userData.entrySet();
                        for(Map.Entry<String,Object> me:m) {
                            udata.put(me.getKey(), me.getValue());
                        }
                        currentRequest.data.put("udata", udata.toString());
                    }
                    catch (JSONException e) {}
                }
                if (GlobalSettings.testMode==true) {
                    currentRequest.data.put("testmode", "1");
                }
                
                // When appVersion is null the fixed value "8" is sent instead.
                currentRequest.data.put("ver", (GlobalSettings.appVersion!=null)?GlobalSettings.appVersion:"8");
                currentRequest.data.put("udid",GlobalSettings.audid);
                currentRequest.data.put("timestamp",(System.currentTimeMillis()/1000L)+"");
                currentRequest.data.put("timezone",getTimezone());
                // Phones send platform "3" and tablets "4".
                currentRequest.data.put("platform", (!GlobalSettings.deviceIsTablet)?"3":"4");
                
                for(String key:currentRequest.data.keySet()) {
                    // Only String and byte[] values are sent, and other types are ignored. Each
                    // byte[] becomes a .jpg file part.
                    if (currentRequest.data.get(key) instanceof String) {
                        String value = (String)currentRequest.data.get(key);
                        urlParameters.add(("Content-Disposition: form-data; name=\""+key+"\"\r\n\r\n").getBytes("UTF-8"));
                        urlParameters.add(value.getBytes("UTF-8"));
                        urlParameters.add(("\r\n--"+GlobalSettings.boundary+"\r\n").getBytes("UTF-8"));
                        UtilitiesClass.DebugLog("Appended POST data: key = "
                                +key+" |  value = "+value);
                    }
                    else if (currentRequest.data.get(key) instanceof byte[]) {
                        try {
                            urlParameters.add(("Content-Disposition: form-data; name=\""+key+"\"; filename=\""+key+".jpg\"\r\n").getBytes("UTF-8"));
                            urlParameters.add("Content-Transfer-Encoding: image/jpg\r\n\r\n".getBytes("UTF-8"));
                            urlParameters.add(((byte[])(currentRequest.data.get(key))));
                            urlParameters.add(("\r\n--"+GlobalSettings.boundary+"\r\n").getBytes("UTF-8"));
                            UtilitiesClass.DebugLog("Appended POST image of size "+((byte[])(currentRequest.data.get(key))).length);
                        }
                        catch (Exception ex) {
                            UtilitiesClass.DebugLog("Error: "+ex.toString());
                            return null;
                        }
                    }
                }
                // The boundary after the last part closes the body.
                urlParameters.set(urlParameters.size()-1, ("\r\n--"+GlobalSettings.boundary+"--\r\n").getBytes("UTF-8"));
            }
            catch (Exception e) {
                UtilitiesClass.DebugLog("Error: "+e.toString());
                return null;
            }
        }
        // Nothing is added when data is null and sendPostWithRequests is off, which makes the
        // caller issue a plain fetch.
        if (urlParameters.size()==0) urlParameters=null;
        return urlParameters;
    }
    
    public static String getTimezone() {
        TimeZone tz = TimeZone.getDefault();
        Date date = new Date();
        // Integer division drops partial hours: an offset of +5:30 gives "+5", -5:00 gives "-5",
        // and zero gives "0" with no sign.
        int hours = tz.getOffset(date.getTime())/(60*60*1000);
        if (hours>0) {
            return new String("+"+hours);
        }
        else {
            return new String(hours+"");
        }
    }

    /**
     * Opening the asset succeeds only if it exists; an IOException returns false, and currentView
     * must be an Activity because it is cast.
     */
    public boolean fileExistsinAssets(String file) {
        boolean result = false;
        InputStream istr = null;
        try {
            istr = ((Activity)currentView).getAssets().open(file);
            istr.close();
            result = true;
        } catch (IOException e) {}
        return result;
    }    
}
