package com.minevel.UserManager;

import java.util.HashMap;

public class TwitterUserManagerAdapter extends UserManagerAdapter {
	public String getUid() { return "twitter"; }
	public void login() {}
	public void logout() {}
	public void share(HashMap<String, Object> item) {}
}
