/*
 * Supplies a ListView with one row per IgnoreApp entry, each row showing that app's icon and name.
 * The adapter keeps the list it is given rather than a copy, so later changes to that list appear
 * once the view is refreshed. A ViewHolder stored in each row's tag keeps the two child views, so
 * recycled rows skip the lookups.
 */
package cn.evvetra.taskmanager.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvetra.taskmanager.IgnoreListActivity;
import cn.evvetra.taskmanager.R;
import cn.evvetra.taskmanager.bean.IgnoreApp;

import java.util.ArrayList;

public class IgnoreListAdapters {

	/*
	 * ignore process manage list
	 */
	public final static class IgnoreListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<IgnoreApp> list;

		/**
		 * Starts with an empty list and no inflater, so getCount reports zero rows.
		 */
		public IgnoreListAdapter() {
			super();
			list = new ArrayList<IgnoreApp>();
		}

		public IgnoreListAdapter(IgnoreListActivity mIgnoreListActivity,
				ArrayList<IgnoreApp> newList) {
			mInflater = LayoutInflater.from(mIgnoreListActivity);
			// Keeps the caller's list itself, so the caller and the adapter share the same
			// entries.
			list = newList;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so an id changes whenever entries before it are added or
			// removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh row is inflated and its child views looked up once; a recycled row brings
			// its holder back through the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_ignore, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.list_ignore_app_icon);
				holder.text_name = (TextView) convertView
						.findViewById(R.id.list_ignore_app_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			IgnoreApp ia = list.get(position);
			convertView.setVisibility(View.VISIBLE);
			holder.icon.setImageDrawable(ia.appDrawable);
			holder.text_name.setText(ia.appName);
			return convertView;
		}
	}

	/**
	 * Keeps a row's icon and name views so that getView can refill a recycled row without
	 * searching its layout again.
	 */
	private static class ViewHolder {
		private ImageView icon;
		private TextView text_name;
	}

}
