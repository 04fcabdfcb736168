/*
 * Keeps two semicolon-separated process-name lists in the default shared preferences, the ignore
 * whitelist and the should-stop list, seeding each from a string resource the first time it is
 * empty. Both are split into arrays when setIgnoreStringArray runs, and every array loop here
 * starts at index 1. The strings written by these methods begin with an "ignoreApp" header, which
 * those loops skip. shouldIgnore sorts a process into one of three constants that the list adapter
 * uses, and the save, add and delete methods rewrite the stored strings and commit them
 * synchronously.
 */
package cn.evvetra.taskmanager.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import cn.evvetra.taskmanager.R;
import cn.evvetra.taskmanager.bean.IgnoreApp;

import java.util.ArrayList;

public class IgnoreProcessArray {
	/**
	 * ALREADY_IGNORE hides the process from the main list, SHOULD_STOP shows it checked, and
	 * SHOULD_IGNORE shows it unchecked.
	 */
	public static final int ALREADY_IGNORE = 0;
	public static final int SHOULD_IGNORE = 1;
	public static final int SHOULD_STOP = 2;

	private final String PREFS_IGNORE_LIST  = "ignore_list";
	private final String PREFS_SHOULD_IGNORE_LIST = "should_ignore_list";
	private SharedPreferences settings ;
	private String[] ignoreStringArray;
	private int ignoreArraylength;
	private String[] shouldIgnoreStringArray;
	private int shouldIgnoreArraylength;
	private Context mContext;

	public IgnoreProcessArray(Context mContext) {
		settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		this.mContext = mContext;
		setIgnoreStringArray();
	}

	/**
	 * 设置进程名白名单字符串数组
	 */
	public void setIgnoreStringArray() {
		String ignoreString = settings.getString(PREFS_IGNORE_LIST, "");
		String shouldIgnoreString = settings.getString(PREFS_SHOULD_IGNORE_LIST, "");

		// Seeds the default and commits it at once, so the next read finds a stored value.
		if (ignoreString.length() < 1) {
			ignoreString = mContext.getString(R.string.ignore_process_array);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(PREFS_IGNORE_LIST, ignoreString);
			editor.commit();
		}
		if (shouldIgnoreString.length() < 1) {
			shouldIgnoreString = mContext
					.getString(R.string.should_ignore_process_array);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(PREFS_SHOULD_IGNORE_LIST, shouldIgnoreString);
			editor.commit();
		}

		// For example, "ignoreApp;com.a;com.b" splits to three entries, and the loops cover
		// indexes 1 and 2. saveIgnoreAppList, saveAllIgnoreAppList and ignoreOneApp change only
		// the stored string, so the arrays catch up only when this method runs again.
		ignoreStringArray = ignoreString.split(";");
		ignoreArraylength = ignoreStringArray.length;

		shouldIgnoreStringArray = shouldIgnoreString.split(";");
		shouldIgnoreArraylength = shouldIgnoreStringArray.length;

	}
	public String[] getIgnoreStringArray(){
		return ignoreStringArray;
	}
	
	// 根据白名单中的进程名生成已安装应用的列表
	public ArrayList<IgnoreApp> getAppList(ApplicationsInfo mApplicationsInfo,
			PackageManager mPackageManager) {
		ArrayList<IgnoreApp> mAppList = new ArrayList<IgnoreApp>();
		// Whitelisted names with no installed app are skipped, so the result can be shorter than
		// the whitelist.
		for (int i = 1; i < ignoreArraylength; i++) {
			IgnoreApp mIgnoreApp = new IgnoreApp();
			String appProcessName = ignoreStringArray[i];
			ApplicationInfo mApplicationInfo = mApplicationsInfo
					.getInfo(appProcessName);
			if (mApplicationInfo != null) {
				mIgnoreApp.appName = mApplicationInfo.loadLabel(mPackageManager)
						.toString();
				mIgnoreApp.appProcessName = appProcessName;
				mIgnoreApp.appDrawable = mApplicationInfo
						.loadIcon(mPackageManager);
				mAppList.add(mIgnoreApp);
			}
		}
		return mAppList;
	}

	/**
	 * The whitelist is checked first, so a name on both lists gives ALREADY_IGNORE; processName
	 * must not be null.
	 */
	public int shouldIgnore(String processName) {
		for (int i = 1; i < ignoreArraylength; i++) {
			if (processName.equals(ignoreStringArray[i])) {
				return ALREADY_IGNORE;
			}
		}

		// The length is re-read here because the add and delete methods replace the array.
		shouldIgnoreArraylength = shouldIgnoreStringArray.length;
		for (int i = 1; i < shouldIgnoreArraylength; i++) {
			if (processName.equals(shouldIgnoreStringArray[i])) {
				return SHOULD_STOP;
			}
		}
		return SHOULD_IGNORE;
	}

	public boolean saveIgnoreAppList(ArrayList<IgnoreApp> mAppList) {
		// Writes every entry in list order, without filtering or removing duplicates.
		StringBuffer IgnoreAppNames = new StringBuffer("ignoreApp");
		for (IgnoreApp app : mAppList) {
			IgnoreAppNames.append(";");
			IgnoreAppNames.append(app.appProcessName);
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_IGNORE_LIST, IgnoreAppNames.toString());
		editor.commit();
		return true;
	}

	public boolean saveAllIgnoreAppList(ArrayList<IgnoreApp> mAppList) {
		StringBuffer IgnoreAppNames = new StringBuffer("ignoreApp");
		ArrayList<String> processNames=  new ArrayList<String>();
		boolean isNeedToSave = true;
		for (IgnoreApp app : mAppList) {
			String processName = app.appProcessName;
			// Keeps only checked entries whose process name is longer than one character, and
			// skips names already written. For example, checked a, b, a gives "ignoreApp;a;b";
			// isNeedToSave is reset after each skipped duplicate.
			if(app.isChecked && null!= processName && processName.length()>1){
				for (String temp : processNames) {
					if(processName.equals(temp))
					{
						isNeedToSave = false;
						break;
					}
				}
				if(isNeedToSave){
					IgnoreAppNames.append(";");
					IgnoreAppNames.append(processName);
					processNames.add(processName);
				}else{
					isNeedToSave = true;
				}
			}
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_IGNORE_LIST, IgnoreAppNames.toString());
		editor.commit();
		return true;
	}
	public boolean addShouldStopApp(String appProcessName) {
		StringBuffer shouldIgnoreString = new StringBuffer("ignoreApp");
		// Grows the array by one and puts the new name at the end; index 0 of the new array stays
		// null, which the index-1 loops never read. For example, ["ignoreApp","x"] plus "y" gives
		// [null,"x","y"] and stores "ignoreApp;x;y". A name added twice is stored twice.
		int length = shouldIgnoreStringArray.length;
		String[] tempStringArray = shouldIgnoreStringArray;
		shouldIgnoreStringArray = new String[length + 1];
		for (int i = 1; i < length; i++) {
			shouldIgnoreStringArray[i] = tempStringArray[i];
			shouldIgnoreString.append(";");
			shouldIgnoreString.append(tempStringArray[i]);
		}
		shouldIgnoreStringArray[length] = appProcessName;
		shouldIgnoreString.append(";");
		shouldIgnoreString.append(appProcessName);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_SHOULD_IGNORE_LIST, shouldIgnoreString.toString());
		editor.commit();
		return true;
	}

	public boolean deleteShouldStopApp(String appProcessName) {
		StringBuffer shouldIgnoreString = new StringBuffer("ignoreApp");
		int length = shouldIgnoreStringArray.length;
		// Drops every occurrence of the name, then re-splits the rebuilt string, so index 0 holds
		// "ignoreApp" again.
		for (int i = 1; i < length; i++) {
			if (!appProcessName.equals(shouldIgnoreStringArray[i])) {
				shouldIgnoreString.append(";");
				shouldIgnoreString.append(shouldIgnoreStringArray[i]);
			}
		}
		String tempString = shouldIgnoreString.toString();
		shouldIgnoreStringArray = tempString.split(";");
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_SHOULD_IGNORE_LIST, tempString);
		editor.commit();
		return true;
	}
	public boolean ignoreOneApp(String appProcessName) {
		// Appends to the stored string as it is: when nothing is stored, the result is ";name",
		// with an empty first entry. The in-memory whitelist does not change.
		StringBuffer ignoreString = new StringBuffer(settings.getString(
				PREFS_IGNORE_LIST, ""));
		ignoreString.append(";");
		ignoreString.append(appProcessName);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_IGNORE_LIST, ignoreString.toString());
		editor.commit();
		return true;
	}
}
