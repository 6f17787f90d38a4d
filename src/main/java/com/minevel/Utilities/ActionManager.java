package com.minevel.Utilities;

import com.minevel.Main.GlobalSettings;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Turns the action dictionaries of buttons and elements ("a", "pr", "prod") into Actions and
 * performs them on a view: "e:t:b:" calls e_t_b_(ArrayList<String>) with the "|"-separated
 * parameters.
 */
public class ActionManager {

	public static class Action implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name;
		public ArrayList<String> parameters;
		public String product;
		public transient Object target;
	}

	// Null when the dictionary names no action
	public Action actionFromDictionary(HashMap<String, Object> dictionary) {
		if (dictionary == null || dictionary.get("a") == null) return null;
		Action action = new Action();
		action.name = dictionary.get("a").toString();
		action.parameters = new ArrayList<String>();
		if (dictionary.get("pr") != null) action.parameters.addAll(Arrays.asList(dictionary.get("pr").toString().split("\\|", -1)));
		action.product = UtilitiesClass.grabValue(dictionary, "prod");
		return action;
	}

	public void performAction(Action action, Object target) {
		if (action == null || target == null) return;
		action.target = target;
		String methodName = action.name.replace(":", "_");
		Method method;
		try {
			method = target.getClass().getMethod(methodName, ArrayList.class);
		} catch (NoSuchMethodException e) {
			UtilitiesClass.DebugLog("No method " + methodName + " for action " + action.name + " on " + target.getClass().getSimpleName());
			return;
		}
		try {
			method.invoke(target, new ArrayList<String>(action.parameters));
		} catch (InvocationTargetException e) {
			UtilitiesClass.DebugLog("Action " + action.name + " failed: " + e.getCause());
			e.getCause().printStackTrace();
		} catch (IllegalAccessException e) {
			UtilitiesClass.DebugLog("Action " + action.name + " failed: " + e);
		}
	}
}
