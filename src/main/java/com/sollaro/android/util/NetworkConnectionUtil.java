/*
 * Reports whether the device is online and on which connection type, and reacts to changes between
 * two NetworkConnectionInfo snapshots supplied by the caller. getNetworkConnectionInfo builds a
 * snapshot from isOnline and getConnectionType. handleConnectionChange compares the new snapshot
 * with the old one and may start authentication on a background task. It then passes both
 * snapshots to changePushState, which starts or stops the push services according to the push mode
 * held in GlobalSettings.
 */
package com.sollaro.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.sollaro.android.connection.NetworkConnectionInfo;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.login.Authentication;
import com.sollaro.android.push.PushManagerService;
import com.sollaro.android.push.PushStoppingService;

public class NetworkConnectionUtil {

	/**
	 * current is the new state and old the previous one. Authentication runs only on a
	 * disconnected-to-connected change, with no current user and no login in progress. Push state
	 * is re-evaluated on every call.
	 */
	public static void handleConnectionChange(Context context, NetworkConnectionInfo current, NetworkConnectionInfo old)
	{
		if(current.isConnected())
		{
			if (current.isConnected() != old.isConnected())
			{
				if( !GlobalSettings.currentUserExist() && !GlobalSettings.loginInProgress )
					doTheAuthentication(context);
			}
		}

		changePushState(context, current, old);
	}

	public static boolean isOnline(Context context) {
		if( context == null)
			return false;

		ConnectivityManager cm = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if ( cm == null)
			return false;

		// From Android O, the active network counts as online only when it both offers internet
		// and has been validated. On older versions, a network that is still connecting also
		// counts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Network activeNetwork = cm.getActiveNetwork();
			if (activeNetwork == null) {
				return false;
			}

			NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
			return capabilities != null
					&& capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
					&& capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		} else {
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork == null)
				return false;

			return activeNetwork.isConnectedOrConnecting();
		}
	}
	
	/**
	 * Returns -1 when the type cannot be determined, otherwise a ConnectivityManager TYPE_
	 * constant.
	 */
	public static int getConnectionType(Context context)
	{
		if (context == null) {
			return -1;
		}

		ConnectivityManager cm = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return -1;
		}

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			Network activeNetwork = cm.getActiveNetwork();
			NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);

			if (capabilities == null) {
				return -1;
			}

			// Any transport other than Wi-Fi, such as ethernet, is reported as TYPE_MOBILE.
			if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
				return ConnectivityManager.TYPE_WIFI;
			} else {
				return ConnectivityManager.TYPE_MOBILE;
			}
		}
		else
		{
			NetworkInfo active = cm.getActiveNetworkInfo();
			// On older versions, the type is reported only while the background data setting is
			// on. Otherwise the result is -1, the same as having no active network.
			if (active != null && cm.getBackgroundDataSetting()) {
				return active.getType();
			}

			return -1;
		}
	}

	public static NetworkConnectionInfo getNetworkConnectionInfo(Context context)
	{
		boolean isConnected = isOnline(context);
		int connectionType = getConnectionType(context);
		
		return new NetworkConnectionInfo(isConnected, connectionType);
	}

	/**
	 * Does nothing when push is disabled or when both snapshots are disconnected. Example: in
	 * ONLYWIFI mode, moving from Wi-Fi to mobile stops push and moving back starts it; in other
	 * modes a type change alone leaves push as it is.
	 */
	private static void changePushState(Context context, NetworkConnectionInfo current, NetworkConnectionInfo old)
	{
		if(!GlobalSettings.pushEnabled())
			return;

		GlobalSettings.PushMode pushMode  = GlobalSettings.getCurrentPushMode(context);

		if(current.isConnected() && !old.isConnected())
		{// changed from denied to allowed
			if(pushMode == GlobalSettings.PushMode.ONLYWIFI && current.getConnectionType() != ConnectivityManager.TYPE_WIFI)
				return;

			startPush(context);
		}
		else if(current.isConnected() && old.isConnected()) //changed connection type
		{
			if(current.getConnectionType() != old.getConnectionType())
			{
				if( pushMode == GlobalSettings.PushMode.ONLYWIFI )
				{
					if(current.getConnectionType() == ConnectivityManager.TYPE_WIFI)
						startPush(context);
					else
						stopPush(context);
				}
			}
		}
		else if(!current.isConnected() && old.isConnected()) //changed to denied
		{
			stopPush(context);
		}
	}
	
	public static void startPush(Context context)
	{
		Intent pushStartIntent = new Intent(context, PushManagerService.class);
		// The action travels as the int ordinal of START under the extra "type", so the order of
		// the PushActionType constants is part of this exchange.
		pushStartIntent.putExtra("type", PushManagerService.PushActionType.START.ordinal());
		context.startService(pushStartIntent);
	}

	public static void stopPush(Context context)
	{
		// Skipped while PushStoppingService reports it is already stopping, so repeated
		// disconnects do not start it again.
		if(!PushStoppingService.isStopping)
			context.startService(new Intent(context, PushStoppingService.class));
	}

	/**
	 * Returns at once; Authentication runs inside doInBackground of a TTAsyncTask, using the
	 * captured final context.
	 */
	private static void doTheAuthentication(final Context context)
	{
		class AuthenticationBAT extends TTAsyncTask<Void, Void, Void>
		{
			@Override
			public Void doInBackground(Void... params) {
				new Authentication().doTheAuthentication(context);
				return null;
			}
		}
		new AuthenticationBAT().execute();
	}
}
