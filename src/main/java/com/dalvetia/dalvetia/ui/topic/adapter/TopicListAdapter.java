/*
 * Backs a list view of TopicInfo rows. Each row shows the title, how long ago the topic was
 * created, the detail and the praise and comment counts. Rows can be replaced with setData,
 * appended with appendData or dropped with clear, and getView binds each row through a cached
 * ItemHolder.
 */
package com.dalvetia.dalvetia.ui.topic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.util.DateUtil;
import com.dalvetia.dalvetia.model.TopicInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TopicListAdapter extends BaseAdapter {
	private List<TopicInfo> topicList = new ArrayList<TopicInfo>();
	private Context context;

	public TopicListAdapter(Context mContext) {
		this.context = mContext;
	}

	public void setData(List<TopicInfo> messageModelList, boolean isClean) {
		if (isClean) {
			topicList.clear();
		}
		topicList.addAll(messageModelList);
		notifyDataSetChanged();
	}

	/**
	 * This does not call notifyDataSetChanged, so the list view is not told until setData,
	 * appendData or a notify follows.
	 */
	public void clear() {
		topicList.clear();
	}

	public void appendData(List<TopicInfo> topicList) {
		this.topicList.addAll(topicList);
		notifyDataSetChanged();
	}

	/**
	 * There is no empty guard; topicList is created with the adapter and never set to null.
	 */
	public int getCount() {
		return topicList.size();
	}

	/**
	 * A position outside 0 to size-1 throws IndexOutOfBoundsException.
	 */
	public TopicInfo getItem(int position) {
		return topicList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder mHolder;
		if (convertView == null) {
			// The row is inflated without a parent, so the list view lays it out when it is added.
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.topic_list_item,null);
			mHolder = new ItemHolder();
			mHolder.topic_title = (TextView) convertView.findViewById(R.id.topic_title);
			mHolder.topic_createdate = (TextView) convertView.findViewById(R.id.topic_createdate);
			mHolder.topic_subdetail = (TextView) convertView.findViewById(R.id.topic_subdetail);
			mHolder.praise_count = (TextView) convertView.findViewById(R.id.praise_count);
			mHolder.comment_count = (TextView) convertView.findViewById(R.id.comment_count);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ItemHolder) convertView.getTag();
		}
		TopicInfo topicInfo = topicList.get(position);
		mHolder.topic_title.setText(topicInfo.getTitle());
		// The elapsed time is measured from the current time in milliseconds at bind time, so the
		// text updates only when the row is bound again.
		mHolder.topic_createdate.setText(DateUtil.twoDateDistance(topicInfo.getCreatedate(), new Date().getTime()));
		mHolder.topic_subdetail.setText(topicInfo.getSubdetail());
		// The praise count comes from getZsum and the comment count from getPsum.
		mHolder.praise_count.setText(topicInfo.getZsum());
		mHolder.comment_count.setText(topicInfo.getPsum());
		return convertView;
	}

	class ItemHolder {
		TextView topic_title;
		TextView topic_createdate;
		TextView topic_subdetail;
		TextView praise_count;
		TextView comment_count;
	}
}
