/*
 * Stand-in for the Youmi ad SDK (net.youmi.android.AdManager), which no registry serves and which
 * this app does not rebuild. It has only the member the app calls, and it does nothing: no ads are
 * fetched or shown.
 */
package net.youmi.android;

public class AdManager {

	public static void init(String appId, String appSecret, int requestInterval,
			boolean testMode, double version) {
	}
}
