/*
 * Backs a list view of Experience rows and keeps a like state for each item that the user can
 * toggle from the row. setData fills or replaces the backing list and refreshes the view. getView
 * creates or reuses a row, then binds the row's text, like icon and logo. The liked list lives in
 * the adapter, not in the rows, so each bind sets the icon again from it. Logos load through the
 * shared ImageLoader, and they fade in only the first time each URI finishes loading.
 */
package com.dalvetia.dalvetia.ui.topic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.util.ArrayUtil;
import com.dalvetia.dalvetia.model.Experience;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * The items whose like the user has turned on. A like click on a row flips its own item.
	 */
	private List<Experience> liked = new ArrayList<Experience>();
	private List<Experience> list = new ArrayList<Experience>();
	/**
	 * Built once in the constructor: images are cached in memory and on disc, and EXIF orientation
	 * is applied.
	 */
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public SearchAdapter(Context mContext) {
		this.mContext = mContext;

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.build();
	}

	/**
	 * With isClean true the new items replace the old ones; with false they are appended, so a
	 * call with 10 items on a list of 20 gives 30 rows.
	 */
	public void setData(List<Experience> messageModelList, boolean isClean) {
		if (isClean) {
			list.clear();
		}
		list.addAll(messageModelList);
		notifyDataSetChanged();
	}

	/**
	 * The list is created with the adapter and is only cleared or extended, so it is never null
	 * here.
	 */
	public int getCount() {
		return ArrayUtil.isEmpty(list) ? 0 : list.size();
	}

	/**
	 * An empty list gives null; otherwise a position outside 0 to size-1 throws
	 * IndexOutOfBoundsException from get.
	 */
	public Object getItem(int position) {
		return ArrayUtil.isEmpty(list) ? null : list.get(position);
	}

	/**
	 * The id is just the position, so the same item gets a new id when a clean setData reorders
	 * the list.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		// A new row looks up its child views once and stores them in a Holder on the view's tag; a
		// reused row reads them back from the tag.
		if (convertView == null) {
			mHolder = new Holder();
			convertView = View.inflate(mContext, R.layout.topic_item, null);
			mHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title_experience);
			mHolder.tv_subdetail = (TextView) convertView
					.findViewById(R.id.tv_subdetail_experience);
			mHolder.tv_nickname = (TextView) convertView
					.findViewById(R.id.tv_nickname_experience);
			mHolder.tv_comment = (TextView) convertView
					.findViewById(R.id.tv_comment_experience);
			mHolder.tv_praise = (TextView) convertView
					.findViewById(R.id.tv_praise_experience);
			mHolder.tv_type = (TextView) convertView
					.findViewById(R.id.tv_type);
			mHolder.iv_logo = (ImageView) convertView
					.findViewById(R.id.iv_logo_experience);
			mHolder.iv_zan = (ImageView) convertView
					.findViewById(R.id.iv_zan_experience);
			// The listener is set only when a view is created, so it is tied to that view's
			// holder, and acts on the item the holder shows now.
			final Holder holder = mHolder;
			mHolder.iv_zan.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Toggle the like icon
					if (!liked.contains(holder.item)) {
						// The icon and the liked list change together, so the next bind of this
						// item shows the same icon.
						holder.iv_zan.setBackgroundResource(R.drawable.liked);
						liked.add(holder.item);
					} else {
						holder.iv_zan.setBackgroundResource(R.drawable.like);
						liked.remove(holder.item);
					}
				}
			});
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		// getItem is typed Object here, hence the cast.
		Experience remind = (Experience) getItem(position);
		// This is set on every bind, not only when the row is created, because the click listener
		// reads holder.item.
		mHolder.item = remind;
		// This is set on every bind so that a reused row does not keep the icon of the item it
		// showed before.
		mHolder.iv_zan.setBackgroundResource(liked.contains(remind) ? R.drawable.liked : R.drawable.like);
		mHolder.tv_title.setText(remind.getTitle());
		mHolder.tv_subdetail.setText(remind.getSubdetail());
		mHolder.tv_nickname.setText(remind.getNickname());
		mHolder.tv_comment.setText(remind.getPsum());
		mHolder.tv_praise.setText(remind.getZsum());
		mHolder.tv_type.setText(remind.getType());
		// A null logo is not equal to "", so it goes to displayImage. An empty one cancels any
		// pending load for this reused ImageView, so an older image cannot land on it, and then
		// shows the default picture.
		if (!"".equals(remind.getLogo())) {
			imageLoader.displayImage(remind.getLogo(), mHolder.iv_logo, options, animateFirstListener);
		} else {
			imageLoader.cancelDisplayTask(mHolder.iv_logo);
			mHolder.iv_logo.setImageResource(R.drawable.touxiang);
		}
		return convertView;
	}

	// Fades an image in only the first time its URI is displayed
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * This is static, so one record serves every SearchAdapter, and entries are never removed.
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

	/**
	 * Caches the views of one row; item is the Experience that the row shows now.
	 */
	class Holder {
		TextView tv_title;
		TextView tv_subdetail;
		TextView tv_nickname;
		TextView tv_comment;
		TextView tv_praise;
		TextView tv_createdate;
		TextView tv_type;
		ImageView iv_logo;
		ImageView iv_zan;
		Experience item;
	}
}
