/*
 * Drives the two ignore-list screens the way a user reaches them from settings, with three
 * installed apps and a stored ignore list. openFromSettings taps a preference, checks which
 * activity the started intent names, runs a setup step, and only then creates that activity. Rows
 * are read back as a name plus on or off, so the list state and the stored 'ignore_list' string
 * are checked together.
 */
package cn.evvetra.taskmanager;

import static cn.evvetra.taskmanager.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IgnoreListTest {

	@Before
	public void setUp() {
		install("com.c", "C");
		install("com.a", "A");
		install("com.b", "B");
		// The stored value starts with 'ignoreApp' and also names 'system', which is not
		// installed. After a save, both screens' tests expect 'system' to be gone.
		prefs().edit().putString("ignore_list", "ignoreApp;system;com.c;com.b").commit();
	}

	/** Opens the screen that a settings item starts, after the phone has done what it must. */
	private ActivityController<? extends Activity> openFromSettings(String key,
			Class<? extends Activity> screen, Runnable meanwhile) {
		SetPreferenceActivity settings = Robolectric.buildActivity(SetPreferenceActivity.class)
				.setup().get();
		clickPreference(settings, key);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(new ComponentName(settings, screen), intent.getComponent());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen,
				intent);
		// This runs between building and setup, so whatever it changes is already in place when
		// onCreate runs.
		meanwhile.run();
		return controller.setup();
	}

	private static List<String> rows(ListView list, int nameId, int checkId) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A checkId of 0 means the row has no check image, as on the remove screen.
			rows.add(text(row, nameId) + (checkId == 0 ? "" : checked(row, checkId) ? " on" : " off"));
		}
		return rows;
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void addScreenSavesTheTickedApps() {
		Activity add = openFromSettings("add_process_to_ignore_list", AddIgnoreAppActivity.class,
				() -> {}).get();
		ListView list = (ListView) add.findViewById(R.id.list_view_app);
		// The adapter is not set in onCreate, so the test runs the looper until it appears.
		until(() -> list.getAdapter() != null);
		assertEquals("[A off, B on, C on, 任务管理器 off]",
				rows(list, R.id.app_name, R.id.check).toString());
		// Each tap toggles a tick: A goes on and B goes off, while C keeps the tick it got from
		// the stored list.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("[A on, B off, C on, 任务管理器 off]",
				rows(list, R.id.app_name, R.id.check).toString());
		back(add);
		// Back saves the ticked apps in list order, and both 'system' and com.b drop out.
		assertEquals("ignoreApp;com.a;com.c", prefs().getString("ignore_list", null));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addScreenWithNoAppsSavesNothing() {
		Activity add = openFromSettings("add_process_to_ignore_list", AddIgnoreAppActivity.class,
				() -> {
					ShadowPackageManager pm = shadowOf(app().getPackageManager());
					// the app's launcher entry goes with the app
					pm.removeActivity(new ComponentName(app(), MainActivity.class));
					for (String pkg : new String[] {"com.a", "com.b", "com.c",
							app().getPackageName()}) {
						pm.removePackage(pkg);
					}
				}).get();
		// With no apps left, the screen shows a load-failure toast. Back must then neither save
		// nor show a second toast, so the stored string is unchanged and the toast count stays at
		// 1.
		until(() -> "加载应用列表失败".equals(ShadowToast.getTextOfLatestToast()));
		back(add);
		assertEquals("ignoreApp;system;com.c;com.b", prefs().getString("ignore_list", null));
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void addScreenRecreatedListensOnlyOnce() {
		ActivityController<? extends Activity> add = openFromSettings(
				"add_process_to_ignore_list", AddIgnoreAppActivity.class, () -> {});
		add.recreate();
		ListView list = (ListView) add.get().findViewById(R.id.list_view_app);
		until(() -> list.getAdapter() != null);
		// After recreate, exactly one receiver for the load-finished broadcast may remain
		// registered.
		assertEquals(1, shadowOf(app()).getReceiversForIntent(
				new Intent("cn.evvetra.taskmanager.ACTION_LOADFINISH")).size());
	}

	@Test
	public void removeScreenDropsTheTappedApp() {
		Activity remove = openFromSettings("delete_process_from_ignore_list",
				IgnoreListActivity.class, () -> {}).get();
		ListView list = (ListView) remove.findViewById(R.id.list_view_ignore);
		assertEquals("[C, B]", rows(list, R.id.list_ignore_app_name, 0).toString());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("[B]", rows(list, R.id.list_ignore_app_name, 0).toString());
		assertEquals("ignoreApp;com.b", prefs().getString("ignore_list", null));
	}
}
