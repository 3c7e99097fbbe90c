/*
 * Lists topic types as rows and shows a check mark on the selected row. A row click moves the mark
 * and posts the chosen position to the handler passed to setData. setData must run before any row
 * is clicked, because the click listener sends through that handler. The selection starts at
 * position 0 and lives only in this adapter.
 */
package com.dalvetia.dalvetia.ui.topic.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.model.TopicClassify;

import java.util.ArrayList;
import java.util.List;

/**
 * 发表话题时的类型列表：点一行就打勾，并用消息（what=1，Bundle里的"selIndex"）告诉发表页选中的位置
 */
public class OptionsAdapter extends BaseAdapter {
	private Context context;
	private Handler handler;
	private List<TopicClassify> list = new ArrayList<TopicClassify>();
	/**
	 * setData does not reset this value. If a new list is shorter than this index, no position
	 * equals it and no row shows the mark.
	 */
	private int selIndex = 0;

	public OptionsAdapter(Context context) {
		this.context = context;
	}

	public void setData(Handler handler, List<TopicClassify> list) {
		this.handler = handler;
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The row is inflated without a parent, so the root layout params in type_item are not
			// applied by this call.
			convertView = LayoutInflater.from(context).inflate(R.layout.type_item, null);
			holder.textView = (TextView) convertView.findViewById(R.id.item_text);
			holder.iv_dh = (ImageView) convertView.findViewById(R.id.iv_dh);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(list.get(position).getTitle());
		// INVISIBLE rather than GONE keeps the icon's space, so the row text does not shift when
		// the check moves to another row.
		holder.iv_dh.setVisibility(position == selIndex ? View.VISIBLE : View.INVISIBLE);
		// A new listener is set on every bind because recycled rows change position. The final
		// position captured here is the row this view shows now.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selIndex = position;
				// Redraws the rows so that only the clicked one keeps the check. The handler is
				// told only after the selection is updated.
				notifyDataSetChanged();
				Message msg = handler.obtainMessage(1);
				Bundle data = new Bundle();
				data.putInt("selIndex", position);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
