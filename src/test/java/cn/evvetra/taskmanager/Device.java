package cn.evvetra.taskmanager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The phone's part in the tests and in StartApp: installed apps, running processes, and waiting
 * for the app's worker threads to hand their results to the main thread.
 */
final class Device {
	/** This JVM's pid, so /proc/<pid>/stat and /status exist. */
	static final int OWN_PID = (int) ProcessHandle.current().pid();

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void install(String pkg, String label) {
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = pkg;
		ai.processName = pkg;
		ai.nonLocalizedLabel = label;
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = ai;
		shadowOf(app().getPackageManager()).installPackage(pi);
	}

	static RunningAppProcessInfo process(String name, int pid, String... pkgs) {
		RunningAppProcessInfo p = new RunningAppProcessInfo(name, pid, pkgs);
		p.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		return p;
	}

	static void run(RunningAppProcessInfo... processes) {
		shadowOf(activityManager()).setProcesses(Arrays.asList(processes));
	}

	static ActivityManager activityManager() {
		return (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
	}

	/** Android starts the launcher activity; returns once its process list is loaded. */
	static ActivityController<MainActivity> startMain() {
		ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.listview);
		until(() -> list.getAdapter().getCount() > 0);
		return controller;
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Taps the row of the preference with this key, as a user does on the settings screen. */
	static void clickPreference(PreferenceActivity settings, String key) {
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		fail("no preference " + key);
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while the app's threads do their work. */
	static void until(BooleanSupplier condition) {
		for (int i = 0; i < 2000; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** Each row as the list shows it: a title's text, or name|memory|state|check. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.textview_title);
			if (title != null) {
				rows.add(title.getText().toString());
				continue;
			}
			rows.add(text(row, R.id.list_app_name) + "|" + text(row, R.id.list_app_memory_size)
					+ "|" + text(row, R.id.list_app_state) + "|"
					+ (checked(row, R.id.list_check) ? "on" : "off"));
		}
		return rows;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static boolean checked(View parent, int id) {
		Drawable d = ((ImageView) parent.findViewById(id)).getDrawable();
		return shadowOf(d).getCreatedFromResId() == R.drawable.btn_check_on;
	}
}
