/*
 * Kills, on each start, the packages of every running process marked for stopping, using
 * restartPackage. It then shows a toast and stops itself. If its own process is marked, it is
 * handled after the others by stopping the service and restarting its own package. Binding is not
 * supported.
 */
package cn.evvetra.taskmanager;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import cn.evvetra.taskmanager.data.IgnoreProcessArray;

import java.util.List;

public class MyService extends Service {
	private ActivityManager mActivityManager = null;
	private IgnoreProcessArray mIgnoreProcessArray = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		mIgnoreProcessArray = new IgnoreProcessArray(this);
		List<ActivityManager.RunningAppProcessInfo> list = mActivityManager
				.getRunningAppProcesses();
		boolean stopSelf = false;
		String self = this.getPackageName();
		for (ActivityManager.RunningAppProcessInfo ti : list) {
			// SHOULD_STOP is the same checked-for-stopping value that the main screen's checkbox
			// stores.
			if (mIgnoreProcessArray.shouldIgnore(ti.processName) == IgnoreProcessArray.SHOULD_STOP) {
				if (self.equals(ti.processName)) {
					stopSelf = true;
				} else {
					killProcess(mActivityManager, ti.pkgList);
				}
			}
		}
		Toast.makeText(this, R.string.tasks_has_stopped,
				Toast.LENGTH_SHORT).show();
		if (stopSelf) {
			stopSelf();
			mActivityManager.restartPackage(self);
		}

		super.onStart(intent, startId);
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void killProcess(ActivityManager am, String[] pkgs) {
		if (pkgs == null || pkgs.length <= 0) {
			return;
		}
		for (String pkg : pkgs) {
			am.restartPackage(pkg);
		}
	}

}
