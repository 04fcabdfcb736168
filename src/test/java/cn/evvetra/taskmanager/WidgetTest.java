/*
 * Checks the home-screen widget under Robolectric: after a preference and two running processes
 * are set up, its button is clicked and the service that click requests is run by hand. The click
 * only records a service start, so the test builds and starts MyService itself before checking the
 * stopped package and the toast.
 */
package cn.evvetra.taskmanager;

import static cn.evvetra.taskmanager.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@Test
	public void widgetButtonStopsTheCheckedProcesses() {
		// Only com.a appears in this value, and it is the package the final assertion expects to
		// be stopped.
		prefs().edit().putString("should_ignore_list", "ignoreApp;com.a").commit();
		run(process("com.a", 0, "com.a"), process("com.b", 0, "com.b"));
		AppWidgetManager widgets = AppWidgetManager.getInstance(app());
		int id = shadowOf(widgets).createWidget(AppWidget.class, R.layout.appwidget);
		View button = shadowOf(widgets).getViewFor(id).findViewById(R.id.remote_button);
		assertEquals("结束进程", ((Button) button).getText().toString());
		button.performClick();
		Intent intent = shadowOf(app()).getNextStartedService();
		assertEquals(new ComponentName(app(), MyService.class), intent.getComponent());

		Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
		// The shadow activity manager reports the package last passed to killBackgroundProcesses.
		assertEquals("com.a", shadowOf(activityManager()).getBackgroundPackage());
		assertEquals("选中的进程已结束", ShadowToast.getTextOfLatestToast());
	}
}
