/*
 * Shows message groups, one row each with a loaded icon, title, summary, time and a count badge.
 * The count is the server's count plus a locally stored count, read from SPData under the group's
 * title. setData replaces or extends the adapter's own list and refreshes it.
 */
package com.dalvetia.dalvetia.ui.message.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.util.DateUtil;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.model.Remind;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息分组列表：每组一行，图标、标题、摘要、时间，以及这组的消息数（服务器的count加上本地查询添加的条数）
 */
public class RemindAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter; setData copies items into it.
	 */
	private List<Remind> list = new ArrayList<Remind>();
	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public RemindAdapter(Context context) {
		this.mContext = context;
		// The shared ImageLoader singleton, which must be initialised before rows bind; the
		// options cache images in memory and on disk.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}

	/**
	 * 设置List中的数据，flush为true时替换原有数据，否则追加
	 */
	public void setData(List<Remind> messageModelList, boolean flush) {
		// flush true replaces the list; false appends the new groups after the old ones.
		if (flush) {
			list.clear();
		}
		list.addAll(messageModelList);
		notifyDataSetChanged();
	}

	/**
	 * List.remove drops the first element equal to item and does not refresh, so the caller calls
	 * notifyDataSetChanged.
	 */
	public void remove(Remind item) {
		list.remove(item);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		// View holder: the five views are looked up once per inflated row and taken from the tag
		// on reuse.
		if (convertView == null) {
			mHolder = new Holder();
			convertView = View.inflate(mContext, R.layout.remind_item, null);
			mHolder.iv_messagetype_reming = (ImageView) convertView.findViewById(R.id.iv_messagetype_reming);
			mHolder.tv_title_reming = (TextView) convertView.findViewById(R.id.tv_title_reming);
			mHolder.tv_subdetail_reming = (TextView) convertView.findViewById(R.id.tv_subdetail_reming);
			mHolder.tv_createdate_reming = (TextView) convertView.findViewById(R.id.tv_createdate_reming);
			mHolder.tv_msg_count = (TextView) convertView.findViewById(R.id.tv_msg_count);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		Remind remind = list.get(position);
		imageLoader.displayImage(remind.getPic(), mHolder.iv_messagetype_reming, options);
		mHolder.tv_title_reming.setText(remind.getTitle());
		mHolder.tv_subdetail_reming.setText(remind.getSubdetail());
		mHolder.tv_createdate_reming.setText(DateUtil.DisposeDate(remind.getCreatedate(), "yyyy-MM-dd HH:mm:ss"));
		// Server count plus the local count for this title: "2" and "3" give 5, and an empty value
		// counts as 0.
		int count = number(remind.getCount())
				+ number(SPData.getAddRemindMessageSensorCount(mContext, remind.getTitle()));
		mHolder.tv_msg_count.setText(String.valueOf(count));
		// The badge is hidden at 0 and shown otherwise, so a recycled row never keeps an old
		// badge.
		mHolder.tv_msg_count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private static int number(String count) {
		// Empty text counts as 0; any other text must be an integer, or parseInt throws
		// NumberFormatException.
		return StringUtil.isEmpty(count) ? 0 : Integer.parseInt(count);
	}

	class Holder {
		ImageView iv_messagetype_reming;
		TextView tv_title_reming, tv_subdetail_reming, tv_createdate_reming, tv_msg_count;
	}
}
