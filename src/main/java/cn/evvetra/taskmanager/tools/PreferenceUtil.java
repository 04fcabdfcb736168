/*
 * Loads the user's settings from the default SharedPreferences into public static fields that
 * other code reads, writes defaults and shows the help dialog on first run, and posts an ongoing
 * notification that reopens MainActivity when the icon setting is on. The settings field is
 * created lazily in each public method, so getOnClickAction and getOrderType work whether or not
 * doThingsWhenOpen ran first. Stored choices are strings from resource arrays and are turned back
 * into indexes by comparing against those arrays.
 */
package cn.evvetra.taskmanager.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import cn.evvetra.taskmanager.MainActivity;
import cn.evvetra.taskmanager.R;

public class PreferenceUtil {
	// the name for each stored preference
	public static final String RUN_WHEN_TRUN_ON = "run_when_trun_on";
	public static final String SELECT_CLICK_ACTION = "select_click_action";
	public static final String SHOW_NOTIFICATION_ICON = "show_notification_icon";
	public static final String SHOW_SYSTEM_PROCESS = "show_system_process";
	public static final String SHOW_PROCESS_DETAIL_INFO = "show_process_detail_info";
	public static final String DELETE_PROCESS_FROM_IGNORE_LIST = "delete_process_from_ignore_list";
	public static final String ADD_PROCESS_TO_IGNORE = "add_process_to_ignore_list";
	public static final String SOUND_A_WARNING_BEFORE_TURN_OFF = "sound_a_warning_before_turn_off";
	public static final String SELECT_ORDER_TYPE = "select_order_type";
	public static final String IS_FIRST_TIME_TO_OPEN = "is_first_time_to_open";

	// the value for each stored preference
	public static boolean isShowNotificationIcon = true;
	public static boolean isShowProcessDetailInfo = true;
	public static boolean isShowSystemProcess = true;
	public static int selectClickAction = 0;
	public static boolean isSoundAWarningBeforeTurnOff = false;
	public static int orderType = 0;

	private SharedPreferences settings;

	public void doThingsWhenOpen(MainActivity mMainActivity) {
		if (settings == null) {
			settings = PreferenceManager
					.getDefaultSharedPreferences(mMainActivity);
		}
		boolean isFirstTimeToOpen = settings.getBoolean(IS_FIRST_TIME_TO_OPEN,
				true);
		// Runs only once: the flag is set to false in the same commit that stores the first entry
		// of each choice array as the default click action and order type.
		if (isFirstTimeToOpen) {
			mMainActivity.showDialog(MainActivity.SHOW_DIALOG_HELP);
			Editor editor = settings.edit();
			editor.putBoolean(IS_FIRST_TIME_TO_OPEN, false);
			editor.putString(
					SELECT_CLICK_ACTION,
					mMainActivity
							.getResources()
							.getStringArray(
									R.array.menu_task_operation)[0]);
			editor.putString(SELECT_ORDER_TYPE, mMainActivity.getResources()
					.getStringArray(R.array.set_menu_order_type)[0]);
			editor.commit();
		}
		isShowProcessDetailInfo = settings.getBoolean(SHOW_PROCESS_DETAIL_INFO,
				true);
		isShowSystemProcess = settings.getBoolean(SHOW_SYSTEM_PROCESS, true);
		isSoundAWarningBeforeTurnOff = settings.getBoolean(
				SOUND_A_WARNING_BEFORE_TURN_OFF, false);
		// Must come after the lazy init above; getOnClickAction and getOrderType reuse this
		// settings instance.
		selectClickAction = getOnClickAction(mMainActivity);
		isShowNotificationIcon = settings.getBoolean(SHOW_NOTIFICATION_ICON,
				true);
		orderType = getOrderType(mMainActivity);

		if (isShowNotificationIcon) {
			// Get a reference to the NotificationManager:
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) mMainActivity
					.getSystemService(ns);

			int icon = R.drawable.icon;
			// A null ticker text means no scrolling ticker appears when the notification is
			// posted.
			CharSequence tickerText = null;
			long when = System.currentTimeMillis();

			final Notification notification = new Notification(icon, tickerText,
					when);

			// FLAG_ONGOING_EVENT places it among ongoing events, which the user's clear-all action
			// does not remove.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;

			// Set the info for the views that show in the notification panel.
			Context context = mMainActivity;
			Intent notificationIntent = new Intent(mMainActivity,
					MainActivity.class);
			// Tapping the notification starts MainActivity; the request code and the flags are
			// both 0.
			PendingIntent contentIntent = PendingIntent.getActivity(
					mMainActivity, 0, notificationIntent, 0);

			CharSequence contentTitle = mMainActivity
					.getString(R.string.notification_title);
			CharSequence contentText = mMainActivity
					.getString(R.string.notification_content);
			notification.setLatestEventInfo(context, contentTitle, contentText,
					contentIntent);

			final int APP_ID = 1;

			// The fixed id 1 makes each call replace the earlier notification instead of adding
			// another one.
			mNotificationManager.notify(APP_ID, notification);
		}
	}

	public int getOnClickAction(Context context) {
		if (settings == null) {
			settings = PreferenceManager.getDefaultSharedPreferences(context);
		}
		String array[] = context.getResources().getStringArray(
				R.array.set_menu_task_operation);
		// An absent value falls back to the first entry, which maps to 0.
		String storeAction = settings.getString(SELECT_CLICK_ACTION, array[0]);
		// Entries are compared in order up to the seventh, so the array needs at least seven items
		// unless an earlier one matches; a stored string matching none of them also gives 0.
		if (array[0].equals(storeAction)) {
			return 0;
		} else if (array[1].equals(storeAction)) {
			return 1;
		} else if (array[2].equals(storeAction)) {
			return 2;
		} else if (array[3].equals(storeAction)) {
			return 3;
		} else if (array[4].equals(storeAction)) {
			return 4;
		} else if (array[5].equals(storeAction)) {
			return 5;
		} else if (array[6].equals(storeAction)) {
			return 6;
		} else {
			return 0;
		}
	}

	public int getOrderType(Context context) {
		if (settings == null) {
			settings = PreferenceManager.getDefaultSharedPreferences(context);
		}
		String array[] = context.getResources().getStringArray(
				R.array.set_menu_order_type);
		String storeAction = settings.getString(SELECT_ORDER_TYPE, array[0]);
		// Only the second entry maps to 1; the first, an absent value or any other string gives 0.
		if (array[1].equals(storeAction)) {
			return 1;
		} else {
			return 0;
		}
	}
}
