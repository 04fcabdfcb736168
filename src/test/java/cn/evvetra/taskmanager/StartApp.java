package cn.evvetra.taskmanager;

import static cn.evvetra.taskmanager.Device.*;

import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The README's start command: Robolectric plays the phone, which has a few apps running, and
 * Android starts the launcher activity. Prints the window title and the process list. Its name
 * keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		install("com.example.notes", "Notes");
		install("com.example.music", "Music");
		install("com.android.mms", "Messaging");
		run(process("com.example.notes", OWN_PID, "com.example.notes"),
				process("com.example.music:player", 0, "com.example.music"),
				process("com.android.mms", 0, "com.android.mms"));
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 900000, 900000);
		MainActivity activity = startMain().get();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		String memory = activity.getString(R.string.title_memory1);
		until(() -> activity.getTitle().toString().startsWith(memory));
		System.out.println("title: " + activity.getTitle());
		for (String row : rows(list)) {
			System.out.println("  " + row);
		}
		activity.notQuit = false;
	}
}
