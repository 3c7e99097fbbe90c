/*
 * Binds comment models to list rows that each show an avatar, a nickname and the comment text.
 * getView reuses recycled rows through a ViewHolder stored as the view tag, loads avatars with the
 * shared ImageLoader, and renders the content either plainly or as a reply that names nickname2 in
 * black. The adapter keeps the caller's list reference, so addMoreComments and any outside edit
 * change the same rows.
 */
package com.dalvetia.dalvetia.ui.graded.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.imageCircle.CircularImage;
import com.dalvetia.dalvetia.common.util.ArrayUtil;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.model.CommentsModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RankingCommentsAdapter extends BaseAdapter{

	private List<CommentsModel> list = null;
	private Context context;
	private ImageLoader imageLoader = null;

	public RankingCommentsAdapter(Context context,List<CommentsModel> links) {
		super();
		this.context = context;
		this.list = links;
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Appends each model to the list given to the constructor and ignores null or empty input. It
	 * sends no change notification, so the rows refresh only after notifyDataSetChanged is called
	 * elsewhere.
	 */
	public void addMoreComments(List<CommentsModel> commentsbs){
		if(commentsbs==null || commentsbs.size() <=0) return;
		for(CommentsModel commentmodel :commentsbs ){
			list.add(commentmodel);
		}
	}
	@Override
	public int getCount() {
		return ArrayUtil.isEmpty(list) ? 0 : list.size();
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
	public View getView(int position, View convertView,
			ViewGroup parent) {
		// 判断是否有缓存
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.rank_details_comments,null);
			holder = new ViewHolder();
			holder.user_head_icon = (CircularImage) convertView.findViewById(R.id.user_head_icon);
			holder.user_nick_name = (TextView) convertView.findViewById(R.id.user_nick_name);
			holder.tv_comments = (TextView) convertView.findViewById(R.id.tv_comments);
			convertView.setTag(holder);
		} 
			
		CommentsModel commentsbs = list.get(position);	
		if(commentsbs.getLogo() != null){
			imageLoader.displayImage(this.list.get(position).getLogo(), holder.user_head_icon);
		}

		if(commentsbs.getNickname() != null)
			holder.user_nick_name.setText("" + commentsbs.getNickname());
		else
			holder.user_nick_name.setText("_ _");	
		// Only null content reaches this branch. For null, "".equals returns false, so the second
		// test passes, while an empty string falls to the else branch.
		if (commentsbs.getContent() == null && !"".equals(commentsbs.getContent() )) {
			holder.tv_comments.setText("");
		}else{
			// Plain text is shown only when nickname is not "" and nickname2 is exactly "". Any
			// other pair is rendered as a reply.
			if(!"".equals(commentsbs.getNickname()) && "".equals(commentsbs.getNickname2())){
				holder.tv_comments.setText(StringUtil.decode1( commentsbs.getContent()));
			}else{
				String hf = "回复";
				String nick =   "  " + commentsbs.getNickname2() + "  ";
				String comments = hf + nick + StringUtil.decode1( commentsbs.getContent());
				SpannableStringBuilder style = new SpannableStringBuilder(comments);
				// The span runs from hf.length() to nick.length(). For nickname2 "Tom", nick is "
				// Tom  " (7 chars), so indices 2 to 7 colour the two spaces and "Tom" after the
				// two-character prefix.
				style.setSpan(new ForegroundColorSpan(context.getResources().getColor( R.color.black_bg)),hf.length(),nick.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tv_comments.setText(style);
			}
		}
		return convertView;
	}

	class ViewHolder {
		CircularImage user_head_icon;
		TextView user_nick_name;
		TextView tv_comments;
	}
}
