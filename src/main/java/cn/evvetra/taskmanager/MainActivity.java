/*
 * Lists running app processes and lets the user check, ignore, switch to, kill, inspect or
 * uninstall them, while the title shows live memory info. A worker runnable reads the running
 * processes from ActivityManager and builds or reuses cached ProcessItem entries. It orders them,
 * then posts REFRESH_LIST_VIEW so the main-thread EventHandler copies them into the adapter and
 * empties the working list. The loader, the kill paths and the handler all synchronize on one
 * shared monitor, so processCache and the adapter list are never changed by two of them at once.
 * Row actions act on selectShowListBean, which a list click sets and each finished action resets
 * to null.
 */
package cn.evvetra.taskmanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.evvetra.taskmanager.adapter.TaskListAdapters;
import cn.evvetra.taskmanager.bean.ProcessItem;
import cn.evvetra.taskmanager.bean.ShowListBean;
import cn.evvetra.taskmanager.data.IgnoreProcessArray;
import cn.evvetra.taskmanager.data.ProcessCache;
import cn.evvetra.taskmanager.data.SwitchTimesArray;
import cn.evvetra.taskmanager.data.SystemInfo;
import cn.evvetra.taskmanager.tools.PreferenceUtil;
import cn.evvetra.taskmanager.tools.ProcessUtil;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.youmi.android.AdManager;

public class MainActivity extends Activity {
	// process cache
	private ProcessCache processCache;
	/**
	 * Zero-length array used only as a monitor; the loader task, both kill paths and the
	 * REFRESH_LIST_VIEW handler synchronize on it.
	 */
	private int[] lock;

	/**
	 * Created in setListener, so onCreate must call that before any REFRESH_LIST_VIEW can be
	 * handled.
	 */
	private TaskListAdapters.ProcessListAdapter adapter = null;
	/**
	 * Action codes for selectAction; the operation dialog passes the tapped item's index
	 * unchanged, so its entries map to 0–5 by position, and PreferenceUtil.selectClickAction
	 * supplies one of them for a plain click.
	 */
	private static final int LIST_MENU_SELECT_OR_NOT = 0;
	private static final int LIST_MENU_IGNORE = 1;
	private static final int LIST_MENU_SWITCH = 2;
	private static final int LIST_MENU_KILL = 3;
	private static final int LIST_MENU_DETAIL = 4;
	private static final int LIST_MENU_UNINSTALL = 5;
	private static final int LIST_MENU_SHOW_MENU = 6;
	/**
	 * No switch case handles this code; selectAction checks for it before the switch and starts
	 * the bulk kill of every checked row.
	 */
	private static final int KILL_ALL_SELECT_PROCESS = 7;

	// handler
	private EventHandler mEventHandler = null;
	// update
	private static final int REFRESH_LIST_VIEW = 20;
	/**
	 * Restarts the loader task on a new thread; sent after a bulk kill so the list shows what is
	 * still running.
	 */
	private static final int REPRODUCT_LIST_VIEW = 21;
	/**
	 * Posted every 500 ms by the ticker thread started in onCreate.
	 */
	private static final int REFRESH_TITLE_VIEW = 22;
	// interface
	private ShowListBean selectShowListBean = null;
	// single system info
	private SystemInfo systemInfo;

	// the drawable of default icon
	private Drawable iconDefault;

	/*
	 * read from data
	 */
	private IgnoreProcessArray mIgnoreProcessArray = null;
	private SwitchTimesArray mSwitchTimesArray = null;
	private PreferenceUtil mPreferenceUtil = null;

	// //////////////////////new menu////////////////////////
	private static final int MENU_SET = Menu.NONE + 50;
	private static final int MENU_HELP = Menu.NONE + 51;
	private static final int MENU_ABOUT = Menu.NONE + 52;

	// //////////////////////new dialog//////////////////////
	public static final int SHOW_LIST_CLICK_DIALOG = 11;
	public static final int SHOW_DIALOG_HELP = 12;
	public static final int SHOW_DIALOG_ABOUT = 13;
	public static final int SHOW_DIALOG_WARNING_KILL_ALL_SELECT_PROCESS = 14;
	public static final int SHOW_DIALOG_WARNING_KILL_ONE_SELECT_PROCESS = 15;

	/**
	 * Loop flag of the title ticker thread; each instance of this activity has its own, so a
	 * recreated activity does not revive the old ticker, and it is cleared in onDestroy or when
	 * the ticker is interrupted.
	 */
	public boolean notQuit = false;

	// 有米广告
	static {
		// Runs once when the class is loaded, before any instance exists.
		AdManager.init("YOUR_APP_ID", "YOUR_APP_SECRET", 30, false, 1.8);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// if an Error occur ,then statics this error and upload it to the
		// server
		MobclickAgent.onError(this);

		// Must be requested before setContentView; the indeterminate spinner is shown while the
		// process list loads.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main);

		mPreferenceUtil = new PreferenceUtil();
		mPreferenceUtil.doThingsWhenOpen(this);

		processCache = new ProcessCache();
		// Bound to the main looper so messages posted from worker threads are handled on the UI
		// thread, where views may be changed.
		mEventHandler = new EventHandler(Looper.getMainLooper());
		mIgnoreProcessArray = new IgnoreProcessArray(this);
		mSwitchTimesArray = new SwitchTimesArray(this);
		iconDefault = getResources().getDrawable(R.drawable.icon_default);
		systemInfo = new SystemInfo(this);
		lock = new int[0];

		setListener();

		// update the time of memory info
		notQuit = true;
		// Ticker thread: every 500 ms it asks the handler to redraw the memory summary in the
		// title, until notQuit turns false.
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (notQuit) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						notQuit = false;
						e.printStackTrace();
					}
					mEventHandler.sendEmptyMessage(REFRESH_TITLE_VIEW);
				}
			}
		}).start();
	}

	@Override
	protected void onStart() {
		setProgressBarIndeterminateVisibility(true);
		// Reloads the processes off the UI thread each time the activity starts; the
		// REFRESH_LIST_VIEW handler hides the spinner afterwards.
		new Thread(task).start();

		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The ticker notices this within one 500 ms sleep and its loop ends.
		notQuit = false;
	}

	// //////////////////////////////new menu//////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_SET, Menu.NONE, R.string.menu_set).setIcon(
				R.drawable.ic_menu_preferences);
		menu.add(Menu.NONE, MENU_HELP, Menu.NONE, R.string.menu_help).setIcon(
				R.drawable.ic_menu_help);
		menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, R.string.menu_about)
				.setIcon(R.drawable.ic_menu_info_details);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Settings open another activity, while help and about go through managed dialogs built in
		// onCreateDialog.
		switch (item.getItemId()) {
		case MENU_SET:
			Intent setIntent = new Intent(MainActivity.this,
					SetPreferenceActivity.class);
			startActivity(setIntent);
			return true;
		case MENU_HELP:
			showDialog(SHOW_DIALOG_HELP);
			return true;
		case MENU_ABOUT:
			showDialog(SHOW_DIALOG_ABOUT);
			return true;

		default:
			return false;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// The managed-dialog mechanism calls this once per id and reuses the dialog on later
		// showDialog calls, so these builders run only the first time.
		Dialog dialog = null;
		switch (id) {
		case SHOW_LIST_CLICK_DIALOG:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_operation)
					.setItems(R.array.menu_task_operation,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// which is the index of the tapped entry and is used directly
									// as an action code.
									selectAction(which);
								}
							}).create();
			break;
		case SHOW_DIALOG_HELP:

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_help)
					.setMessage(R.string.dialog_content_help)
					.setPositiveButton(getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		case SHOW_DIALOG_ABOUT:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_about)
					.setMessage(R.string.dialog_content_about)
					.setPositiveButton(R.string.button_send_email,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Opens the mail composer through ACTION_VIEW on a mailto URI.
									Uri uri = Uri
											.parse("mailto:developer@mail.example");
									Intent it = new Intent(Intent.ACTION_VIEW,
											uri);
									it.putExtra("sms_body", "");
									startActivity(it);
								}
							})
					.setNeutralButton(R.string.button_visit_website,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									Uri uri = Uri
											.parse("http://www.homepage.example/archives/152");
									Intent it = new Intent(Intent.ACTION_VIEW,
											uri);
									startActivity(it);

								}
							})
					.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
			break;
		case SHOW_DIALOG_WARNING_KILL_ALL_SELECT_PROCESS:

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_warning)
					.setMessage(
							R.string.dialog_title_warning_kill_all_selected_processes)
					.setPositiveButton(getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									selectAction(KILL_ALL_SELECT_PROCESS);
								}
							})
					.setNegativeButton(getString(R.string.button_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
			break;
		case SHOW_DIALOG_WARNING_KILL_ONE_SELECT_PROCESS:

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_warning)
					.setMessage(R.string.dialog_title_warning_kill_one_process)
					.setPositiveButton(getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The selection is cleared only on OK; on cancel it stays
									// until the next list click replaces it.
									killSelectProcess();
									selectShowListBean = null;
								}
							})
					.setNegativeButton(getString(R.string.button_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * handle the event when click the menu in the clicked list item
	 * 
	 * @param item
	 */
	private void selectAction(int item) {
		// The bulk kill runs on a worker thread under the lock. Rows whose check image is
		// btn_check_on have their packages killed, and if this app's own row is among them it is
		// handled after the loop by finishing and restarting its own package.
		if (item == KILL_ALL_SELECT_PROCESS) {
			// stop all checked process
			setProgressBarIndeterminateVisibility(true);
			new Thread(new Runnable() {

				@Override
				public void run() {
					synchronized (lock) {
						ActivityManager am = (ActivityManager) MainActivity.this
								.getSystemService(Context.ACTIVITY_SERVICE);
						String self = getPackageName();
						// The adapter's list is read here off the UI thread; holding the lock
						// keeps the handler from clearing it meanwhile.
						ArrayList<ShowListBean> showList = adapter.getList();
						int length = showList.size();
						ShowListBean tempProcessInfo = null;
						int imageId = R.drawable.btn_check_on;
						boolean killSelf = false;
						for (int i = 0; i < length; i++) {
							tempProcessInfo = showList.get(i);
							// Checked state is held as the row's drawable id, so a row counts as
							// selected only when it equals btn_check_on.
							if (imageId == tempProcessInfo.select_button) {
								if (self
										.equals(tempProcessInfo.runningProcess.processName)) {
									killSelf = true;
								} else {
									killProcess(am,
											tempProcessInfo.runningProcess.pkgList);
								}
							}
						}
						if (killSelf) {
							finish();
							am.restartPackage(self);
						}
					}
					// Posted after the lock is released, so the reload thread can take it.
					mEventHandler.sendEmptyMessage(REPRODUCT_LIST_VIEW);
				}
			}).start();
		}

		// Single-row actions need selectShowListBean set by a list click; each case clears it when
		// done, except LIST_MENU_SHOW_MENU, which keeps it for the dialog that follows.
		switch (item) {
		case LIST_MENU_SELECT_OR_NOT:
			ProcessItem processItem = processCache.resCache
					.get(selectShowListBean.runningProcess.processName);
			// ignore is SHOULD_STOP for checked and SHOULD_IGNORE for unchecked, and
			// ALREADY_IGNORE marks an ignored process. A checked row becomes SHOULD_IGNORE with
			// image btn_check_off and is deleted from the stored stop list, and the reverse adds
			// it back.
			if (IgnoreProcessArray.SHOULD_STOP == processItem.ignore) {
				processItem.ignore = IgnoreProcessArray.SHOULD_IGNORE;
				selectShowListBean.select_button = R.drawable.btn_check_off;
				mIgnoreProcessArray
						.deleteShouldStopApp(selectShowListBean.runningProcess.processName);
			} else {
				processItem.ignore = IgnoreProcessArray.SHOULD_STOP;
				selectShowListBean.select_button = R.drawable.btn_check_on;
				mIgnoreProcessArray
						.addShouldStopApp(selectShowListBean.runningProcess.processName);
			}
			adapter.notifyDataSetChanged();
			selectShowListBean = null;
			break;
		case LIST_MENU_IGNORE:
			mIgnoreProcessArray
					.ignoreOneApp(selectShowListBean.runningProcess.processName);
			// The row leaves the visible list, but its cached item stays in resCache with ignore
			// ALREADY_IGNORE, which the loader reuses later without reading the ignore array again.
			adapter.getList().remove(selectShowListBean);

			// update ignore state
			processItem = processCache.resCache
					.get(selectShowListBean.runningProcess.processName);
			if (processItem != null) {
				processItem.ignore = IgnoreProcessArray.ALREADY_IGNORE;
			}

			adapter.notifyDataSetChanged();

			selectShowListBean = null;

			break;
		case LIST_MENU_SWITCH:
			// The process name is used as the package name; it must be non-empty and not this
			// app's own package.
			final String pkgName = selectShowListBean.runningProcess.processName;
			if (pkgName != null && pkgName.length() > 0
					&& !this.getPackageName().equals(pkgName)) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// Scans every launcher activity for one in that package; the first match is
				// started and its switch count increased, and a toast reports a miss.
				List<ResolveInfo> resolveList = getPackageManager()
						.queryIntentActivities(intent, 0);
				if (resolveList != null) {
					boolean started = false;
					for (int i = 0, size = resolveList.size(); i < size; i++) {
						final ResolveInfo ri = resolveList.get(i);
						if (pkgName.equals(ri.activityInfo.packageName)) {
							mSwitchTimesArray.addSomeoneSwitchTimes(pkgName);
							intent.setClassName(ri.activityInfo.packageName,
									ri.activityInfo.name);
							intent.addFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP)
									.addFlags(
											Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							started = true;
							break;
						}
					}
					if (!started) {
						Toast.makeText(this, R.string.message_switch_fail,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			selectShowListBean = null;
			break;
		case LIST_MENU_KILL:
			// With the warning preference on, the kill waits for the confirm dialog, which keeps
			// the selection until OK.
			if (PreferenceUtil.isSoundAWarningBeforeTurnOff) {
				showDialog(SHOW_DIALOG_WARNING_KILL_ONE_SELECT_PROCESS);
			} else {
				killSelectProcess();
				selectShowListBean = null;
			}
			break;
		case LIST_MENU_DETAIL:
			// The returned entries are used as 0 state, 1 uid, 2 gid and 3 thread count; a null
			// result leaves those four fields blank.
			String[] status = ProcessUtil
					.readProcStatus(selectShowListBean.runningProcess.pid);
			// Builds small HTML with <br> line breaks, which Html.fromHtml renders in the dialog
			// message.
			StringBuffer sb = new StringBuffer();
			sb.append("<small>");
			sb.append(getString(R.string.proc_name));
			sb.append(selectShowListBean.runningProcess.processName);
			sb.append("<br>");
			sb.append(getString(R.string.proc_pid));
			sb.append(selectShowListBean.runningProcess.pid);
			sb.append("<br>");
			sb.append(getString(R.string.proc_uid));
			sb.append(status == null ? "" : status[1]);
			sb.append("<br>");
			sb.append(getString(R.string.proc_gid));
			sb.append(status == null ? "" : status[2]);
			sb.append("<br>");
			sb.append(getString(R.string.proc_state));
			sb.append(status == null ? "" : status[0]);
			sb.append("<br>");
			sb.append(getString(R.string.proc_threads));
			sb.append(status == null ? "" : status[3]);
			sb.append("<br>");
			sb.append(getString(R.string.proc_importance));
			sb.append(selectShowListBean.getImportance());
			sb.append("<br>LRU: ");
			sb.append(selectShowListBean.runningProcess.lru);
			sb.append("<br>");
			sb.append(getString(R.string.proc_pkg_name));
			final String[] pkgList = selectShowListBean.runningProcess.pkgList;
			if (pkgList != null) {

				// i counts only the non-null packages, so a comma goes before each printed package
				// but the first; for example {a, null, b} gives "a, b".
				int i = 0;
				for (String pkg : pkgList) {
					if (pkg != null) {
						if (i > 0) {
							sb.append(", ");
						}
						sb.append(pkg);
						i++;
					}
				}
			}
			sb.append("</small>");
			// The title falls back to the process name when the row has no text_name. This dialog
			// is built directly, not managed, so it is created anew each time.
			new AlertDialog.Builder(this)
					.setTitle(
							selectShowListBean.text_name == null ? selectShowListBean.runningProcess.processName
									: selectShowListBean.text_name)
					.setNeutralButton(R.string.button_ok, null)
					.setMessage(Html.fromHtml(sb.toString())).create().show();
			selectShowListBean = null;
			break;
		case LIST_MENU_UNINSTALL:
			// Asks the system uninstaller to remove the package named like the process; if the
			// activity can't be started, the exception message is shown as a long toast.
			Uri uri = Uri.fromParts("package",
					selectShowListBean.runningProcess.processName, null);
			Intent it = new Intent(Intent.ACTION_DELETE, uri);
			try {
				startActivity(it);
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}

			selectShowListBean = null;
			break;
		case LIST_MENU_SHOW_MENU:
			// Leaves selectShowListBean set, so the operation chosen in the dialog applies to the
			// same row.
			showDialog(SHOW_LIST_CLICK_DIALOG);
			break;
		}
	}

	/**
	 * Runs on the UI thread and does nothing without a selection. Under the lock it kills the
	 * row's packages and removes the row from the adapter; if the row is this app itself, it
	 * finishes the activity and restarts its own package instead.
	 */
	private void killSelectProcess() {
		if (selectShowListBean != null) {
			synchronized (lock) {
				ActivityManager am = (ActivityManager) MainActivity.this
						.getSystemService(Context.ACTIVITY_SERVICE);
				String self = getPackageName();
				if (self
						.equals(selectShowListBean.runningProcess.processName)) {
					finish();
					am.restartPackage(self);
				} else {
					killProcess(am,
							selectShowListBean.runningProcess.pkgList);
					adapter.removeItem(selectShowListBean);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * kill the processes of the given packages
	 * 
	 * @param am
	 * @param pkgs
	 */
	private void killProcess(ActivityManager am, String[] pkgs) {

		if (pkgs == null || pkgs.length <= 0) {
			return;
		}
		// 2.2以前没有killBackgroundProcesses，只能用restartPackage重启它
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {// Android 2.1
			for (String pkg : pkgs) {
				am.restartPackage(pkg);
			}
		} else {
			for (String pkg : pkgs) {
				am.killBackgroundProcesses(pkg);
			}
		}
	}

	// 加载进程信息
	final Runnable task = new Runnable() {
		// Runs on a worker thread. processList is rebuilt on every run, while resCache persists
		// across runs, so label, icon, sys and ignore are worked out only the first time a process
		// name is seen.
		@Override
		public void run() {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			final List<ActivityManager.RunningAppProcessInfo> runningApp = am
					.getRunningAppProcesses();
			synchronized (lock) {
				processCache.processList.clear();
				if (runningApp == null || runningApp.size() <= 0) {
					return;
				}
				int size = runningApp.size();

				for (int i = 0; i < size; i++) {
					final ActivityManager.RunningAppProcessInfo rap = runningApp.get(i);
					final String processName = rap.processName;

					ProcessItem processItem = processCache.resCache
							.get(processName);
					if (processItem == null) {

						processItem = new ProcessItem();
						processItem.processInfo = rap;
						// sys is true when the name starts with any of these prefixes.
						processItem.sys = (processName
								.startsWith("com.google.process")
								|| processName.startsWith("com.android.phone")
								|| processName.startsWith("android.process")
								|| processName.startsWith("system")
								|| processName.startsWith("com.android.inputmethod")
								|| processName.startsWith("com.android.mms")
								|| processName.startsWith("com.android.launcher")
								|| processName.startsWith("com.htc.launcher")
								|| processName.startsWith("com.htc.android.worldclock")
								|| processName.startsWith("com.htc.widget.clockwidget") || processName
								.startsWith("com.android.alarmclock"));

						PackageManager pm = getPackageManager();
						ApplicationInfo ai;
						try {
							// A process named like its package gets that app's label and icon; a
							// null info or label skips the process, so it is neither cached nor
							// listed.
							ai = pm.getApplicationInfo(processName, 0);
							if (ai == null) {
								continue;
							}
							CharSequence label = pm.getApplicationLabel(ai);
							Drawable icon = pm.getApplicationIcon(ai);

							if (label == null) {
								continue;
							}
							processItem.label = label.toString();

							processItem.icon = icon == null ? iconDefault
									: icon;

						} catch (PackageManager.NameNotFoundException e1) {
							// A name with a colon falls back to the part before it, and the suffix
							// is appended to the label. For example, process "com.a:svc" whose
							// package is labelled "A" becomes "A:svc" with the default icon. A
							// name without a colon, or with an unknown package, is skipped.
							final int idx = processName.indexOf(':');
							if (idx == -1) {
								continue;
							}

							try {
								ai = pm.getApplicationInfo(
										processName.substring(0, idx), 0);
								if (ai == null) {
									continue;
								}
								CharSequence label = pm.getApplicationLabel(ai);
								if (label == null) {
									continue;
								}
								processItem.label = label.toString()
										+ processName.substring(idx);
								processItem.icon = iconDefault;

							} catch (PackageManager.NameNotFoundException e2) {
								continue;
							}
						}
						{
							// The stored ignore state is read only when the item is first cached;
							// later toggles change the cached item directly.
							processItem.ignore = mIgnoreProcessArray
									.shouldIgnore(processItem.processInfo.processName);
							processCache.resCache.put(processName, processItem);
						}
					}
					// A cached item takes this run's record, so its pid and state are current.
					processItem.processInfo = rap;
					/**
					 * set the value when thread is active
					 */
					// cpu

					// 只有活动的进程才会有参数
					if (rap.pid != 0 && PreferenceUtil.isShowProcessDetailInfo) {
						// Only processes with a nonzero pid are read, and only when the detail
						// preference is on; buf is used only while the lock is held, so two
						// loaders never fill it at once.
						ProcessUtil.readProcessStat(buf, processItem, true,
								false);
					}

					// switch times
					processItem.switchTimes = mSwitchTimesArray
							.getSwitchTimes(processItem.processInfo.processName);

					// add to the show list;
					processCache.processList.add(processItem);
				}

				// Ordering happens before the post; the handler then copies processList into the
				// adapter and clears it.
				processCache.reOrder();
				mEventHandler.sendEmptyMessage(REFRESH_LIST_VIEW);

			}
		}
	};

	// buffer for cpu information
	private byte[] buf = new byte[512];

	/**
	 * set the listener for views.
	 * 
	 */
	public void setListener() {

		// The stop button starts the bulk kill, going through the warning dialog when that
		// preference is on.
		Button stopButton = (Button) findViewById(R.id.stop);
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PreferenceUtil.isSoundAWarningBeforeTurnOff) {
					showDialog(SHOW_DIALOG_WARNING_KILL_ALL_SELECT_PROCESS);
				} else {
					selectAction(KILL_ALL_SELECT_PROCESS);
				}
			}
		});

		adapter = new TaskListAdapters.ProcessListAdapter(MainActivity.this);
		ListView listView = (ListView) MainActivity.this
				.findViewById(R.id.listview);
		listView.setAdapter(adapter);

		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Rows without process info or of a type other than TYPE_CONTENT clear the
						// selection and are ignored; valid rows run the configured default action.
						selectShowListBean = adapter.getItem(position);
						if (selectShowListBean == null
								|| selectShowListBean.runningProcess == null
								|| selectShowListBean.type != ShowListBean.TYPE_CONTENT) {
							selectShowListBean = null;
							return;
						}
						selectAction(PreferenceUtil.selectClickAction);
					}
				});

		listView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// A long press on a valid content row opens the operation dialog, and
						// returning true consumes the event, so no plain click follows.
						selectShowListBean = adapter.getItem(position);
						if (selectShowListBean == null
								|| selectShowListBean.runningProcess == null
								|| adapter.getItem(position).type != ShowListBean.TYPE_CONTENT) {
							selectShowListBean = null;
							return true;
						}
						showDialog(SHOW_LIST_CLICK_DIALOG);
						return true;
					}
				});
	}

	/**
	 * Runs on the main looper; every view update requested by a worker thread passes through here.
	 */
	class EventHandler extends Handler {
		public EventHandler(Looper mLooper) {
			super(mLooper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REFRESH_LIST_VIEW:
				// Copies and then clears processList under the lock, so the next loader run starts
				// empty and a running loader can't add entries midway; refreshes still queued were
				// for the list just copied, so they are dropped instead of showing it emptied.
				synchronized (lock) {
					adapter.clear();
					adapter.addToShowList(MainActivity.this,
							processCache.processList);
					adapter.notifyDataSetChanged();
					processCache.processList.clear();
					removeMessages(REFRESH_LIST_VIEW);
				}
				// Hides the spinner that onStart or the bulk kill turned on.
				setProgressBarIndeterminateVisibility(false);
				break;

			case REPRODUCT_LIST_VIEW:// 重取进程
				new Thread(task).start();
				break;
			case REFRESH_TITLE_VIEW:
				setTitle(systemInfo.getMemoryInfoAsString());
				break;
			default:
				break;
			}
		}
	}
}
