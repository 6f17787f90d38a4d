package com.minevel.UserManager;

import java.util.HashMap;

public abstract class UserManagerAdapter {
	public boolean isLogged = false;

	public abstract String getUid();
	public abstract void login();
	public abstract void logout();
	public abstract void share(HashMap<String, Object> item);
}
