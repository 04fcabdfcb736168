/*
 * Turns a list of ProcessItem records into the rows of the main process list. The rows are a title
 * row, then the non-system processes, then, when the system-process preference is on, a second
 * title followed by the system processes. addToShowList rebuilds every row on each call, and
 * getView picks one of two layouts by the row's type, caching child views in the row's tag.
 * Processes marked ALREADY_IGNORE are left out; the rest get a checked box when marked SHOULD_STOP
 * and an unchecked box otherwise.
 */
package cn.evvetra.taskmanager.adapter;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvetra.taskmanager.MainActivity;
import cn.evvetra.taskmanager.R;
import cn.evvetra.taskmanager.bean.ProcessItem;
import cn.evvetra.taskmanager.bean.ShowListBean;
import cn.evvetra.taskmanager.data.IgnoreProcessArray;
import cn.evvetra.taskmanager.tools.PreferenceUtil;

import java.util.ArrayList;

public class TaskListAdapters {

	/*
	 * Main Process List part
	 */
	public final static class ProcessListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * Owns the rows; getList returns this same object, so callers that edit it change what the
		 * adapter shows.
		 */
		private ArrayList<ShowListBean> showList;

		public ProcessListAdapter(MainActivity mMainActivity) {
			mInflater = LayoutInflater.from(mMainActivity);
			showList = new ArrayList<ShowListBean>();
		}

		// clear
		public void clear() {
			showList.clear();
		}

		// removeItem
		public void removeItem(ShowListBean showListBean) {
			// ShowListBean does not override equals, so this removes the exact instance passed in,
			// not an equal-looking row.
			showList.remove(showListBean);
		}

		// 把localList 加入进AdapterList
		public void addToShowList(MainActivity mMainActivity,
				ArrayList<ProcessItem> localList) {

			// Clearing first makes each call replace the rows rather than append a second copy.
			showList.clear();
			ShowListBean showListTitle;
			ShowListBean showListBean;
			ProcessItem processItem;

			String title = mMainActivity.getString(R.string.list_title_software);
			showListTitle = new ShowListBean();
			showListTitle.type = ShowListBean.TYPE_TITLE;
			showListTitle.text_name = title;
			showList.add(showListTitle);

			// First pass: only processes with sys false; system processes are handled in the
			// second section below.
			for (int i = 0, l = localList.size(); i < l; i++) {
				processItem = localList.get(i);
				if (!processItem.sys) {
					showListBean = new ShowListBean();
					// Processes on the whitelist produce no row at all, so they can neither be
					// seen nor checked.
					if (processItem.ignore != IgnoreProcessArray.ALREADY_IGNORE) {
						if (IgnoreProcessArray.SHOULD_STOP == processItem.ignore) {
							showListBean.select_button = R.drawable.btn_check_on;
						} else {
							showListBean.select_button = R.drawable.btn_check_off;
						}
						showListBean.icon = processItem.icon;
						showListBean.text_name = processItem.label;
						showListBean.type = ShowListBean.TYPE_CONTENT;
						showListBean.runningProcess = processItem.processInfo;
						// Memory and state text are filled only when the detail preference is on;
						// otherwise they keep the bean's empty-string defaults.
						if (PreferenceUtil.isShowProcessDetailInfo) {
							// A zero or negative rss counts as unknown and shows the
							// memory_unknown string instead of a size.
							if (processItem.rss <= 0) {
								showListBean.text_size = mMainActivity
										.getString(R.string.memory_unknown);
							} else {
								// rss is treated as kilobytes; for this app's own process two
								// thirds is shown, e.g. rss 3000 gives 3000*1024*2/3 = 2,048,000
								// bytes. rss is a long, so the products do not overflow int.
								if ("cn.evvetra.taskmanager".equals(processItem.processInfo.processName)) {
									showListBean.text_size = Formatter
											.formatFileSize(mMainActivity, processItem.rss * 1024 * 2 / 3);
								}else{
									showListBean.text_size = Formatter
											.formatFileSize(mMainActivity, processItem.rss * 1024);
								}
							}
							showListBean.text_state = showListBean
									.getImportance();
						}

						showList.add(showListBean);
					}
				}
			}

			// The system section repeats the same rules but has no special case for this app's own
			// process; with the preference off, only the software title and its rows appear.
			if (PreferenceUtil.isShowSystemProcess) {
				title = mMainActivity.getString(R.string.list_title_system);
				showListTitle = new ShowListBean();
				showListTitle.type = ShowListBean.TYPE_TITLE;
				showListTitle.text_name = title;
				showList.add(showListTitle);

				for (int i = 0, l = localList.size(); i < l; i++) {
					processItem = localList.get(i);
					if (processItem.sys) {
						showListBean = new ShowListBean();
						if (processItem.ignore != IgnoreProcessArray.ALREADY_IGNORE) {
							if (IgnoreProcessArray.SHOULD_STOP == processItem.ignore) {
								showListBean.select_button = R.drawable.btn_check_on;
							} else {
								showListBean.select_button = R.drawable.btn_check_off;
							}
							showListBean.icon = processItem.icon;
							showListBean.text_name = processItem.label;
							showListBean.type = ShowListBean.TYPE_CONTENT;
							showListBean.runningProcess = processItem.processInfo;
							if (PreferenceUtil.isShowProcessDetailInfo) {
								if (processItem.rss <= 0) {
									showListBean.text_size = mMainActivity
											.getString(R.string.memory_unknown);
								} else {
									showListBean.text_size = Formatter
											.formatFileSize(mMainActivity, processItem.rss * 1024);
								}
								showListBean.text_state = showListBean.getImportance();
							}

							showList.add(showListBean);
						}
					}
				}
			}

		}

		public ArrayList<ShowListBean> getList() {
			return showList;
		}

		@Override
		public int getCount() {
			return showList.size();
		}

		@Override
		public ShowListBean getItem(int position) {
			// Returns null past the end instead of throwing.
			return showList.size() > position ? showList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Out-of-range positions report TYPE_CONTENT; the values 0 and 1 lie within the 0 to
			// getViewTypeCount()-1 range the list requires.
			return position >= showList.size() ? ShowListBean.TYPE_CONTENT : showList
					.get(position).type;
		}

		@Override
		public int getViewTypeCount() {
			// With two view types the list recycles title rows and content rows separately, so the
			// tag cast in each getView branch meets the matching tag: a ViewHolder or a TextView.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// 头
			TextView view_title;
			// Unlike getItem, this reads the row without a bounds check, so position must be below
			// getCount().
			ShowListBean siv = showList.get(position);

			if (siv.type == ShowListBean.TYPE_CONTENT) {

				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.list_item_main, parent, false);
					holder = new ViewHolder();
					holder.icon = (ImageView) convertView
							.findViewById(R.id.list_app_icon);
					holder.text_name = (TextView) convertView
							.findViewById(R.id.list_app_name);
					holder.text_size = (TextView) convertView
							.findViewById(R.id.list_app_memory_size);
					holder.text_state = (TextView) convertView
							.findViewById(R.id.list_app_state);
					holder.select_button = (ImageView) convertView
							.findViewById(R.id.list_check);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				convertView.setVisibility(View.VISIBLE);
				holder.icon.setImageDrawable(siv.icon);
				holder.text_name.setText(siv.text_name);
				holder.text_size.setText(siv.text_size);
				holder.text_state.setText(siv.text_state);
				holder.select_button.setImageResource(siv.select_button);

			} else {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.list_separator, parent,
							false);
					view_title = (TextView) convertView
							.findViewById(R.id.textview_title);
					// Title rows keep the TextView itself as the tag, since they need no holder.
					convertView.setTag(view_title);
				} else {
					view_title = (TextView) convertView.getTag();
				}
				view_title.setText(siv.text_name);
			}

			return convertView;
		}

	}

	/**
	 * Holds the five child views of a content row so that recycled rows skip the view lookups.
	 */
	private static class ViewHolder {
		private ImageView icon;
		private TextView text_name;
		private TextView text_size;
		private TextView text_state;
		private ImageView select_button;
	}
}
