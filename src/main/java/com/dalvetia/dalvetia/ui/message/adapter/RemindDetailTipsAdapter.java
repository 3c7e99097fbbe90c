/*
 * Adapts a list of RemindDetail records into reminder rows, reusing the same row layout and the
 * same binding steps as RemindDetailSignPicsAdapter. Each getView call fills in the title,
 * sub-detail and formatted date. It shows the record's picture at full screen width when there is
 * one, and hides the picture and title when there is none. The picture and the "see details" text
 * open RemindDetailSignPicsWebActivity with the record's url and title. Rows come in through
 * setDatas, and pictures come from the shared ImageLoader with a first-time fade.
 */
package com.dalvetia.dalvetia.ui.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.util.ArrayUtil;
import com.dalvetia.dalvetia.common.util.DateUtil;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.model.RemindDetail;
import com.dalvetia.dalvetia.ui.message.activity.RemindDetailSignPicsWebActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RemindDetailTipsAdapter extends BaseAdapter{
	/**
	 * Starts as an empty list so the adapter can be shown before data is set; setDatas(List) swaps
	 * in the caller's list itself.
	 */
	private List<RemindDetail> list = new ArrayList<RemindDetail>();
	Context mContext;
	
	private ImageLoader imageLoader;
	/**
	 * One listener for all rows, so a URI fades in only once however many rows show it.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;
	public RemindDetailTipsAdapter(Context context) {
		super();
		this.mContext = context;
		
		imageLoader = ImageLoader.getInstance();
		// Memory and disc caching lets recycled rows show their picture again without another
		// download.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)//应用程序可以解码图片的向图片进行旋转
		.build();
	}

	/**
	 * 设置List中的数据
	 */
	public void setDatas(List<RemindDetail> messageModelList, boolean flush) {
		// flush true replaces the contents, false appends; for example, 4 rows with flush false
		// and 1 new row leaves 5.
		if (flush){
			list.clear();
		}
		list.addAll(messageModelList);
		notifyDataSetChanged();
	}
	
	/**
	 * 重置
	 * @param messageModelList
	 */
	public void setDatas(List<RemindDetail> messageModelList) {
		// Stores the given reference without copying, so the adapter and caller share one list.
		list = messageModelList;
		notifyDataSetChanged();
	}
	
	/**
	 * 删除指定的项
	 * @param Item
	 */
	public void remove(RemindDetail Item) {
		// No notify follows, so the list view is not redrawn until the caller triggers it.
		list.remove(Item);
	}
	
	@Override
	public int getCount() {
		return ArrayUtil.isEmpty(list) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.size() > 0?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id, so ids do not follow a record when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		final Holder mHolder;
		
		// Inflates and caches the child views only for a new row view; recycled views return their
		// Holder from the tag.
		if (convertView == null) {
			mHolder = new Holder();
			convertView = View.inflate(mContext, R.layout.remind_detail_signpics_item, null);
			mHolder.tv_title_remingdetail = (TextView) convertView.findViewById(R.id.tv_title_remingdetail);
			mHolder.tv_createdate_remingdetail = (TextView) convertView.findViewById(R.id.tv_createdate_remingdetail);
			mHolder.tv_subdetail_remingdetail = (TextView) convertView.findViewById(R.id.tv_subdetail_remingdetail);
			mHolder.tv_see_details_remingdetail = (TextView) convertView.findViewById(R.id.tv_see_details_remingdetail);
			mHolder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			mHolder.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		RemindDetail remind = (RemindDetail) getItem(position);
		// "<br/>" has no regex metacharacters, so each occurrence becomes a newline, as in
		// "x<br/>y" shown on two lines.
		mHolder.tv_title_remingdetail.setText(remind.getTitle().replaceAll("<br/>", "\n"));//替换掉HTML中的换行标签
		mHolder.tv_subdetail_remingdetail.setText(remind.getSubdetail().replaceAll("<br/>", "\n"));
		mHolder.tv_createdate_remingdetail.setText(DateUtil.DisposeDate(remind.getCreatedate(), "yyyy-MM-dd HH:mm:ss"));
		final String url = remind.getUrl();
		final String title = remind.getTitle();
			
		// Every branch sets both image views and the title, so a recycled row cannot keep the
		// previous record's visibility.
		if (!StringUtil.isEmpty(remind.getPic())) {
			mHolder.imageView2.setVisibility(View.VISIBLE);
			mHolder.imageView1.setVisibility(View.VISIBLE);
			mHolder.tv_title_remingdetail.setVisibility(View.VISIBLE);
			imageLoader.displayImage(remind.getPic(), mHolder.imageView1, options, animateFirstListener);
			mHolder.imageView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a url the picture tap does nothing.
					if (StringUtil.isEmpty(url)) return;
					Intent intent=new Intent();
					intent.setClass(mContext, RemindDetailSignPicsWebActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					mContext.startActivity(intent);
				}
			});
			
			DisplayMetrics dm = new DisplayMetrics();
			dm = new DisplayMetrics();
			((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidthDip = dm.widthPixels;// 屏幕宽（像素，如：480px）
			int screenHeightDip = dm.heightPixels;// 屏幕高（像素，如：800p）
			
			ViewGroup.LayoutParams params = mHolder.imageView1.getLayoutParams();
			// Height is half the width, so a 720 px wide screen gives a 720 by 360 picture.
			params.height=screenWidthDip/2;
			params.width=screenWidthDip;
			mHolder.imageView1.setLayoutParams(params);
		} else {
			mHolder.imageView1.setVisibility(View.GONE);
			mHolder.imageView2.setVisibility(View.GONE);
			mHolder.tv_title_remingdetail.setVisibility(View.GONE);// 没有图片时隐藏标题
		}
		
		// 判断是否有地址，如果有就显示“查看详情”
		if (!StringUtil.isEmpty(url)) {
			mHolder.tv_see_details_remingdetail.setVisibility(View.VISIBLE);
			mHolder.tv_see_details_remingdetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(mContext, RemindDetailSignPicsWebActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					mContext.startActivity(intent);
				}
			});
		}else {
			mHolder.tv_see_details_remingdetail.setVisibility(View.GONE);
		}
		
		return convertView;
	}	
	
	class Holder {
		TextView tv_title_remingdetail, tv_createdate_remingdetail,  tv_subdetail_remingdetail, tv_see_details_remingdetail;
		ImageView imageView1, imageView2;
	}
	
	
	/**
	 * Animates a picture for 500 ms on its first successful load; a null bitmap leaves the list
	 * unchanged.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * A static list of every URI already faded in, shared across instances and never cleared.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
