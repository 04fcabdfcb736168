/*
 * Keeps a per-process count of app switches in the default SharedPreferences as one string of
 * "name:count;" entries, always rewritten with the placeholder entry "switchApp:0;" first.
 * setArray parses that string into two parallel arrays, names and counts, that share index and
 * length. getSwitchTimes reads those arrays; addSomeoneSwitchTimes increments or appends an entry,
 * writes the string back and keeps the arrays in step. Both lookups skip the placeholder at index
 * 0.
 */
package cn.evvetra.taskmanager.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class SwitchTimesArray {
	/**
	 * Parallel to switchTimesIntArray: index i holds the name whose count sits at index i, and
	 * both have switchTimesLength entries.
	 */
	private String processNameStringArray[];
	private int switchTimesIntArray[];
	private int switchTimesLength;
	private SharedPreferences settings;
	private final String PREFS_SWITCH_TIMES = "switch_time";
	private final String frontTemp = "switchApp:0;";

	public SwitchTimesArray(Context mContext) {
		settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		setArray();
	}

	public void setArray() {
		String switchTimesString = settings.getString(PREFS_SWITCH_TIMES, "");
		// An empty or absent value is replaced by the placeholder alone and stored, so the arrays
		// always hold at least one entry.
		if (switchTimesString.length() < 1) {
			switchTimesString = frontTemp;
			Editor editor = settings.edit();
			editor.putString(PREFS_SWITCH_TIMES, switchTimesString);
			editor.commit();
		}
		// split drops trailing empty pieces, so "switchApp:0;com.a:3;" gives two entries, not
		// three.
		processNameStringArray = switchTimesString.split(";");
		switchTimesLength = processNameStringArray.length;
		switchTimesIntArray = new int[switchTimesLength];
		for (int i = 0; i < switchTimesLength; i++) {
			// Split at the last colon only, as process names such as "com.a:svc" contain one.
			String tempArray[] = processNameStringArray[i].split(":(?=[^:]*$)");
			// An entry without a colon is kept as "temp" with count 0 so the two arrays stay the
			// same length; a non-numeric count still throws from parseInt.
			if (tempArray.length != 2) {
				processNameStringArray[i] = "temp";
				switchTimesIntArray[i] = 0;
			} else {
				processNameStringArray[i] = tempArray[0];
				switchTimesIntArray[i] = Integer.parseInt(tempArray[1]);
			}
		}
	}

	public int getSwitchTimes(String appProcessName){
		// Starts at 1 to skip the placeholder; a name not found gives 0.
		for (int i = 1; i < switchTimesLength; i++) {
			if(appProcessName.equals(processNameStringArray[i])){
				return switchTimesIntArray[i];
			}
		}
		return 0;
	}
	
	public void addSomeoneSwitchTimes(String appProcessName) {
		if (appProcessName == null || appProcessName.length() < 1) {
			return;
		}
		boolean isGotIt = false;
		// The string is rebuilt from scratch starting with the placeholder, so whatever sat at
		// index 0 is replaced by it on every write.
		StringBuffer switchTimesString = new StringBuffer(frontTemp);
		for (int i = 1; i < switchTimesLength; i++) {
			if (appProcessName.equals(processNameStringArray[i])) {
				// Every matching entry is incremented in memory as well as in the rebuilt string,
				// so no reload is needed on this path.
				switchTimesIntArray[i]++;
				isGotIt = true;
			}
			switchTimesString.append(processNameStringArray[i]);
			switchTimesString.append(":");
			switchTimesString.append(switchTimesIntArray[i]);
			switchTimesString.append(";");
		}
		// Example: stored "switchApp:0;com.a:3;" and name "com.b" give
		// "switchApp:0;com.a:3;com.b:1;", and setArray then reloads so the arrays grow to three
		// entries.
		if (!isGotIt) {
			switchTimesString.append(appProcessName);
			switchTimesString.append(":1;");
			Editor editor = settings.edit();
			editor.putString(PREFS_SWITCH_TIMES, switchTimesString.toString());
			editor.commit();
			setArray();
			return;
		}
		Editor editor = settings.edit();
		editor.putString(PREFS_SWITCH_TIMES, switchTimesString.toString());
		editor.commit();
	}
}
