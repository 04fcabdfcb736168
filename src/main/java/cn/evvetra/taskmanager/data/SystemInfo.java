/*
 * Builds a one-line status text from string resources: a title, the free space of the data
 * directory formatted as a size, and a low or regular label chosen from the system's low-memory
 * flag.
 */
package cn.evvetra.taskmanager.data;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import cn.evvetra.taskmanager.R;

public class SystemInfo {
	private ActivityManager.MemoryInfo mMemoryInfo;
	private ActivityManager mActivityManager;
	private Context mContext;

	public SystemInfo(Context mContext) {
		this.mContext = mContext;
		mMemoryInfo = new ActivityManager.MemoryInfo();
		mActivityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
	}

	public String getMemoryInfoAsString() {
		// The same MemoryInfo object is refilled on each call, so lowMemory reflects the current
		// state.
		mActivityManager.getMemoryInfo(mMemoryInfo);
		StringBuffer memoryInfo = new StringBuffer(
				mContext.getString(R.string.title_memory1));
		memoryInfo.append(Formatter.formatFileSize(
				mContext, getMemorySize()));
		if (mMemoryInfo.lowMemory) {
			memoryInfo.append(mContext.getString(R.string.title_memory_is_low));
		} else {
			memoryInfo.append(mContext
					.getString(R.string.title_memory_is_regular));
		}
		return memoryInfo.toString();
	}

	/**
	 * Free space on the data directory, not RAM.
	 */
	public long getMemorySize() {
		StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
		// Casting before multiplying keeps the product in long range; 4096-byte blocks times
		// 1,000,000 free blocks is 4,096,000,000, beyond what an int holds.
		return (long) sf.getBlockSize() * sf.getAvailableBlocks();
	}
}
