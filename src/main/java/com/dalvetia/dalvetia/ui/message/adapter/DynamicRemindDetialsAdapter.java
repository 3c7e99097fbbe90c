/*
 * Lists dynamic messages in a ListView, one row each with an icon chosen by dtype, the text and
 * the time. A tap builds a Ranking from the message's fields and opens RankingViewDetials with it.
 * The adapter keeps its own list, filled by the constructor and grown by addMoreRemind.
 */
package com.dalvetia.dalvetia.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.util.DateUtil;
import com.dalvetia.dalvetia.model.Ranking;
import com.dalvetia.dalvetia.model.RemindDetail;
import com.dalvetia.dalvetia.ui.graded.activity.RankingViewDetials;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态消息（别人对排名的赞、踩、评论、回复）：按dtype显示图标，点一行打开那条排名的详情，
 * 评论（3）和回复（4）在详情里直接回复对方（userid2）。
 */
public class DynamicRemindDetialsAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter; the lists passed in are copied into it, not kept.
	 */
	private List<RemindDetail> list = new ArrayList<RemindDetail>();
	private Context mContext;

	public DynamicRemindDetialsAdapter(Context context, List<RemindDetail> list) {
		this.mContext = context;
		// The caller's list must be non-null, since addAll throws on null.
		this.list.addAll(list);
	}

	/**
	 * 追加一页
	 */
	public void addMoreRemind(List<RemindDetail> more) {
		// Appends without notifyDataSetChanged, so the caller refreshes the list afterwards.
		list.addAll(more);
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
		// View holder: the child views are looked up once per inflated row and reused through the
		// tag when the row is recycled.
		if (convertView == null) {
			mHolder = new Holder();
			convertView = View.inflate(mContext, R.layout.activity_dymanic_remind, null);
			mHolder.iv_remind_icon = (ImageView) convertView.findViewById(R.id.iv_remind_icon);
			mHolder.tv_remind = (TextView) convertView.findViewById(R.id.tv_remind);
			mHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		final RemindDetail remind = list.get(position);
		// "1" and "2" get their own icons, and every other dtype, unknown ones included, gets the
		// comment icon.
		if ("1".equals(remind.getDtype())) {
			mHolder.iv_remind_icon.setImageResource(R.drawable.remind_praise);
		} else if ("2".equals(remind.getDtype())) {
			mHolder.iv_remind_icon.setImageResource(R.drawable.remind_despise);
		} else {
			mHolder.iv_remind_icon.setImageResource(R.drawable.remind_comments);
		}
		// Turns each <br/> in the text into a line break; subdetail must not be null.
		mHolder.tv_remind.setText(remind.getSubdetail().replaceAll("<br/>", "\n"));
		mHolder.time.setText(DateUtil.DisposeDate(remind.getCreatedate(), "yyyy-MM-dd HH:mm:ss"));
		// A new listener on every bind captures this row's message, so a recycled view opens the
		// right ranking.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 排名的主人和设备是userid、tcuid；回复的对象是userid2，昵称nickname2
				Ranking ranking = new Ranking();
				ranking.setUid(remind.getUserid());
				ranking.setTcuid(remind.getTcuid());
				ranking.setCid(remind.getCid());
				ranking.setUid2(remind.getUserid2());
				ranking.setDtype(remind.getDtype());
				ranking.setNickname(remind.getNickname2());
				Intent intent = new Intent(mContext, RankingViewDetials.class);
				intent.putExtra("ranking", ranking);
				// The message's kci value is passed on as isKci, and isDynamic is always "1" from
				// this list.
				intent.putExtra("isKci", remind.getKci());
				intent.putExtra("isDynamic", "1");
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class Holder {
		ImageView iv_remind_icon;
		TextView tv_remind, time;
	}
}
