/*
 * Builds Action records from element dictionaries and runs them by reflection on a target view,
 * mapping the action name to a public method that takes one ArrayList<String>.
 * actionFromDictionary produces the Action that performAction then resolves to a method. When a
 * product is required, performAction checks it in SecuredStorage. It then either invokes the
 * method with a copy of the parameters, or parks the action in GlobalSettings.storeAction and
 * opens the target's store window. Product checks read the "uses" and "until" values of the
 * product's bundle, and each run spends one use.
 */
package com.minevel.Utilities;

import com.minevel.Main.GlobalSettings;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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
		/**
		 * Not serialized, so a stored Action comes back without its target; performAction sets it
		 * again on every run.
		 */
		public transient Object target;
	}

	// Null when the dictionary names no action
	public Action actionFromDictionary(HashMap<String, Object> dictionary) {
		if (dictionary == null || dictionary.get("a") == null) return null;
		Action action = new Action();
		action.name = dictionary.get("a").toString();
		action.parameters = new ArrayList<String>();
		// The limit -1 keeps trailing empty fields: "a||" gives ["a", "", ""] rather than ["a"].
		if (dictionary.get("pr") != null) action.parameters.addAll(Arrays.asList(dictionary.get("pr").toString().split("\\|", -1)));
		action.product = UtilitiesClass.grabValue(dictionary, "prod");
		return action;
	}

	public void performAction(Action action, Object target) {
		if (action == null || target == null) return;
		action.target = target;
		// Each colon becomes an underscore, e.g. "e:t:b:" gives "e_t_b_"; getMethod finds only
		// public methods, inherited ones included.
		String methodName = action.name.replace(":", "_");
		Method method;
		try {
			method = target.getClass().getMethod(methodName, ArrayList.class);
		} catch (NoSuchMethodException e) {
			UtilitiesClass.DebugLog("No method " + methodName + " for action " + action.name + " on " + target.getClass().getSimpleName());
			return;
		}
		if (action.product != null && action.product.length() > 0) {
			// Without its product the action waits in storeAction and the store offers the product;
			// activateProduct_uses_until_receipt_ performs it again once bought
			if (!productIsActive(action.product)) {
				GlobalSettings.storeAction = action;
				showStore(action.product, target);
				return;
			}
			// Once the product is active, a parked copy of this same action is cleared so it is
			// not run again later.
			if (GlobalSettings.storeAction == action) GlobalSettings.storeAction = null;
			// The use is spent before the method runs, so a method that then fails still costs one
			// use.
			spendUse(action.product);
		}
		try {
			// The method gets a fresh copy of the list, so changes it makes do not alter the
			// action's stored parameters.
			method.invoke(target, new ArrayList<String>(action.parameters));
		} catch (InvocationTargetException e) {
			UtilitiesClass.DebugLog("Action " + action.name + " failed: " + e.getCause());
			e.getCause().printStackTrace();
		} catch (IllegalAccessException e) {
			UtilitiesClass.DebugLog("Action " + action.name + " failed: " + e);
		}
	}

	// --- ----------------------------------------
	// ----- PRODUCTS
	// --- ----------------------------------------

	// Active: stored, uses not 0 (-1 = unlimited) and "until" (yyyy-MM-dd HH:mm:ss) not past
	private boolean productIsActive(String product) {
		HashMap<String, String> bundle = SecuredStorage.getSecuredBundle(product);
		if (bundle == null || bundle.get("uses") == null || bundle.get("until") == null) return false;
		try {
			// A count of 0 means spent; any other count, including -1, goes on to the date check.
			if (Integer.parseInt(bundle.get("uses").trim()) == 0) return false;
			Date until = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(bundle.get("until").trim());
			// An "until" equal to the current moment still counts as active.
			return !until.before(new Date());
		} catch (NumberFormatException e) {
			UtilitiesClass.DebugLog("Product " + product + " has no valid uses: " + bundle.get("uses"));
		} catch (ParseException e) {
			UtilitiesClass.DebugLog("Product " + product + " has no valid date: " + bundle.get("until"));
		}
		return false;
	}

	// Each use of a product with a count of uses spends one
	private void spendUse(String product) {
		// Only called after productIsActive returned true, so the bundle and a parsable "uses"
		// exist; "3" becomes "2", while -1 and other negatives are left as they are.
		int uses = Integer.parseInt(SecuredStorage.getSecuredBundle(product).get("uses").trim());
		if (uses > 0) SecuredStorage.putSecuredBundle(product, "uses", String.valueOf(uses - 1));
	}

	// The target's store window for the product: sswt_i_d_(title, product, description), the
	// action naming no title or description of its own
	private void showStore(String product, Object target) {
		try {
			// The product id fills all three parameters, so it serves as title, product and
			// description.
			target.getClass().getMethod("sswt_i_d_", ArrayList.class).invoke(target, new ArrayList<String>(Arrays.asList(product, product, product)));
		} catch (NoSuchMethodException e) {
			UtilitiesClass.DebugLog("No store window on " + target.getClass().getSimpleName() + " for product " + product);
		} catch (InvocationTargetException e) {
			UtilitiesClass.DebugLog("Store window for " + product + " failed: " + e.getCause());
		} catch (IllegalAccessException e) {
			UtilitiesClass.DebugLog("Store window for " + product + " failed: " + e);
		}
	}
}
