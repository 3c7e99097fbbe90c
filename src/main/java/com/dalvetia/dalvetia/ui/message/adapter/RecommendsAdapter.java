/*
 * Lists recommended articles with title, summary, time and a small picture loaded by Universal
 * Image Loader. setData replaces or extends the adapter's own list and refreshes it. Rows reuse a
 * view holder, and each bind resets all four views.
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
import com.dalvetia.dalvetia.model.Recommend;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐文章列表：标题、摘要、时间和小图
 */
public class RecommendsAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter; setData copies items into it.
	 */
	private List<Recommend> list = new ArrayList<Recommend>();
	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public RecommendsAdapter(Context context) {
		this.mContext = context;
		// The shared ImageLoader singleton, which must be initialised before the first row binds.
		imageLoader = ImageLoader.getInstance();
		// One options object for all rows: images are kept in memory and on disk, so scrolling
		// back shows them without loading them again.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}

	/**
	 * 设置List中的数据，flush为true时替换原有数据，否则追加
	 */
	public void setData(List<Recommend> messageModelList, boolean flush) {
		// flush true replaces the list, for example on a refresh; false appends, for example for
		// the next page.
		if (flush) {
			list.clear();
		}
		// The passed list must be non-null; an empty one only triggers a refresh.
		list.addAll(messageModelList);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		// View holder: the four views are looked up once per inflated row and taken from the tag
		// on reuse.
		if (convertView == null) {
			mHolder = new Holder();
			convertView = View.inflate(mContext, R.layout.recommends_item, null);
			mHolder.tv_title_recommend = (TextView) convertView.findViewById(R.id.tv_title_recommend);
			mHolder.tv_half_title_recommend = (TextView) convertView.findViewById(R.id.tv_half_title_recommend);
			mHolder.tv_time_recommend = (TextView) convertView.findViewById(R.id.tv_time_recommend);
			mHolder.iv_small = (ImageView) convertView.findViewById(R.id.iv_small);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		Recommend recommend = list.get(position);
		mHolder.tv_title_recommend.setText(recommend.getTitle());
		mHolder.tv_half_title_recommend.setText(recommend.getSubdetail());
		mHolder.tv_time_recommend.setText(DateUtil.DisposeDate(recommend.getCreatedate(), "yyyy-MM-dd HH:mm:ss"));
		// The request is tied to the ImageView, so rebinding a recycled row replaces its earlier
		// image request.
		imageLoader.displayImage(recommend.getSmallpic(), mHolder.iv_small, options);
		return convertView;
	}

	class Holder {
		TextView tv_title_recommend, tv_half_title_recommend, tv_time_recommend;
		ImageView iv_small;
	}
}
