/*
 * Reorders watchlists using a per-user order string kept in preferences, which holds watchlist ids
 * joined with underscores. Stored ids keep their order if they still exist, new ids are appended,
 * and the cleaned string is written back only when it differs. Without a stored order, the input
 * list is returned unchanged.
 */
package com.sollaro.android.watchlist.editwatchlists;

import android.content.Context;

import com.sollaro.android.model.WatchList;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTPreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

public class WatchlistReorderUtil
{
	/**
	 * Preference key prefix. The current user's id is appended so that each user keeps their own
	 * order.
	 */
	public static final String CUSTOM_ORDER_WL_KEY = "customOrderWL";

	public static ArrayList<WatchList> reArrangeUserSortedWatchlists(ArrayList<WatchList> watchLists, Context context)
	{
		String userIdString = getUserId();
		TTPreferenceManager preferences = TTPreferenceManager.getPreferences(context);

		String watchListOrder = preferences.getString(CUSTOM_ORDER_WL_KEY + userIdString, "");

		if (watchListOrder.equalsIgnoreCase(""))
		{
			return watchLists;
		}

		// For a stored "3_1_7_" and watchlists with ids 1, 3 and 5, split gives 3, 1, 7, because
		// it drops the trailing empty piece. After trimming and appending, the order is 3, 1, 5,
		// and "3_1_5_" replaces the stored string.
		String[] watchlistUserOrderOrigArray = watchListOrder.split("_");
		LinkedHashSet<String> watchlistUserOrder = new LinkedHashSet<String>(Arrays.asList(watchlistUserOrderOrigArray));
		LinkedHashSet<String> completeList = new LinkedHashSet<String>();

		for (WatchList currentWL : watchLists)
		{
			completeList.add(Integer.toString(currentWL.id));
		}

		// keep the stored order for known ids, then append ids not yet in it
		watchlistUserOrder.retainAll(completeList);
		watchlistUserOrder.addAll(completeList);

		ArrayList<WatchList> newOrderWatchlists = new ArrayList<WatchList>();

		for (String watchlistId : watchlistUserOrder)
		{
			for (WatchList currentWL : watchLists)
			{
				if (Integer.toString(currentWL.id).equalsIgnoreCase(watchlistId))
				{
					newOrderWatchlists.add(currentWL);
				}
			}
		}

		if (newOrderWatchlists.size() != watchLists.size())
		{
			return watchLists;
		}

		StringBuffer stringBuffer = new StringBuffer();
		for (String id : watchlistUserOrder)
		{
			stringBuffer.append(id);
			stringBuffer.append("_");
		}

		if (!stringBuffer.toString().equalsIgnoreCase(watchListOrder))
		{
			preferences.putString(CUSTOM_ORDER_WL_KEY + userIdString, stringBuffer.toString());
		}

		return newOrderWatchlists;
	}

	private static String getUserId()
	{
		return GlobalSettings.currentUserExist() ? GlobalSettings.getCurrentUser().id : "";
	}
}
