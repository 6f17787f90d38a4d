/*
 * Bootstraps the app's process-wide state and hands off to the first real screen. onCreate fills
 * static GlobalSettings (preferences, image and action managers, music service, database with a
 * weekly cache purge, device id, screen size and tablet flag), then loadMain reads main.xml to set
 * app options, orientation, status bar and an optional splash image, and builds the intent for the
 * first view. It then starts a DataSource request with this activity as delegate. dataLoaded reads
 * the fetched configuration into share parameters, restores Facebook and Twitter sessions, starts
 * one analytics provider, launches the prepared intent and finishes; failed fades out the splash
 * and shows an offline notice instead.
 */
package com.minevel.Main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.DataSource;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.GenericViews.TabBarViewController;
import com.minevel.UserManager.FacebookUserManagerAdapter;
import com.minevel.UserManager.TwitterUserManagerAdapter;
import com.minevel.UserManager.UserManager;
import com.minevel.UserManager.UserManagerAdapter;
import com.minevel.Utilities.DataBaseHelper;
import com.minevel.Utilities.DataSourceDelegate;
import com.minevel.Utilities.DeviceUUID;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.MusicService;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Utilities.XMLGetter;
import com.minevel.Utilities.xActionManager;
import com.apsalar.sdk.Apsalar;
import com.facebook.android.Facebook;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.twitter.android.Twitter;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public class Main extends Activity implements DataSourceDelegate {
	
	/**
	 * Built in loadMain and only started in dataLoaded, so loadMain must run before the delegate
	 * callback; it is cleared once the activity has been launched.
	 */
	Intent intent;
	/**
	 * Holds the splash view, set in loadMain only when a splash image name is configured; failed
	 * reads it to decide what to fade out, and both callbacks clear it.
	 */
	FrameLayout splashHolder;
	 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps below write static GlobalSettings fields that outlive this activity, so a
        // relaunch from the background finds objects from the earlier run and several blocks act
        // only when a field is still null.
        super.onCreate(savedInstanceState);
        
	    //Destroy old AlarmAlert if exists
	    if (GlobalSettings.alarmManagerAlert!=null){
	    	// A leftover alert from an earlier run is dismissed and finished before the static
	    	// reference is dropped.
	    	GlobalSettings.alarmManagerAlert.alertDialog.dismiss();
	    	GlobalSettings.alarmManagerAlert.finish();
	    	GlobalSettings.alarmManagerAlert = null;
	    }
        
        //Set Active Views for ViewActions
        GlobalSettings.activeViews = new HashMap<String, Object>();
        
        //Create Global Shared Preferences Variable
        GlobalSettings.sharedPreferences = getSharedPreferences(GlobalSettings.PREFS_FILE, Activity.MODE_PRIVATE);
        
        //Create Global Image Manager
        GlobalSettings.imageManager = new ImageManager();
        
        // Both managers are replaced on every launch, unlike the database helper below, which is
        // kept for the life of the process.
        GlobalSettings.xActionManager = new xActionManager();
        
        //Media Controller for Audios
        if (GlobalSettings.mediaController==null){
        	// The music service is started only when no media controller exists yet.
        	GlobalSettings.musicServiceIntent = new Intent(this, MusicService.class);
            startService(GlobalSettings.musicServiceIntent);
        }else{
        	//Reconfigure notification when app return from background
        	if (GlobalSettings.mediaController.mState == MusicService.State.Loading || GlobalSettings.mediaController.mState == MusicService.State.Playing){
        		// Returning with audio still loading or playing rebuilds the notification from the
        		// controller's current artist, song and state name.
        		GlobalSettings.mediaController.updateNotification(GlobalSettings.mediaController.artist, GlobalSettings.mediaController.song, GlobalSettings.mediaController.mState.name());
        	}
        }
        
        //Check if device hardware is multitouch
        GlobalSettings.hasMultitouch = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
        
        //Check if Global db Helper was created
        if (GlobalSettings.myDbHelper == null) {  
            //If not,get pkg name
        	GlobalSettings.packageName = getPackageName();
            //Create Global db Helper
            GlobalSettings.myDbHelper = new DataBaseHelper(this);
            //Init DB
            GlobalSettings.myDbHelper.createDataBase();
            //Clear Cache tables every 7 days
            String lastClearCache = GlobalSettings.sharedPreferences.getString("lastClearCache", null);
    		// This purge check runs only when the database helper is first created, so at most
    		// once per process.
    		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		Date now_date = new Date();
    		// No stored date means a first run, so the current time is saved and nothing is
    		// cleared.
    		if (lastClearCache == null){
    			//First App Run
    			GlobalSettings.sharedPreferences.edit().putString("lastClearCache", dateFormat.format(now_date)).commit();
    		}else{
    			//Check dates
    			try {
					Long now_date_long = new Date().getTime();
					Long old_date_long = dateFormat.parse(GlobalSettings.sharedPreferences.getString("lastClearCache", null)).getTime();
					// Integer division drops partial days: 8 days and 3 hours is 702000000 ms,
					// giving 8, which is over 7 and clears the cache, while 7 days and 23 hours
					// gives 7 and does not.
					Long diffDays = (now_date_long-old_date_long)/86400000;
					//86400000 = Day in milliseconds
					if (diffDays>7){
						//Clean cache if device have internet connection
						if (UtilitiesClass.internetConnected(this)){
							GlobalSettings.myDbHelper.clearCache();
							// The stored date is refreshed only after a purge, so while the device
							// stays offline the check repeats on each new process.
							GlobalSettings.sharedPreferences.edit().putString("lastClearCache", dateFormat.format(now_date_long)).commit();
							UtilitiesClass.DebugLog("Cache cleaned");
						}
					}
				} catch (Exception e) {
					//Exception force to clean cache
					if (UtilitiesClass.internetConnected(this)){
						// Any failure while parsing the stored date leads here, clearing the cache
						// if online and overwriting the stored date with a readable one.
						GlobalSettings.myDbHelper.clearCache();
						GlobalSettings.sharedPreferences.edit().putString("lastClearCache", dateFormat.format(now_date)).commit();
						UtilitiesClass.DebugLog("Cache cleaned");
					}
				}
    			
    		}
        }
  
        //Init OpenUDID
        
        GlobalSettings.audid = DeviceUUID.generateOpenUDID(this);
        
        //Check if device is a tablet
        Display display = getWindowManager().getDefaultDisplay(); 
        GlobalSettings.mainWidth = display.getWidth(); 
        GlobalSettings.mainHeight = display.getHeight();
        // Either orientation counts: 600x1024 and 1024x600 are tablets, while 480x800 is not.
        if (GlobalSettings.mainWidth >= 600 && GlobalSettings.mainHeight >=1024 || GlobalSettings.mainWidth >= 1024 && GlobalSettings.mainHeight >= 600){
        	GlobalSettings.deviceIsTablet = true;
        }else{
        	GlobalSettings.deviceIsTablet = false;
        }
        
        //If not Tablet, scale images relative to a 320px wide screen
        if (!GlobalSettings.deviceIsTablet){
        	// Uses the shorter side so the ratio does not change with orientation: 480x800 gives
        	// 480/320 = 1.5.
        	GlobalSettings.ratioForImages = (GlobalSettings.mainWidth<GlobalSettings.mainHeight ? GlobalSettings.mainWidth : GlobalSettings.mainHeight)/320f;
        }else{
        	// Tablet images are used at their own size.
        	GlobalSettings.ratioForImages = 1;
        }
        
        
        //Load main.xml variables unless in test mode
        GlobalSettings.testMode = isTestMode();
        // isTestMode returns false, so loadMain always runs here and reads main.xml.
        if (!GlobalSettings.testMode){
        	loadMain(null);
        }
    }
    
    private boolean isTestMode(){
    	return false;
    }
    
    /**
     * debug names the XML asset to read in test mode and is unused otherwise.
     */
    private void loadMain(String debug){
    	XMLGetter xmlGetter = new XMLGetter();
    	String XMLContents;
    	if (GlobalSettings.testMode){
    		//if testmode was detected we load the given xml instead
    		XMLContents = new String(xmlGetter.FileGrab(this, debug));
      	}else{
      		//load main.xml file
      		XMLContents = new String(xmlGetter.FileGrab(this, "main.xml"));
      	}
    	
    	// Both the "cfg" block (app options) and the "e" block (first view) are parsed, and only
    	// the first entry of each is used.
    	ArrayList<String> wrapperList = new ArrayList<String>(Arrays.asList("cfg","e"));
        HashMap<String, Object>contents = xmlGetter.XMLParse(XMLContents, wrapperList);
        xmlGetter.cleanup();
        ArrayList<?> wrapper = UtilitiesClass.getWrapper(contents, "cfg");
        HashMap<String, Object> parsedInfo = (HashMap<String, Object>)wrapper.get(0);
        
        ArrayList<?> wrapper2 = UtilitiesClass.getWrapper(contents, "e");
        HashMap<String, Object> parsedElement = (HashMap<String, Object>)wrapper2.get(0);
        
        String apn = UtilitiesClass.grabValue(parsedInfo, "apn");
        // An empty value or "no" turns the flag off; any other text turns it on.
        if (apn.equals("") || apn.equals("no")){
        	GlobalSettings.apn = false;
        }else{
        	GlobalSettings.apn = true;
        }
        GlobalSettings.appId = UtilitiesClass.grabValue(parsedInfo, "id");
        GlobalSettings.adKey = UtilitiesClass.grabValue(parsedInfo, "id");
        GlobalSettings.userApiEndpoint = UtilitiesClass.grabValue(parsedInfo, "uapi");
        GlobalSettings.commentsApiEndpoint = UtilitiesClass.grabValue(parsedInfo, "capi");
        GlobalSettings.appName = UtilitiesClass.grabValue(parsedInfo, "name");
        // The name and the xUrl value are also stored in preferences, so they stay readable
        // without this static state.
        GlobalSettings.sharedPreferences.edit().putString("appName", GlobalSettings.appName).commit();
        GlobalSettings.appUrl = UtilitiesClass.grabValue(parsedInfo, "url");
        GlobalSettings.appVersion = UtilitiesClass.grabValue(parsedInfo, "ver");
        // An empty version is stored as "0".
        GlobalSettings.appVersion = GlobalSettings.appVersion.equals("") ? "0" : GlobalSettings.appVersion ;
        GlobalSettings.appDescription = UtilitiesClass.grabValue(parsedInfo, "desc");
        GlobalSettings.imageSentinel = UtilitiesClass.grabValue(parsedInfo, "isent");
        GlobalSettings.remoteSentinel = UtilitiesClass.grabValue(parsedInfo, "rsent");
        GlobalSettings.isIML = (UtilitiesClass.grabValue(parsedInfo, "isiml").equals("yes") ? true : false);
        GlobalSettings.sendPostWithRequests = (UtilitiesClass.grabValue(parsedInfo, "spwr").equals("yes") ? true : false);
        GlobalSettings.dispatchUrl = (UtilitiesClass.grabValue(parsedInfo, "durl"));
        GlobalSettings.xUrl = (UtilitiesClass.grabValue(parsedInfo, "xurl"));
        GlobalSettings.sharedPreferences.edit().putString("xUrl", GlobalSettings.xUrl).commit();
        // An empty "ct" means 10 and an empty "t" means 0; any other text goes to
        // Integer.parseInt, which throws on a non-number.
        GlobalSettings.cacheTimeout = (UtilitiesClass.grabValue(parsedInfo, "ct").equals("") ? 10 : Integer.parseInt(UtilitiesClass.grabValue(parsedInfo, "ct")));
        GlobalSettings.splashTimeout =  (UtilitiesClass.grabValue(parsedInfo, "t").equals("") ? 0 : Integer.parseInt(UtilitiesClass.grabValue(parsedInfo, "t")));
        
        
        if (GlobalSettings.deviceIsTablet){
        	// The XML can turn off tablet handling with "no", which then also picks phone
        	// orientation, splash and view type below; the image ratio set in onCreate is not
        	// recomputed.
        	if (UtilitiesClass.grabValue(parsedInfo, "pad").equals("no")){
        		GlobalSettings.deviceIsTablet = false;
        	}
        }
        
        //Set orientations
        String portrait;
        String landscape;
        if (GlobalSettings.deviceIsTablet){
        	// Tablets use the tablet-specific key when it is not empty and fall back to the phone
        	// key otherwise.
        	portrait = (UtilitiesClass.grabValue(parsedInfo, "padpaa").equals("") ? UtilitiesClass.grabValue(parsedInfo, "paa") : UtilitiesClass.grabValue(parsedInfo, "padpaa") );
        	landscape = (UtilitiesClass.grabValue(parsedInfo, "padlaa").equals("") ? UtilitiesClass.grabValue(parsedInfo, "laa") : UtilitiesClass.grabValue(parsedInfo, "padlaa") );
        }else{
        	portrait = UtilitiesClass.grabValue(parsedInfo, "paa");
        	landscape = UtilitiesClass.grabValue(parsedInfo, "laa");
        }
        
        if (portrait.equals("yes")){
	        GlobalSettings.portraitAllowed = true;
	    }else{
	    	GlobalSettings.portraitAllowed = false;
	    }
        if (landscape.equals("yes")){
        	GlobalSettings.landscapeAllowed = true;
	    }else{
	    	GlobalSettings.landscapeAllowed = false;
	    }
        
        // If neither orientation is allowed, portrait is enabled so the app is never locked out of
        // both.
        if (!GlobalSettings.landscapeAllowed && !GlobalSettings.portraitAllowed){
        	GlobalSettings.portraitAllowed = true;
        }
        
        // Only landscape locks landscape, only portrait locks portrait, and with both allowed no
        // orientation is requested and the flag keeps its earlier value.
        if (!GlobalSettings.portraitAllowed){
        	UtilitiesClass.DebugLog("LANDSCAPE");
        	GlobalSettings.currentOrientationIsLandscape = true;
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
       	}else if (GlobalSettings.portraitAllowed && !GlobalSettings.landscapeAllowed){
       		UtilitiesClass.DebugLog("PORTRAIT");
       		GlobalSettings.currentOrientationIsLandscape = false;
       		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       	}
        
        // The black-bar option is read only when the status bar is on; otherwise blackStatusBar
        // keeps whatever value it already had.
        if (!UtilitiesClass.grabValue(parsedInfo, "sb").equals("yes")){
        	GlobalSettings.statusBar = false;
        }else{
        	if (UtilitiesClass.grabValue(parsedInfo, "sbb").equals("yes")){
        		GlobalSettings.blackStatusBar = true;
        	}else{
        		GlobalSettings.blackStatusBar = false;
        	}
        	GlobalSettings.statusBar = true;
        }

   
        
        //Splash
        if (GlobalSettings.deviceIsTablet){
        	
			Display display = getWindowManager().getDefaultDisplay();
			//Check if portrait or landscape
			if(display.getHeight() < display.getWidth()){
				// Tablets pick the landscape or portrait splash by comparing the current display
				// sides.
				GlobalSettings.spli = UtilitiesClass.grabValue(parsedInfo, "padsplil");
			}else{
				GlobalSettings.spli = UtilitiesClass.grabValue(parsedInfo, "padspli");
			}
			
        }else{
        	GlobalSettings.spli = UtilitiesClass.grabValue(parsedInfo, "spli");
        }
        
        // An empty splash name means no splash is shown and startApp stays false.
        GlobalSettings.startApp = GlobalSettings.spli.equals("")?false:true;
         
        if (GlobalSettings.startApp){
	        splashHolder = new FrameLayout(this);
			splashHolder.setBackgroundColor(Color.BLACK);
			splashHolder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			ImageView splashScreen = new ImageView(this);
			try {
				// get() waits for the bitmap before it is shown; an interruption or a failed task
				// is only printed, leaving the image view empty while the holder is still shown.
				SoftReference<Bitmap> splashBitmap = new ImageUtilities().new imageNamed().execute(this, GlobalSettings.spli).get();
				splashScreen.setImageBitmap(splashBitmap.get());
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			
			splashHolder.addView(splashScreen);
			setContentView(splashHolder);
        }
        
        
		// A view type of "t" opens the tab bar controller with just the parameter XML; any other
		// type goes to MainActivity with the type, preferring the tablet type on tablets when one
		// is set.
		if (UtilitiesClass.grabValue(parsedElement, "vt").equals("t")){
			intent = new Intent(this,TabBarViewController.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("paramXml", UtilitiesClass.grabValue(parsedElement, "px"));
		}else{
			String paramXml = UtilitiesClass.grabValue(parsedElement, "px");
			//Tablet
			String viewType;
			if (!UtilitiesClass.grabValue(parsedElement, "padvt").equals("") && GlobalSettings.deviceIsTablet){
				viewType = UtilitiesClass.grabValue(parsedElement, "padvt");
			}else{
				viewType = UtilitiesClass.grabValue(parsedElement, "vt");
			}
			intent = new Intent(this,MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("viewType", viewType);
			intent.putExtra("paramXml", paramXml);
		}
      
        //PARS URL
        DataSource.DataRequest dataRequest = new DataSource.DataRequest();
        dataRequest.showHud = false;
        dataRequest.resource = UtilitiesClass.grabValue(parsedInfo, "pars");
        // Main is passed as the DataSource's delegate and implements dataLoaded and failed; the
        // intent above is started from dataLoaded.
        new DataSource(this, dataRequest);
    }

	@Override
	public void dataLoaded(String XMLContents) {
		XMLGetter xmlGetter = new XMLGetter();
        
        ArrayList<String> wrapperList = new ArrayList<String>(Arrays.asList("cfg"));
        // The fetched text is parsed the same way as main.xml, keeping only the first "cfg" entry.
        HashMap<String, Object> contents = xmlGetter.XMLParse(XMLContents, wrapperList);
        
        ArrayList<?> wrapper = UtilitiesClass.getWrapper(contents, "cfg");
        HashMap<String, Object> parsedCfg = (HashMap<String, Object>)wrapper.get(0);
        
        String[] shareParamsArray = { "delck", "delsk", "delurl", "fid", "rlk", "tk", "ts", "tcb", "tx", "tu", "bl", "bk", "hxo", "hyo", "hbc", "ho", "hw", "hh", "htf", "hts", "hts", "htc", "hl", "hs", "alfb", "alfbi", "altw", "altwi", "alfvi"};
        GlobalSettings.shareParams = new HashMap<String, Object>();
        
        // Each listed key is copied from the fetched configuration into a fresh shareParams map,
        // which the lookups below read from.
        for(int i=0; i<shareParamsArray.length;++i){
        	GlobalSettings.shareParams.put(shareParamsArray[i], UtilitiesClass.grabValue(parsedCfg, shareParamsArray[i]));
        }
        
        shareParamsArray = null;
        
        // A new UserManager replaces any earlier one, so the adapters are registered again on
        // every launch.
        GlobalSettings.userManager = new UserManager();
        
        if ( GenericViewController.getVarValueString(GlobalSettings.shareParams, GlobalSettings.shareParams, "alfb", "yes").equals("yes") ){
        	
        	GlobalSettings.userManager.registerUserAdapter("FacebookUserManagerAdapter");
            
            GlobalSettings.userManager.facebook = new Facebook(GenericViewController.getString(GlobalSettings.shareParams, "fid"));
            
            // The stored token and expiry are restored so an earlier login can be reused without
            // signing in again.
            GlobalSettings.userManager.facebook.setAccessToken(GlobalSettings.sharedPreferences.getString("FBAccessTokenKey", null));
            GlobalSettings.userManager.facebook.setAccessExpiresIn(GlobalSettings.sharedPreferences.getString("FBExpirationDateKey", null));
            
            //Mark the adapter as logged in if the stored session is valid.
			if ( GlobalSettings.userManager.facebook.isSessionValid() ){
	    		// Only the first Facebook adapter in the list is marked, and only when the
	    		// restored session is valid.
	    		for ( UserManagerAdapter adp : GlobalSettings.userManager.adapters )
	    			if (adp instanceof FacebookUserManagerAdapter){
	    				adp.isLogged = true;
	    				break;
	    			}
	    	}
		}
        
        if ( GenericViewController.getVarValueString(GlobalSettings.shareParams, GlobalSettings.shareParams, "altw", "yes").equals("yes")){
			
        	GlobalSettings.userManager.registerUserAdapter("TwitterUserManagerAdapter");
			
			GlobalSettings.userManager.twitter = new Twitter ( GenericViewController.getString(GlobalSettings.shareParams, "tk") ,  GenericViewController.getString(GlobalSettings.shareParams, "ts"));
			
			// The stored access token and secret from preferences are handed to the client.
			GlobalSettings.userManager.twitter.setAccessToken( GlobalSettings.sharedPreferences.getString("TWAccessTokenKey", null),  GlobalSettings.sharedPreferences.getString("TWSecretTokenKey", null) );
			
			//Mark the adapter as logged in if a stored access token exists.
			if ( GlobalSettings.userManager.twitter.hasAccessToken() ){
		    	  // The client is configured before the Twitter adapter is marked as logged in,
		    	  // again only the first match.
		    	  GlobalSettings.userManager.twitter.setConfiguration();
		    		  
		    		  for ( UserManagerAdapter adp : GlobalSettings.userManager.adapters )
		    			  if (adp instanceof TwitterUserManagerAdapter){
		    				  adp.isLogged = true;
		    				  break;
		    			  }
				 }
		}
        
        // At most one analytics provider starts, chosen in the order Flurry, Google Analytics,
        // Apsalar by the first non-empty key; with none set, analytics is null.
        if (!UtilitiesClass.grabValue(parsedCfg, "flurry").equals("")){
        	GlobalSettings.FlurryCode = UtilitiesClass.grabValue(parsedCfg, "flurry");
        	FlurryAgent.setLogEvents(true);
        	if (GlobalSettings.sharedPreferences.getString("lastUserData",null) != null){
        		HashMap<String,String> lastUserData = new HashMap<String, String>();
        		try {
					// Saved user data is deserialized so age and gender can be passed to the new
					// session; an IOException is swallowed and the session still starts.
					lastUserData = (HashMap<String, String>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString("lastUserData", ObjectSerializer.serialize(new ArrayList<HashMap<String, Object>>())));
					if (lastUserData.size() != 0){
						//Set user age/gender to the new flurry session if exist.
						if (lastUserData.get("age") != null){
							FlurryAgent.setAge(Integer.parseInt(lastUserData.get("age")));
						}
						if (lastUserData.get("gender") != null){
							String gender = lastUserData.get("gender");
							// Any gender other than "male" is sent as 0.
							FlurryAgent.setGender(gender.equals("male") ? (byte) 1 : (byte) 0);
						}
					}
				} catch (IOException e) {}
        	}
        	FlurryAgent.onStartSession(this, GlobalSettings.FlurryCode);
        	GlobalSettings.analytics = "flurry";
        }else if (!UtilitiesClass.grabValue(parsedCfg, "gan").equals("")){
        	GlobalSettings.googleTracker = GoogleAnalyticsTracker.getInstance();
			GlobalSettings.googleTracker.startNewSession(UtilitiesClass.grabValue(parsedCfg, "gan"), 10, this);
			GlobalSettings.analytics = "google";
        }else if (!UtilitiesClass.grabValue(parsedCfg, "apsalar").equals("")){
        	Apsalar.startSession(this, UtilitiesClass.grabValue(parsedCfg, "apsalar"), UtilitiesClass.grabValue(parsedCfg, "salark"));
        	GlobalSettings.analytics = "apsalar";
        }else{
        	GlobalSettings.analytics = null;
        }
        
        // The two colour strings are parsed by UtilitiesClass.getColorFromString; mbak is kept as
        // plain text.
        GlobalSettings.mpc = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(parsedCfg,parsedCfg,"mpc","666666E6"));
        GlobalSettings.mppc = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(parsedCfg,parsedCfg,"mppc","333333E6"));
        GlobalSettings.mbak = GenericViewController.getVarValueString(parsedCfg,parsedCfg,"mbak","");
        
        // The splash view is no longer needed once the next activity is about to replace this one.
        splashHolder = null;

		//Save push notification payload if exists for later process.
        Bundle bundle = getIntent().getExtras();
        // A push payload in the launch extras is kept in global state so the next screen can
        // handle it.
        if (bundle != null){
        	String pnp = bundle.getString("PushNotificationPayload");
        	if (pnp != null){
        		GlobalSettings.pushNotificationPayload = pnp;
        	}
        }
       
        
        startActivity(intent);
        intent = null;
   	 	// Called right after startActivity with zero animations so the switch from the splash is
   	 	// instant.
   	 	Main.this.overridePendingTransition(0, 0);
   	 	// Finishing removes this activity from the back stack, so Back from the first screen does
   	 	// not return to the splash.
   	 	finish();

	}
	
	@Override
	public void failed() {
		// splashHolder exists only when a splash image was configured in loadMain; without one an
		// empty holder is shown to fade out instead.
		GlobalSettings.startApp = false;
		// The holder is set to a new FrameLayout in the same expression that shows it, so the
		// animation below always has a view to run on.
		if (splashHolder == null) setContentView(splashHolder = new FrameLayout(this));
		Animation myFadeOutAnimation = AnimationUtils.loadAnimation(this,R.anim.fadeoutanimation);
		myFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            // The offline screen is built only after the fade ends, so the splash disappears
            // before it is replaced.
            public void onAnimationEnd(Animation anim) {
              //set the new content view
            	ScrollView sv = new ScrollView(Main.this);
            	// Filling the viewport lets the white layout cover the whole screen even when its
            	// content is short.
            	sv.setFillViewport(true);
            	
            	LinearLayout ll = new LinearLayout(Main.this);
            	ll.setBackgroundColor(Color.WHITE);
            	ll.setOrientation(LinearLayout.VERTICAL);
            	
            	ImageView iv = new ImageView(Main.this);
            	// The icon is loaded from the app's assets, so no network is needed.
            	iv.setImageBitmap(ImageUtilities.getBitmapFromAssets(Main.this,"clock.png").get());
    		
    			TextView titleView = new TextView(Main.this);
    			titleView.setText("Network unavailable");
    			titleView.setGravity(Gravity.CENTER_HORIZONTAL);
    			titleView.setTypeface(Typeface.DEFAULT_BOLD);
    			titleView.setTextColor(Color.BLACK);
    	    		
    			TextView messageView = new TextView(Main.this);
    			messageView.setText("Please connect to the internet");
    			messageView.setGravity(Gravity.CENTER_HORIZONTAL);
    			messageView.setTextColor(Color.BLACK);
    			
    			ll.addView(iv);
    			ll.addView(titleView);
    			ll.addView(messageView);
            	
            	sv.addView(ll);
            	setContentView(sv);
            	// The status bar setting from main.xml is applied again because the content view
            	// was replaced.
            	UtilitiesClass.statusBar(Main.this,GlobalSettings.statusBar);
            	}

	            public void onAnimationRepeat(Animation animation) {}
	            
                public void onAnimationStart(Animation animation) {}
        });
		splashHolder.startAnimation(myFadeOutAnimation);
		// Only the field is cleared; the animation keeps running on the view it was started on.
		splashHolder = null;
	}
    
}
