package com.minevel.Main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.Utilities.MusicService;
import com.minevel.Utilities.UtilitiesClass;

import java.util.ArrayList;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Tag of the fragment most recently shown by push, replace or modal.
	 */
	private String lastMenuTag = null;
	
	/**
	 * Indexes into fragmentStack where each open modal begins, with the innermost modal last.
	 */
	public ArrayList<Integer> modalStack;
	/**
	 * Mirrors the displayed fragments from bottom to top. When push or modal creates the list,
	 * index 0 is whatever fragment was in android.R.id.content at that moment.
	 */
	public ArrayList<Fragment> fragmentStack;
	
	public Fragment modalStart;
	
	
	public void setLastMenuPushed(String tag) {
		this.lastMenuTag = tag;
	}
	
	public String getLastMenuPushed() {
		return this.lastMenuTag;
	}
	
	/**
	 * Returns the fragment just below the top. For example, with three entries it returns index 1,
	 * and with fewer than two entries it returns null.
	 */
	public Fragment findParent() {
		if(fragmentStack != null) {
			if(fragmentStack.size() - 2>= 0) {
				return fragmentStack.get(fragmentStack.size() - 2);
			}
		}
		return null;
	}
	
	public void push(Fragment fragment, String tag) {
		
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			// The list is seeded with the current root so that later pops stop at index 0.
			if(fragmentStack == null) {
				fragmentStack = new ArrayList<Fragment>();
				fragmentStack.add(fragmentManager.findFragmentById( android.R.id.content ));
			}
			
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
			ft.replace( android.R.id.content, fragment , tag);
	
			// A named back-stack entry for every push is what lets onBackPressed and the pop
			// methods undo it one step at a time.
			ft.addToBackStack(tag);
			ft.commit();
			// The fragment is added after commit, which is queued, so the list always matches the
			// order of committed transactions.
			fragmentStack.add(fragment);
	
			setLastMenuPushed(tag);
		}//end try
		catch(Exception e) {
			
		}//end catch
	}
	
	//Swaps the top fragment for the new one
	public void replace(Fragment fragment, String tag) {
		
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			if(fragmentStack == null) {
				fragmentStack = new ArrayList<Fragment>();
			}
			else {
				// The current top is shown again without animation and dropped from the list.
				// popBackStack below then discards its back-stack entry, so the new fragment takes
				// that slot instead of stacking on it.
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.setCustomAnimations(0, 0, 0, 0);
				ft.replace(android.R.id.content, fragmentStack.get(fragmentStack.size() - 1) );
				ft.commit();
				
				fragmentStack.remove(fragmentStack.size() - 1);
					
			}
			
			// Queued like the commits, so it runs before the transaction built next.
			fragmentManager.popBackStack();
			
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(0, 0, R.anim.slide_in_left, R.anim.slide_out_right);
			ft.replace( android.R.id.content, fragment , tag);
			fragmentStack.add(fragment);
	
			// When the list was just created, the new fragment is its only entry and gets no
			// back-stack entry, so the back key reaches the exit prompt. For example, starting
			// from a null list, the size is 1 here and addToBackStack is skipped.
			if(fragmentStack.size() > 1) {
				ft.addToBackStack(tag);
			}
			
			ft.commit();
	
			setLastMenuPushed(tag);
		}//end try
		catch(Exception e) {
			
		}//end catch
	}
	
	//Pushes the fragment as a modal and remembers where the modal starts
	public void modal(Fragment fragment, String tag) {
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		if(fragmentStack == null) {
			fragmentStack = new ArrayList<Fragment>();
			fragmentStack.add(fragmentManager.findFragmentById( android.R.id.content ));
		}
		if(modalStack == null)
			modalStack = new ArrayList<Integer>();
		
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_top, R.anim.slide_out_bottom );
		ft.replace( android.R.id.content, fragment , tag);
		fragmentStack.add(fragment);
		// Records where this modal starts. For example, with [root, A], showing modal M gives
		// [root, A, M] and stores 2.
		modalStack.add(fragmentStack.size() - 1);

		ft.addToBackStack(null);
		ft.commit();

		setLastMenuPushed(tag);
	}
	
	public void closeModal() {
		
		// Requires an open modal. Entries from the top down to and including its start index are
		// removed.
		int to = modalStack.get(modalStack.size() - 1);
		
		// For example, with five entries and a start index of 2, indexes 4, 3 and 2 are removed
		// with three immediate pops, so the list and back stack stay aligned.
		for(int i=fragmentStack.size()-1; i>=to; i--) {
			fragmentStack.remove(i);
			getSupportFragmentManager().popBackStackImmediate();
		}
		modalStack.remove(modalStack.size()-1);
	}
	
	public void poptr()	{
		if(modalStack != null && !modalStack.isEmpty()) {
			// Pops down to the first fragment of the current modal and keeps it, so with five
			// entries and a start of 2 only indexes 4 and 3 go.
			int to = modalStack.get(modalStack.size() - 1);
			
			//pops down to the first fragment of the current modal, keeping that one
			for(int i=fragmentStack.size()-1; i>to; i--) {
				fragmentStack.remove(i);
				getSupportFragmentManager().popBackStackImmediate();
			}
		}
		else {
			// Pops down to the root, keeping it, so the list holds the root alone.
			for(int i=fragmentStack.size()-1; i>0; i--) {
				fragmentStack.remove(i);
				getSupportFragmentManager().popBackStackImmediate();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		
		FragmentManager fragManager = getSupportFragmentManager();
		
		if(fragManager.getBackStackEntryCount() > 0) {
			
			if(fragmentStack.size() > 0) {
				
				// Popping a fragment flagged isModal closes its modal record. The cast requires
				// every listed fragment to be a GenericViewController.
				if(((GenericViewController)fragmentStack.get(fragmentStack.size() - 1)).isModal) {
					modalStack.remove(modalStack.size()-1);
				}
				
				fragmentStack.remove(fragmentStack.size() - 1);
			}
			
			fragManager.popBackStack();
		}
		else  {
			//HERE WE EXIT BACK THE APPLICATION
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			
			alertDialog.setMessage("Exit the application?");
			alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Clearing the current view makes later alarms use the standalone alert
					// activity instead of a dialog.
					GlobalSettings.currentView = null;
					// Pending push registration is stopped only when push support is on, the user
					// never activated notifications and a registration intent exists.
					if(GlobalSettings.apn) {
						if(!GlobalSettings.sharedPreferences.getBoolean("pushNotificationsActivated", false)) {
							if(GlobalSettings.registerAPNIntent != null) {
								UtilitiesClass.stopRegisterAPN(BaseActivity.this);
							}
						}
					}
					finish();

					// When no music is loading or playing, the service is stopped and the process
					// is ended outright.
					if(GlobalSettings.mediaController.mState != MusicService.State.Loading && GlobalSettings.mediaController.mState != MusicService.State.Playing) {
						if(GlobalSettings.musicServiceIntent != null)
							stopService(GlobalSettings.musicServiceIntent);
						android.os.Process.killProcess(android.os.Process.myPid());
					}
					else if (GlobalSettings.mediaController.mState == MusicService.State.Loading || GlobalSettings.mediaController.mState == MusicService.State.Playing) {
						if(GlobalSettings.testMode) {
							if(GlobalSettings.musicServiceIntent != null)
								stopService(GlobalSettings.musicServiceIntent);
							android.os.Process.killProcess(android.os.Process.myPid());
						}
						else
							GlobalSettings.mediaController.updateNotification(GlobalSettings.mediaController.artist, GlobalSettings.mediaController.song, GlobalSettings.mediaController.mState.name());
					}
				}
			});
			alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
		}
	}

}
