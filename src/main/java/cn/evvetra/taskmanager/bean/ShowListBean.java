/*
 * One row of the main process list, either a section title or a process row, as set by type.
 * getImportance maps the attached process's importance to a Chinese label. It falls back to the
 * background label when no process is attached or the level is none of the five listed.
 */
package cn.evvetra.taskmanager.bean;

import android.app.ActivityManager;
import android.graphics.drawable.Drawable;

public class ShowListBean {

	//主列表用,显示进程信息
	public static int TYPE_TITLE = 1;
	/**
	 * Content is 0 and is the default type, so a new bean is a process row unless set otherwise.
	 */
	public static int TYPE_CONTENT = 0;
	public int id;
	public Drawable icon;
	public String text_name = "";
	public String text_size = "";
	public String text_state = "";
	public int select_button;
	public int type = TYPE_CONTENT;
	public ActivityManager.RunningAppProcessInfo runningProcess;

	public String getImportance() {
		String result = "后台进程";

		if (runningProcess != null) {
			switch (runningProcess.importance) {
			case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
				result = "前台进程";
				break;
			case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
				result = "可见进程";
				break;
			case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
				result = "服务进程";
				break;
			case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
				result = "后台进程";
				break;
			case ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY:
				result = "空白进程";
				break;

			default:
				break;
			}
		}

		return result;
	}
}
