/*
 * Keeps one shared instance, holding a Context, that reports whether the device has an active
 * network that is connected or connecting. initializeInstance must run before getInstance, which
 * throws otherwise, and later initialize calls keep the first context.
 */
package com.valrador.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnection {

	private Context context;

	public NetworkConnection(Context context) {
		this.context = context;
	}

	private static NetworkConnection instance;

	public static synchronized void initializeInstance(Context context) {
		if (instance == null) {
			instance = new NetworkConnection(context);
		}
	}

	public static synchronized NetworkConnection getInstance() {
		if (instance == null) {
			throw new IllegalStateException(NetworkConnection.class
					.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		}
		return instance;
	}

	public boolean checkConnection() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no network at all, so the check reports false without asking
		// for its state.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null
				&& activeNetwork.isConnectedOrConnecting();
		return isConnected;
	}
}
