/*
 * Binds RemindDetail records to reminder rows in a list view. Each row is inflated once and then
 * reused through a Holder stored in the view tag. getView fills in the title, sub-detail and date.
 * When the record has a picture, getView shows it sized to the screen width. The picture and the
 * "see details" text both open RemindDetailSignPicsWebActivity with the row's url and title. Data
 * arrives through either setDatas overload, and each one refreshes the view. Images load
 * asynchronously and fade in only the first time each URI finishes loading.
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

/**
 * Adapter for reminder rows with a title, a sub-detail, a date, an optional picture and an
 * optional link that opens RemindDetailSignPicsWebActivity.
 */
public class RemindDetailSignPicsAdapter extends BaseAdapter{
	/**
	 * Holds the backing rows and starts empty, so getCount and getView work before any data
	 * arrives; setDatas(List) can later replace it with the caller's own list.
	 */
	private List<RemindDetail> list = new ArrayList<RemindDetail>();
	Context mContext;
	
	private ImageLoader imageLoader;
	/**
	 * One listener is shared by every row of this adapter, so its first-display record covers all
	 * rows.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;
	
	public RemindDetailSignPicsAdapter(Context context) {
		super();
		this.mContext = context;
		
		imageLoader = ImageLoader.getInstance();
		// Caches pictures in memory and on disc, so scrolling back to a row does not fetch its
		// picture again.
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
		// With flush true the rows are replaced; otherwise the new rows are appended. For example,
		// 3 existing rows plus 2 new ones with flush false gives 5.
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
		// Keeps the caller's list itself rather than a copy, so later changes to that list show up
		// after the next notify.
		list = messageModelList;
		notifyDataSetChanged();
	}
	
	/**
	 * 删除指定的项
	 * @param Item
	 */
	public void remove(RemindDetail Item) {
		// Does not call notifyDataSetChanged; the caller must refresh the view.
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
		// Ids are positions, so they shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		final Holder mHolder;
		
		// On first use of a row view, inflates it and caches its child views; a recycled view
		// brings its Holder back through the tag.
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
		// replaceAll takes a regex, but this pattern has no special characters, so "a<br/>b" shows
		// as "a" and "b" on two lines.
		mHolder.tv_title_remingdetail.setText(remind.getTitle().replaceAll("<br/>", "\n"));//替换掉HTML中的换行标签
		mHolder.tv_subdetail_remingdetail.setText(remind.getSubdetail().replaceAll("<br/>", "\n"));
		mHolder.tv_createdate_remingdetail.setText(DateUtil.DisposeDate(remind.getCreatedate(), "yyyy-MM-dd HH:mm:ss"));
		final String url = remind.getUrl();
		final String title = remind.getTitle();
			
		// Both branches set the visibility of the images and the title, so a recycled row never
		// keeps the state of the record it showed before.
		if (!StringUtil.isEmpty(remind.getPic())) {
			mHolder.imageView2.setVisibility(View.VISIBLE);
			mHolder.imageView1.setVisibility(View.VISIBLE);
			mHolder.tv_title_remingdetail.setVisibility(View.VISIBLE);
			imageLoader.displayImage(remind.getPic(), mHolder.imageView1, options, animateFirstListener);
			// Tapping the picture opens the page only when the row has a url; the listener
			// captures this row's url and title.
			mHolder.imageView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtil.isEmpty(url)) {
						return;
					}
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
			// The picture spans the full screen width at half that height; on a 1080 px wide
			// screen it is 1080 by 540.
			params.height=screenWidthDip/2;
			params.width=screenWidthDip;
			mHolder.imageView1.setLayoutParams(params);
		} else {
			mHolder.imageView2.setVisibility(View.GONE);
			mHolder.imageView1.setVisibility(View.GONE);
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
	 * Fades a picture in the first time its URI finishes loading; later loads of the same URI
	 * appear at once.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every instance of this listener, and wrapped in a
		 * synchronized list; entries are never removed.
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
