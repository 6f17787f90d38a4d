package com.minevel.Utilities;

public class SecuredStorage {
	public static void putSecuredBundle(String product, String key, String value) {}
	public static void removeSecuredBundle(String product) {}
}
