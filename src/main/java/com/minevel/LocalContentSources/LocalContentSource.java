/*
 * Base for sources that build list elements locally. Subclasses fill parsedElements and optionally
 * parsedSections in retrieve, then call respond. respond fills the templ template for each element
 * and passes the results to the delegate, which must be a GenericViewController.
 */
package com.minevel.LocalContentSources;

import com.minevel.GenericViews.GenericViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class LocalContentSource {
	
	public String source;
	public String params;
	public Object delegate;
	public ArrayList<HashMap<String,Object>> elements;
	public HashMap<String, Object> configs;
	public HashMap<String, Object> templ;
	public ArrayList<HashMap<String,Object>> parsedElements = new ArrayList<HashMap<String,Object>>();
	public ArrayList<HashMap<String,Object>> parsedSections = new ArrayList<HashMap<String,Object>>();
	public String[] replaceables;
	
	public void retrieve() {
		respond();
	}
	
	/**
	 * Each template value has every "[key]" replaced by that element's value: with "[n] #[uid]", n
	 * "Hi" and uid "7" the value becomes "Hi #7". Values that end up empty are left out of the
	 * element.
	 */
	public void respond() {
		ArrayList<HashMap<String,Object>> retrievedElements = new ArrayList<HashMap<String,Object>>();
		if (parsedElements != null) {
			for (int i = 0; i < parsedElements.size(); i++) {
				HashMap<String,Object> mutableParsedElement = parsedElements.get(i);
				// Missing replaceables become "" so their placeholders are erased and replace
				// never receives a null for them.
				if (replaceables != null) for (String replace : replaceables) if (mutableParsedElement.get(replace) == null) mutableParsedElement.put(replace, "");
				HashMap<String,Object> retrievedElement = new HashMap<String,Object>();
				for (Map.Entry<String, Object> template : templ.entrySet()) {
					String value = (String)template.getValue();
					for (Map.Entry<String, Object> parsedElement : mutableParsedElement.entrySet()) value = value.replace("["+parsedElement.getKey()+"]", (String)parsedElement.getValue());
					if (value.length() > 0) retrievedElement.put(template.getKey(), value);
				}
				retrievedElements.add(retrievedElement);
			}
			// Parsed elements are consumed, so a later retrieve must recreate the list.
			parsedElements = null;
		}
		replaceables = null;
		// An empty section list is passed to the delegate as null.
		if (parsedSections.size() == 0) parsedSections = null;
		((GenericViewController)delegate).setElementsAndContinue(retrievedElements, parsedSections);
	}
}
