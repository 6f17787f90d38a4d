package com.minevel.UserManager;

import com.facebook.android.Facebook;
import com.twitter.android.Twitter;

import java.util.ArrayList;
import java.util.HashMap;

public class UserManager {
	public ArrayList<UserManagerAdapter> adapters = new ArrayList<UserManagerAdapter>();
	public Facebook facebook;
	public Twitter twitter;
	public HashMap<String, Object> userData = null;

	public void registerUserAdapter(String className) {}
	public void setUserInfo(String key, String value) {}
	public void loginAndExecuteShare(HashMap<String, Object> item) {}
}
