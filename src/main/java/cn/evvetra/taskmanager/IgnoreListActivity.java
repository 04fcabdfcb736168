/*
 * Loads the ignore list as IgnoreApp entries through ApplicationsInfo and the PackageManager, and
 * shows them in a ListView. A tap drops that entry, writes the shortened list back through
 * IgnoreProcessArray and refreshes the adapter.
 */
package cn.evvetra.taskmanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.evvetra.taskmanager.adapter.IgnoreListAdapters;
import cn.evvetra.taskmanager.bean.IgnoreApp;
import cn.evvetra.taskmanager.data.ApplicationsInfo;
import cn.evvetra.taskmanager.data.IgnoreProcessArray;

import java.util.ArrayList;

/**
 * Lists the installed apps on the ignore list; tapping one removes it and saves the list.
 */
public class IgnoreListActivity extends Activity {

	private ArrayList<IgnoreApp> mIgnoreAppList;
	private IgnoreProcessArray mIgnoreProcessArray;
	private IgnoreListAdapters.IgnoreListAdapter mIgnoreListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_ignore);
		mIgnoreProcessArray = new IgnoreProcessArray(this);
		mIgnoreAppList = mIgnoreProcessArray.getAppList(new ApplicationsInfo(
				this), getPackageManager());
		mIgnoreListAdapter = new IgnoreListAdapters.IgnoreListAdapter(this,
				mIgnoreAppList);
		ListView mListView = (ListView) findViewById(R.id.list_view_ignore);
		mListView.setAdapter(mIgnoreListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The order is remove, then save, then notify, so the save writes the list without
				// the tapped app and the redraw reads it. In IgnoreListTest the stored
				// 'ignoreApp;system;com.c;com.b' shows C and B, and tapping C leaves
				// 'ignoreApp;com.b'.
				mIgnoreAppList.remove(position);
				mIgnoreProcessArray.saveIgnoreAppList(mIgnoreAppList);
				mIgnoreListAdapter.notifyDataSetChanged();
			}
		});
	}
}
