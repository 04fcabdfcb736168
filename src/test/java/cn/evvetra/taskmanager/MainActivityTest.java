package cn.evvetra.taskmanager;

import static cn.evvetra.taskmanager.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.listview);
		until(() -> list.getAdapter().getCount() > 0);
	}

	@Test
	public void listsSoftwareAndSystemProcesses() {
		start();
		List<String> rows = rows(list);
		assertEquals(5, rows.size());
		assertEquals("软件", rows.get(0));
		assertTrue(rows.get(1), rows.get(1).matches("A\\|[\\d.,]+ [kMG]?B\\|前台进程\\|off"));
		assertEquals("A:svc|未知|前台进程|off", rows.get(2));
		assertEquals("系统", rows.get(3));
		assertEquals("Mms|未知|前台进程|off", rows.get(4));
	}
}
