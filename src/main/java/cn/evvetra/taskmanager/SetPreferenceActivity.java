/*
 * Settings screen that loads its preferences from an XML resource, shows the stored list choices
 * as summaries, and opens other activities when the ignore-list entries are tapped. It listens for
 * changes to the default shared preferences and copies each changed value into static fields of
 * PreferenceUtil, which other code can read without going back to SharedPreferences. The
 * notification switch posts or cancels an ongoing notification that opens MainActivity. The
 * listener is registered in onCreate and removed in onDestroy, so only changes made while the
 * activity exists are mirrored here.
 */
package cn.evvetra.taskmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import cn.evvetra.taskmanager.tools.PreferenceUtil;

public class SetPreferenceActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	private SharedPreferences prefs = null;
	private ListPreference listPreference = null;
	private ListPreference listOrderTypePreference = null;
	private Preference addProcessPreference = null;
	private Preference deleteProcessPreference = null;
	/**
	 * Notification id used both to post and to cancel the same notification; posting again with
	 * this id replaces the one already shown.
	 */
	public static final int SHOW_NOTIFICATION = 1;
	/**
	 * Display strings from the resource array; a stored choice is matched against them, and its
	 * index becomes the value kept in PreferenceUtil.
	 */
	private String[] actions = null;
	private String[] orderType = null;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefereences);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The listener is registered here and unregistered in onDestroy.
		prefs.registerOnSharedPreferenceChangeListener(this);

		// 选择点击操作
		listPreference = (ListPreference) findPreference("select_click_action");
		// When nothing is stored yet, the summary falls back to the first array entry.
		actions = getResources().getStringArray(R.array.set_menu_task_operation);
		listPreference.setSummary(prefs.getString("select_click_action",
				actions[0]));

		// 选择排列的类型
		listOrderTypePreference = (ListPreference) findPreference("select_order_type");
		orderType = getResources().getStringArray(R.array.set_menu_order_type);
		listOrderTypePreference.setSummary(prefs.getString("select_order_type",
				orderType[0]));

		addProcessPreference = findPreference("add_process_to_ignore_list");
		addProcessPreference
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent mIntent = new Intent(SetPreferenceActivity.this,
								AddIgnoreAppActivity.class);
						startActivity(mIntent);
						// Returning false leaves the click unconsumed, so the preference's own
						// default click handling still runs after the activity starts.
						return false;
					}
				});

		deleteProcessPreference = findPreference("delete_process_from_ignore_list");
		deleteProcessPreference
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent ignoreIntent = new Intent(
								SetPreferenceActivity.this,
								IgnoreListActivity.class);
						SetPreferenceActivity.this.startActivity(ignoreIntent);
						return false;
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// 是否显示通知栏图标
		if ("show_notification_icon".equals(key)) {
			// The default true means a missing key counts as enabled.
			PreferenceUtil.isShowNotificationIcon = sharedPreferences
					.getBoolean("show_notification_icon", true);
			// 设置通知栏提醒
			if (PreferenceUtil.isShowNotificationIcon) {
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				Notification notification = new Notification(R.drawable.icon,
						null, System.currentTimeMillis());
				notification.flags |= Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中

				// 通知的点击动作
				Intent notificationIntent = new Intent(this,
						MainActivity.class);
				// Request code 0 and flags 0 are used, and the same values are used in the
				// run-on-start branch.
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent, 0);

				notification.setLatestEventInfo(getApplicationContext(),
						getString(R.string.notification_title),
						getString(R.string.notification_content), contentIntent);
				mNotificationManager.notify(SHOW_NOTIFICATION, notification);
			} else {
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				nm.cancel(SHOW_NOTIFICATION);
			}
		}
		// 启动时运行
		else if ("run_when_trun_on".equals(key)) {
			// 启动时运行时默认也状态栏提示
			if (!sharedPreferences.getBoolean("show_notification_icon", true)
					&& sharedPreferences.getBoolean("run_when_trun_on", true)) {
				// Forces the icon setting on when run-on-start is enabled while the icon is off.
				// commit notifies registered listeners, this one included, with the
				// show_notification_icon key. That branch updates
				// PreferenceUtil.isShowNotificationIcon and posts the notification too; the
				// repeated post below uses the same id and replaces it.
				Editor editor = sharedPreferences.edit();
				editor.putBoolean("show_notification_icon", true);
				editor.commit();

				NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				Notification notification = new Notification(R.drawable.icon,
						null, System.currentTimeMillis());
				notification.flags |= Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中
				// 通知的点击动作
				Intent notificationIntent = new Intent(this,
						MainActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent, 0);
				notification.setLatestEventInfo(getApplicationContext(),
						getString(R.string.notification_title),
						getString(R.string.notification_content), contentIntent);
				// The checkbox is then marked checked so the screen matches the value just
				// written; the stored value is already true, so no further change is reported.
				mNotificationManager.notify(SHOW_NOTIFICATION, notification);

				((CheckBoxPreference) findPreference("show_notification_icon"))
						.setChecked(true);
			}
		}
		// 是否在进程列表显示应用名称和内存占用信息
		else if ("show_process_detail_info".equals(key)) {
			PreferenceUtil.isShowProcessDetailInfo = sharedPreferences
					.getBoolean("show_process_detail_info", true);
		}
		// 设置单击列表项时执行的动作
		else if ("select_click_action".equals(key)) {
			// For example, if temp equals actions[3], selectClickAction becomes 3. A match on
			// actions[0], or no match at all, gives 0. The chain reads actions[1] through
			// actions[6] in turn, so the array needs seven entries unless an earlier one matches.
			String temp = prefs.getString("select_click_action", actions[0]);
			listPreference.setSummary(temp);

			if (actions[1].equals(temp)) {
				PreferenceUtil.selectClickAction = 1;
			} else if (actions[2].equals(temp)) {
				PreferenceUtil.selectClickAction = 2;
			} else if (actions[3].equals(temp)) {
				PreferenceUtil.selectClickAction = 3;
			} else if (actions[4].equals(temp)) {
				PreferenceUtil.selectClickAction = 4;
			} else if (actions[5].equals(temp)) {
				PreferenceUtil.selectClickAction = 5;
			} else if (actions[6].equals(temp)) {
				PreferenceUtil.selectClickAction = 6;
			} else {
				PreferenceUtil.selectClickAction = 0;
			}
		}
		// 选择排列的类型
		else if ("select_order_type".equals(key)) {
			String temp = prefs.getString("select_order_type", orderType[0]);
			listOrderTypePreference.setSummary(temp);
			// Only the second order type maps to 1; every other stored value, including the
			// default first entry, gives 0.
			if (orderType[1].equals(temp)) {
				PreferenceUtil.orderType = 1;
			} else {
				PreferenceUtil.orderType = 0;
			}
		}
		// 关闭软件前警告
		else if ("sound_a_warning_before_turn_off".equals(key)) {
			// Unlike the other switches, this one defaults to false when the key is missing.
			PreferenceUtil.isSoundAWarningBeforeTurnOff = sharedPreferences
					.getBoolean("sound_a_warning_before_turn_off", false);
		}
		else if("show_system_process".equals(key)){
			// A missing key counts as showing system processes.
			PreferenceUtil.isShowSystemProcess=sharedPreferences.getBoolean("show_system_process", true);
		}
	}
}
