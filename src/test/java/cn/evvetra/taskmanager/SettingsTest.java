/*
 * Checks that choices made on the settings screen reach the process list and the notification.
 * setUp loads the list, pauses and stops it as if the user left for settings, then opens
 * SetPreferenceActivity. backToList finishes settings, restarts the list and waits for its adapter
 * to report a change before reading rows.
 */
package cn.evvetra.taskmanager;

import static cn.evvetra.taskmanager.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private ActivityController<MainActivity> main;
	private ListView list;
	private SetPreferenceActivity settings;
	private NotificationManager nm;

	@Before
	public void setUp() {
		install("com.a", "A");
		install("com.b", "B");
		install("com.android.mms", "Mms");
		run(process("com.a", OWN_PID, "com.a"), process("com.b", 0, "com.b"),
				process("com.android.mms", 0, "com.android.mms"));
		// Only com.b has a stored switch count (3), so ordering by switches puts B before A, while
		// ordering by name puts A first.
		prefs().edit().putString("switch_time", "switchApp:0;com.b:3;").commit();
		main = startMain();
		list = (ListView) main.get().findViewById(R.id.listview);
		nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// the user leaves the list for the settings screen
		main.pause().stop();
		settings = Robolectric.buildActivity(SetPreferenceActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		main.destroy();
	}

	/** Back from the settings to the list, which loads the processes again. */
	private List<String> backToList() {
		settings.finish();
		AtomicBoolean loaded = new AtomicBoolean();
		// The observer is registered before the restart, so the reload's data change is not
		// missed.
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				loaded.set(true);
			}
		});
		main.restart().resume();
		until(loaded::get);
		return rows(list);
	}

	private void choose(String key, int entry) {
		clickPreference(settings, key);
		// These preferences open list dialogs. Picking an entry stores it, and the summary then
		// shows the choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		idle();
	}

	@Test
	public void clickActionChosenHereIsUsedByTheList() {
		// Entry 4 makes a row click open the details dialog, which is titled with the app name.
		choose("select_click_action", 4);
		assertEquals("详细信息", settings.findPreference("select_click_action").getSummary());
		backToList();
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("A", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void orderChosenHereSortsBySwitchCount() {
		assertEquals("按名称", settings.findPreference("select_order_type").getSummary());
		choose("select_order_type", 1);
		assertEquals("按切换次数", settings.findPreference("select_order_type").getSummary());
		List<String> rows = backToList();
		assertTrue(rows.get(1), rows.get(1).startsWith("B|"));
		assertTrue(rows.get(2), rows.get(2).startsWith("A|"));
	}

	@Test
	public void displayAndWarningSettingsChangeTheList() {
		// Each click flips one checkbox. System processes become hidden, details turn off so rows
		// lose their memory and state text, and a warning now comes before stop.
		clickPreference(settings, "show_system_process");
		clickPreference(settings, "show_process_detail_info");
		clickPreference(settings, "sound_a_warning_before_turn_off");
		List<String> rows = backToList();
		assertEquals("[软件, A|||off, B|||off]", rows.toString());
		main.get().findViewById(R.id.stop).performClick();
		// With the warning on, stop asks about all ticked processes before killing anything.
		assertEquals("确定要结束所有选中的进程吗？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void notificationFollowsItsCheckBoxAndStartAtBoot() {
		assertNotNull(shadowOf(nm).getNotification(1));
		clickPreference(settings, "show_notification_icon");
		assertNull(shadowOf(nm).getNotification(1));
		clickPreference(settings, "show_notification_icon");
		assertEquals("任务管理器", shadowOf(shadowOf(nm).getNotification(1)).getContentTitle());

		// Turning start-at-boot on while the icon is off also turns the icon on and posts the
		// notification again.
		clickPreference(settings, "show_notification_icon");
		clickPreference(settings, "run_when_trun_on");
		assertTrue(((CheckBoxPreference) settings.findPreference("show_notification_icon"))
				.isChecked());
		assertNotNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void bootStartsTheAppOnlyWhenSet() {
		// With the default (off), boot starts nothing. After run_when_trun_on is ticked, the same
		// broadcast starts MainActivity in a new task.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(shadowOf(app()).getNextStartedActivity());

		clickPreference(settings, "run_when_trun_on");
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(new ComponentName(app(), MainActivity.class), started.getComponent());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
