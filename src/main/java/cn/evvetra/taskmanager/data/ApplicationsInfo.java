/*
 * Snapshots the installed applications and the process names of launcher activities once, at
 * construction, then answers lookups by process name against those snapshots. isUserSoftware
 * checks the launcher names; getInfo returns the first installed app with a matching process name.
 * getAllAppList builds the full list for the ignore screen, marking entries found in the given
 * whitelist and sorting by label. Nothing refreshes the snapshots, so apps installed later need a
 * new instance.
 */
package cn.evvetra.taskmanager.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import cn.evvetra.taskmanager.bean.IgnoreApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ApplicationsInfo {

	public PackageManager pm;
	private List<ApplicationInfo> appList;
	private ArrayList<String> userProcessNames;
	private int length;

	public ApplicationsInfo(Context ctx) {
		this.pm = ctx.getApplicationContext().getPackageManager();
		// This flag also lists apps that were uninstalled but kept their data.
		appList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

		Intent mIntent = new Intent(Intent.ACTION_MAIN);
		mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveList = pm.queryIntentActivities(mIntent, 0);
		
		// A null result leaves length at 0, so isUserSoftware then returns false for every name.
		if (resolveList != null) {
			length = resolveList.size();
		} else {
			length = 0;
		}
		userProcessNames = new ArrayList<String>(length);
		for (int i = 0; i < length; i++) {
			// An app with several launcher activities adds its process name more than once; that
			// does not change lookup results.
			userProcessNames.add(resolveList.get(i).activityInfo.processName);
		}
	}
	public boolean isUserSoftware(String processName){
		boolean result = false;
		for (int i = 0; i < length; i++) {
			if (userProcessNames.get(i).equals(processName)) {
				result = true;
				break;
			}
		}
		return result;
	}
	public ApplicationInfo getInfo(String processName) {
		if (null != processName) {
			// Linear scan; when several apps share a process name, the first one in the installed
			// list wins.
			for (ApplicationInfo appinfo : appList) {
				if (processName.equals(appinfo.processName)) {
					return appinfo;
				}
			}
		}
		return null;
	}

	public ArrayList<IgnoreApp> getAllAppList(String[] ignoreStringArray) {
		ArrayList<IgnoreApp> mAppList = new ArrayList<IgnoreApp>();
		Iterator<ApplicationInfo> mIterator = appList.iterator();
		while (mIterator.hasNext()) {
			IgnoreApp mIgnoreApp = new IgnoreApp();
			ApplicationInfo mApplicationInfo = mIterator.next();

			mIgnoreApp.appName = mApplicationInfo.loadLabel(pm).toString();
			mIgnoreApp.appDrawable = mApplicationInfo.loadIcon(pm);
			String processName = mApplicationInfo.processName;
			mIgnoreApp.appProcessName = processName;
			// Marks the entry as checked when its process name equals any whitelist entry; the
			// scan stops at the first match.
			for (String temp : ignoreStringArray) {
				if(temp.equals(processName)){
					mIgnoreApp.isChecked = true;
					break;
				}
			}
			
			
			mAppList.add(mIgnoreApp);
		}
		// Sorts by label through IgnoreApp.compareTo, so the ignore screen lists apps
		// alphabetically by label.
		Collections.sort(mAppList);
		return mAppList;
	}
	
}
