/*
 * Lists every installed app with a check mark so the user can choose which ones to ignore, and
 * saves that choice when Back is pressed. A worker thread builds the list, passing the currently
 * ignored names to getAllAppList, and stores it in a field. It then sends a broadcast that
 * LoadFinishReceiver handles on the main thread, either binding an adapter or showing a failure
 * toast. On Back, the adapter's ignore list is written through IgnoreProcessArray.
 */
package cn.evvetra.taskmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.evvetra.taskmanager.adapter.AllAppListAdapters;
import cn.evvetra.taskmanager.bean.IgnoreApp;
import cn.evvetra.taskmanager.data.ApplicationsInfo;
import cn.evvetra.taskmanager.data.IgnoreProcessArray;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

public class AddIgnoreAppActivity extends Activity {

	private ListView mListView;
	private ArrayList<IgnoreApp> mAllAppList;
	private ProgressDialog mProgressDialog;
	private AllAppListAdapters.AllAppListAdapter mAllAppListAdapter;
	private LoadFinishReceiver loadFinish;
	/**
	 * The loader thread's broadcast and the receiver's filter both use this action, so they must
	 * stay equal for the list to appear.
	 */
	protected final String ACTION_LOADFINISH = "cn.evvetra.taskmanager.ACTION_LOADFINISH";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(ACTION_LOADFINISH);
		loadFinish = new LoadFinishReceiver();
		// Registering before the loader thread starts means its broadcast cannot arrive before a
		// receiver exists.
		registerReceiver(loadFinish, filter);

		setContentView(R.layout.main_do_with_ignore_list);
		setProgressDialog();
		mListView = (ListView) findViewById(R.id.list_view_app);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the clicked row's icon is redrawn; the checked state lives on the adapter's
				// IgnoreApp item, which is what the Back handler later saves.
				ImageView mImageView = (ImageView) view
						.findViewById(R.id.check);
				IgnoreApp mIgnoreApp = (IgnoreApp) mAllAppListAdapter
						.getItem(position);
				mIgnoreApp.isChecked = !mIgnoreApp.isChecked;
				if (mIgnoreApp.isChecked) {
					mImageView.setImageResource(R.drawable.btn_check_on);
				} else {
					mImageView.setImageResource(R.drawable.btn_check_off);
				}
			}

		});
		// Loading runs off the main thread; the broadcast at its end hands control back so the
		// list view is touched only in onReceive.
		new Thread(new Runnable() {

			@Override
			public void run() {
				IgnoreProcessArray mIgnoreProcessArray = new IgnoreProcessArray(
						AddIgnoreAppActivity.this);
				ApplicationsInfo mApplicationsInfo = new ApplicationsInfo(
						AddIgnoreAppActivity.this);
				mAllAppList = mApplicationsInfo
						.getAllAppList(mIgnoreProcessArray
								.getIgnoreStringArray());
				Intent intent = new Intent(ACTION_LOADFINISH);
				sendBroadcast(intent);
			}
		}).start();
		mProgressDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where the Back handler already unregistered it, since
		// unregistering twice throws IllegalArgumentException.
		if (loadFinish != null) {
			unregisterReceiver(loadFinish);
			loadFinish = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The receiver is unregistered on back, before the activity closes; onDestroy
			// unregisters it when the activity is left any other way.
			if (loadFinish != null) {
				unregisterReceiver(loadFinish);
				loadFinish = null;
			}
			// The adapter is null when loading has not finished or found no apps, so nothing is
			// saved and no toast is shown.
			if (mAllAppListAdapter != null) {
				IgnoreProcessArray mIgnoreProcessArray = new IgnoreProcessArray(
						AddIgnoreAppActivity.this);
				mIgnoreProcessArray.saveAllIgnoreAppList(mAllAppListAdapter
						.getIgnoreAppList());
				Toast.makeText(this, R.string.toast_save_success_hint,
						Toast.LENGTH_SHORT).show();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.dialog_wait_hint));
		mProgressDialog.setIndeterminate(true);
		// Being cancelable, the dialog can be dismissed before the list arrives.
		mProgressDialog.setCancelable(true);
	}

	/**
	 * 程序信息加载完毕的广播接收器
	 * 
	 */
	private class LoadFinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null or empty list gives the failure toast; the dialog is closed in both cases.
			if (mAllAppList != null && mAllAppList.size() > 0) {
				mAllAppListAdapter = new AllAppListAdapters.AllAppListAdapter(
						AddIgnoreAppActivity.this, mAllAppList);
				mListView.setAdapter(mAllAppListAdapter);
			} else {
				Toast.makeText(AddIgnoreAppActivity.this,
						R.string.add_ignore_app_load_faile, Toast.LENGTH_LONG)
						.show();
			}
			mProgressDialog.cancel();
		}

	}

}
