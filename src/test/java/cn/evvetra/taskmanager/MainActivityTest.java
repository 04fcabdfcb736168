/*
 * Runs MainActivity against a fake phone with three installed apps and five running processes. It
 * checks the rows shown, the preference strings written, and what each entry of the long-press
 * operation dialog does. setUp gives com.a this JVM's pid, so its memory and /proc details are
 * readable. com.a:svc gets a pid whose details come back empty. Each test calls start, which waits
 * until the list has loaded.
 */
package cn.evvetra.taskmanager;

import static cn.evvetra.taskmanager.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import cn.evvetra.taskmanager.data.SwitchTimesArray;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		install("com.a", "A");
		install("com.android.mms", "Mms");
		install("android.process.acore", "Acore");
		// Of these five, only com.a, com.a:svc and com.android.mms appear as rows;
		// android.process.acore and com.unknown are expected nowhere.
		run(process("com.a", OWN_PID, "com.a"), process("com.a:svc", 999999, "com.a"),
				process("com.android.mms", 0, "com.android.mms"),
				process("android.process.acore", 0, "android.process.acore"),
				process("com.unknown", 0, "com.unknown"));
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private void start() {
		controller = startMain();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.listview);
	}

	private void click(int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Long-presses a row and picks an entry of the operation dialog. */
	private void operate(int position, int entry) {
		// The long-click listener is called directly with a null view, so it must not need the
		// pressed row's view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("操作", shadowOf(dialog).getTitle());
		shadowOf(dialog).clickOnItem(entry);
	}

	private String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void listsSoftwareAndSystemProcesses() {
		start();
		List<String> rows = rows(list);
		// Five rows means two section titles plus A, A:svc and Mms. Only A shows a memory size,
		// because only its pid is a real process; A:svc and Mms show the unknown text.
		assertEquals(5, rows.size());
		assertEquals("软件", rows.get(0));
		assertTrue(rows.get(1), rows.get(1).matches("A\\|[\\d.,]+ [kMG]?B\\|前台进程\\|off"));
		assertEquals("A:svc|未知|前台进程|off", rows.get(2));
		assertEquals("系统", rows.get(3));
		assertEquals("Mms|未知|前台进程|off", rows.get(4));
	}

	@Test
	public void storedListsCheckRowsAndIgnoreWins() {
		// Both lists name com.android.mms and the ignore list wins, so Mms disappears and the
		// system section keeps only its title: four rows. com.a is still ticked from
		// should_ignore_list.
		prefs().edit().putString("should_ignore_list", "ignoreApp;com.a;com.android.mms")
				.putString("ignore_list", "ignoreApp;android.process.acore;com.android.mms").commit();
		start();
		List<String> rows = rows(list);
		assertEquals(Arrays.asList("软件", "on", "off", "系统"),
				Arrays.asList(rows.get(0), rows.get(1).replaceAll(".*\\|", ""),
						rows.get(2).replaceAll(".*\\|", ""), rows.get(3)));
		assertEquals(4, rows.size());
	}

	@Test
	public void titleShowsFreeSpaceAndMemoryState() {
		// This registers 1,000,000 free blocks. The expected text multiplies that by 4096 bytes
		// per block, giving 4,096,000,000 bytes formatted for the title.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 1000000, 1000000);
		start();
		String free = "剩余空间：" + Formatter.formatFileSize(activity, 4096L * 1000000);
		// The title is refreshed repeatedly rather than once, so it is polled. Turning lowMemory
		// on must switch the suffix on a later refresh.
		until(() -> (free + "（内存正常）").equals(activity.getTitle().toString()));
		ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
		low.lowMemory = true;
		shadowOf(activityManager()).setMemoryInfo(low);
		until(() -> (free + "（内存不足）").equals(activity.getTitle().toString()));
	}

	@Test
	public void rowClickChecksAndUnchecks() {
		start();
		// Row 0 is a section title, and clicking it must change nothing. Clicking row 1 ticks A
		// and stores com.a.
		click(0);
		click(1);
		assertTrue(rows(list).get(1).endsWith("|on"));
		assertEquals("ignoreApp;com.a", prefs().getString("should_ignore_list", null));
		click(1);
		assertTrue(rows(list).get(1).endsWith("|off"));
		// Unticking the last app leaves just the bare 'ignoreApp' prefix rather than removing the
		// key.
		assertEquals("ignoreApp", prefs().getString("should_ignore_list", null));
	}

	@Test
	public void operationDialogChecksAndIgnores() {
		start();
		// Entry 0 ticks like a row click. Entry 1 ignores the process, so A leaves the list, A:svc
		// moves up to row 1, and ';com.a' is appended to the ignore list.
		operate(1, 0);
		assertArrayEquals(activity.getResources().getStringArray(R.array.menu_task_operation),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		assertTrue(rows(list).get(1).endsWith("|on"));
		operate(1, 1);
		assertEquals("A:svc|未知|前台进程|off", rows(list).get(1));
		assertTrue(prefs().getString("ignore_list", "").endsWith(";com.a"));
	}

	@Test
	public void switchStartsLauncherActivityAndCounts() {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.a";
		ri.activityInfo.name = "com.a.Main";
		// Only a launcher activity for com.a is registered. Row 1 (A) starts it, while row 2
		// (A:svc) starts nothing and shows the no-screen toast.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
		start();
		operate(1, 2);
		assertEquals(new ComponentName("com.a", "com.a.Main"),
				shadowOf(activity).getNextStartedActivity().getComponent());
		operate(1, 2);
		shadowOf(activity).getNextStartedActivity();
		// Two switches to com.a are stored as 'com.a:2' after the 'switchApp:0' head entry.
		assertEquals("switchApp:0;com.a:2;", prefs().getString("switch_time", null));
		operate(2, 2);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("该程序没有可以切换到的界面", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchCountsKeepProcessNamesWithAColon() {
		new SwitchTimesArray(app()).addSomeoneSwitchTimes("com.a:svc");
		new SwitchTimesArray(app()).addSomeoneSwitchTimes("com.a:svc");
		assertEquals(2, new SwitchTimesArray(app()).getSwitchTimes("com.a:svc"));
		// The process name keeps its own colon and the count follows a final one, so 'com.a:svc:2'
		// reads back as 2.
		assertEquals("switchApp:0;com.a:svc:2;", prefs().getString("switch_time", null));
	}

	@Test
	public void killAsksFirstThenKillsPackagesAndRemovesRow() {
		prefs().edit().putBoolean("sound_a_warning_before_turn_off", true).commit();
		start();
		operate(2, 3);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要结束这个进程吗？", message(warning));
		// Nothing is killed while the warning is open. After confirming, com.a is killed and row 2
		// is removed, leaving A in row 1.
		assertNull(shadowOf(activityManager()).getBackgroundPackage());
		press(warning, AlertDialog.BUTTON_POSITIVE);
		assertEquals("com.a", shadowOf(activityManager()).getBackgroundPackage());
		assertEquals(4, rows(list).size());
		assertTrue(rows(list).get(1).startsWith("A|"));
	}

	@Test
	public void reloadTakesTheRestartedProcessNewPid() {
		start();
		assertEquals("A:svc|未知|前台进程|off", rows(list).get(2));
		// Both processes now run under this JVM's pid. Restarting the activity reloads the list,
		// so A:svc gains a memory size and its details show the new pid.
		run(process("com.a", OWN_PID, "com.a"), process("com.a:svc", OWN_PID, "com.a"));
		controller.pause().stop().restart().resume();
		until(() -> !rows(list).get(2).contains("未知"));
		operate(2, 4);
		assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("PID：" + OWN_PID));
	}

	@Test
	public void detailsShowProcStatus() {
		start();
		operate(1, 4);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A", shadowOf(dialog).getTitle());
		String text = message(dialog);
		assertTrue(text, text.matches("(?s)进程名：com.a\nPID：" + OWN_PID
				+ "\nUID：\\d+\nGID：\\d+\n状态：[A-Z] .+\n线程数：\\d+\n重要性：前台进程\nLRU: 0\n包名：com.a\\s*"));
		operate(2, 4);
		text = message(ShadowAlertDialog.getLatestAlertDialog());
		// For pid 999999 the /proc fields stay empty, and the dialog still opens.
		assertTrue(text, text.contains("PID：999999\nUID：\nGID：\n状态：\n线程数：\n"));
	}

	@Test
	public void uninstallAsksSystemToDeletePackage() {
		start();
		// Uninstall opens the system delete screen for row 1's package rather than removing the
		// package itself.
		operate(1, 5);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, intent.getAction());
		assertEquals("package:com.a", intent.getDataString());
	}

	@Test
	public void stopKillsCheckedRowsAndReloads() {
		start();
		click(1);
		// the phone ends the killed process, so the reloaded list no longer has it
		run(process("com.a:svc", 0, "com.a"), process("com.android.mms", 0, "com.android.mms"));
		// Stop kills the ticked row's package and then reloads the list, so the test waits for
		// both the kill and the four-row result.
		activity.findViewById(R.id.stop).performClick();
		until(() -> "com.a".equals(shadowOf(activityManager()).getBackgroundPackage())
				&& rows(list).size() == 4);
		assertTrue(rows(list).get(1).startsWith("A:svc|"));
	}

	@Test
	public void recreatedActivityStopsTheOldTicker() throws InterruptedException {
		start();
		MainActivity old = activity;
		controller.recreate();
		activity = controller.get();
		// The real sleeps give the ticker time to run. If the old instance's ticker were still
		// alive, it would overwrite the 'old' title.
		Thread.sleep(700);
		idle();
		old.setTitle("old");
		Thread.sleep(1200);
		idle();
		assertEquals("old", old.getTitle().toString());
	}

	@Test
	public void optionsMenuOpensSettingsHelpAndAbout() {
		start();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(3, menu.size());
		activity.onOptionsItemSelected(item(menu, "设置"));
		assertEquals(new ComponentName(activity, SetPreferenceActivity.class),
				shadowOf(activity).getNextStartedActivity().getComponent());
		activity.onOptionsItemSelected(item(menu, "帮助"));
		assertEquals("帮助", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		activity.onOptionsItemSelected(item(menu, "关于"));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("关于", shadowOf(about).getTitle());
		// The positive button opens a mailto link and the neutral button an http page.
		press(about, AlertDialog.BUTTON_POSITIVE);
		assertEquals("mailto", shadowOf(activity).getNextStartedActivity().getData().getScheme());
		activity.onOptionsItemSelected(item(menu, "关于"));
		press(about, AlertDialog.BUTTON_NEUTRAL);
		Intent site = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http", site.getData().getScheme());
	}

	private static MenuItem item(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError(title);
	}

	@Test
	public void firstOpenShowsHelpStoresDefaultsAndNotifies() {
		start();
		assertEquals("帮助", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("选中/取消选中", prefs().getString("select_click_action", null));
		assertEquals("按名称", prefs().getString("select_order_type", null));
		NotificationManager nm = (NotificationManager) app().getSystemService(
				Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("任务管理器", shadowOf(n).getContentTitle());
		assertEquals("点击打开任务管理器", shadowOf(n).getContentText());
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(new ComponentName(app(), MainActivity.class),
				shadowOf(n.contentIntent).getSavedIntent().getComponent());

		// On the second start, defaults are already stored, so no help dialog shows. With
		// show_notification_icon off, no notification is posted.
		controller.pause().stop().destroy();
		nm.cancelAll();
		ShadowAlertDialog.reset();
		prefs().edit().putBoolean("show_notification_icon", false).commit();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, shadowOf(nm).size());
	}
}
