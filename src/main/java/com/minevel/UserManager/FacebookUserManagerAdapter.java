package com.minevel.UserManager;

import java.util.HashMap;

public class FacebookUserManagerAdapter extends UserManagerAdapter {
	public String getUid() { return "facebook"; }
	public void login() {}
	public void logout() {}
	public void share(HashMap<String, Object> item) {}
}
