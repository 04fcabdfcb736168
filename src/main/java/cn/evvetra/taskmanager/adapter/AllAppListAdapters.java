/*
 * Adapts a list of IgnoreApp entries to rows that show an icon, a name and an on or off check
 * image taken from isChecked. Inflated rows are reused through a ViewHolder kept as the row's tag.
 * The outer class only groups the adapter and the holder. getIgnoreAppList returns the very list
 * the adapter draws, so callers read back the ticks.
 */
package cn.evvetra.taskmanager.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvetra.taskmanager.AddIgnoreAppActivity;
import cn.evvetra.taskmanager.R;
import cn.evvetra.taskmanager.bean.IgnoreApp;

import java.util.ArrayList;

/**
 * Holder for the all-app adapter of AddIgnoreAppActivity; each row shows an app with a check mark
 * taken from IgnoreApp.isChecked.
 */
public class AllAppListAdapters {

	/*
	 * all installed app list
	 */
	public final static class AllAppListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<IgnoreApp> list;

		public AllAppListAdapter(AddIgnoreAppActivity mAddIgnoreAppActivity,
				ArrayList<IgnoreApp> newList) {
			mInflater = LayoutInflater.from(mAddIgnoreAppActivity);
			// Kept by reference, so the ticks set by the activity on its items are what
			// getIgnoreAppList hands back.
			list = newList;
		}

		public ArrayList<IgnoreApp> getIgnoreAppList() {
			return list;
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
			// The position doubles as the id, so ids hold only while the list is not reordered or
			// shortened.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its holder in the tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_all_app, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
				holder.text_name = (TextView) convertView
						.findViewById(R.id.app_name);
				holder.check = (ImageView) convertView.findViewById(R.id.check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			IgnoreApp ia = list.get(position);
			holder.icon.setImageDrawable(ia.appDrawable);
			holder.text_name.setText(ia.appName);
			// The check image is set on every bind, because a reused row would otherwise keep the
			// previous app's image.
			holder.check.setImageResource(ia.isChecked ? R.drawable.btn_check_on
					: R.drawable.btn_check_off);
			return convertView;
		}
	}

	private static class ViewHolder {
		private ImageView icon;
		private TextView text_name;
		private ImageView check;
	}

}
