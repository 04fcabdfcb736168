package cn.evvetra.taskmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import cn.evvetra.taskmanager.tools.PreferenceUtil;

/**
 * Starts the app when the phone has booted, if "start when boot" is on in the settings.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				PreferenceUtil.RUN_WHEN_TRUN_ON, false)) {
			Intent mainIntent = new Intent(context, MainActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mainIntent);
		}
	}
}
