/*
 * Stand-in for the Umeng analytics SDK (com.mobclick.android.MobclickAgent), which no registry
 * serves and which this app does not rebuild. It has only the members the app calls, and they do
 * nothing: no error reports or session statistics are collected or sent.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
