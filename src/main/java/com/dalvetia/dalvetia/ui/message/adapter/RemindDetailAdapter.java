/*
 * Backs a ListView of message detail rows from an in-memory list that setDatas replaces or
 * extends. getView inflates or reuses a row, keeping its four TextViews in a Holder stored as the
 * row's tag, then fills it from the RemindDetail at that position. The date, title and see-details
 * link are hidden when their source is empty. Tapping the link opens the web page activity with
 * the row's url and title.
 */
package com.dalvetia.dalvetia.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.util.DateUtil;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.model.RemindDetail;
import com.dalvetia.dalvetia.ui.message.activity.RemindDetailSignPicsWebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息详情（提示、报警以外的类型）：时间、标题、内容，有地址时显示“查看详情”。
 * 数据查询得到的行只有内容，时间、标题、地址都是空串，这些行只显示内容。
 */
public class RemindDetailAdapter extends BaseAdapter {
	/**
	 * setDatas adds the caller's elements to this list, so later additions to or removals from the
	 * caller's own list have no effect here.
	 */
	private List<RemindDetail> list = new ArrayList<RemindDetail>();
	private Context mContext;

	public RemindDetailAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * 设置List中的数据，flush为true时替换原有数据，否则追加
	 */
	public void setDatas(List<RemindDetail> messageModelList, boolean flush) {
		// With flush false the rows are appended, so 20 shown rows plus 10 passed in gives 30. A
		// null list throws at addAll.
		if (flush) {
			list.clear();
		}
		list.addAll(messageModelList);
		// Makes the ListView call getCount again and redraw its rows.
		notifyDataSetChanged();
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
		// The position doubles as the id, so ids are not stable across setDatas calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		Holder mHolder;
		// Recycled views already carry a Holder as their tag, so the findViewById lookups run only
		// once per inflated row.
		if (convertView == null) {
			mHolder = new Holder();
			convertView = View.inflate(mContext, R.layout.remind_detail_item, null);
			mHolder.tv_createdate_remingdetail = (TextView) convertView.findViewById(R.id.tv_createdate_remingdetail);
			mHolder.tv_title_remingdetail = (TextView) convertView.findViewById(R.id.tv_title_remingdetail);
			mHolder.tv_subdetail_remingdetail = (TextView) convertView.findViewById(R.id.tv_subdetail_remingdetail);
			mHolder.tv_see_details_remingdetail = (TextView) convertView.findViewById(R.id.tv_see_details_remingdetail);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		RemindDetail remind = list.get(position);
		// Visibility is set in both branches because a recycled row may still carry the state of
		// the row it showed before.
		if (StringUtil.isEmpty(remind.getCreatedate())) {
			mHolder.tv_createdate_remingdetail.setVisibility(View.GONE);
		} else {
			mHolder.tv_createdate_remingdetail.setVisibility(View.VISIBLE);
			mHolder.tv_createdate_remingdetail.setText(DateUtil.DisposeDate(remind.getCreatedate(), "yyyy-MM-dd HH:mm:ss"));
		}
		// getTitle must not return null, since replaceAll is called on it directly. The converted
		// title is also the one passed to the web page.
		final String title = remind.getTitle().replaceAll("<br/>", "\n");
		mHolder.tv_title_remingdetail.setVisibility(title.length() == 0 ? View.GONE : View.VISIBLE);
		mHolder.tv_title_remingdetail.setText(title);
		mHolder.tv_subdetail_remingdetail.setText(remind.getSubdetail().replaceAll("<br/>", "\n"));
		final String url = remind.getUrl();
		// A recycled row keeps its old click listener, but the link is hidden whenever url is
		// empty, so that listener cannot be tapped on a row without an address.
		if (StringUtil.isEmpty(url)) {
			mHolder.tv_see_details_remingdetail.setVisibility(View.GONE);
		} else {
			mHolder.tv_see_details_remingdetail.setVisibility(View.VISIBLE);
			mHolder.tv_see_details_remingdetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, RemindDetailSignPicsWebActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Per-row cache of the four text views, stored as the row view's tag.
	 */
	class Holder {
		TextView tv_createdate_remingdetail, tv_title_remingdetail, tv_subdetail_remingdetail, tv_see_details_remingdetail;
	}
}
