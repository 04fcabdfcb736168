/*
 * Holds one installed app's label, process name, icon and check state; instances sort by label,
 * case-sensitively.
 */
package cn.evvetra.taskmanager.bean;

import android.graphics.drawable.Drawable;

/*
 * 一些被忽略的或应该忽略的App
 */
public class IgnoreApp implements Comparable<IgnoreApp> {
	// 应用程序的名字
	public String appName;
	// 应用程序的进程名
	public String appProcessName;
	// 应用程序的图标
	public Drawable appDrawable;
	// 是否被选中
	public boolean isChecked = false;

	@Override
	public int compareTo(IgnoreApp another) {
		return appName.compareTo(another.appName);
	}
}
