package com.sollaro.android.search;

import com.sollaro.android.model.Group;
import com.sollaro.android.model.Symbol;

import java.util.ArrayList;
import java.util.Vector;

public interface IBackgroundSearchAsyncTaskCaller {

	// If the search returned a result
	void onResult(ArrayList<Group> al, Vector<Symbol> children,
			Vector<Symbol> liveList);

	// Search started
	void onPreExecute();
	
	// Search is ended, no mater the result.
	void removeProgressBar();
	

	/**
	 * Delivers only the live result list, with no groups or grouped children.
	 */
	void onLiveResult(Vector<Symbol> liveList);

}
