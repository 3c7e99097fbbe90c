/*
 * Renders a leaderboard in which each row shows a rank badge, nickname, description, score, star
 * rating and avatar, and it highlights the row whose self flag is "1". setData loads pages into
 * the backing list, prepending or appending according to the static RankingsView.ifhave flag. It
 * also stores the expiry flag that chooses between the active and expired highlight. getView
 * records the highlighted row's position in myDeviceRankIndex while binding it. Avatars load
 * through a shared ImageLoader with caching options and a listener that fades each URI in once.
 */
package com.dalvetia.dalvetia.ui.graded.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.imageCircle.CircularImage;
import com.dalvetia.dalvetia.common.util.ArrayUtil;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.control.RankingsView;
import com.dalvetia.dalvetia.model.Ranking;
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
 * 排行列表适配器
 *
 */
@SuppressLint("ResourceAsColor")
public class RankingsAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<Ranking> list = null;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;	
	/**
	 * Holds the model bound most recently; getView overwrites it on each call.
	 */
	private Ranking ranking;
	/**
	 * Expiry flag from the last setData call. "0" selects the active highlight and any other value
	 * selects the expired style.
	 */
	private String expire;
	/**
	 * Stays -1 until getView binds a self row, and is reset only when setData is called with is1
	 * true.
	 */
	public int myDeviceRankIndex = -1;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public RankingsAdapter(Context context) {
		this.mContext = context;
		list = new ArrayList<Ranking>();
        options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .considerExifParams(true)
        .build();
	}
	
	/**
	 * With is1 true the call starts fresh, clearing the rows and the owner index. With rows [A,B]
	 * and models [C], ifhave true gives [C,A,B] and false gives [A,B,C].
	 */
	public void setData(List<Ranking> models,String s,boolean is1){
		if(is1){
			list.clear();
			myDeviceRankIndex = -1;
		}
		if(RankingsView.ifhave){
			list.addAll(0, models);
		}else{
			list.addAll(models);
		}
		expire = s;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return ArrayUtil.isEmpty(list) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.size()>0 ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.rankings_listitem, null);
			holder = new ViewHolder();
			holder.relativeLayout1 = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
			holder.tv_ranking = (TextView) convertView.findViewById(R.id.tv_ranking);
			holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.tv_tcudesc = (TextView) convertView.findViewById(R.id.tv_tcudesc);
			holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			holder.iv_ranking_logo2 = (ImageView)  convertView.findViewById(R.id.iv_ranking_logo2);
			holder.iv_ranking_logo3 = (ImageView)  convertView.findViewById(R.id.iv_ranking_logo3);
			holder.iv_star = (ImageView)  convertView.findViewById(R.id.iv_star);
			holder.iv_me = (ImageView)  convertView.findViewById(R.id.iv_me);
			holder.cover_user_photo = (CircularImage)convertView.findViewById(R.id.cover_user_photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		// The list view asks only for positions below getCount, so the list is non-empty here and
		// getItem returns a model.
		ranking = (Ranking)getItem(position);
		holder.tv_nickname.setText(ranking.getNickname());
		holder.tv_tcudesc.setText(ranking.getTcudesc());
		holder.tv_score.setText(ranking.getScore());
		
		// Ranks "1" to "3" swap the number for a medal drawable and clear the text, and the empty
		// text later skips the rank colour change. Other ranks show the number on white. An empty
		// rank leaves the badge the recycled view showed.
		if(!StringUtil.isEmpty(ranking.getRanking())){
			String r = ranking.getRanking();
			if(r.equals("1")){
				holder.tv_ranking.setBackgroundResource(R.drawable.champion);
				holder.tv_ranking.setText("");
			}else if(r.equals("2")){
				holder.tv_ranking.setBackgroundResource(R.drawable.runner_up);
				holder.tv_ranking.setText("");
			}else if(r.equals("3")){
				holder.tv_ranking.setBackgroundResource(R.drawable.third_winner);
				holder.tv_ranking.setText("");
			}else{
				holder.tv_ranking.setBackgroundResource(R.color.common_white);
				holder.tv_ranking.setText(ranking.getRanking());
			}
		}
		
		// Star values "1" to "5" choose a drawable. Other or empty values leave the star the
		// recycled view already showed.
		if(!StringUtil.isEmpty(ranking.getStar())){
			String s = ranking.getStar();
			if(s.equals("1")){
				holder.iv_star.setBackgroundResource(R.drawable.yixng);
			}else if(s.equals("2")){
				holder.iv_star.setBackgroundResource(R.drawable.erxing);
			}else if(s.equals("3")){
				holder.iv_star.setBackgroundResource(R.drawable.sanxing);
			}else if(s.equals("4")){
				holder.iv_star.setBackgroundResource(R.drawable.sixing);
			}else if(s.equals("5")){
				holder.iv_star.setBackgroundResource(R.drawable.wuxing);
			}
		}
		
			//显示头像
			if(!StringUtil.isEmpty(ranking.getLogo()) ){
				imageLoader.displayImage(ranking.getLogo(), holder.cover_user_photo,  options, animateFirstListener);
			} else {
				// Without a logo, the pending load for this view is cancelled and the image is
				// cleared. This stops a late load from putting a previous user's avatar on a
				// recycled row.
				imageLoader.cancelDisplayTask(holder.cover_user_photo);
				holder.cover_user_photo.setImageDrawable(null);
			}
			
		//检查是否是设备的所有者
		if(ranking.getSelf().equals("1")){
			if(expire.equals("0")){
				holder.iv_me.setVisibility(View.VISIBLE);
				holder.iv_ranking_logo3.setVisibility(View.VISIBLE);
				holder.relativeLayout1.setBackgroundResource(R.color.deeps_blue);
				if(!holder.tv_ranking.getText().equals(""))
					holder.tv_ranking.setTextColor(mContext.getResources().getColor(R.color.me1));
				holder.tv_nickname.setTextColor(mContext.getResources().getColor(R.color.white_bg));
				holder.tv_tcudesc.setTextColor(mContext.getResources().getColor(R.color.me2));
				holder.tv_score.setTextColor(mContext.getResources().getColor(R.color.me2));
				// The owner's position is recorded only when this row is bound, so the index stays
				// -1 until that row has been drawn once.
				myDeviceRankIndex = position;
			}else {//比赛过期
				holder.iv_me.setVisibility(View.VISIBLE);
				holder.iv_ranking_logo3.setVisibility(View.GONE);
				holder.relativeLayout1.setBackgroundResource(R.drawable.ranking_hui);
				if(!holder.tv_ranking.getText().equals(""))
					holder.tv_ranking.setTextColor(mContext.getResources().getColor(R.color.me1));
				holder.tv_nickname.setTextColor(mContext.getResources().getColor(R.color.black_bg));
				holder.tv_tcudesc.setTextColor(mContext.getResources().getColor(R.color.tcudesc));
				holder.tv_score.setTextColor(mContext.getResources().getColor(R.color.tcudesc));
				myDeviceRankIndex = position;
				// Expired competitions also swap the star for wuxing_hui. The else branch leaves
				// the star as the star block above set it.
				holder.iv_star.setBackgroundResource(R.drawable.wuxing_hui);
			}
		}else {
			holder.iv_me.setVisibility(View.GONE);
			holder.iv_ranking_logo3.setVisibility(View.GONE);
			holder.relativeLayout1.setBackgroundResource(R.color.white_bg);
			if(!holder.tv_ranking.getText().equals(""))
				holder.tv_ranking.setTextColor(mContext.getResources().getColor(R.color.black_bg));
			holder.tv_nickname.setTextColor(mContext.getResources().getColor(R.color.black_bg));
			holder.tv_tcudesc.setTextColor(mContext.getResources().getColor(R.color.tcudesc));
			holder.tv_score.setTextColor(mContext.getResources().getColor(R.color.tcudesc));
		}
		
			return convertView;
	}
	
	class ViewHolder {
		RelativeLayout relativeLayout1;
		TextView tv_ranking;
		TextView tv_nickname;
		TextView tv_tcudesc;
		TextView tv_score;
		ImageView iv_ranking_logo2;
		ImageView iv_ranking_logo3;
		ImageView iv_star;
		ImageView iv_me;
		CircularImage cover_user_photo;
	}
	
	/**
	 * Fades an avatar in over 500 ms the first time its URI finishes loading. Later loads of the
	 * same URI appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The list is static, so the record of shown URIs is shared by every adapter in the
		 * process. The synchronized wrapper keeps each single add or contains call atomic.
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
