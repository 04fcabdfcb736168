/*
 * Holds the collected processes in processList, along with resCache keyed by string so stored
 * items can be reused. Each method is synchronized on the instance, so clearing, copying and
 * sorting do not interleave. generateLocalList hands out a shallow copy that callers can iterate
 * without the lock, and reOrder sorts processList in place according to the orderType preference.
 */
package cn.evvetra.taskmanager.data;

import cn.evvetra.taskmanager.bean.ProcessItem;
import cn.evvetra.taskmanager.tools.PreferenceUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public final class ProcessCache {
  /**
   * 使用的资源,避免频繁读取
   */
  public HashMap<String, ProcessItem> resCache = new HashMap<String, ProcessItem>();
  public ArrayList<ProcessItem> processList = new ArrayList<ProcessItem>();

  //清空List
  public synchronized void clear() {
  	resCache.clear();
  	processList.clear();
  }
  
  public synchronized ArrayList<ProcessItem> generateLocalList() {
  	ArrayList<ProcessItem> local = new ArrayList<ProcessItem>();
  	local.addAll(processList);
  	return local;
  }
  
  public synchronized void reOrder() {
  	// orderType 0 sorts by label, 1 sorts by switchTimes, and any other value leaves the order
  	// unchanged.
  	switch (PreferenceUtil.orderType) {
		case 0:
			//名字排序
			Collections.sort(processList, new Comparator<ProcessItem>() {
				  // A Collator for the default locale compares the labels; a null label falls back
				  // to the process name.
				  Collator clt = Collator.getInstance();
					@Override
					public int compare(ProcessItem obj1, ProcessItem obj2) {
						String lb1 = obj1.label;
						if (lb1 == null) {
							lb1 = obj1.processInfo.processName;
						}
						String lb2 = obj2.label;
						if (lb2 == null) {
							lb2 = obj2.processInfo.processName;
						}
							
						return clt.compare(lb1, lb2);
					}
	  	});
			break;
			
		case 1:
			//启动次数
			Collections.sort(processList, new Comparator<ProcessItem>() {
				Collator clt = Collator.getInstance();
				public int compare(ProcessItem item1,ProcessItem item2) {
					//Collator 利用 Locale 来提供对 string 比较的支持。
					int i = 0;
					// More switches sort first: 5 against 3 gives -1, so the item with 5 comes
					// before; equal counts fall back to the label comparison.
					if (item1.switchTimes > item2.switchTimes) {
						i = -1;
					}
					else if (item1.switchTimes == item2.switchTimes) {
						String lb1 = item1.label;
						if (lb1 == null) {
							lb1 = item1.processInfo.processName;
						}
						String lb2 = item2.label;
						if (lb2 == null) {
							lb2 = item2.processInfo.processName;
						}
						
						i = clt.compare(lb1, lb2);
					}else{
						i=1;
					}
					return i;
				}
		  });
			break;

		default:
			break;
		}
  }
}
