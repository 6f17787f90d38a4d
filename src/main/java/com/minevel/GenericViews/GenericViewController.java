/*
 * Drives one configurable screen as a support Fragment. It builds a stack of layouts, gets its
 * settings and content either from fragment arguments or from a DataSource request, and turns
 * short config keys into a navigation bar, a background image or looping video, ads, a toolbar
 * menu and a child view that subclasses supply. onAttach stores the MainActivity, onCreate builds
 * the root layouts and the launch splash, and onActivityCreated chooses between stored arguments
 * and a request. Both paths end in configureView, which builds the layout once under firstRun and
 * reapplies settings on every refresh. Button and menu touches become ActionManager actions that
 * call the public action methods further down, and shared state such as the current view, splash
 * owner and media controller lives in GlobalSettings.
 */
package com.minevel.GenericViews;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.location.Criteria;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.adwhirl.AdWhirlLayout;
import com.minevel.Dolphin.R;
import com.minevel.GenericViews.DataSource.DataRequest;
import com.minevel.LocalContentSources.LCSNotifications.LocalNotification;
import com.minevel.LocalContentSources.LocalContentSource;
import com.minevel.LocalPushNotifications.AlarmReceiver;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.UserManager.SocialLoginDialog;
import com.minevel.UserManager.UserManagerAdapter;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ActionManager.Action;
import com.minevel.Utilities.AudioManager;
import com.minevel.Utilities.DataSourceDelegate;
import com.minevel.Utilities.GIFEQView;
import com.minevel.Utilities.HudManager;
import com.minevel.Utilities.ImageManager.ImageRequest;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.MusicService.State;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Utilities.SecuredStorage;
import com.minevel.Utilities.SplashScreenDelegate;
import com.minevel.Utilities.StoreWindow;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Utilities.UtilitiesClass.Coordinates;
import com.minevel.Utilities.VideoPlayer;
import com.minevel.Utilities.VimeoPlayer;
import com.minevel.Utilities.XMLGetter;
import com.apsalar.sdk.Apsalar;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import net.robotmedia.billing.BillingController;

/**
 * Subclasses supply three things: initializeChild creates the content view, configureChild fills
 * it once elements are known, and padSettings names extra keys that take a "pad" override on
 * tablets. The interfaces bring in dataLoaded and failed for DataSource, MenuItemSelectedEvent for
 * the toolbar menu, and doneLoading for the splash handshake.
 */
public abstract class GenericViewController extends Fragment implements DataSourceDelegate, CustomMenu.OnMenuItemSelectedListener, SplashScreenDelegate {
	
	/**
	 * The resource that DataSource requests on the first load and on every refresh. It comes from
	 * the intent constructor or from the "paramXml" argument.
	 */
	public String paramXml;
	/**
	 * Parsed settings map, read through getVarValueString and getVarValueInteger. It stays null
	 * until arguments or dataLoaded fill it, and onResume takes a non-null value as the sign that
	 * the view has been configured before.
	 */
	public HashMap<String,Object> configs = null;
	/**
	 * Entries copied over the parsed settings in dataLoaded, so a caller can force keys whatever
	 * the server sends; they apply only when the response has a settings block.
	 */
	HashMap<String,Object> configModifiers = null;
	/**
	 * attachedRequestData is sent as DataRequest.data on the first load and on every refresh.
	 * parentElement and passedData are only restored from arguments in this class.
	 */
	HashMap<String,Object> attachedRequestData = null, parentElement = null, passedData = null;
	/**
	 * Content items as string-keyed maps. Every load path stamps each map with its own index under
	 * "listPosition", and the media, favorites and notification actions read them by index.
	 */
	public ArrayList<HashMap<String,Object>> elements;
	ArrayList<HashMap<String,Object>> buttons, sections, actions;
	HashMap<String, Object> elementTemplate;
	/**
	 * firstRun limits the one-time layout building in configureView and is cleared at its end.
	 * shouldLoadElements sends element loading through a LocalContentSource once an "lcst" value
	 * is seen. locationRequestData makes DataSource send the device location with the request.
	 */
	boolean firstRun = true, shouldLoadElements = false, locationRequestData = false;
	int locationRequestAccuracy = Criteria.ACCURACY_COARSE;
	public WidgetViewController widgetParent = null;
	/**
	 * Index of the chosen element, -1 when none. The selection-based actions (s_d_, mprpq, mprp,
	 * apq, spn_) do nothing while it is negative.
	 */
	public int selectedItem = -1;
	/**
	 * Restored from the "page" argument, 0 when absent.
	 */
	int page = 0;
	String parentAvi = null;
	/**
	 * Key under which this controller is registered in GlobalSettings.activeViews. It is the "avi"
	 * setting if present, else the creation time in milliseconds as text; onStop removes the entry
	 * by the same key.
	 */
	String avi;
	/**
	 * When true, configureView builds no navigation bar and onResume leaves the tab bar visibility
	 * alone.
	 */
	boolean ignoreNavigationConfigs = false;
	/**
	 * Set by failed, and by dataLoaded when the response has no settings block. configureView runs
	 * after dataLoaded only when this is false.
	 */
	boolean networkError;
	/**
	 * The "b" buttons split by their "p" value: "ln", "tn" and "rn" go to navBarButtons for the
	 * bar slots, and "t" goes to toolBarButtons for the menu. Buttons with another or no "p" value
	 * land in neither list.
	 */
	ArrayList<HashMap<String,Object>> toolBarButtons = null, navBarButtons = null;
	/**
	 * Background video view, kept so that onPause can stop it and onResume can restart it from
	 * uri.
	 */
	VideoView vv; 
	ImageView imageView, navigationBarLogo, navigationBarImage;
	public boolean isModal = false;
	/**
	 * One menu item per toolbar button, built in the same order, so index i here matches index i
	 * in toolBarButtons. The disable and swap methods rely on this.
	 */
	ArrayList<CustomMenuItem> toolBarMenuItems = null;
	/**
	 * Time of the last enterBackground in milliseconds. It stays -1 until the view has been paused
	 * once, which keeps exitBackground from refreshing on the first resume.
	 */
	long latestBackgroundEntry = -1;
	/**
	 * LocalContentSource that loads the elements when "lcst" is set. setElementsAndContinue
	 * releases it after delivery.
	 */
	LocalContentSource cs;
	Location foundLocation = null;
	boolean backgrounded = false;
	
	/**
	 * Image display flags derived from the "ia", "ifi", "iasync" and "icm" settings on every
	 * configureView call, for subclasses to use when they load element images.
	 */
	public boolean imageAsync, imageFadeIn, imageShowActivity;
	public String imageContentMode;
	
	/**
	 * Address of the background video. onResume reuses it because stopPlayback in onPause releases
	 * the player's source.
	 */
	Uri uri;
	
	Display display;
	
    /**
     * Toolbar menu built when the view has any buttons. It is null before configureView, when
     * there are no buttons, and after onDetach.
     */
    public CustomMenu mMenu;
	/**
	 * Set when the automatic menu display ran with an "andtld" duration of 0.
	 */
	public boolean tabBarVisible = false;
	
	/**
	 * Fragment needs a public no-argument constructor so the system can recreate it. An instance
	 * made this way gets its resource from the "paramXml" argument in onActivityCreated.
	 */
	public GenericViewController() {
	}
	
	/*
	 * Notes on intent "data": 
	 *   Params intent bundle can contain :
	 *   1) paramXml of the resource to be requested
	 *   2) String-ified data which will be sent on the first request for paramXml
	 */
	public GenericViewController(Intent intent) {
		// Reads the resource to load, optional raw request data wrapped as a map with the single
		// key "data", and whether this view sits inside a menu bar. A menu bar child gets no
		// navigation bar of its own and no HUD on its first request.
		this.paramXml = intent.getStringExtra("paramXml");		
		if (intent.getStringExtra("attachedRequestData") != null) {
			this.attachedRequestData = new HashMap<String,Object>();
			this.attachedRequestData.put("data",intent.getStringExtra("attachedRequestData"));
		}
		this.menuBarChild = intent.getBooleanExtra("menuBarChild", false);
	}

    /**
     * Runs before onCreate, so parentActivity is set for every later lifecycle callback.
     */
    @Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.parentActivity = (MainActivity) activity;
		
		// Check & ask for Push Notifications permission
		if ((GlobalSettings.apn || GlobalSettings.testMode) && !GlobalSettings.sharedPreferences.getBoolean("pushNotificationsActivated", false) && !GlobalSettings.pushRequested) {
			// The flag is set before the dialog shows, so other views attached in the same run do
			// not ask again. Choosing No also stores pushNotificationsActivated through pidsaved,
			// so later launches skip the prompt as well.
			GlobalSettings.pushRequested = true;
			AlertDialog alertDialog = new AlertDialog.Builder(this.parentActivity).create();
		    alertDialog.setMessage("Receive Push Notifications from " + (GlobalSettings.testMode ? " Preview" : GlobalSettings.appName) + " ?");
		    alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	UtilitiesClass.registerAPN(GenericViewController.this.parentActivity);
		        }
		    });
		    alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	UtilitiesClass.unregisterAPN(GenericViewController.this.parentActivity);
		        	pidsaved(null);
		        }
		    });
		    alertDialog.show();				
		}

		// Posts an installdone x-action on every attach until the "installsaved" preference
		// becomes true. The installsaved action method further down sets it, and preview mode
		// never posts.
		if (!GlobalSettings.sharedPreferences.getBoolean("installsaved", false) && !GlobalSettings.testMode) {
			HashMap<String,Object> xAction = new HashMap<String,Object>();
			xAction.put("act", "installdone");
			GlobalSettings.xActionManager.postXActionWithData(xAction, GlobalSettings.currentView, false);
		}
    }
    
    /**
     * Hides the menu and drops the reference, so the menu checks in onPause and onResume skip it
     * until configureView builds a new one.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        
        if (this.mMenu != null) {
        	this.mMenu.hide();
        	this.mMenu = null;
        }
    }
	
	/**
	 * Builds the layer stack that onCreateView returns. tempLayout holds backgroundLayout, which
	 * later receives the background, ads and mainLayout, and mainLayout later holds the navigation
	 * bar and the child view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// viewRotated compares this display's width and height to choose portrait or landscape bar
		// heights.
		this.display = parentActivity.getWindowManager().getDefaultDisplay();
		
		this.backgroundLayout = new RelativeLayout(this.parentActivity);
    	this.backgroundLayout.setId(R.id.layout_main);
    	this.backgroundLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	this.backgroundLayout.setBackgroundColor(Color.BLACK);

    	this.mainLayout = new RelativeLayout(this.parentActivity);
    	this.mainLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	this.mainLayout.setBackgroundColor(Color.TRANSPARENT);
    	
    	this.tempLayout = new FrameLayout(this.parentActivity);
    	this.tempLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	this.tempLayout.addView(this.backgroundLayout);
    	
    	// Show the splash screen if this is the first view in a newly started application
    	if (GlobalSettings.startApp && GlobalSettings.splashActivity == null) {
    		// Only the first view of a fresh launch builds the splash. Recording itself as
    		// splashActivity routes every later view's ready signal to this instance's
    		// doneLoading.
    		GlobalSettings.splashActivity = this;
    		UtilitiesClass.statusBar(this.parentActivity, false);
    		this.splashHolder = new FrameLayout(this.parentActivity);
    		this.splashHolder.setId(R.id.splashHolder);
    		this.splashHolder.setBackgroundColor(Color.BLACK);
    		this.splashHolder.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    		ImageView splashScreen = new ImageView(this.parentActivity);
    		try {
				// Blocks on the async image task until the bitmap is ready, so the splash image is
				// in place before the view is returned. An interrupted or failed load only prints
				// the trace and leaves the image empty.
				splashScreen.setImageBitmap(new ImageUtilities().new imageNamed().execute(splashScreen.getContext(), GlobalSettings.spli).get().get());
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
    		this.splashHolder.addView(splashScreen);
    		// Added after backgroundLayout, so the splash draws above the screen content until its
    		// fade-out removes it.
    		this.tempLayout.addView(this.splashHolder);
    	}
	}
	
	/**
	 * A View can have only one parent. tempLayout is detached from an earlier container before
	 * being returned again, for example when the fragment's view is recreated on return from the
	 * back stack.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
				
		// Detach the layout from a previous parent before returning it
		if (this.tempLayout.getParent() != null) ((ViewGroup)this.tempLayout.getParent()).removeView(this.tempLayout);
		
		return this.tempLayout;
	}
	
	/**
	 * Decides how the view gets its content. Arguments carrying "configs" skip the network and
	 * call configureView at once; otherwise a DataSource request is sent, and dataLoaded or failed
	 * continues the flow.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Arguments come from a caller that already holds parsed data. A present "lcst" forces
        // loading through a LocalContentSource, and "genericAction" is a serialized string that is
        // turned back into an Action.
        Bundle bundle = getArguments();
        if (bundle != null) {
			try {
				this.isModal = bundle.getBoolean("isModal",false);
				this.configs = (HashMap<String, Object>) bundle.getSerializable("configs");
				this.parentAvi = bundle.getString("parentAvi"); 
				this.paramXml = bundle.getString("paramXml");
				
				if (bundle.getSerializable("configModifiers") != null) this.configModifiers = (HashMap<String, Object>) bundle.getSerializable("configModifiers");
				if (bundle.getSerializable("lcst") != null) this.shouldLoadElements = true;
				this.elements = (ArrayList<HashMap<String, Object>>) bundle.getSerializable("elements");
				// Stamps each element with its index, as dataLoaded and setElementsAndContinue do,
				// so every load path leaves the same "listPosition" keys.
				if (this.elements != null)
					for (int i=0; i<this.elements.size();i++) this.elements.get(i).put("listPosition", i);		
				this.buttons = (ArrayList<HashMap<String, Object>>) bundle.getSerializable("buttons");
				this.actions = (ArrayList<HashMap<String, Object>>) bundle.getSerializable("actions");
				this.sections = (ArrayList<HashMap<String, Object>>) bundle.getSerializable("sections");
				if (bundle.getSerializable("elementTemplate") != null) this.elementTemplate = (HashMap<String, Object>) bundle.getSerializable("elementTemplate");
				if (bundle.getSerializable("attachedRequestData") != null) this.attachedRequestData = (HashMap<String,Object>) bundle.getSerializable("attachedRequestData");
				this.locationRequestData = bundle.getBoolean("locationRequestData");
				this.locationRequestAccuracy = bundle.getInt("locationRequestAccuracy");
				this.page = bundle.getInt("page",0);
				if (bundle.getSerializable("parentElement") != null) this.parentElement = (HashMap<String, Object>) bundle.getSerializable("parentElement");
				if (bundle.getSerializable("passedData") != null) this.passedData = (HashMap<String, Object>) bundle.getSerializable("passedData");
				if (bundle.getString("genericAction") != null) this.genericAction = (Action) ObjectSerializer.deserialize(bundle.getString("genericAction"));
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        
        this.parent = this.parentActivity.findParent();
        
		// Set the splash screen delegate to the first launched view, the one that had shown the splash screen
		if (GlobalSettings.splashActivity != null) this.splash_delegate = GlobalSettings.splashActivity;

		if (this.configs == null) {
			// Request new data through DataSource
    		DataRequest dataRequest = new DataRequest();
            dataRequest.resource = paramXml;           
            if (GlobalSettings.splashActivity != null) this.splash_delegate = GlobalSettings.splashActivity;
            // The HUD is suppressed while the launch splash is up and for menu bar children; other
            // views keep DataSource's default.
            if (GlobalSettings.startApp || menuBarChild) dataRequest.showHud = false;            
            // The first load does not force a refresh; refresh(boolean) and the refresh action set
            // this to true.
            dataRequest.forceRefresh = false;
            if (this.attachedRequestData != null) dataRequest.data = this.attachedRequestData;
            dataRequest.sendLocation = this.locationRequestData;
            dataRequest.accuracy = this.locationRequestAccuracy;
            // The DataSource reports back to this delegate through dataLoaded or failed; no
            // reference to it is kept here.
            new DataSource(this, dataRequest);
		} else {
			// Directly use the transfered data
			this.configureView();
		}
	}
	
	/**
	 * Empty hook called after every configureView and after local content arrives. Subclasses
	 * override it to redraw their elements.
	 */
	public void refreshElements() {
	}

	/**
	 * Parses the response into tagged wrappers, stores the view data and runs configureView. A
	 * response without a "cfg" block counts as a network error and leaves the current screen as it
	 * was, and unparsable text only shows a toast.
	 */
	public void dataLoaded(String XMLContents) {
        
		// START PARSING CONTENTS
		XMLGetter dataParser = new XMLGetter();
		// Only these tag names are collected. Each comes back as a list of maps under its tag
		// name, which getWrapper reads.
		HashMap<String, Object> parsedFullData = dataParser.XMLParse(XMLContents, new ArrayList<String>(Arrays.asList("e", "b", "cfg", "la", "ga", "s", "et")));
		if (parsedFullData != null) {

			UtilitiesClass.DebugLog("Interpreted received data: " + parsedFullData.values());
			
			// Prepare all data to be passed to the View
			ArrayList<HashMap<String,Object>> parsedInfoViews = UtilitiesClass.getWrapper(parsedFullData, "e");
			ArrayList<HashMap<String,Object>> parsedButtons = UtilitiesClass.getWrapper(parsedFullData, "b");
			// Only the first "cfg" block is used; getWrapper is called twice, once to test for
			// null and once to read.
			HashMap<String,Object> parsedParameters = UtilitiesClass.getWrapper(parsedFullData, "cfg") != null ? UtilitiesClass.getWrapper(parsedFullData, "cfg").get(0) : null;
			ArrayList<HashMap<String,Object>> parsedActions = UtilitiesClass.getWrapper(parsedFullData, "la");
			ArrayList<HashMap<String,Object>> genericActionHash = UtilitiesClass.getWrapper(parsedFullData, "ga");
			ArrayList<HashMap<String,Object>> parsedSections = UtilitiesClass.getWrapper(parsedFullData, "s");
			HashMap<String, Object> parsedTemplate = null;
			// The element template is likewise the first "et" block. It is stored for the local
			// content source, which receives it as templ.
			if (UtilitiesClass.getWrapper(parsedFullData, "et") != null && UtilitiesClass.getWrapper(parsedFullData, "et").size() > 0) parsedTemplate = UtilitiesClass.getWrapper(parsedFullData, "et").get(0);

			// Any non-empty "lcst" value switches element loading to a LocalContentSource. The
			// flag is only ever set here, never cleared, so it stays set across refreshes.
			if (parsedParameters != null && !GenericViewController.getVarValueString(parsedParameters, parsedParameters, "lcst", "").equals("")) this.shouldLoadElements = true; // local content launch switch
			// Overwrites on top of the cfg parameters, if any
			if (this.configModifiers != null && parsedParameters != null)
				for (Map.Entry<String,Object> param : this.configModifiers.entrySet()) parsedParameters.put(param.getKey(), param.getValue());
			if (parsedParameters != null) {
				
				this.configs = parsedParameters;
				this.elements = parsedInfoViews;
				// Indexes the new elements under "listPosition"; the third element, for example,
				// gets 2, its position in the list.
				if (this.elements != null) for (int i=0; i<this.elements.size();i++) this.elements.get(i).put("listPosition", i);		
				this.buttons = parsedButtons;
				this.actions = parsedActions;
				this.sections = parsedSections;
				this.elementTemplate = parsedTemplate;
				// Only the first "ga" entry becomes the generic action; when there is none, an
				// earlier genericAction stays.
				if (genericActionHash != null && genericActionHash.size() > 0) this.genericAction = new ActionManager().actionFromDictionary(genericActionHash.get(0));
				
				this.networkError = false;
				
			} else {

				// A response that parsed but had no settings block keeps the old screen and only
				// shows this toast.
				Toast.makeText(this.parentActivity, "Error parsing server response!", Toast.LENGTH_LONG).show();
				this.networkError = true;
			}
		
			UtilitiesClass.DebugLog("NETWORK ERROR: " + this.networkError);
		
			if (!this.networkError) this.configureView();
		} else
			// Parsing unsuccessful, server sent unparsable data
			Toast.makeText(this.parentActivity, "Error parsing file, perhaps unclosed tags!", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Applies the settings to the screen. Everything under the first-run checks builds the layout
	 * once: the child view, the global actions, the background, the navigation bar and ad
	 * placement. Background color, image flags, child loading, analytics, refreshElements and the
	 * splash handshake run on every call, including after each refresh.
	 */
	public void configureView() {
		
		if (GlobalSettings.tabBarView != null) {
        	// The tab bar shows unless "tbv" holds something other than "yes". onResume repeats
        	// the same check when returning to this view.
        	if (GenericViewController.getVarValueString(this.configs, this.configs, "tbv", "yes").equals("yes")) GlobalSettings.tabBarView.tabWidget.setVisibility(View.VISIBLE);
        	else GlobalSettings.tabBarView.tabWidget.setVisibility(View.GONE);
		}
		
		if (this.firstRun) {
			// Registration happens once, so onStop removes the entry under the same key.
			if (this.configs.get("avi") != null) this.avi = this.configs.get("avi").toString();
			else this.avi = Long.toString(System.currentTimeMillis());
			GlobalSettings.activeViews.put(avi, this);
		}
		
		// Modal views get an extra "Cancel" button on the right whose action calls closeModal. It
		// is rounded because "br" is "yes", and setting "hmcb" to "yes" suppresses it. It is
		// appended before the navigation bar is built, so it lands in navBarButtons.
		if (this.isModal && !GenericViewController.getVarValueString(this.configs, this.configs, "hmcb", "no").equals("yes")) {
			HashMap<String, Object> buttonClose = new HashMap<String, Object>();
			buttonClose.put("a", "closeModal");
			buttonClose.put("p", "rn");
			buttonClose.put("t", "Cancel");
			buttonClose.put("br", "yes");
			if (this.buttons == null) this.buttons = new ArrayList<HashMap<String,Object>>();
			this.buttons.add(buttonClose);
		}
		
		// Runs before any layout setting is read, because it replaces keys such as "bi", "nbi" and
		// "nbs" with their "pad" forms.
		if (GlobalSettings.deviceIsTablet) this.replacePadSettings(); // If this is a tablet - replace all "tablet only" keys
		
		// urlSuffix is set before the navigation bar is created because viewRotated picks the bar
		// height from it.
		if (ImageUtilities.hasRetina())
        	GlobalSettings.urlSuffix = "@2x";
        else if (GlobalSettings.deviceIsTablet)
        	GlobalSettings.urlSuffix = "@ipad";
        else
        	GlobalSettings.urlSuffix = "";
		
		if (this.firstRun) {
			
			// The subclass creates its view once. The id lets setElementsAndContinue tell whether
			// the view was already added to mainLayout.
			this.childView = this.initializeChild();
			if (this.childView != null) this.childView.setId(R.id.childView);
			
			// Go through global actions and perform them on the current ViewController
			if (this.actions != null) {
				// Each "la" entry is turned into an action and run against this controller, on
				// first configuration only.
				for(HashMap<String, Object> actn : this.actions) {
					ActionManager newAction = new ActionManager();
					newAction.performAction(newAction.actionFromDictionary(actn), this);
				}
			}
		}
		
		// INSERT BACKGROUND COLOR IF GIVEN
		if (this.configs.get("bc") != null) {
	        // White is the default when "bc" is absent. The video branch below switches the layout
	        // to transparent so the video shows through.
	        this.backgroundLayout.setBackgroundColor(UtilitiesClass.getColorFromString(this.configs.get("bc").toString()));
    	} else {
	        this.backgroundLayout.setBackgroundColor(Color.WHITE);
    	}
		
		// INSERT BACKGROUND IMAGE OR VIDEO, IF GIVEN
		if (this.firstRun) {
			// Background video. A full-size cover in the background color hides the video until it
			// is prepared. The video view is added before the cover so that the cover draws above
			// it.
			if (this.configs.get("bv") != null) {
				this.backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
				final FrameLayout cover = new FrameLayout(this.parentActivity);
				cover.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				cover.setBackgroundColor(this.configs.get("bc") != null ? UtilitiesClass.getColorFromString(this.configs.get("bc").toString()) : Color.WHITE);
		        vv = new VideoView(parentActivity);
		        // Values starting with "http" are streamed. Anything else names a file in the
		        // app's files directory, copied from assets on first use.
		        if (this.configs.get("bv").toString().startsWith("http")) {
		        	uri = Uri.parse(this.configs.get("bv").toString());
		        	vv.setVideoURI(uri);
		        } else {
		        	String videofile = "/data/data/" + GlobalSettings.packageName + "/files/" +this.configs.get("bv");
		        	
		        	// Resolves both paths canonically and requires the file to sit under the files
		        	// directory. A name such as "../x" that leads out of it only gets a toast and
		        	// no source.
		        	if (!isInFolder(new File("/data/data/" + GlobalSettings.packageName + "/files/"), new File(videofile))) {
		        		UtilitiesClass.DebugLog("ERROR: Could not locate the video");
		        		Toast.makeText(this.parentActivity, "Video not found", Toast.LENGTH_SHORT).show();
		        	// Attempt to instantiate the video from the local file system (already copied)
		        	} else if(!new File(videofile).exists()) {
		        		// The first launch copies the asset of the same name into the files
		        		// directory; later launches find the file and take the else branch
		        		// straight away.
		        		try {
				        	(new File("/data/data/" + GlobalSettings.packageName + "/files/")).mkdirs();   
		        			// Create the local file
				        	new File(videofile);
				        	// Stream the file from the local copy stored in the application assets
				        	InputStream myInput  = (this.parentActivity.getAssets()).open(this.configs.get("bv").toString());
				        	// Write the video to the local file system
				        	OutputStream myOutput = new FileOutputStream(videofile);
				        	// Copies in 1024-byte chunks until read returns no more bytes.
				        	byte[] buffer = new byte[1024];
				        	int length;
				        	while ((length = myInput.read(buffer)) > 0)
				        		myOutput.write(buffer, 0, length);
				        	// Close streams and clear memory
				        	myOutput.flush();
				        	myOutput.close();
				        	myInput.close();    		
				        	buffer = null;
				        	// Grant access to the file for processing
				            Runtime.getRuntime().exec(new String[] {"chmod", "644", videofile});

				        	// Instantiate the video from the local file system
				        	uri = Uri.parse(videofile);
				        	vv.setVideoURI(uri);

		        		} catch (Exception e) {
		        			// A failure in opening, copying or chmod leaves the video without a
		        			// source and shows the toast.
		        			UtilitiesClass.DebugLog("ERROR: Could not copy the video");
		        			Toast.makeText(this.parentActivity, "Video not found", Toast.LENGTH_SHORT).show();
		        		}
		        	} else {
		        		uri = Uri.parse(videofile);
		        		vv.setVideoURI(uri);
		        	}
		        }
		        // Set some video player attributes
		        vv.setHorizontalScrollBarEnabled(false);
		        vv.setVerticalScrollBarEnabled(false);
		        vv.setClickable(false);
		        // Resize the video
		        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        // The video is centered in backgroundLayout at its own size.
		        lp.addRule(RelativeLayout.CENTER_VERTICAL);
		        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		    	vv.setLayoutParams(lp);
		    	// Play the video
				vv.start();
				// Set after start; onPrepared removes the cover once playback can begin.
				vv.setOnPreparedListener(new OnPreparedListener() {
					
				    public void onPrepared(MediaPlayer mp) {
				    	backgroundLayout.removeView(cover);
				    }
				});
				// When the video completes, restart it so it keeps looping
		        vv.setOnCompletionListener(new OnCompletionListener() {
		            public void onCompletion(MediaPlayer mp) {
		                mp.seekTo(0);
		                mp.start();
		            }
		        });
		
				this.backgroundLayout.addView(vv);	    	
		    	this.backgroundLayout.addView(cover);
			} else if (this.configs.get("bi") != null){
				// Background image. The layout turns white under it, the image is loaded through
				// the image manager into a full-size view, and "bim" sets the content mode, with
				// "afl" when absent.
				this.backgroundLayout.setBackgroundColor(Color.WHITE);
		        this.imageView = new ImageView(this.parentActivity);
		        this.imageView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		        
		    	ImageRequest imgreq = new ImageRequest();
		    	imgreq.activity = false;
		    	imgreq.url = this.configs.get("bi").toString();
		    	imgreq.backgroundLayout = backgroundLayout;
		    	imgreq.imageView = imageView;
		    	if (this.configs.get("bim") != null)
			    	imgreq.contentMode = this.configs.get("bim").toString();
		    	else
		    		imgreq.contentMode = "afl";
		    	GlobalSettings.imageManager.getImage(this.parentActivity, imgreq, false);
		    	this.backgroundLayout.addView(this.imageView);
		    	// The field is cleared after adding, so only the layout keeps this background
		    	// image view.
		    	this.imageView = null;
		    }        
				
			// Create the NAVIGATION BAR
	        if (GenericViewController.getVarValueString(this.configs, this.configs, "nbv", "yes").equals("yes") && !this.menuBarChild && !this.ignoreNavigationConfigs) {
		        // The bar is built when "nbv" is "yes" (the default) and neither menuBarChild nor
		        // ignoreNavigationConfigs is set. navigationBarLayout holds an optional image,
		        // then mainNavigationBarLayout with the left, center and right slots, then a
		        // one-pixel separator.
		        navigationBarLayout = new RelativeLayout(this.parentActivity);
		        navigationBarLayout.setId(R.id.myTitleBarLayout);
		        mainNavigationBarLayout = new RelativeLayout(this.parentActivity);
		        mainNavigationBarLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		        
		        // Sets the bar's layout params and height, which addNavigationbarButtons reads, so
		        // it must run before any button is created.
		        viewRotated();
		        
		        leftNavigation = new RelativeLayout(this.parentActivity);
		        leftNavigation.setId(R.id.leftNavigation);
		        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
		        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		        // The side slots get 5 px outer margins and vertical centering. The center slot
		        // sits in the middle of the bar until a logo or title widens it to span between
		        // the side slots.
		        leftParams.setMargins(5, 0, 0, 0);
		        leftNavigation.setLayoutParams(leftParams);
		        
		        centerNavigation = new RelativeLayout(this.parentActivity);
		        centerNavigation.setId(R.id.centerNavigation);
		        LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		        centerNavigation.setLayoutParams(centerParams);
		        
		        rightNavigation = new RelativeLayout(this.parentActivity);
		        rightNavigation.setId(R.id.rightNavigation);
		        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);	        
		        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		        rightParams.setMargins(0, 0, 5, 0);
		        rightNavigation.setLayoutParams(rightParams);
		
		        // Inner holder for "tn" buttons, the logo or the title. Its child count decides
		        // whether a logo or title is added.
		        centerInCenterNavigation = new RelativeLayout(this.parentActivity);
		        LayoutParams centerInCenterParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        centerInCenterParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		        centerInCenterNavigation.setLayoutParams(centerInCenterParams);
		        
		        centerNavigation.addView(centerInCenterNavigation);
		        
		        mainNavigationBarLayout.addView(leftNavigation);
		        mainNavigationBarLayout.addView(centerNavigation);
		        mainNavigationBarLayout.addView(rightNavigation);
	
		        // Recreated on first configuration. Buttons without a "p" value, or with a value
		        // other than "ln", "tn", "rn" or "t", end up in neither list.
		        this.navBarButtons = new ArrayList<HashMap<String,Object>>();
		        
		        if (this.buttons != null) {
		        	if (this.buttons.size() > 0) {
		        		this.toolBarButtons = new ArrayList<HashMap<String,Object>>();
		        		for(int i=0; i<this.buttons.size(); i++) {
			        		HashMap<String, Object> tempButton = this.buttons.get(i);
			        		// Every button starts enabled. The touch listeners compare this string
			        		// with "true", and addDisable sets it to "false".
			        		tempButton.put("enabled", "true");
				        	if (tempButton.get("p") != null) {
								if (tempButton.get("p").equals("ln") || tempButton.get("p").equals("tn") || tempButton.get("p").equals("rn"))
									navBarButtons.add(tempButton);
								else if (tempButton.get("p").equals("t"))
									this.toolBarButtons.add(tempButton);
				        	}
				        }

		        		// The menu exists whenever at least one button was given, even if none is
		        		// a toolbar button. "nbtt" colors it, falling back to the bar color "nbt".
		        		if (!GenericViewController.getVarValueString(this.configs, this.configs, "nbtt", "empty").equals("empty")) {
		        			// Use the dedicated menu color when one is given
				        		this.mMenu = new CustomMenu(this.parentActivity, this, (this.parentActivity).getLayoutInflater(), UtilitiesClass.getColorFromString(GenericViewController.this.getString(this.configs, "nbtt")));
		        		} else {
		        			this.mMenu = new CustomMenu(this.parentActivity, this, (this.parentActivity).getLayoutInflater(), UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(this.configs, this.configs, "nbt", "6e85a2")));
		        		}
			            this.mMenu.setHideOnSelect(true);
			            loadMenuItems();
		        	}
		        }

		        addNavigationbarButtons();
		
		        // Translucent bar: the color is cut to its first six characters and "cc" is
		        // appended. For example, "336699ff" becomes "336699cc" and "336699" becomes
		        // "336699cc"; the result goes to getColorFromString.
		        if (GenericViewController.getVarValueString(this.configs, this.configs, "nbtl", "no").equals("yes")) {
		        	String transpColor = GenericViewController.getVarValueString(this.configs, this.configs, "nbt", "6e85a2");
		        	if (transpColor.length() > 6) transpColor = transpColor.substring(0,6);
		        	transpColor = transpColor + "cc";
		        	navigationBarLayout.setBackgroundColor(UtilitiesClass.getColorFromString(transpColor));
		        } else {
		        	navigationBarLayout.setBackgroundColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(this.configs, this.configs, "nbt", "6e85a2")));
		        }
		
		        // INSERTING LOGO IF USED
		        if (this.centerInCenterNavigation.getChildCount() == 0) {
			        // Only an empty center slot gets a logo or title, so any "tn" button takes
			        // their place, and "nbl" wins over "title". Both widen the center slot to span
			        // from the left slot to the right slot.
			        if (this.configs.get("nbl")!=null) {
			        	LayoutParams centerFillParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				        centerFillParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				        centerFillParams.addRule(RelativeLayout.RIGHT_OF, R.id.leftNavigation);
				        centerFillParams.addRule(RelativeLayout.LEFT_OF, R.id.rightNavigation);
			        	centerNavigation.setLayoutParams(centerFillParams);
			        	
			        	LayoutParams centerInCenterFillParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				        centerInCenterFillParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				        this.centerInCenterNavigation.setLayoutParams(centerInCenterFillParams);
	
			            this.navigationBarLogo = new ImageView(this.parentActivity);
			            
				    	ImageRequest imgreq = new ImageRequest();	        	
				    	imgreq.url = GenericViewController.this.getString(this.configs, "nbl");
				    	imgreq.activity = false;
				    	imgreq.fadein = false;
			            // The logo request's background color comes from "bc", "ffffff" by
			            // default.
			            imgreq.backgroundColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(this.configs, this.configs, "bc", "ffffff"));
				    	imgreq.imageView = this.navigationBarLogo;
				    	imgreq.contentMode = "aft";
				    	GlobalSettings.imageManager.getImage(this.parentActivity, imgreq, true);
				    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				        params.addRule(RelativeLayout.CENTER_IN_PARENT);
				        this.navigationBarLogo.setLayoutParams(params);
	
				        this.centerInCenterNavigation.addView(this.navigationBarLogo);
			        } else if (this.configs.get("title") != null) {
			        	LayoutParams centerFillParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				        centerFillParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				        centerFillParams.addRule(RelativeLayout.RIGHT_OF, R.id.leftNavigation);
				        centerFillParams.addRule(RelativeLayout.LEFT_OF, R.id.rightNavigation);
			        	centerNavigation.setLayoutParams(centerFillParams);
			        	
			        	LayoutParams centerInCenterFillParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				        centerInCenterFillParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				        this.centerInCenterNavigation.setLayoutParams(centerInCenterFillParams);
	
			            this.navigationBarTitle = new TextView(this.parentActivity);
			            this.navigationBarTitle.setId(R.id.navigationBarTitle);
			            // The title is one line, ellipsized at the end. "nbf", "nbs" (13 sp by
			            // default), "nbtc" and "nba" set its font, size, color and alignment.
			            this.navigationBarTitle.setText(GenericViewController.getVarValueString(this.configs, this.configs, "title", ""));
			            this.navigationBarTitle.setMaxLines(1);
			            this.navigationBarTitle.setEllipsize(TruncateAt.END);
			            this.navigationBarTitle.setTypeface(UtilitiesClass.fontNamed(this.parentActivity,GenericViewController.getVarValueString(this.configs, this.configs, "nbf", "defaultBold")));
			            this.navigationBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,GenericViewController.getVarValueInteger(this.configs, this.configs, "nbs", 13));
						this.navigationBarTitle.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(this.configs, this.configs, "nbtc", "ffffff")));
				        LayoutParams	params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						
				        // getAlignmentList turns the "nba" text, "c" by default, into the
				        // RelativeLayout rule used here.
				        params.addRule(UtilitiesClass.getAlignmentList(GenericViewController.getVarValueString(this.configs, this.configs, "nba", "c")));
			            
				        this.navigationBarTitle.setLayoutParams(params);
	
				        this.navigationBarTitle.setPadding(10, 0, 10, 0);
				        this.centerInCenterNavigation.addView(this.navigationBarTitle);
			        }
		        }
		        
		        // A one-pixel black line along the bottom edge of the bar.
		        this.titleBarSeparator = new View(this.parentActivity);
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		        titleBarSeparator.setLayoutParams(params);
		        titleBarSeparator.setBackgroundColor(Color.BLACK);
		
		        navigationBarLayout.addView(mainNavigationBarLayout);
		        navigationBarLayout.addView(titleBarSeparator);
		
		        // The bar is the first child of mainLayout. The child view is later placed below
		        // it through its id, or under it when the bar is translucent.
		        this.mainLayout.addView(navigationBarLayout);
	        }
	        // END OF CREATE NAVIGATION BAR
	    	
	        this.backgroundLayout.addView(this.mainLayout);
		}		
        
        // These flags are recomputed on every configureView. Images show activity and fade in
        // unless the key is "no", and they load asynchronously only when "iasync" is set to
        // something other than "no".
        if (GenericViewController.getVarValueString(this.configs, this.configs, "ia", "yes").equals("no"))
        	this.imageShowActivity = false;
        else
        	this.imageShowActivity = true;
        
        if (GenericViewController.getVarValueString(this.configs, this.configs, "ifi", "yes").equals("no"))
        	this.imageFadeIn = false;
        else
        	this.imageFadeIn = true;

        if (GenericViewController.getVarValueString(this.configs, this.configs, "iasync", "no").equals("no"))
        	this.imageAsync = false;
        else
        	this.imageAsync = true;
        
        // Content mode for element images, "aft" when "icm" is absent.
        this.imageContentMode = (this.configs.get("icm") != null) ? this.configs.get("icm").toString() : "aft";
        
		// START LOADING OF CHILD DATA
		// Decide if normal loading of elements should be launched or if elements have to be loaded by the LocalContentSource registered on this configuration
        if (!this.shouldLoadElements) this.configureChild();
		else {
			// The source type comes from "lcst". The source's results arrive in
			// setElementsAndContinue, which calls configureChild then instead of here.
			this.cs = UtilitiesClass.getLocalCSOfType(this.getString(this.configs, "lcst")); // initialize the CS
			this.cs.delegate = this;
			this.cs.source = GenericViewController.getVarValueString(this.configs, this.configs, "lcs", "");
			this.cs.params = GenericViewController.getVarValueString(this.configs, this.configs, "lcspr", "");
			this.cs.templ = this.elementTemplate;
			this.cs.configs = this.configs;
			this.cs.elements = this.elements;
			this.cs.retrieve();
		}
        
        // Ads and child placement happen once. When elements come from a local source, the child
        // view is not added here but in setElementsAndContinue.
        if (this.childView != null && this.firstRun) {
        	        		
	        // Ads need "ad" set to "yes" and an ad key. An "adp" of "top" puts them above
	        // mainLayout; any other value puts them below it.
	        if (GenericViewController.getVarValueString(this.configs, this.configs, "ad", "no").equals("yes") && GlobalSettings.adKey != null) {
	        	AdWhirlLayout ads = new AdWhirlLayout(parentActivity, GlobalSettings.adKey);
	        	ads.setId(R.id.adwhirl_layout);
	        	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        	if (GenericViewController.getVarValueString(this.configs, this.configs, "adp", "bottom").equals("top"))
	        		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        	else
	        		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        	ads.setLayoutParams(lp);
	        	ads.setBackgroundColor(Color.TRANSPARENT);
	        	
	        	this.backgroundLayout.addView(ads);

	        	RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        	if (GenericViewController.getVarValueString(this.configs, this.configs, "adp", "bottom").equals("top"))
	        		mainLayoutParams.addRule(RelativeLayout.BELOW, R.id.adwhirl_layout);
	        	else {
	        		mainLayoutParams.addRule(RelativeLayout.ABOVE, R.id.adwhirl_layout);
	        		// Only bottom ads reserve menu space: 52 dp in pixels, for example 104 px at
	        		// density 2.0. The value goes to every menu show call.
	        		this.adsHeight = (int) (52 * this.getResources().getDisplayMetrics().density);
	        	}
	        	this.mainLayout.setLayoutParams(mainLayoutParams);
	        	
	        }
	
	        this.childView.setBackgroundColor(Color.TRANSPARENT);
	        
	        if (this.firstRun && !this.shouldLoadElements) {
	        	// With "nbtl" set to "yes", the child fills mainLayout and the bar is brought in
	        	// front, so the content lies under the translucent bar. Otherwise the child is
	        	// placed below the bar through its id.
	        	if (GenericViewController.getVarValueString(this.configs, this.configs, "nbtl", "no").equals("yes")) {
	        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
	        		this.childView.setLayoutParams(params);
	        		this.mainLayout.addView(this.childView);
	        		if (navigationBarLayout != null)
	        			navigationBarLayout.bringToFront();
	        	} else {
			        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			        if (navigationBarLayout != null)
			        	params.addRule(RelativeLayout.BELOW, R.id.myTitleBarLayout);
			        this.childView.setLayoutParams(params);
			        this.mainLayout.addView(this.childView);
	        	}
	        }          
        }
        
        // One page event per configuration when a "title" is set, sent to whichever analytics
        // service GlobalSettings names; other names send nothing.
        if (GlobalSettings.analytics != null && this.configs.get("title") != null) {
	        if (GlobalSettings.analytics.equals("flurry")) {
	        	FlurryAgent.onPageView();
	        	FlurryAgent.logEvent(this.configs.get("title").toString());
	        } else if (GlobalSettings.analytics.equals("google")) {
	        	GlobalSettings.googleTracker.trackPageView("/" + Uri.parse(this.configs.get("title").toString()));
	        } else if (GlobalSettings.analytics.equals("apsalar")) {
	        	Apsalar.event(this.configs.get("title").toString());
	        }
        }

        this.refreshElements();
        
        // During launch the splash owner decides when to fade; for the first screen that owner is
        // this view itself. Both launch branches post the launchdone x-action.
        if (GlobalSettings.splashActivity != null) {
        	// Ask the first view who has shown a splash screen if the splash is good to go
        	this.splash_delegate.doneLoading();
        	HashMap<String,Object> xAction = new HashMap<String,Object>();
			xAction.put("act", "launchdone");
			GlobalSettings.xActionManager.postXActionWithData(xAction, GlobalSettings.currentView, false);
        } else if (GlobalSettings.startApp) {
			// The view is ready - fade out the splash screen
			GlobalSettings.startApp = false;
			// Clearing both flags first keeps later views and refreshes out of both branches.
			GlobalSettings.splashActivity = null;
			final Animation myFadeOutAnimation = AnimationUtils.loadAnimation(this.parentActivity, R.anim.fadeoutanimation);
			myFadeOutAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					tempLayout.removeView(splashHolder);
					// Show the statusBar
			    	UtilitiesClass.statusBar(GenericViewController.this.parentActivity, GlobalSettings.statusBar);
				}
			});
	        // The fade starts splashTimeout seconds later, for example after 3000 ms for 3. The
	        // listener then removes the splash and restores the status bar.
	        splashHolder.postDelayed(new Runnable() {
                public void run() {
                	splashHolder.startAnimation(myFadeOutAnimation);
                }
	        }, GlobalSettings.splashTimeout * 1000);
			HashMap<String,Object> xAction = new HashMap<String,Object>();
			xAction.put("act", "launchdone");
			GlobalSettings.xActionManager.postXActionWithData(xAction, GlobalSettings.currentView, false);
		}

        // Shows the menu automatically when "andtlv" is "yes". The first run waits for the splash
        // to fade, splashTimeout seconds plus 600 ms (3600 ms for 3), and later calls run at once.
        // A live window token shows the child view is still attached when the task fires.
        this.childView.postDelayed(new Runnable() {
            public void run() {
            	IBinder windowToken = GenericViewController.this.childView.getWindowToken();
            	// The menu anchors on the tab widget when one is visible, else on the child view,
            	// and stays up for "andtld", 2 by default.
            	if (windowToken != null && windowToken.isBinderAlive() && GenericViewController.this.mMenu != null) if (GenericViewController.getVarValueString(GenericViewController.this.configs, GenericViewController.this.configs, "andtlv", "no").equals("yes")) {
					if (GlobalSettings.tabBarView != null) {
						if (GlobalSettings.tabBarView.tabWidget.getVisibility() != View.GONE) {
							GenericViewController.this.mMenu.showWithDuration(GlobalSettings.tabBarView.tabWidget, GenericViewController.getVarValueInteger(GenericViewController.this.configs, GenericViewController.this.configs, "andtld", 2), adsHeight);
						} else {
			            	GenericViewController.this.mMenu.showWithDuration(GenericViewController.this.childView, GenericViewController.getVarValueInteger(GenericViewController.this.configs, GenericViewController.this.configs, "andtld", 2), adsHeight);
			            }
					} else {
		            	GenericViewController.this.mMenu.showWithDuration(GenericViewController.this.childView, GenericViewController.getVarValueInteger(GenericViewController.this.configs, GenericViewController.this.configs, "andtld", 2), adsHeight);
		            }
            	
            		// A duration of 0 is recorded in tabBarVisible.
            		if (GenericViewController.getVarValueInteger(GenericViewController.this.configs, GenericViewController.this.configs, "andtld", 2) == 0) GenericViewController.this.tabBarVisible = true;

            	}
            }
        }, (this.firstRun) ? GlobalSettings.splashTimeout * 1000 + 600 : 0);

        
		// This completes the first launch of the view
		this.firstRun = false;
	}
	
	// Requests fresh data for the view, bypassing the cache
	public void refresh(boolean showHud) {
		// Request new data through DataSource
		DataRequest dataRequest = new DataRequest();
        // Same request as the first load, but with forceRefresh set. Passing false hides the HUD;
        // passing true leaves DataSource's default.
        dataRequest.resource = paramXml;
        if (!showHud) dataRequest.showHud = false;            
        dataRequest.forceRefresh = true;
        if (this.attachedRequestData != null) dataRequest.data = this.attachedRequestData;
        dataRequest.sendLocation = this.locationRequestData;
        dataRequest.accuracy = this.locationRequestAccuracy;
        new DataSource(this, dataRequest);
	}
	
	/**
	 * Records the time for exitBackground, stops the background video, hides the menu, and stops
	 * location updates when the current view is a map.
	 */
	@Override
	public void onPause() {
		this.enterBackground();
		if (this.vv != null) {
			this.vv.stopPlayback();
		}
		if (this.mMenu != null) {
			this.doMenu(true);
		}
		if (GlobalSettings.currentView instanceof MapViewController) (((MapViewController)GlobalSettings.currentView)).stopRequestLocation(); 
		super.onPause();
	}
	
	/**
	 * currentView is set before the later checks, so the WebViewController and MapViewController
	 * tests examine this view.
	 */
	@Override
	public void onResume() {
		// The player was stopped in onPause, so the source is set again before starting.
		if (this.vv != null) {
			this.vv.setVideoURI(this.uri);
			this.vv.start();
		}
		
		GlobalSettings.currentView = this;
					
		// Show the menu again when returning to the view
		if (!this.firstRun && this.mMenu != null)
			if (GenericViewController.getVarValueString(this.configs, this.configs, "andtlv", "no").equals("yes") || 
					GlobalSettings.currentView instanceof WebViewController)
				this.doMenu(false);	
		
		// Posted after layout on return, so the bar height and image match the current
		// orientation.
		if (this.navigationBarLayout != null && !this.firstRun) {
			this.navigationBarLayout.post(new Runnable() {
				public void run() {
					viewRotated();
				}
			});
		}
		
		// Rebuilds the bar buttons whenever the player is loading, playing or paused.
		// addNavigationbarButtons adds the equalizer button only for loading or playing, so a
		// paused player's button disappears.
		if (this.rightNavigation != null && (GlobalSettings.mediaController.mState == State.Loading || GlobalSettings.mediaController.mState == State.Playing || GlobalSettings.mediaController.mState == State.Paused))
			this.toggleEQWButton();

		if (GlobalSettings.tabBarView != null) {
			if (this.configs != null && !this.ignoreNavigationConfigs) {
	        	if (GenericViewController.getVarValueString(this.configs, this.configs, "tbv", "yes").equals("yes")) GlobalSettings.tabBarView.tabWidget.setVisibility(View.VISIBLE);
	        	else GlobalSettings.tabBarView.tabWidget.setVisibility(View.GONE);
			}
		}
		
		if (GlobalSettings.currentView instanceof MapViewController) (((MapViewController)GlobalSettings.currentView)).startRequestLocation(); 
			
		// Display push notifications as alerts, if the view is viewed while running
		if (GlobalSettings.pushNotificationPayload != null) {
			// A pending push message is shown once and then cleared, so the next resume does not
			// repeat it.
			AlertDialog alertDialog = new AlertDialog.Builder(this.parentActivity).create();
		    alertDialog.setMessage(GlobalSettings.pushNotificationPayload);
		    alertDialog.setTitle("Notification");
		    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        }
		    });
		    alertDialog.show();
		    GlobalSettings.pushNotificationPayload = null;
		}
		
		// If config exists, the view was already launched before
		if (this.configs != null) this.exitBackground();
		
		super.onResume();
	}
	
	/**
	 * On tablets, copies each "pad"-prefixed value over its plain key in configs and in every
	 * element; "padbi" replaces "bi", for example. Subclasses add key names through padSettings,
	 * and keys without a pad value keep theirs.
	 */
	public void replacePadSettings() {
		ArrayList<String> replaceableSettings = new ArrayList<String>(Arrays.asList("isw", "ish", "nbi", "nbil", "nbs", "bi"));
		if (this.padSettings() != null) replaceableSettings.addAll(Arrays.asList(this.padSettings()));
		for(String setting : replaceableSettings) {
			if (this.configs.get("pad" + setting) != null) this.configs.put(setting, this.configs.get("pad" + setting));
			if (this.elements != null)
				for (HashMap<String, Object> element : this.elements)
					if (element.get("pad" + setting) != null) element.put(setting, element.get("pad" + setting));
		}
	}

	/**
	 * DataSource failure path: marks the error and shows the offline screen if nothing was loaded
	 * yet.
	 */
	@Override
	public void failed() {
		this.networkError = true;
		networkUnavailable();		
	}
	
	/**
	 * Only the first load gets a fallback; a later refresh failure keeps the current content. The
	 * splash still ends as in configureView so the offline screen can become visible.
	 */
	public void networkUnavailable() {
		// Display a no connection screen if the view could not load its first data
		if (this.firstRun) {
			// Hide the splash screen
			if (GlobalSettings.splashActivity != null) {
	    		// Ask the first view who has shown a splash screen if the splash is good to go
	        	this.splash_delegate.doneLoading();
	    	} else if (GlobalSettings.startApp) {
				// Fade out the splash screen
				GlobalSettings.startApp = false;
				GlobalSettings.splashActivity = null;
				final Animation myFadeOutAnimation = AnimationUtils.loadAnimation(this.parentActivity, R.anim.fadeoutanimation);
				myFadeOutAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						tempLayout.removeView(splashHolder);
						// Show the statusBar
				    	UtilitiesClass.statusBar(GenericViewController.this.parentActivity, GlobalSettings.statusBar);
					}
				});
		        splashHolder.postDelayed(new Runnable() {
	                public void run() {
	                	splashHolder.startAnimation(myFadeOutAnimation);
	                }
		        }, GlobalSettings.splashTimeout * 1000);
			}
			
			// Prepare the no connection screen
			ScrollView sv = new ScrollView(this.parentActivity);
			sv.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// fillViewport stretches the white column to the full screen height even though it
			// holds only an icon and two lines of text.
			sv.setFillViewport(true);
			LinearLayout ll = new LinearLayout(this.parentActivity);
		    ll.setBackgroundColor(Color.WHITE);
			ll.setOrientation(LinearLayout.VERTICAL);
			
			ImageView iv = new ImageView(this.parentActivity);
			// The icon is read from the app's assets.
			iv.setImageBitmap(ImageUtilities.getBitmapFromAssets(this.parentActivity, "clock.png").get());
			
			TextView titleText = new TextView(this.parentActivity);
			titleText.setText("Network unavailable");
			titleText.setGravity(Gravity.CENTER_HORIZONTAL);
			titleText.setTypeface(Typeface.DEFAULT_BOLD);
			titleText.setTextColor(Color.BLACK);
			
			TextView messageText = new TextView(this.parentActivity);
			messageText.setText("Please connect to the internet");
			messageText.setGravity(Gravity.CENTER_HORIZONTAL);
			messageText.setTextColor(Color.BLACK);
			
		    ll.addView(iv);
			ll.addView(titleText);
			ll.addView(messageText);
			sv.addView(ll);
			
			// Add the no connection screen
			this.backgroundLayout.addView(sv);
        	// The offline screen was added last, so the splash is raised back above it until its
        	// fade removes it.
        	if (this.splashHolder != null) this.splashHolder.bringToFront();
		}
	}
	
	// Looks a key up in hash first, then in configs, and falls back to the default value
	public static String getVarValueString(HashMap<String,Object> hash, HashMap<String,Object> configs, String text, String default_value) {
		// The element-first lookup is skipped when both arguments are the same map object,
		// compared by reference. For example, an element with title A and configs with title B
		// give A; an element without a title gives B; neither gives the default. configs must not
		// be null.
		if (hash != configs && hash.get(text) != null) return getString(hash, text);
		if (configs.get(text) != null) return getString(configs, text);
		return default_value;
	}
	
	/**
	 * Integer version of getVarValueString. Values go through Integer.parseInt, so non-numeric
	 * text throws NumberFormatException instead of falling back to the default.
	 */
	public static int getVarValueInteger(HashMap<String,Object> hash, HashMap<String,Object> configs, String text, int default_value) {
		if (hash != configs && hash.get(text) != null) return getInteger(hash, text);
		if (configs.get(text) != null) return getInteger(configs, text);
		return default_value;
	}
	
	// Same lookup as getVarValueInteger, scaled by the image ratio on phones
	public static int getVarValueIntegerRatio(HashMap<String,Object> hash, HashMap<String,Object> configs, String text, int default_value) {
		// Phones scale the value by GlobalSettings.ratioForImages and truncate: 20 at a ratio of
		// 1.5 gives 30, and 15 gives 22. Tablets get the raw value.
		int value = default_value;
		if (hash != configs && hash.get(text) != null) value = getInteger(hash, text);
		else if (configs.get(text) != null) value = getInteger(configs, text);
		if (GlobalSettings.deviceIsTablet) return value;
		return (int) (value * GlobalSettings.ratioForImages);
	}
	
	/**
	 * Returns the value's text. The key must be present, because a missing key makes get return
	 * null.
	 */
	public static String getString(HashMap<String,Object> hash, String text) {
		return hash.get(text).toString();
	}
	
	/**
	 * Appending the separator makes "/a/files2/x" fail a check against "/a/files". Canonical paths
	 * resolve ".." and symbolic links first, and any I/O error counts as outside.
	 */
	private static boolean isInFolder(File folder, File file) {
		try {
			return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	public static int getInteger(HashMap<String,Object> hash, String text) {
		return Integer.parseInt(hash.get(text).toString());
	}
	
	// @shouldAutorefresh - determines if the view should be autorefreshed or not. True by default, override and return false if otherwise.
	public boolean shouldAutorefresh() {
		return true;
	}
	
	/**
	 * Called from onPause. The timestamp lets exitBackground measure how long the view was hidden.
	 */
	public void enterBackground() {
		this.backgrounded = true;
		this.latestBackgroundEntry = System.currentTimeMillis();
	}

	/**
	 * Refreshes with a HUD when the time away in minutes exceeds "ct" (GlobalSettings.cacheTimeout
	 * by default), "roa" is "yes", autorefresh is allowed and the device is online. For example,
	 * 720000 ms away is 12 minutes, which refreshes when "ct" is 10.
	 */
	public void exitBackground() {
		this.backgrounded = false;
		if (this.latestBackgroundEntry != -1 && this.shouldAutorefresh())
			if ((System.currentTimeMillis() - this.latestBackgroundEntry)/1000f/60 > GenericViewController.getVarValueInteger(this.configs, this.configs, "ct", GlobalSettings.cacheTimeout))
				// Automatically refresh the view if the contents are older than the set cache timeout
				if (GenericViewController.getVarValueString(this.configs, this.configs, "roa", "no").equals("yes"))
					if (UtilitiesClass.internetConnected(this.parentActivity))
						refresh(true);	
	}
	
	
	
	// --- ----------------------------------------
	// ----- NAVIGATION BAR RELATED FUNCTIONALITY
	// --- ----------------------------------------
	
	// ACTIVE VIEW COMPONENT POINTERS
	public Object parent;
	/**
	 * Set in onAttach. Most methods use it without a check, so they need the fragment to be
	 * attached.
	 */
	public MainActivity parentActivity;
    View titleBarSeparator;
	/**
	 * Button slots: "ln" buttons go left, "rn" right, and "tn" into centerInCenterNavigation
	 * inside the center slot.
	 */
	RelativeLayout leftNavigation, centerNavigation, rightNavigation, centerInCenterNavigation;
	RelativeLayout mainLayout, navigationBarLayout;
	RelativeLayout backgroundLayout, mainNavigationBarLayout;
	TextView navigationBarTitle;
	View childView;
	/**
	 * Root view returned by onCreateView; it holds backgroundLayout and, during launch, the
	 * splash.
	 */
	public FrameLayout tempLayout;
	public ActionManager.Action genericAction;
	/**
	 * Splash container; it exists only on the view that showed the launch splash.
	 */
	FrameLayout splashHolder;
	/**
	 * Receives doneLoading when this view is ready: the launch splash owner, or null when no
	 * splash is active.
	 */
	private SplashScreenDelegate splash_delegate = null;
	
	public Object grabParent() {
		return (this.parentActivity != null) ? this.parentActivity : null;
	}
	
	/**
	 * Builds one view per navigation button and places it in its slot, chaining buttons in the
	 * same slot left to right with RIGHT_OF on the previous id. Each button's map is stored as a
	 * keyed tag for its action and as its plain tag for findViewWithTag. Button heights come from
	 * navigationBarLayout's params, so viewRotated must have run first; toggleEQWButton calls this
	 * again after clearing the slots.
	 */
	public void addNavigationbarButtons() {
		// Ids of the last button placed in each slot, -1 before the first one.
		int lastLeft=-1, lastCenter=-1, lastRight=-1;
		for (int i=0; i<this.navBarButtons.size(); i++) {
			final HashMap<String, Object> tempButton = this.navBarButtons.get(i);
			if (tempButton.get("p") != null) {
				RelativeLayout buttonLayout = null;
				if(!tempButton.get("p").toString().equals("t")) {
					if(tempButton.get("i") != null) {						
						buttonLayout = new RelativeLayout(this.parentActivity);
						ImageView button = new ImageView(this.parentActivity);
						button.setId(android.R.id.icon);
						// Icons take 68% of the bar height, truncated: 29 px for a 44 px bar and
						// 47 px for a 70 px bar.
						LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (GenericViewController.this.navigationBarLayout.getLayoutParams().height * 0.68));
				        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				        button.setLayoutParams(iconParams);

				        try {
							button.setImageBitmap(new ImageUtilities().new imageNamed().execute(GenericViewController.this.parentActivity, tempButton.get("i").toString()).get().get());
			        	} catch (InterruptedException e) {
			        		e.printStackTrace();
			        	} catch (ExecutionException e) {
			        		e.printStackTrace();
			        	}
				        buttonLayout.addView(button);
				        buttonLayout.setTag(R.id.listItem, tempButton);
				        // addDisable, addSwap and the like find the button by this tag
				        buttonLayout.setTag(tempButton);
				        
				        // Grouped buttons get a vertical gradient from the button color ("tc",
				        // else "nbt") to a darker shade, reversed when "sel" is "yes".
				        // "groupedType" sets the corners and a 2 px black stroke frames them.
				        if (tempButton.get("groupedType") != null) {
				        	// Style the navigation bar button as grouped
				        	final String groupedType = GenericViewController.this.getString(tempButton, "groupedType");
				        	final String mom = (String) tempButton.get("mom");
							final int buttonColor;
							if (tempButton.get("tc") != null)
								buttonColor = UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
							else
								buttonColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(GenericViewController.this.configs, GenericViewController.this.configs, "nbt", "6e85a2"));
							final int alternateButtonColor = UtilitiesClass.darkerColor(buttonColor);
							GradientDrawable background;
							if (GenericViewController.getVarValueString(tempButton, tempButton, "sel", "no").equals("yes"))
								background =  new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {alternateButtonColor, buttonColor});
							else
								background =  new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {buttonColor, alternateButtonColor});
							
							// setCornerRadii takes x,y pairs for the top-left, top-right,
							// bottom-right and bottom-left corners. "single" rounds all four,
							// "first" only the left pair, "last" only the right pair, and other
							// values none.
							if (groupedType.equals("single"))
								background.setCornerRadii(new float[] {5, 5, 5, 5, 5, 5, 5, 5});
							else if (groupedType.equals("first"))
								background.setCornerRadii(new float[] {5, 5, 0, 0, 0, 0, 5, 5});
							else if (groupedType.equals("last"))
								background.setCornerRadii(new float[] {0, 0, 5, 5, 5, 5, 0, 0});
			                
							background.setStroke(2, Color.BLACK);
							
							buttonLayout.setPadding(10, 0, 10, 0);
							buttonLayout.setBackgroundDrawable(background);
							final RelativeLayout butLayTemp = buttonLayout;

							// Touches are handled directly instead of clicks. Down shows the
							// reversed gradient. Up restores the normal one when "mom" is absent
							// or "yes", and runs the action when "mom" is absent or "sel" is "no".
							// Disabled buttons ignore both, and returning true keeps the gesture's
							// later events coming here.
							buttonLayout.setOnTouchListener(new OnTouchListener() {
						        @Override
						        public boolean onTouch(View v, MotionEvent event) {
						            switch (event.getAction()) {
						                case MotionEvent.ACTION_DOWN:
						                	if (tempButton.get("enabled").equals("true")) {
							                	GradientDrawable background =  new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {alternateButtonColor, buttonColor});
							                	if (groupedType.equals("single"))
													background.setCornerRadii(new float[] {5, 5, 5, 5, 5, 5, 5, 5});
												else if (groupedType.equals("first"))
													background.setCornerRadii(new float[] {5, 5, 0, 0, 0, 0, 5, 5});
												else if (groupedType.equals("last"))
													background.setCornerRadii(new float[] {0, 0, 5, 5, 5, 5, 0, 0});
												
							                	background.setStroke(2, Color.BLACK);
							                	butLayTemp.setBackgroundDrawable(background);
						                	}
						                	break;
						                case MotionEvent.ACTION_UP:
						                	if (tempButton.get("enabled").equals("true")) {
							                	if (mom == null || mom.equals("yes")) {
								                	GradientDrawable background =  new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {buttonColor, alternateButtonColor});
								                	if (groupedType.equals("single"))
														background.setCornerRadii(new float[] {5, 5, 5, 5, 5, 5, 5, 5});
													else if (groupedType.equals("first"))
														background.setCornerRadii(new float[] {5, 5, 0, 0, 0, 0, 5, 5});
													else if (groupedType.equals("last"))
														background.setCornerRadii(new float[] {0, 0, 5, 5, 5, 5, 0, 0});
													background.setStroke(2, Color.BLACK);
												
								                	butLayTemp.setBackgroundDrawable(background);
							                	}								                													
							                	if (mom == null || GenericViewController.getVarValueString(tempButton, tempButton, "sel", "no").equals("no")) {
							                		ActionManager newAction = new ActionManager();
													// The action is rebuilt from the keyed tag on every
													// release, so changes to the map in the meantime
													// take effect.
													newAction.performAction(newAction.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)),GenericViewController.this);
								                }
						                	}
						                	break;
						                default:
						                    break;
						            }
						            return true;
						        }
						    });
				        } else {
			        		// Non-grouped buttons with "br" set to "yes" get a fully rounded
			        		// gradient that darkens while pressed; without "br" they have no
			        		// background and just run their action on release.
			        		if (GenericViewController.getVarValueString(tempButton, tempButton, "br", "no").equals("yes")) {
								final int buttonColor;
								if (tempButton.get("tc") != null)
									buttonColor = UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
								else
									buttonColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(GenericViewController.this.configs, GenericViewController.this.configs, "nbt", "6e85a2"));
								final int alternateButtonColor = UtilitiesClass.darkerColor(buttonColor);
								GradientDrawable background =  new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {buttonColor, alternateButtonColor});
								background.setCornerRadii(new float[] {5, 5, 5, 5, 5, 5, 5, 5});
			                	background.setStroke(2, Color.BLACK);
								
								buttonLayout.setPadding(10, 0, 10, 0);
								buttonLayout.setBackgroundDrawable(background);
								final RelativeLayout butLayTemp = buttonLayout;

								buttonLayout.setOnTouchListener(new OnTouchListener() {
							        @Override
							        public boolean onTouch(View v, MotionEvent event) {
							            switch (event.getAction()) {
							                case MotionEvent.ACTION_DOWN:
							                	if (tempButton.get("enabled").equals("true")) {
								                	GradientDrawable background =  new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {alternateButtonColor, buttonColor});
								                	background.setCornerRadii(new float[] {5, 5, 5, 5, 5, 5, 5, 5});
								                	background.setStroke(2, Color.BLACK);
								                	butLayTemp.setBackgroundDrawable(background);
							                	}
							                	break;
							                case MotionEvent.ACTION_UP:
							                	if (tempButton.get("enabled").equals("true")) {
								                	GradientDrawable background =  new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {buttonColor, alternateButtonColor});
								                	background.setCornerRadii(new float[] {5, 5, 5, 5, 5, 5, 5, 5});
								                	background.setStroke(2, Color.BLACK);
								                	butLayTemp.setBackgroundDrawable(background);
								                	
									                ActionManager newAction = new ActionManager();
													newAction.performAction(newAction.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)),GenericViewController.this);									                	
							                	}
							                	break;
							                default:
							                    break;
							            }
							            return true;
							        }
							    });
		        		    } else {
			    				        		
						        // Plain buttons react only to ACTION_UP and only while "enabled"
						        // is "true".
						        buttonLayout.setOnTouchListener(new OnTouchListener() {
							        @Override
							        public boolean onTouch(View v, MotionEvent event) {
							            switch (event.getAction()) {
							                case MotionEvent.ACTION_UP:
							                	if (tempButton.get("enabled").equals("true")) {
									                ActionManager newAction = new ActionManager();
													newAction.performAction(newAction.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)),GenericViewController.this);
							                	}
							                default:
							                    break;
							            }
							            return true;
							        }
							    });
		        		    }
				        }
					} else if (tempButton.get("t") != null) {
				        // Text buttons are built only when there is no "i" icon. A button with
				        // neither gets no view and is skipped in placement.
				        buttonLayout = new RelativeLayout(this.parentActivity);
				        // These layout params are replaced when the button is placed in its slot
				        // below.
				        LayoutParams buttonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (GenericViewController.this.navigationBarLayout.getLayoutParams().height * 0.68));
				        buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				        buttonLayout.setLayoutParams(buttonLayoutParams);

				        TextView button = new TextView(this.parentActivity);
				        button.setId(android.R.id.text1);
				        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				        button.setLayoutParams(textParams);
				        button.setText(tempButton.get("t").toString());
				        button.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
						// Labels start white at 14 sp. addDisable turns them gray, and
						// removeDisable recolors them with "nbtc".
						button.setTextColor(UtilitiesClass.getColorFromString("ffffff"));
				        button.setGravity(Gravity.CENTER);

				        buttonLayout.addView(button);
				        
				        buttonLayout.setTag(R.id.listItem, tempButton);
				        // addDisable, addSwap and the like find the button by this tag
				        buttonLayout.setTag(tempButton);
				        
				        // Styling and touch handling here repeat the icon branch for text buttons.
				        if (tempButton.get("groupedType") != null) {
				        	// Style the navigation bar button as grouped
				        	final String groupedType = GenericViewController.this.getString(tempButton, "groupedType");
				        	final String mom = (String) tempButton.get("mom");
							final int buttonColor;
					        if (tempButton.get("tc") != null)
								buttonColor = UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
							else
								buttonColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(this.configs, this.configs, "nbt", "6e85a2"));
							final int alternateButtonColor = UtilitiesClass.darkerColor(buttonColor);
							GradientDrawable background;
							if (GenericViewController.getVarValueString(tempButton, tempButton, "sel", "no").equals("yes"))
								background =  new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {alternateButtonColor, buttonColor});
							else
								background =  new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {buttonColor, alternateButtonColor});
							
							if (groupedType.equals("single"))
								background.setCornerRadii(new float[] {5, 5, 5, 5, 5, 5, 5, 5});
							else if (groupedType.equals("first"))
								background.setCornerRadii(new float[] {5, 5, 0, 0, 0, 0, 5, 5});
							else if (groupedType.equals("last"))
								background.setCornerRadii(new float[] {0, 0, 5, 5, 5, 5, 0, 0});
			                
							background.setStroke(2, Color.BLACK);
							
							buttonLayout.setPadding(10, 0, 10, 0);
							buttonLayout.setBackgroundDrawable(background);
							final RelativeLayout butLayTemp = buttonLayout;

							buttonLayout.setOnTouchListener(new OnTouchListener() {
						        @Override
						        public boolean onTouch(View v, MotionEvent event) {
						            switch (event.getAction()) {
						                case MotionEvent.ACTION_DOWN:
						                	if (tempButton.get("enabled").equals("true")) {
							                	GradientDrawable background =  new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {alternateButtonColor, buttonColor});
							                	if (groupedType.equals("single"))
													background.setCornerRadii(new float[] {5, 5, 5, 5, 5, 5, 5, 5});
												else if (groupedType.equals("first"))
													background.setCornerRadii(new float[] {5, 5, 0, 0, 0, 0, 5, 5});
												else if (groupedType.equals("last"))
													background.setCornerRadii(new float[] {0, 0, 5, 5, 5, 5, 0, 0});
												
							                	background.setStroke(2, Color.BLACK);
							                	butLayTemp.setBackgroundDrawable(background);
						                	}
						                	break;
						                case MotionEvent.ACTION_UP:
						                	if (tempButton.get("enabled").equals("true")) {
							                	if (mom == null || mom.equals("yes")) {
								                	GradientDrawable background =  new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {buttonColor, alternateButtonColor});
								                	if (groupedType.equals("single"))
														background.setCornerRadii(new float[] {5, 5, 5, 5, 5, 5, 5, 5});
													else if (groupedType.equals("first"))
														background.setCornerRadii(new float[] {5, 5, 0, 0, 0, 0, 5, 5});
													else if (groupedType.equals("last"))
														background.setCornerRadii(new float[] {0, 0, 5, 5, 5, 5, 0, 0});
													background.setStroke(2, Color.BLACK);
												
								                	butLayTemp.setBackgroundDrawable(background);
							                	}
							                													
							                	if (mom == null || GenericViewController.getVarValueString(tempButton, tempButton, "sel", "no").equals("no")) {
							                		ActionManager newAction = new ActionManager();
													newAction.performAction(newAction.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)),GenericViewController.this);
								                }
						                	}
						                	break;
						                default:
						                    break;
						            }
						            return true;
						        }
						    });
	        		        	
				        } else {
			        		if (GenericViewController.getVarValueString(tempButton, tempButton, "br", "no").equals("yes")) {
								final int buttonColor;
								if (tempButton.get("tc") != null)
									buttonColor = UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
								else
									buttonColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(GenericViewController.this.configs, GenericViewController.this.configs, "nbt", "6e85a2"));
								final int alternateButtonColor = UtilitiesClass.darkerColor(buttonColor);
								GradientDrawable background =  new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {buttonColor, alternateButtonColor});
								background.setCornerRadii(new float[] {5, 5, 5, 5, 5, 5, 5, 5});
			                	background.setStroke(2, Color.BLACK);
								
								buttonLayout.setPadding(10, 0, 10, 0);
								buttonLayout.setBackgroundDrawable(background);
								final RelativeLayout butLayTemp = buttonLayout;

								buttonLayout.setOnTouchListener(new OnTouchListener() {
							        @Override
							        public boolean onTouch(View v, MotionEvent event) {
							            switch (event.getAction()) {
							                case MotionEvent.ACTION_DOWN:
							                	if (tempButton.get("enabled").equals("true")) {
								                	GradientDrawable background =  new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {alternateButtonColor, buttonColor});
								                	background.setCornerRadii(new float[] {5, 5, 5, 5, 5, 5, 5, 5});
								                	background.setStroke(2, Color.BLACK);
								                	butLayTemp.setBackgroundDrawable(background);
							                	}
							                	break;
							                case MotionEvent.ACTION_UP:
							                	if (tempButton.get("enabled").equals("true")) {
								                	GradientDrawable background =  new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {buttonColor, alternateButtonColor});
								                	background.setCornerRadii(new float[] {5, 5, 5, 5, 5, 5, 5, 5});
								                	background.setStroke(2, Color.BLACK);
								                	butLayTemp.setBackgroundDrawable(background);
								                	
									                ActionManager newAction = new ActionManager();
													newAction.performAction(newAction.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)),GenericViewController.this);

							                	}
							                	break;
							                default:
							                    break;
							            }
							            return true;
							        }
							    });
		        		    } else {
					    				        		
						        buttonLayout.setOnTouchListener(new OnTouchListener() {
							        @Override
							        public boolean onTouch(View v, MotionEvent event) {
							            switch (event.getAction()) {
							                case MotionEvent.ACTION_UP:
							                	if (tempButton.get("enabled").equals("true")) {
									                ActionManager newAction = new ActionManager();
													newAction.performAction(newAction.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)),GenericViewController.this);
							                	}
							                default:
							                    break;
							            }
							            return true;
							        }
							    });
			        		}
				        }			
					}
	
					// Placement is the same for every slot. The id is buttonNavigation plus the
					// index in navBarButtons, icons keep their natural height, and text buttons
					// get 68% of the bar height. Icons get side margins of "pd" minus 10: 16 gives
					// 6 px, and the default 10 gives none.
					if (buttonLayout != null) {
						if (tempButton.get("p").toString().equals("ln")) {
							LayoutParams params;
							if (tempButton.get("i") != null)
								params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							else
								params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (GenericViewController.this.navigationBarLayout.getLayoutParams().height * 0.68));
							buttonLayout.setId(R.id.buttonNavigation + i);
							if (tempButton.get("i") != null)
								params.setMargins(GenericViewController.getVarValueInteger(tempButton, tempButton, "pd", 10)-10, 0, GenericViewController.getVarValueInteger(tempButton, tempButton, "pd", 10)-10, 0);
							// Placed right of the previous button in the same slot; the first
							// button in a slot stays at its left edge.
							if (i>0 && lastLeft != -1) params.addRule(RelativeLayout.RIGHT_OF,lastLeft);
							buttonLayout.setLayoutParams(params);
							leftNavigation.addView(buttonLayout);
							lastLeft = R.id.buttonNavigation + i;
						} else if (tempButton.get("p").toString().equals("tn")) {
							LayoutParams params;
							if (tempButton.get("i") != null)
								params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							else
								params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (GenericViewController.this.navigationBarLayout.getLayoutParams().height * 0.68));
							buttonLayout.setId(R.id.buttonNavigation + i);
							if (tempButton.get("i") != null)
								params.setMargins(GenericViewController.getVarValueInteger(tempButton, tempButton, "pd", 10)-10, 0, GenericViewController.getVarValueInteger(tempButton, tempButton, "pd", 10)-10, 0);
							if (i>0 && lastCenter != -1) params.addRule(RelativeLayout.RIGHT_OF,lastCenter);
							buttonLayout.setLayoutParams(params);
							centerInCenterNavigation.addView(buttonLayout);
							lastCenter = R.id.buttonNavigation + i;
						} else if (tempButton.get("p").toString().equals("rn")) {
							LayoutParams params;
							if (tempButton.get("i") != null)
								params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							else							
								params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (GenericViewController.this.navigationBarLayout.getLayoutParams().height * 0.68));
							buttonLayout.setId(R.id.buttonNavigation + i);
							if (tempButton.get("i") != null)
								params.setMargins(GenericViewController.getVarValueInteger(tempButton, tempButton, "pd", 10)-10, 0, GenericViewController.getVarValueInteger(tempButton, tempButton, "pd", 10)-10, 0);
							if (i>0 && lastRight != -1) params.addRule(RelativeLayout.RIGHT_OF, lastRight);
							buttonLayout.setLayoutParams(params);
							rightNavigation.addView(buttonLayout);
							lastRight = R.id.buttonNavigation + i;
						}
					}
				}
			}
		}              
        // While audio is loading or playing, an equalizer button goes into the right slot. Its
        // action is "tmp", which opens the player window, and it has no enabled flag, so it always
        // reacts.
        if (GlobalSettings.mediaController.mState == State.Loading || GlobalSettings.mediaController.mState == State.Playing) {
    		HashMap<String, Object> tempButton = new HashMap<String, Object>();
    		tempButton.put("a", "tmp");
    		tempButton.put("p", "rn");
	        RelativeLayout buttonLayout = new RelativeLayout(this.parentActivity);
	        LayoutParams buttonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (GenericViewController.this.navigationBarLayout.getLayoutParams().height * 0.68));
	        buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	        buttonLayout.setLayoutParams(buttonLayoutParams);
	        GIFEQView button = new GIFEQView(this.parentActivity);
			button.setId(android.R.id.icon);
			// The icon is 20 px scaled by ratioForImages, for example 30 px at 1.5.
			LayoutParams iconParams = new LayoutParams((int) (20 * GlobalSettings.ratioForImages), (int) (20 * GlobalSettings.ratioForImages));
			iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			button.setLayoutParams(iconParams);
			button.setPadding(5, 5, 5, 5);
        	buttonLayout.addView(button);
	        
	        buttonLayout.setTag(R.id.listItem, tempButton);
			
	        buttonLayout.setOnTouchListener(new OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            switch (event.getAction()) {
		                case MotionEvent.ACTION_UP:
		                	ActionManager newAction = new ActionManager();
							newAction.performAction(newAction.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)),GenericViewController.this);									                	
		                default:
		                    break;
		            }
		            return true;
		        }
		    });
		   rightNavigation.addView(buttonLayout);
		   // A 5 px spacer view follows the equalizer button in the right slot.
		   View separator = new View(this.parentActivity);
		   separator.setLayoutParams(new ViewGroup.LayoutParams(5, LayoutParams.MATCH_PARENT));
		   rightNavigation.addView(separator);
        }
	}
	
	/**
	 * Unregisters the view from activeViews, and clears the global code scanner reference when the
	 * current view is a code scanner.
	 */
	@Override
	public void onStop() { 		
		if (this.avi != null) {
			GlobalSettings.activeViews.remove(this.avi);
		}
		if (GlobalSettings.currentView instanceof CodescanViewController)
			GlobalSettings.codeScanActivity = null;
		super.onStop();
	}
	
    /**
     * On rotation the bar is resized and its image swapped when a bar exists, and an open menu is
     * hidden.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);            
        if (this.navigationBarLayout != null)
        	viewRotated();
		if (this.mMenu != null)
			doMenu(true);
    }
	
	
	/*
	 * viewRotated:
	 * This method is called on the launch of each View controller, and when the device is rotated if the
	 * navigationBar is enabled - it adjusts the navigationBar's height for portrait or landscape,
	 * and then uses the correct image, if a separate landscape image is given
	 */
	public void viewRotated() {
		// Landscape means the display is wider than it is tall. Bar heights are 70 portrait and 60
		// landscape with the "@2x" suffix, and 44 and 38 otherwise.
		if (this.display.getHeight() < this.display.getWidth())
    		GlobalSettings.isLandscape = true;
    	else
    		GlobalSettings.isLandscape = false;
	    int height;
	    if (GlobalSettings.urlSuffix.equals("@2x")) {
	    	if (GlobalSettings.isLandscape)
	    		height = 60;
	    	else
	    		height = 70;
	    } else {
	    	if (GlobalSettings.isLandscape)
	    		height = 38;
	    	else
	    		height = 44;
	    }
	        
        // These are the params that addNavigationbarButtons reads for button heights.
        this.navigationBarLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
                height));
        // Portrait uses "nbi" and landscape uses "nbil". Without the matching key, the existing
        // image view only loses its bitmap.
        if (!GlobalSettings.isLandscape && this.configs.get("nbi") != null) {
        	// Posted so the swap happens after the current layout pass. Any earlier bar image is
        	// removed first, so the bar holds only one.
        	this.navigationBarLayout.post(new Runnable() {
        		public void run() {
					if (GenericViewController.this.navigationBarImage != null) {
						GenericViewController.this.navigationBarLayout.removeView(GenericViewController.this.navigationBarImage);
						GenericViewController.this.navigationBarImage = null;
					}
						GenericViewController.this.navigationBarImage = new ImageView(GenericViewController.this.parentActivity);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						params.addRule(RelativeLayout.CENTER_IN_PARENT);
						GenericViewController.this.navigationBarImage.setLayoutParams(params);
	
				    	ImageRequest imgreq = new ImageRequest();	        	
				    	imgreq.url = GenericViewController.this.getString(GenericViewController.this.configs, "nbi");
				    	imgreq.activity = false;
				    	imgreq.fadein = false;
						imgreq.backgroundColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(GenericViewController.this.configs, GenericViewController.this.configs, "bc", "ffffff"));
				    	imgreq.imageView = GenericViewController.this.navigationBarImage;
				    	// A nonzero "nbic" goes to the request as leftCap with a topCap of 0 and
				    	// the bar layout as its target background. Otherwise the content mode is
				    	// "stf".
				    	if (GenericViewController.getVarValueInteger(GenericViewController.this.configs, GenericViewController.this.configs, "nbic", 0) != 0) {
				    		imgreq.leftCap = GenericViewController.getVarValueInteger(GenericViewController.this.configs, GenericViewController.this.configs, "nbic", 0);
				    		imgreq.topCap = 0;
				    		imgreq.backgroundLayout = GenericViewController.this.navigationBarLayout;
				    	} else {
				        	imgreq.contentMode = "stf";
				    	}
				    	GlobalSettings.imageManager.getImage(GenericViewController.this.parentActivity, imgreq, true);
				    	// Translucent bars draw the image at alpha 190 out of 255.
				    	if (GenericViewController.getVarValueString(GenericViewController.this.configs, GenericViewController.this.configs, "nbtl", "no").equals("yes"))
				    		GenericViewController.this.navigationBarImage.setAlpha(190);
				    	GenericViewController.this.navigationBarLayout.addView(GenericViewController.this.navigationBarImage);
						// The image goes behind the buttons and separator, and then the whole bar
						// moves above the child view.
						GenericViewController.this.navigationBarLayout.bringChildToFront(GenericViewController.this.mainNavigationBarLayout);
						GenericViewController.this.navigationBarLayout.bringChildToFront(GenericViewController.this.titleBarSeparator);
						GenericViewController.this.navigationBarLayout.bringToFront();
        		}
        	});
        } else if (GlobalSettings.isLandscape && this.configs.get("nbil") != null) {
        	// The same rebuild for landscape, with "nbil" and its cap key "nbilc".
        	this.navigationBarLayout.post(new Runnable() {
        		public void run() {
					if (GenericViewController.this.navigationBarImage != null) {
						GenericViewController.this.navigationBarLayout.removeView(GenericViewController.this.navigationBarImage);
						GenericViewController.this.navigationBarImage = null;
					}
						GenericViewController.this.navigationBarImage = new ImageView(GenericViewController.this.parentActivity);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						params.addRule(RelativeLayout.CENTER_IN_PARENT);
						GenericViewController.this.navigationBarImage.setLayoutParams(params);
	
				    	ImageRequest imgreq = new ImageRequest();	        	
				    	imgreq.url = GenericViewController.this.getString(GenericViewController.this.configs, "nbil");
				    	imgreq.activity = false;
				    	imgreq.fadein = false;
						imgreq.backgroundColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(GenericViewController.this.configs, GenericViewController.this.configs, "bc", "ffffff"));
				    	imgreq.imageView = GenericViewController.this.navigationBarImage;
				    	if (GenericViewController.getVarValueInteger(GenericViewController.this.configs, GenericViewController.this.configs, "nbilc", 0) != 0) {
				    		imgreq.leftCap = GenericViewController.getVarValueInteger(GenericViewController.this.configs, GenericViewController.this.configs, "nbilc", 0);
				    		imgreq.topCap = 0;
				    		imgreq.backgroundLayout = GenericViewController.this.navigationBarLayout;
				    	} else {
				        	imgreq.contentMode = "stf";
				    	}
				    	GlobalSettings.imageManager.getImage(GenericViewController.this.parentActivity, imgreq, true);
				    	if (GenericViewController.getVarValueString(GenericViewController.this.configs, GenericViewController.this.configs, "nbtl", "no").equals("yes"))
				    		GenericViewController.this.navigationBarImage.setAlpha(190);
				    	GenericViewController.this.navigationBarLayout.addView(GenericViewController.this.navigationBarImage);
						GenericViewController.this.navigationBarLayout.bringChildToFront(GenericViewController.this.mainNavigationBarLayout);
						GenericViewController.this.navigationBarLayout.bringChildToFront(GenericViewController.this.titleBarSeparator);
		        		GenericViewController.this.navigationBarLayout.bringToFront();
        		}
        	});
        } else {
        	// The image view stays in the bar without a bitmap.
        	if (this.navigationBarImage != null)
        		this.navigationBarImage.setImageBitmap(null);
        	this.navigationBarLayout.bringToFront();
        }
	}
	
	// --- ----------------------------------------
	// ----- CHILD VIEW SPECIFIC FUNCTIONALITY
	// --- ----------------------------------------

	public abstract void configureChild();
	/**
	 * initializeChild is called once, on first configuration, to create the content view.
	 * configureChild runs on every configureView, or from setElementsAndContinue when a local
	 * source delivers the elements.
	 */
	public abstract View initializeChild();
	/**
	 * Extra setting names for replacePadSettings; returning null adds none.
	 */
	public abstract String[] padSettings();	
	
	// --- ----------------------------------------
	// ----- MENUBAR SPECIFIC FUNCTIONALITY
	// --- ----------------------------------------
	boolean menuBarChild = false;
	/**
	 * Pixels reserved for bottom ads and passed to every menu show call; it stays 0 without bottom
	 * ads.
	 */
	int adsHeight = 0;
	
	/**
	 * Creates one menu item per toolbar button with id index plus one, so the third button gets id
	 * 3, which MenuItemSelectedEvent turns back into index 2. Items reach the menu only while it
	 * is hidden, and a failure there is logged.
	 */
	private void loadMenuItems() {
		this.toolBarMenuItems = new ArrayList<CustomMenuItem>();
        for(int i=0; i<this.toolBarButtons.size(); i++) {
    		HashMap<String, Object> tempButton = this.toolBarButtons.get(i);
        	CustomMenuItem cmi = new CustomMenuItem();
            cmi.setCaption(GenericViewController.getVarValueString(tempButton, tempButton, "t", ""));
            if (tempButton.get("i") != null)
            	try {
					cmi.setImageResource(new BitmapDrawable(new ImageUtilities().new imageNamed().execute(this.parentActivity, tempButton.get("i").toString()).get().get()));
            	} catch (InterruptedException e) {
            		e.printStackTrace();
            	} catch (ExecutionException e) {
            		e.printStackTrace();
            	}
            cmi.setId(i+1);
            this.toolBarMenuItems.add(cmi);
        }
        if (!this.mMenu.isShowing()) {
        	try {
            	this.mMenu.setMenuItems(this.toolBarMenuItems);
        	} catch (Exception e) {
        		UtilitiesClass.DebugLog("MenuAddError: " + e.getMessage());
        	}
        }
	}

	// Toggles the on-screen display of the menu bar; when hideOnly is true the menu bar is only hidden
	public void doMenu(boolean hideOnly) {
		// To show, the menu anchors on the tab widget when it is visible, else on the child view,
		// offset by adsHeight.
		if (hideOnly) {
			if (this.mMenu.isShowing()) this.mMenu.hide();
		} else {
			if (this.mMenu.isShowing()) this.mMenu.hide();
			else {
				if (GlobalSettings.tabBarView != null) {
					if (GlobalSettings.tabBarView.tabWidget.getVisibility() != View.GONE) {
						this.mMenu.show(GlobalSettings.tabBarView.tabWidget, this.adsHeight);
					} else {
						this.mMenu.show(this.childView, this.adsHeight);
					}
				} else {
					this.mMenu.show(this.childView, this.adsHeight);
				}
			}
		}
	}
	
	// Performs the action of the selected menu bar item
	@Override
	public void MenuItemSelectedEvent(CustomMenuItem selection) {
		// Finds the button by item id minus one and runs its action on this controller.
		ActionManager newAction = new ActionManager();
		newAction.performAction(newAction.actionFromDictionary(this.toolBarButtons.get(selection.getId()-1)),this);									                	
	}
	
	/**
	 * Disables every button whose action "a" equals buttonName. Toolbar buttons are disabled
	 * through their matching menu item. Navigation buttons get a grayed icon or label and
	 * "enabled" set to "false", so their touch listeners ignore them. A button view is searched
	 * for in the left, center and right slots in that order.
	 */
	public void addDisable(String buttonName) {
		if (this.toolBarButtons != null) {
			for (int i=0; i<this.toolBarButtons.size(); i++) {
				HashMap<String, Object> tempButton = this.toolBarButtons.get(i);
				if (GenericViewController.getVarValueString(tempButton, tempButton, "a", "").equals(buttonName)) {
					this.toolBarMenuItems.get(i).addDisable();
				}
			}
		}
		
		if (this.navBarButtons != null) {
			for (int i=0; i<this.navBarButtons.size(); i++) {
				HashMap<String, Object> tempButton = this.navBarButtons.get(i);
				if (GenericViewController.getVarValueString(tempButton, tempButton, "a", "").equals(buttonName)) {
					RelativeLayout button;
					if (this.leftNavigation.findViewWithTag(tempButton) != null)
						button = (RelativeLayout) this.leftNavigation.findViewWithTag(tempButton);
					else if (this.centerInCenterNavigation.findViewWithTag(tempButton) != null)
						button = (RelativeLayout) this.centerInCenterNavigation.findViewWithTag(tempButton);
					else
						button = (RelativeLayout) this.rightNavigation.findViewWithTag(tempButton);
					// LightingColorFilter multiplies each channel by 0 and adds the given
					// constant, so the icon renders in one flat color whatever its own colors
					// were.
					if (button.findViewById(android.R.id.icon) != null) {
						((ImageView)button.findViewById(android.R.id.icon)).setColorFilter(null);
						((ImageView)button.findViewById(android.R.id.icon)).setColorFilter(new LightingColorFilter(0x0, 0x999999));
					}
					if (button.findViewById(android.R.id.text1) != null) ((TextView)button.findViewById(android.R.id.text1)).setTextColor(Color.GRAY);
					tempButton.put("enabled", "false");
				}
			}
		}

	}
	
	/**
	 * Reverses addDisable. Menu items are re-enabled, icons get a transparent SRC_ATOP filter that
	 * leaves them unchanged, and labels take the "nbtc" color, white by default.
	 */
	public void removeDisable(String buttonName) {
		if (this.toolBarButtons != null) {
			for (int i=0; i<this.toolBarButtons.size(); i++) {
				HashMap<String, Object> tempButton = this.toolBarButtons.get(i);
				if (GenericViewController.getVarValueString(tempButton, tempButton, "a", "").equals(buttonName)) {
					this.toolBarMenuItems.get(i).removeDisable();
				}
			}
		}
		
		if (this.navBarButtons != null) {
			for (int i=0; i<this.navBarButtons.size(); i++) {
				HashMap<String, Object> tempButton = this.navBarButtons.get(i);
				if (GenericViewController.getVarValueString(tempButton, tempButton, "a", "").equals(buttonName)) {
					RelativeLayout button;
					if (this.leftNavigation.findViewWithTag(tempButton) != null)
						button = (RelativeLayout) this.leftNavigation.findViewWithTag(tempButton);
					else if (this.centerInCenterNavigation.findViewWithTag(tempButton) != null)
						button = (RelativeLayout) this.centerInCenterNavigation.findViewWithTag(tempButton);
					else
						button = (RelativeLayout) this.rightNavigation.findViewWithTag(tempButton);
					if (button.findViewById(android.R.id.icon) != null) {
						((ImageView)button.findViewById(android.R.id.icon)).setColorFilter(null);
						((ImageView)button.findViewById(android.R.id.icon)).setColorFilter(Color.TRANSPARENT, Mode.SRC_ATOP);
					}
					if (button.findViewById(android.R.id.text1) != null) ((TextView)button.findViewById(android.R.id.text1)).setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(GenericViewController.this.configs, GenericViewController.this.configs, "nbtc", "ffffff")));
					tempButton.put("enabled", "true");
				}
			}
		}

	}
	
	/**
	 * Shows the alternate "t2" caption and "i2" image on matching toolbar items and navigation
	 * buttons. Navigation button maps record "swapped" as "true" for toggleSwap, and values
	 * without an alternate stay as they are. It expects the toolbar lists and navBarButtons to
	 * have been built.
	 */
	public void addSwap(String buttonName) {
		for (int i=0; i<this.toolBarButtons.size(); i++) {
			HashMap<String, Object> tempButton = this.toolBarButtons.get(i);
			CustomMenuItem cmi = this.toolBarMenuItems.get(i);
			if (GenericViewController.getVarValueString(tempButton, tempButton, "a", "").equals(buttonName)) {
				if (tempButton.get("t2") != null) 
					cmi.setCaption(GenericViewController.getVarValueString(this.toolBarButtons.get(i), this.toolBarButtons.get(i), "t2", ""));
				if (tempButton.get("i2") != null)
		            	try {
							cmi.setImageResource(new BitmapDrawable(new ImageUtilities().new imageNamed().execute(this.parentActivity, this.toolBarButtons.get(i).get("i2").toString()).get().get()));
		            	} catch (InterruptedException e) {
		            		e.printStackTrace();
		            	} catch (ExecutionException e) {
		            		e.printStackTrace();
		            	}
				this.toolBarMenuItems.get(i).addSwap();
			}
		}
		
		// A navigation button view is found through its map as the plain tag.
		for (int i=0; i<this.navBarButtons.size(); i++) {
			HashMap<String, Object> tempButton = this.navBarButtons.get(i);
			if (GenericViewController.getVarValueString(tempButton, tempButton, "a", "").equals(buttonName)) {
				RelativeLayout button;
				if (this.leftNavigation.findViewWithTag(tempButton) != null)
					button = (RelativeLayout) this.leftNavigation.findViewWithTag(tempButton);
				else if (this.centerInCenterNavigation.findViewWithTag(tempButton) != null)
					button = (RelativeLayout) this.centerInCenterNavigation.findViewWithTag(tempButton);
				else
					button = (RelativeLayout) this.rightNavigation.findViewWithTag(tempButton);
				if (button.findViewById(android.R.id.icon) != null) {
			    
					if (tempButton.get("i2") != null) {
						try {
							((ImageView)button.findViewById(android.R.id.icon)).setImageBitmap(new ImageUtilities().new imageNamed().execute(this.parentActivity, tempButton.get("i2").toString()).get().get());
				    	} catch (InterruptedException e) {
				    		e.printStackTrace();
				    	} catch (ExecutionException e) {
				    		e.printStackTrace();
				    	}
					}
				}
				if (button.findViewById(android.R.id.text1) != null) {
					if (tempButton.get("t2") != null)			
						((TextView)button.findViewById(android.R.id.text1)).setText(tempButton.get("t2").toString());
				}
				tempButton.put("swapped", "true");
			}
		}		
	}
	
	/**
	 * Restores the primary "t" caption and "i" image and marks navigation buttons as not swapped.
	 */
	public void removeSwap(String buttonName) {
		for (int i=0; i<this.toolBarButtons.size(); i++) {
			HashMap<String, Object> tempButton = this.toolBarButtons.get(i);
			CustomMenuItem cmi = this.toolBarMenuItems.get(i);
			if (GenericViewController.getVarValueString(tempButton, tempButton, "a", "").equals(buttonName)) {
				if (tempButton.get("t") != null) 
					cmi.setCaption(GenericViewController.getVarValueString(this.toolBarButtons.get(i), this.toolBarButtons.get(i), "t", ""));
				if (tempButton.get("i") != null)
		            	try {
							cmi.setImageResource(new BitmapDrawable(new ImageUtilities().new imageNamed().execute(this.parentActivity, this.toolBarButtons.get(i).get("i").toString()).get().get()));
		            	} catch (InterruptedException e) {
		            		e.printStackTrace();
		            	} catch (ExecutionException e) {
		            		e.printStackTrace();
		            	}
				this.toolBarMenuItems.get(i).removeSwap();
			}
		}
		
		for (int i=0; i<this.navBarButtons.size(); i++) {
			HashMap<String, Object> tempButton = this.navBarButtons.get(i);
			if (GenericViewController.getVarValueString(tempButton, tempButton, "a", "").equals(buttonName)) {
				RelativeLayout button;
				if (this.leftNavigation.findViewWithTag(tempButton) != null)
					button = (RelativeLayout) this.leftNavigation.findViewWithTag(tempButton);
				else if (this.centerInCenterNavigation.findViewWithTag(tempButton) != null)
					button = (RelativeLayout) this.centerInCenterNavigation.findViewWithTag(tempButton);
				else
					button = (RelativeLayout) this.rightNavigation.findViewWithTag(tempButton);
				if (button.findViewById(android.R.id.icon) != null) {
			    
					if (tempButton.get("i") != null) {
						try {
							((ImageView)button.findViewById(android.R.id.icon)).setImageBitmap(new ImageUtilities().new imageNamed().execute(this.parentActivity, tempButton.get("i").toString()).get().get());
				    	} catch (InterruptedException e) {
				    		e.printStackTrace();
				    	} catch (ExecutionException e) {
				    		e.printStackTrace();
				    	}
					}
				}
				if (button.findViewById(android.R.id.text1) != null) {
					if (tempButton.get("t") != null)			
						((TextView)button.findViewById(android.R.id.text1)).setText(tempButton.get("t").toString());
				}
				tempButton.put("swapped", "false");
			}
		}		
	}
	
	/**
	 * Flips each matching button. Menu items follow their own swap state, and navigation buttons
	 * follow the "swapped" key, which counts as "false" when absent, so the first toggle shows the
	 * alternate values.
	 */
	public void toggleSwap(String buttonName) {
		for (int i=0; i<this.toolBarButtons.size(); i++) {
			HashMap<String, Object> tempButton = this.toolBarButtons.get(i);
			CustomMenuItem cmi = this.toolBarMenuItems.get(i);
			if (GenericViewController.getVarValueString(tempButton, tempButton, "a", "").equals(buttonName)) {
				if (this.toolBarMenuItems.get(i).getSwapState()) {
					if (tempButton.get("t") != null) 
						cmi.setCaption(GenericViewController.getVarValueString(this.toolBarButtons.get(i), this.toolBarButtons.get(i), "t", ""));
					if (tempButton.get("i") != null)
			            	try {
								cmi.setImageResource(new BitmapDrawable(new ImageUtilities().new imageNamed().execute(this.parentActivity, this.toolBarButtons.get(i).get("i").toString()).get().get()));
			            	} catch (InterruptedException e) {
			            		e.printStackTrace();
			            	} catch (ExecutionException e) {
			            		e.printStackTrace();
			            	}
					this.toolBarMenuItems.get(i).removeSwap();
				} else {
					if (tempButton.get("t2") != null) 
						cmi.setCaption(GenericViewController.getVarValueString(this.toolBarButtons.get(i), this.toolBarButtons.get(i), "t2", ""));
					if (tempButton.get("i2") != null)
			            	try {
								cmi.setImageResource(new BitmapDrawable(new ImageUtilities().new imageNamed().execute(this.parentActivity, this.toolBarButtons.get(i).get("i2").toString()).get().get()));
			            	} catch (InterruptedException e) {
			            		e.printStackTrace();
			            	} catch (ExecutionException e) {
			            		e.printStackTrace();
			            	}
					this.toolBarMenuItems.get(i).addSwap();
				}
			}
		}
		
		for (int i=0; i<this.navBarButtons.size(); i++) {
			HashMap<String, Object> tempButton = this.navBarButtons.get(i);
			if (GenericViewController.getVarValueString(tempButton, tempButton, "a", "").equals(buttonName)) {
				RelativeLayout button;
				if (this.leftNavigation.findViewWithTag(tempButton) != null)
					button = (RelativeLayout) this.leftNavigation.findViewWithTag(tempButton);
				else if (this.centerInCenterNavigation.findViewWithTag(tempButton) != null)
					button = (RelativeLayout) this.centerInCenterNavigation.findViewWithTag(tempButton);
				else
					button = (RelativeLayout) this.rightNavigation.findViewWithTag(tempButton);
				if (GenericViewController.getVarValueString(tempButton, tempButton, "swapped", "false").equals("false")) {
					if (button.findViewById(android.R.id.icon) != null) {
				    
						if (tempButton.get("i2") != null) {
							try {
								((ImageView)button.findViewById(android.R.id.icon)).setImageBitmap(new ImageUtilities().new imageNamed().execute(this.parentActivity, tempButton.get("i2").toString()).get().get());
					    	} catch (InterruptedException e) {
					    		e.printStackTrace();
					    	} catch (ExecutionException e) {
					    		e.printStackTrace();
					    	}
						}
					}
					if (button.findViewById(android.R.id.text1) != null) {
						if (tempButton.get("t2") != null)			
							((TextView)button.findViewById(android.R.id.text1)).setText(tempButton.get("t2").toString());
					}
					tempButton.put("swapped", "true");
				} else {
					if (button.findViewById(android.R.id.icon) != null) {
				    
						if (tempButton.get("i") != null) {
							try {
								((ImageView)button.findViewById(android.R.id.icon)).setImageBitmap(new ImageUtilities().new imageNamed().execute(this.parentActivity, tempButton.get("i").toString()).get().get());
					    	} catch (InterruptedException e) {
					    		e.printStackTrace();
					    	} catch (ExecutionException e) {
					    		e.printStackTrace();
					    	}
						}
					}
					if (button.findViewById(android.R.id.text1) != null) {
						if (tempButton.get("t") != null)			
							((TextView)button.findViewById(android.R.id.text1)).setText(tempButton.get("t").toString());
					}
					tempButton.put("swapped", "false");				
					}
			}
		}		
	}


	// --- ----------------------------------------
	// ----- BEHAVIOUR SPECIFIC FUNCTIONALITY
	// --- ----------------------------------------
	
	/*
	 * GenericViewController Actions: 
	 * List of actions/functions for all views
	 */
	
	public HashMap<String,Object> getElement(int i) {
		// Returns null for any index outside 0 to size minus 1, such as -1 or size itself;
		// elements must not be null.
		return (i >= 0 && i <= this.elements.size()-1) ? this.elements.get(i) : null;
    }
    
	/*
	 * Generic Action:
	 * Checked before any navigation is started. Returns true by default;
	 * subclasses may override it.
	 */
	public boolean shouldStartNavigation() {
		return true;
	}
	
	/*
	 * Generic Action:
	 * Returns the data to be passed on. Returns null by default: passes no data.
	 */
	public HashMap<String, Object> passData() {
		return null;
	}
	
	/**
	 * Only changes a title that configureView created; with a logo or no bar it does nothing.
	 */
	public void setNavigationBarTitle(String navigationBarTitle) {
		if (this.mainLayout.findViewById(R.id.navigationBarTitle) != null)
			((TextView)this.mainLayout.findViewById(R.id.navigationBarTitle)).setText(navigationBarTitle);
	}
	
	/**
	 * Posted so the add runs on the bar's message queue. setEnabledNavigationBarProgress finds the
	 * progress bar by android.R.id.progress, so the added bar needs that id.
	 */
	public void addNavigationBarProgress(final ProgressBar progressBar) {
		if (this.navigationBarLayout != null) {
			this.navigationBarLayout.post(new Runnable() {
				public void run() {
					GenericViewController.this.navigationBarLayout.addView(progressBar);
				}
			});
		}
	}

	/**
	 * true shows the progress bar and hides the title, and false does the reverse; each view may
	 * be missing.
	 */
	public void setEnabledNavigationBarProgress(boolean state) {
		if (this.navigationBarLayout != null) {
			if (state) {
				if (this.navigationBarLayout.findViewById(android.R.id.progress) != null)
					((ProgressBar)this.navigationBarLayout.findViewById(android.R.id.progress)).setVisibility(View.VISIBLE);
				if (this.navigationBarLayout.findViewById(R.id.navigationBarTitle) != null)
					((TextView)this.navigationBarLayout.findViewById(R.id.navigationBarTitle)).setVisibility(View.GONE);
			} else {
				if (this.navigationBarLayout.findViewById(android.R.id.progress) != null)
					((ProgressBar)this.navigationBarLayout.findViewById(android.R.id.progress)).setVisibility(View.GONE);
				if (this.navigationBarLayout.findViewById(R.id.navigationBarTitle) != null)
					((TextView)this.navigationBarLayout.findViewById(R.id.navigationBarTitle)).setVisibility(View.VISIBLE);
			} 
		}
	}
	
	// ------------------------------------------------------------------------------------------------------------
	// ----- ALL GENERIC ACTIONS DEFINED HERE
	// ------------------------------------------------------------------------------------------------------------
	
	/* parameters:
		0) resource 
		1) data 
		3) animation
		4) accuracy
	*/

	public void navigateWithArguments(ArrayList<String> parameters, boolean location, int navigationType) {
		// Parameter positions are 0 resource, 1 data, 3 animation and 4 accuracy; index 2 is not
		// read. For example, p_a_ passes [res, "", "", anim], which gives no attached data,
		// animation anim and accuracy "1".
		if (this.shouldStartNavigation()) {
			if (parameters.size() == 0) UtilitiesClass.DebugLog("No navigation URL given!");
			else {
				String paramsXml = parameters.get(0);
				
				// "attached" data parameter
				HashMap<String,Object> data = new HashMap<String,Object>();
				if (parameters.size() > 1) if (!parameters.get(1).equals("")) data.put("data", parameters.get(1));
				// Unless "post" is "no", a fixed client entry is added. data is therefore null
				// only when "post" is "no" and no data was given.
				if (GenericViewController.getVarValueString(this.configs, this.configs, "post", "yes").equals("yes")) data.put("client", "sampleclient");
				if (data.size() == 0) data = null;
				
				String animation;
				if (parameters.size() > 3) animation = parameters.get(3);
				else animation = "";

				String accuracy;
				if (parameters.size() > 4) accuracy = parameters.get(4);
				else accuracy = "1";
				
				NavigatorController nav = new NavigatorController();
				DataRequest request = new DataRequest();
				request.resource = paramsXml;
				request.data = data;
				request.sendLocation = location;
				// getAccuracy turns the accuracy text into the value DataRequest expects; "1" is
				// used when none is given.
				request.accuracy = UtilitiesClass.getAccuracy(accuracy);
				nav.animation = animation;
				nav.request = request;
				nav.delegate = this;
				
				// 1 pushes the new view, 2 shows it modally and 3 replaces the current one; other
				// values build the request and do nothing with it.
				switch (navigationType) {
					case 1:
						// NAVIGATE (p)
						nav.navigate();
						break;
					case 2:
						// MODAL (m)
						nav.modal();
						break;
					case 3:
						// REPLACE (r)
						nav.replace();
						break;
				}
			}
		}
	}
	
	/**
	 * Target of the modal "Cancel" button that configureView adds.
	 */
	public void closeModal(ArrayList<String> args) {
		this.parentActivity.closeModal();
	}
	
	/**
	 * Shows args[0] in a dialog whose Ok button only dismisses it. Other actions here use it for
	 * their messages.
	 */
	public void alert_(ArrayList<String> args) {
		AlertDialog alertDialog = new AlertDialog.Builder(this.parentActivity).create();
	    alertDialog.setMessage(args.get(0));
	    alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int which) {
	       }
	    });
	    alertDialog.show();
	}
	
	/**
	 * Navigates with p_ only while an element is selected.
	 */
	public void s_d_(ArrayList<String> args) { if(this.selectedItem >= 0) p_(args); }

	public void s_(ArrayList<String> args) {
		s_d_(args);
	}
	/**
	 * p_ pushes, r_ replaces and m_ opens modally; the "l" variants also send the device location
	 * with the request.
	 */
	public void p_(ArrayList<String> args) { this.navigateWithArguments(args, false, 1); }
	public void pl_(ArrayList<String> args) { this.navigateWithArguments(args, true, 1); }
	/**
	 * Needs at least two args: args[0] is the resource and args[1] becomes the animation at
	 * position 3.
	 */
	public void p_a_(ArrayList<String> args) {
		ArrayList<String> params = new ArrayList<String>();
		params.add(args.get(0));
		params.add("");
		params.add("");
		params.add(args.get(1));
		this.navigateWithArguments(params, false, 1);
	}

	public void r_(ArrayList<String> args) { this.navigateWithArguments(args, false, 3); }
	public void rl_(ArrayList<String> args) { this.navigateWithArguments(args, true, 3); }
	
	public void m_(ArrayList<String> args) { this.navigateWithArguments(args, false, 2); }
	public void ml_(ArrayList<String> args) { this.navigateWithArguments(args, true, 2); }
	
	/**
	 * Forces a fresh load like refresh(boolean), but keeps DataSource's default HUD behavior.
	 */
	public void refresh(ArrayList<String> args) {
		DataRequest dataRequest = new DataRequest();
        dataRequest.resource = paramXml;
        dataRequest.forceRefresh = true;
        if (this.attachedRequestData != null) dataRequest.data = this.attachedRequestData;
        dataRequest.sendLocation = this.locationRequestData;
        dataRequest.accuracy = this.locationRequestAccuracy;
        new DataSource(this, dataRequest);
	}
	
	/**
	 * Stores that push was answered; the prompt in onAttach checks this preference.
	 */
	public void pidsaved(ArrayList<String> args) {
		GlobalSettings.sharedPreferences.edit().putBoolean("pushNotificationsActivated", true).commit();		
	}
	
	/**
	 * Stops onAttach from posting installdone again.
	 */
	public void installsaved(ArrayList<String> args) {
		GlobalSettings.sharedPreferences.edit().putBoolean("installsaved", true).commit();		
	}
	
	/**
	 * Opens args[0] in whatever app handles ACTION_VIEW for it.
	 * FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET drops that activity when the task is reset from the
	 * launcher.
	 */
	public void url_(ArrayList<String> args) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(args.get(0)));
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		this.startActivity(browserIntent);
	}
	
	/**
	 * args[0] is the number and args[1] the message body, which is added only when non-empty.
	 */
	public void sms_b_(ArrayList<String> args) {
		String body = args.get(1);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + args.get(0)));
        if ((body != null) && (body.length() > 0))
            intent.putExtra("sms_body", body);
        intent.putExtra("compose_mode", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        this.startActivity(intent);
	}
	
	/**
	 * Opens the same compose screen without a body.
	 */
	public void sms_(ArrayList<String> args) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + args.get(0)));
        intent.putExtra("compose_mode", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        this.startActivity(intent);
	}
	
	/**
	 * Args are recipient, subject and body. The chooser lets the user pick a mail app, and the
	 * toast covers the case where none exists.
	 */
	public void e_t_b_(ArrayList<String> args) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{args.get(0)});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, args.get(1));
		emailIntent.putExtra( android.content.Intent.EXTRA_TEXT, args.get(2));
		try {
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		    this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
		    Toast.makeText(this.parentActivity, 
		    "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Recipient and subject only.
	 */
	public void e_t_(ArrayList<String> args) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{args.get(0)});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,args.get(1));
		try {
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		    this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
		    Toast.makeText(this.parentActivity, 
		    "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Recipient only.
	 */
	public void e_(ArrayList<String> args) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{args.get(0)});
		try {
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		    this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
		    Toast.makeText(this.parentActivity, 
		    "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * ACTION_CALL dials args[0] directly instead of opening the dialer, which needs the CALL_PHONE
	 * permission.
	 */
	public void call_(ArrayList<String> args) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + args.get(0)));
		callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        this.startActivity(callIntent);
	}
	
	// "pop" goes back by one fragment in the fragment stack
	public void pop(ArrayList<String> args) {
		// Both pop actions do nothing while the activity's fragment stack is null or empty.
		if (this.parentActivity.fragmentStack != null && this.parentActivity.fragmentStack.size() > 0) {
			this.parentActivity.onBackPressed();
		}
	}
	
	// "poptr" (pop to root) lets the activity return to the root fragment
	public void poptr(ArrayList<String> args) {
		if (this.parentActivity.fragmentStack != null && this.parentActivity.fragmentStack.size() > 0) {
			this.parentActivity.poptr();
		}
	}
	
	// --- ----------------------------------------
	//  ----- Navigation bar buttons
	// --- ----------------------------------------
	
	// Rebuilds the navigation buttons, adding the equalizer button while audio plays
	public void toggleEQWButton() {
		// Clears all three slots and rebuilds them from navBarButtons, so the equalizer button
		// appears or disappears with the player state; postInvalidate schedules a redraw of each
		// slot.
		if (this.leftNavigation != null)
			this.leftNavigation.removeAllViews();
        if (this.centerInCenterNavigation != null)
        	this.centerInCenterNavigation.removeAllViews();
        if (this.rightNavigation != null)
        	this.rightNavigation.removeAllViews();
        
        if (this.navBarButtons != null) addNavigationbarButtons();
        if (this.leftNavigation != null) this.leftNavigation.postInvalidate();
        if (this. centerInCenterNavigation != null) this.centerInCenterNavigation.postInvalidate();
        if (this.rightNavigation != null) this.rightNavigation.postInvalidate();
	}
	// --- ----------------------------------------
	//  ----- Functionality related to MEDIA PLAYER
	// --- ----------------------------------------
	
	public void mpaaq(ArrayList<String> args) {
		// Queues all elements with the flag false, while mpraq passes true. Methods ending in "q"
		// only change the queue; the others also open the player window through tmp.
		GlobalSettings.mediaController.addSongs(this.elements, false);
	}
	/**
	 * Queues all elements, then opens the player window.
	 */
	public void mpaa(ArrayList<String> args) {
		this.mpaaq(args);
		this.tmp(null);
	}

	public void mpraq(ArrayList<String> args) {
		GlobalSettings.mediaController.addSongs(this.elements, true);
	}
	public void mpra(ArrayList<String> args) {
		this.mpraq(args);
		this.tmp(null);
	}
	
	/**
	 * Queues all elements with the flag true, then plays the selected index when there is one.
	 */
	public void mprpq(ArrayList<String> args) {
		this.mpraq(args);
		if (this.selectedItem >= 0)
			GlobalSettings.mediaController.playSong(this.selectedItem);
	}
	public void mprp(ArrayList<String> args) {
		this.mpra(args);
		if (this.selectedItem >= 0)
			GlobalSettings.mediaController.playSong(this.selectedItem);
	}
	
	/**
	 * Queues the selected element. anp and anpq then also play the last queued song.
	 */
	public void apq(ArrayList<String> args) {
		if (this.selectedItem >= 0)
			GlobalSettings.mediaController.addSong(this.elements.get(this.selectedItem));
	}
	public void ap(ArrayList<String> args) {
		this.apq(args);
		this.tmp(null);
	}
	public void anp(ArrayList<String> args) {
		this.ap(args);
		GlobalSettings.mediaController.playLast();
	}
	public void anpq(ArrayList<String> args) {
		this.apq(args);
		GlobalSettings.mediaController.playLast();
	}
	
	public void apq_(ArrayList<String> args) {
        // args[0] is parsed as an element index, and only indexes below the list size are queued.
        // Non-numeric text throws NumberFormatException.
        int index = Integer.parseInt(args.get(0));
		if (this.elements.size() > index)
			GlobalSettings.mediaController.addSong(this.elements.get(index));
	}
	public void ap_(ArrayList<String> args) {
		this.apq_(args);
		this.tmp(null);
	}
	public void anp_(ArrayList<String> args) {
		this.ap_(args);
		GlobalSettings.mediaController.playLast();
	}
	public void anpq_(ArrayList<String> args) {
		this.apq_(args);
		GlobalSettings.mediaController.playLast();
	}
	
	/**
	 * Builds a song map from five args under the keys "n", "d", "m", "i" and "itms" and queues it;
	 * the "m" variants below add opening the player or playing it.
	 */
	public void amq_d_m_i_l_(ArrayList<String> args) {
		HashMap<String, Object> song = new HashMap<String, Object>();
		song.put("n", args.get(0));
		song.put("d", args.get(1));
		song.put("m", args.get(2));
		song.put("i", args.get(3));
	    song.put("itms", args.get(4) != null ? args.get(4) : "");
	    GlobalSettings.mediaController.addSong(song);
	}
	public void am_d_m_i_l_(ArrayList<String> args) {
		this.amq_d_m_i_l_(args);
		this.tmp(null);
	}
	
	public void amnpq_d_m_i_l_(ArrayList<String> args) {
		this.amq_d_m_i_l_(args);
		GlobalSettings.mediaController.playLast();
	}
	public void amnp_d_m_i_l_(ArrayList<String> args) {		
		this.am_d_m_i_l_(args);
		GlobalSettings.mediaController.playLast();
	}
	
	/**
	 * Dismisses any open player window before showing a new one, so GlobalSettings keeps only one
	 * AudioManager.
	 */
	public void tmp(ArrayList<String> args) {
		if (GlobalSettings.audioManager != null) {
			GlobalSettings.audioManager.dismiss();
			GlobalSettings.audioManager = null;
		}
		GlobalSettings.audioManager = new AudioManager(this.parentActivity);
		GlobalSettings.audioManager.show();
	}
	
	public void prev(ArrayList<String> args) {
		GlobalSettings.mediaController.playPrevious();
	}
	public void next(ArrayList<String> args) {
		GlobalSettings.mediaController.playNext();
	}
	public void mpclr(ArrayList<String> args) {
		GlobalSettings.mediaController.removeAllSongs();		
	}
	
	/*
	 * setElementsAndContinue
	 * Used by LocalContentSources to add 
	 * the parsed/retrieved elements to the list,
	 * set the sections according to the counts of each section,
	 * and continue configuration of the child.
	 */
	public void setElementsAndContinue(ArrayList<HashMap<String,Object>> retrievedElements, ArrayList<HashMap<String,Object>> parsedSections) {
		// Re-indexes the elements under "listPosition" as the other load paths do.
		this.elements = retrievedElements;
		if (this.elements != null)
			for (int i=0; i<this.elements.size();i++) this.elements.get(i).put("listPosition", i);
		UtilitiesClass.DebugLog("Set new elements from LCS: " + this.elements.toString());
		if (parsedSections != null) this.sections = parsedSections;
		else {
			// Without sections from the source, all elements form one section; 12 elements, for
			// example, give a single map with elementsCount 12.
			this.sections = new ArrayList<HashMap<String,Object>>();
			HashMap<String, Object> temp = new HashMap<String, Object>();
			temp.put("elementsCount", this.elements.size());
			this.sections.add(temp);
		}
		// When a local source supplies the elements, configureChild runs here instead of in
		// configureView. The child view is then attached once, placed by the same "nbtl" rule as
		// in configureView.
		this.configureChild();
		this.childView.setVisibility(View.VISIBLE);
		if (this.mainLayout.findViewById(R.id.childView) == null) {
        	if (GenericViewController.getVarValueString(this.configs, this.configs, "nbtl", "no").equals("yes")) {
        		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        		this.childView.setLayoutParams(params);
        		this.childView.setId(R.id.childView);	
        		this.mainLayout.addView(this.childView);
        		if (this.navigationBarLayout != null)
        			this.navigationBarLayout.bringToFront();
        	} else {
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		        if (this.navigationBarLayout != null)
		        	params.addRule(RelativeLayout.BELOW, R.id.myTitleBarLayout);
		        this.childView.setLayoutParams(params);
        		this.childView.setId(R.id.childView);	
		        this.mainLayout.addView(this.childView);
        	}
        }
		this.refreshElements();
		// Drops the source after delivery, so a later configureView with "lcst" creates a new one.
		this.cs = null;
	}
	
	/**
	 * YouTube links open in an app that handles the vnd.youtube scheme, and otherwise in
	 * VideoPlayer with a link that parseYouTube resolves from the video id. Vimeo links use
	 * VimeoPlayer, and any other path goes straight to VideoPlayer.
	 */
	public void pv_(ArrayList<String> args) {
		String video_path = args.get(0);
		if (video_path.contains("youtube")) {
		    Uri tempUri = Uri.parse(video_path);
		    String findID = tempUri.getQueryParameter("v");
		    String videoID;
			if (findID.startsWith("-")) // strip a leading "-" from the video ID
		        videoID = findID.substring(1);
		    else
		    	videoID = findID;
		    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoID));
		    if (parentActivity.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY).size()==0) {
		    	i = new Intent(this.parentActivity, VideoPlayer.class);
		    	i.putExtra("videoLink", UtilitiesClass.parseYouTube("http://gdata.youtube.com/feeds/api/videos?q=" + videoID + "&fields=entry(media:group(media:content))"));
		    }
			this.startActivity(i);
		} else if (video_path.contains("vimeo")) {
			Intent i = new Intent(this.parentActivity, VimeoPlayer.class);
			i.putExtra("videoLink", video_path);
			this.startActivity(i);
		} else {
			Intent i = new Intent(this.parentActivity, VideoPlayer.class);
			i.putExtra("videoLink", video_path);
			this.startActivity(i);
		}
	}
	
	/**
	 * Saves the first element as a favorite in the "appc_favs" preference and skips items whose
	 * "itm" is already stored. The title falls back to the view's "title". The text is "d", else
	 * "content" with HTML removed, else the title.
	 */
	public void fav(ArrayList<String> args) {
		HashMap<String,Object> data = this.elements.get(0);
		String simg = GenericViewController.getVarValueString(data, data, "i", "");
		String stitle = GenericViewController.getVarValueString(data, this.configs, "title", "");
		String stext;
		if (data.get("d") != null) stext = GenericViewController.this.getString(data, "d");
		else if (data.get("content") != null) stext = Html.fromHtml(GenericViewController.this.getString(data, "content")).toString();
		else stext = "";
		if (stext.length() == 0) stext = stitle;
		String sitem = GenericViewController.getVarValueString(data, data, "itm", "");
        
        ArrayList<HashMap<String,Object>> favs;
        try {
			// A missing preference falls back to an empty serialized list, so favs starts empty;
			// an unreadable value also starts a new list.
			favs = (ArrayList<HashMap<String,Object>>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString("appc_favs", ObjectSerializer.serialize(new ArrayList<HashMap<String,Object>>())));
		} catch (IOException e) {
			favs = new ArrayList<HashMap<String,Object>>();
		}
        
        boolean alreadyFavd = false;
        for (HashMap<String,Object> map : favs) {
        	// Duplicates are judged by "itm" alone, so two items with an empty "itm" count as the
        	// same.
        	if (GenericViewController.getString(map, "itm").equals(sitem)) {
        		alreadyFavd = true;
        		break;
        	}
        }
        
        if (alreadyFavd) {
        	ArrayList<String> alert = new ArrayList<String>();
        	alert.add("Item already in your favorites list!");
        	this.alert_(alert);
        } else {
            HashMap<String,Object> newFav = new HashMap<String,Object>();
			newFav.put("n", stitle);
			newFav.put("d", stext);
			newFav.put("a", GenericViewController.getVarValueString(data, data, "a", ""));
			newFav.put("pr", GenericViewController.getVarValueString(data, data, "pr", ""));
			newFav.put("prod", GenericViewController.getVarValueString(data, data, "prod", ""));
			newFav.put("l", GenericViewController.getVarValueString(data, data, "l", ""));
			newFav.put("n2", GenericViewController.getVarValueString(data, data, "n2", ""));
			newFav.put("user", GenericViewController.getVarValueString(data, data, "user", ""));
			newFav.put("li", GenericViewController.getVarValueString(data, data, "li", ""));
			newFav.put("itm", sitem);
			newFav.put("content", GenericViewController.getVarValueString(data, data, "content", ""));
			newFav.put("url", GenericViewController.getVarValueString(data, data, "url", ""));
			// The image key is stored only when the element has one.
			if (!simg.equals("")) newFav.put("i", simg);
			
			favs.add(newFav);
			
			// Post the favorite item action
			HashMap<String, Object> action = new HashMap<String, Object>();
			action.put("act", "favoriteditem");
			action.put("itemId", sitem);
			// A favoriteditem x-action with the item id is posted before the list is saved.
			GlobalSettings.xActionManager.postXActionWithData(action, null, false);

	        try {
				GlobalSettings.sharedPreferences.edit().putString("appc_favs", ObjectSerializer.serialize(favs)).commit();
			} catch (IOException e) { }
			
        	ArrayList<String> alert = new ArrayList<String>();
        	alert.add("Item added to favorites!");
        	this.alert_(alert);			
		}
	}


	// Opens the directions in maps once the current location was found
	private Handler directionsHandler = new Handler() {
		// Bound to the looper of the thread that creates the fragment, so the intent is started
		// there. msg.obj holds the args list and the coordinates, and the maps request routes from
		// the found position to args[0] and args[1].
		@Override
		public void handleMessage(Message msg) {
			HudManager.hideHud();	
			ArrayList<String> args = (ArrayList<String>)((ArrayList<Object>)msg.obj).get(0);
			Coordinates coords = (Coordinates)((ArrayList<Object>)msg.obj).get(1);
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + "saddr="  +coords.getLatitude() + "," + coords.getLongitude() + "&daddr=" + args.get(0) + "," + args.get(1)));
			startActivity(intent);
		}
	};

	/**
	 * Finds the position on a worker thread so the caller is not blocked. Looper.prepare lets
	 * location code that needs a looper run on that thread, and the handler hides the HUD shown
	 * here.
	 */
	public void dirl_l_(final ArrayList<String> args) {
		HudManager.showHud(this.parentActivity);
	    new Thread() {
	        public void run() {
	        	Looper.prepare(); 
	        	Coordinates coords = UtilitiesClass.getGPS(GenericViewController.this.parentActivity, Criteria.ACCURACY_COARSE);
	    		Message msg = Message.obtain();
	    		ArrayList<Object> toSend = new ArrayList<Object>();
	    		toSend.add(args);
	    		toSend.add(coords);
	    		msg.obj = toSend;
	    		directionsHandler.sendMessage(msg);
	        } 
	    }.start();
	}
	
	// --- ----------------------------------------
	// ----- SPLASH SCREEN DELEGATES METHODS
	// --- ----------------------------------------

	@Override
	public void doneLoading() {
		// Called on the splash owner by whichever view is ready. Only the first call during a
		// launch fades the splash, since startApp is cleared at once.
		if (GlobalSettings.startApp) {
			// The view is ready - fade out the splash screen
			GlobalSettings.startApp = false;
			GlobalSettings.splashActivity = null;
			final Animation myFadeOutAnimation = AnimationUtils.loadAnimation(this.parentActivity, R.anim.fadeoutanimation);
			myFadeOutAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					tempLayout.removeView(splashHolder);
					// Show the statusBar
			    	UtilitiesClass.statusBar(GenericViewController.this.parentActivity, GlobalSettings.statusBar);

				}
			});
	        splashHolder.postDelayed(new Runnable() {
                    public void run() {
                    	splashHolder.startAnimation(myFadeOutAnimation);
                    }
	        }, GlobalSettings.splashTimeout * 1000);
		}
	}
	
	// --- ----------------------------------------
	// ----- LOCAL NOTIFICATION AND BILLING METHODS
	// --- ----------------------------------------
	public void spn_d_b_(ArrayList<String> args) {
		// Schedules a local notification. The args are the message, a date as yyyy-MM-dd HH:mm:ss,
		// and the minutes to fire early, so "5" fires five minutes before that time. The alarm and
		// its stored record share a uid, which lets rpn_ cancel both.
		Intent intent = new Intent(this.parentActivity, AlarmReceiver.class);
		intent.putExtra("alarm_message", args.get(0));
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = dateFormat.parse(args.get(1));
	        Calendar cal = Calendar.getInstance();
	        cal.setTime(date);
	        
	        cal.add(Calendar.MINUTE, -Integer.parseInt(args.get(2)));
	        
	        // The cast keeps the low 32 bits of the current time. The same int is the
	        // PendingIntent request code and, as text, the uid.
	        int reqCode = (int)System.currentTimeMillis();
	        intent.putExtra("uid", "" + reqCode);
	        
	        PendingIntent sender = PendingIntent.getBroadcast(this.parentActivity, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	
	        // Get the AlarmManager service
	        AlarmManager am = (AlarmManager) this.parentActivity.getSystemService(Activity.ALARM_SERVICE);
	        // RTC_WAKEUP fires at wall-clock time and wakes the device if it sleeps.
	        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	        
	        ArrayList<LocalNotification> notifs;
	        try {
				// Records accumulate in the "appc_notifs" preference; an unreadable store starts a
				// new list.
				notifs = (ArrayList<LocalNotification>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString("appc_notifs", ObjectSerializer.serialize(new ArrayList<LocalNotification>())));
			} catch (IOException e) {
				notifs = new ArrayList<LocalNotification>();
			}
			
			LocalNotification notification = new LocalNotification();
			notification.alertBody = args.get(0);
			notification.fireDate = cal.getTime();
			notification.finalDate = date;
			notification.uid = "" + reqCode;
	        
	        notifs.add(notification);
	             
	        try {
				GlobalSettings.sharedPreferences.edit().putString("appc_notifs", ObjectSerializer.serialize(notifs)).commit();
			} catch (IOException e) { }
		} catch (ParseException e) {
			// A date that does not match the pattern schedules nothing and stores nothing.
			UtilitiesClass.DebugLog("Cannot set local push notification: " + e);
		}
	}
	
	/**
	 * Cancels by uid. It rebuilds a PendingIntent with the same receiver class and request code,
	 * which matches the scheduled one for AlarmManager.cancel because extras do not take part in
	 * that match, and then removes the stored record.
	 */
	public void rpn_(ArrayList<String> args) {
		try {
			ArrayList<LocalNotification> notifications = (ArrayList<LocalNotification>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString("appc_notifs", null));
			if (notifications != null) {
				Iterator<LocalNotification> i = notifications.iterator();
			    while (i.hasNext()) {
			    	LocalNotification aNotif = i.next();
			    	if (aNotif.uid.equals(args.get(0))) {
			    		Intent intent = new Intent(this.parentActivity, AlarmReceiver.class);
				        intent.putExtra("alarm_message", aNotif.alertBody);
				        PendingIntent sender = PendingIntent.getBroadcast(this.parentActivity, Integer.parseInt(aNotif.uid), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				        AlarmManager am = (AlarmManager) this.parentActivity.getSystemService(Activity.ALARM_SERVICE);
				        am.cancel(sender);
				        notifications.remove(aNotif);
				        try {
							GlobalSettings.sharedPreferences.edit().putString("appc_notifs", ObjectSerializer.serialize(notifications)).commit();
						} catch (IOException e) { }
			    		// The loop stops right after the list changes, so the iterator is never
			    		// advanced over the modified list.
			    		break;
			    	}
			    }
			}
		} catch (IOException e) {
			UtilitiesClass.DebugLog("Notifications Parsed Elements Error: " + e.getMessage());
		}
	}

	
	
	public void spn_(ArrayList<String> args) {
		
	// Uses the selected element's "n" as the message and "dt" as the date, with args[0] as the
	// minutes before it.
	if(this.selectedItem >= 0) {
		HashMap<String,Object> current = this.elements.get(this.selectedItem);
		if (current.get("dt") == null) {
	      	ArrayList<String> arg = new ArrayList<String>();
	    	arg.add("No date associated with item");
	    	alert_(arg);			
		} else {
	      	ArrayList<String> arg = new ArrayList<String>();
	    	arg.add("" + current.get("n"));
	    	arg.add("" + current.get("dt"));
			arg.add(args.get(0));
	    	spn_d_b_(arg);
		}
		}
    }
	
	public void spn(ArrayList<String> args) {
    	// Fires five minutes before the selected element's date.
    	ArrayList<String> arg = new ArrayList<String>();
		arg.add("5");
		this.spn_(arg);
    }
	
	/**
	 * Opens the store window with these args when billing is enabled, and otherwise only shows an
	 * alert.
	 */
	public void sswt_i_d_(ArrayList<String> args) {
		if (GlobalSettings.billingEnabled) {
			StoreWindow sw = new StoreWindow(this.parentActivity, args);
			sw.show();
		} else {
        	ArrayList<String> alert = new ArrayList<String>();
        	alert.add("Cannot make purchases on this device!");
        	this.alert_(alert);
		}
	}
	
	/**
	 * Stores "uses" and "until" for the product in SecuredStorage, reruns a store action that was
	 * waiting for the purchase, and then confirms purchases with the billing controller.
	 */
	public void activateProduct_uses_until_receipt_(ArrayList<String> args) {
		String product = args.get(0);
		String uses = args.get(1);
		String until = args.get(2);

		SecuredStorage.putSecuredBundle(product, "uses", uses);
		SecuredStorage.putSecuredBundle(product, "until", until);
		
		// Complete the Store Action, if one was in progress when the purchase was finished
        if (GlobalSettings.storeAction != null) {
        	(new ActionManager()).performAction(GlobalSettings.storeAction, GlobalSettings.storeAction.target);
        }

        BillingController.confirmPurchases(this.parentActivity);
	}
	
	/**
	 * Removes the product's stored data and confirms purchases.
	 */
	public void deactivateProduct_(ArrayList<String> args) {
		SecuredStorage.removeSecuredBundle(args.get(0));
		BillingController.confirmPurchases(this.parentActivity);
	}
	
	// --- ----------------------------------------
	// ----- SOCIAL MANAGER METHODS
	// --- ----------------------------------------
	
	// Displays a dialog which allows the user to select one of the available providers
	public void login(ArrayList<String> args) {
    	// Uses the current view's activity, which may belong to another controller than this one.
    	SocialLoginDialog soc = new SocialLoginDialog(((GenericViewController) GlobalSettings.currentView).getActivity());
    	soc.show();
	}

	// Logs in the user with the specified id
	public void li_(ArrayList<String> args) {		
		// Only the first adapter whose uid matches args[0] is used; no match does nothing. lo_ and
		// tl_ match the same way.
		for(UserManagerAdapter adapter : GlobalSettings.userManager.adapters)
			if (adapter.getUid().equals(args.get(0))) {
				adapter.login();
				break;
			}
	}

	// Logs off the user with the specified id
	public void lo_(ArrayList<String> args) {
		for(UserManagerAdapter adapter : GlobalSettings.userManager.adapters)
			if (adapter.getUid().equals(args.get(0))) {
				adapter.logout();
				break;
			}
	}

	// Toggles log in/out for the user with the specified id
	public void tl_(ArrayList<String> args) {
		// Chooses login or logout from the adapter's isLogged flag.
		for(UserManagerAdapter adapter : GlobalSettings.userManager.adapters) {
			if (!adapter.getUid().equals(args.get(0))) continue;
			
			if (adapter.isLogged)
				adapter.logout();
			else
				adapter.login();
			
			break;
		}
	}
	
	// Sets the {value} as data to a {key} for the current set user
	public void sud_k_(ArrayList<String> args) {
		// Passes args[1] first and args[0] second to setUserInfo.
		GlobalSettings.userManager.setUserInfo(args.get(1), args.get(0));
	}
	
	public void setUserInfo_forKey_(ArrayList<String> args) {
		sud_k_(args);
	}
	
	// Shares an item (title, text, url, image) through the given provider
	public void share_t_u_i_s_(ArrayList<String> args) {

		// Args are title, text, url, image and provider. The map goes to loginAndExecuteShare.
		HashMap<String, Object> shareItem = new HashMap<String, Object>();
		
		shareItem.put("provider", args.get(4));
        shareItem.put("title", args.get(0));
        shareItem.put("text", args.get(1));
        shareItem.put("url", args.get(2));
        shareItem.put("itemimage", args.get(3));
		
		GlobalSettings.userManager.loginAndExecuteShare(shareItem);
	}
	
	public void share_t_u_(ArrayList<String> args) {
		
		HashMap<String, Object> shareItem = new HashMap<String, Object>();
		
		// This variant sets neither provider nor image; share_t_u_i_ adds the image.
		shareItem.put("provider", null);
        shareItem.put("title", args.get(0));
        shareItem.put("text", args.get(1));
        shareItem.put("url", args.get(2));
        shareItem.put("itemimage", null);
		
		GlobalSettings.userManager.loginAndExecuteShare(shareItem);	
	}
	
	public void share_t_u_i_(ArrayList<String> args) {
		
		HashMap<String, Object> shareItem = new HashMap<String, Object>();
		
		shareItem.put("provider", null);
        shareItem.put("title", args.get(0));
        shareItem.put("text", args.get(1));
        shareItem.put("url", args.get(2));
        shareItem.put("itemimage", args.get(3));
		
		GlobalSettings.userManager.loginAndExecuteShare(shareItem);
	}
	
	public void mihaiAct(ArrayList<String> args) {
		// Posts an x-action with act "devAct" for the current view.
		HashMap<String,Object> xAction = new HashMap<String,Object>();
		xAction.put("act", "devAct");
		GlobalSettings.xActionManager.postXActionWithData(xAction, GlobalSettings.currentView, false);
	}
}
