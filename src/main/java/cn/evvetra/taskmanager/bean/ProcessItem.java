/*
 * Carries one running process's data for the list. Two items count as equal when their pids match,
 * so list contains and remove go by pid; ignore holds an IgnoreProcessArray constant.
 */
package cn.evvetra.taskmanager.bean;

import android.app.ActivityManager;
import android.graphics.drawable.Drawable;

public final class ProcessItem {

  public long cputime;
  
  public long lastcputime;

  public Drawable icon;

  public boolean sys;

  public String label;

  public ActivityManager.RunningAppProcessInfo processInfo;

  public int switchTimes;

  public long rss;

  public String mem;
  
  public int ignore;
  
  public int type;
  
  @Override
  public boolean equals(Object o) {
  if (!(o instanceof ProcessItem))
  	 return false;
      ProcessItem ri = (ProcessItem)o ;
      return processInfo.pid == ri.processInfo.pid ;
  }
}
