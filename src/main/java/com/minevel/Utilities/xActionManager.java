/*
 * Sends x-action posts one at a time: at most one DataSource request is in flight, tracked by
 * current, and later requests wait in a first-in, first-out queue. The manager is the delegate of
 * each DataSource, so dataLoaded or failed ends the current request, and next then sends the
 * request that has waited longest.
 */
package com.minevel.Utilities;

import com.minevel.GenericViews.DataSource;
import com.minevel.Main.GlobalSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Posts x-actions to the server (GlobalSettings.xUrl) one at a time and performs the actions of
 * each answer ("ga", then "la") on the view that posted it.
 */
public class xActionManager implements DataSourceDelegate {

	private final LinkedList<DataSource.DataRequest> queue = new LinkedList<DataSource.DataRequest>();
	private DataSource.DataRequest current = null;

	public void postXActionWithData(HashMap<String, Object> data, Object view, boolean showHud) {
		DataSource.DataRequest request = new DataSource.DataRequest();
		request.resource = GlobalSettings.xUrl;
		// The map is copied, so later changes the caller makes to its own map do not reach the
		// queued request.
		request.data = new HashMap<String, Object>(data);
		request.showHud = showHud;
		request.delegate = view;
		if (current != null) requestMustBeQueued(request);
		else send(request);
	}

	// Holds a request while another is under way; it is sent when that one ends
	public void requestMustBeQueued(DataSource.DataRequest request) {
		queue.add(request);
	}

	private void send(DataSource.DataRequest request) {
		current = request;
		new DataSource(this, request);
	}

	@Override
	public void dataLoaded(String XMLContents) {
		// A request without a view acts on whichever screen is current when the answer arrives.
		Object view = (current != null && current.delegate != null) ? current.delegate : GlobalSettings.currentView;
		HashMap<String, Object> answer = new XMLGetter().XMLParse(XMLContents, new ArrayList<String>(Arrays.asList("cfg", "ga", "la")));
		if (answer != null) {
			ActionManager actionManager = new ActionManager();
			for (String tag : new String[] {"ga", "la"}) {
				ArrayList<HashMap<String, Object>> actions = UtilitiesClass.getWrapper(answer, tag);
				if (actions != null)
					for (HashMap<String, Object> action : actions)
						actionManager.performAction(actionManager.actionFromDictionary(action), view);
			}
		}
		next();
	}

	@Override
	public void failed() {
		UtilitiesClass.DebugLog("x-action failed");
		next();
	}

	private void next() {
		// current is cleared first so that, when the queue is empty, the next post is sent at once
		// rather than queued.
		current = null;
		if (!queue.isEmpty()) send(queue.removeFirst());
	}
}
