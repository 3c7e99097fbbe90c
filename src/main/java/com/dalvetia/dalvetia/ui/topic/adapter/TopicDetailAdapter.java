/*
 * Feeds a ListView that shows one topic's header row followed by its comments, and sends praise
 * and attention toggles for that topic over HTTP. Position 0 is always the header. It is built
 * from the TopicDetail passed to setData and from static fields of TopicDetailActivity, and later
 * positions map to the comment list shifted by one. A header click flips zan_is_on or att_is_on at
 * once, shows a spinner and starts an HttpTask. Its listener either updates the header and topicDe
 * when Result is 1, or calls restorePraise or restoreAttent to undo the flip. The listeners reach
 * the header through the shared mHolder2 field, so they act on whichever header holder was bound
 * last.
 */
package com.dalvetia.dalvetia.ui.topic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.ArrayUtil;
import com.dalvetia.dalvetia.model.Comment_t;
import com.dalvetia.dalvetia.model.TopicDetail;
import com.dalvetia.dalvetia.ui.topic.activity.TopicDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TopicDetailAdapter extends BaseAdapter {
	/**
	 * VIEW_TYPE is the number of row layouts, and getItemViewType must return values from 0 to
	 * VIEW_TYPE-1 because ListView uses them to index its recycle pools.
	 */
	final int VIEW_TYPE = 2;
	final int TYPE_Header = 0;
	final int TYPE_Comment = 1;
	Context mContext;

	/**
	 * Picks the request a praise click sends: true sends operation=1 through zan, false sends
	 * operation=0 through qzan. Each header bind resets it from topicDe, a click flips it, and a
	 * failed request puts it back.
	 */
	boolean zan_is_on = true;
	/**
	 * Same role as zan_is_on for attention: true sends operation=1 through gan, false sends
	 * operation=0 through qgan.
	 */
	boolean att_is_on = true;
	/**
	 * Comment rows only, so list.get(n) is shown at position n+1.
	 */
	private List<Comment_t> list = new ArrayList<Comment_t>();
	/**
	 * Null until setData(TopicDetail) is called. While it is null the header shows only the
	 * TopicDetailActivity fields, and the success branches of all four listeners change nothing.
	 */
	TopicDetail topicDe = null;
	/**
	 * 用户在本页点赞、取消赞、关注或取消关注时设置的标志
	 */
	public static boolean zz = false;
	/**
	 * This class sets zzz on a praise click, zz on an unpraise click, ggg on an attention click
	 * and gg on an un-attention click, and sets isn to false on either praise click. Being static,
	 * they are shared by every instance and outlive this adapter.
	 */
	public static boolean zzz = false;
	public static boolean gg = false;
	public static boolean ggg = false;
	public static boolean isn = true;
	/**
	 * Both option sets cache in memory and on disk and respect EXIF orientation; options1 serves
	 * comment avatars and options2 the header avatar.
	 */
	public TopicDetailAdapter(Context context) {
		this.mContext = context;
		imageLoader = ImageLoader.getInstance();
		options1 = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		options2 = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Notifying makes the list rebind its rows, so the header's rebind branch reads the new praise
	 * and attention states from topicDe.
	 */
	public void setData(TopicDetail topicDet) {
		this.topicDe = topicDet;
		this.notifyDataSetChanged();
	}

	/**
	 * 设置评论数据
	 * @param messageModelList
	 * @param isClean
	 */
	public void setData(List<Comment_t> messageModelList, boolean isClean) {
		// With isClean false the new comments are appended after the existing ones; with true they
		// replace them. In both cases the header stays at position 0.
		if (isClean) {
			list.clear();
		}
		list.addAll(messageModelList);
		this.notifyDataSetChanged();
	}

	/**
	 * The argument is a list position despite its name. Only position 0 gives the header, so with
	 * 3 comments positions 1 to 3 are comment rows.
	 */
	public int getItemViewType(int size) {
		if (size == 0) {
			return TYPE_Header;
		}
		return TYPE_Comment;
	}

	/**
	 * Two types make ListView keep separate recycle pools, so a non-null convertView handed to
	 * getView was inflated for the same type and its tag casts to the matching holder.
	 */
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public int getCount() {
		// When ArrayUtil.isEmpty reports the list empty the count is 1, the header alone; with 5
		// comments it is 6.
		return ArrayUtil.isEmpty(list) ? 1 : list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 yields null because the header has no comment item, and position 3 yields
		// list.get(2).
		return position > 0 && !ArrayUtil.isEmpty(list) ? list.get(position - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Null for the header row; only the comment branches dereference it.
		Comment_t remind = (Comment_t) getItem(position);
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_Header:
				mHolder2 = new Holder2();
				// guid is copied only when a header view is first inflated. A recycled header
				// keeps the earlier value, and every praise and attention URL is built from it.
				guid = TopicDetailActivity.guid;
				convertView = View.inflate(mContext, R.layout.topic_detial_item2,
						null);
				mHolder2.progressBar1 = (ProgressBar) convertView
						.findViewById(R.id.progressBar1);
				mHolder2.progressBar2 = (ProgressBar) convertView
						.findViewById(R.id.progressBar2);
				mHolder2.logo_topicDetial = (ImageView) convertView
						.findViewById(R.id.logo_topicDetial);
				mHolder2.imageView2_topicdetail = (ImageView) convertView
						.findViewById(R.id.imageView2_topicdetail);
				mHolder2.tv_nick_topicdetail = (TextView) convertView
						.findViewById(R.id.tv_nick_topicdetail);
				mHolder2.tv_time_topicdetail = (TextView) convertView
						.findViewById(R.id.tv_time_topicdetail);
				mHolder2.tv_body_topicdetail = (TextView) convertView
						.findViewById(R.id.tv_body_topicdetail);
				mHolder2.tv_praise_topicdetail = (TextView) convertView
						.findViewById(R.id.tv_praise_topicdetail);
				mHolder2.tv_topicdetail = (TextView) convertView
						.findViewById(R.id.tv_topicdetail);
				mHolder2.tv_ping_topicdetail = (TextView) convertView
						.findViewById(R.id.tv_ping_topicdetail);
				mHolder2.rl1 = (RelativeLayout) convertView
						.findViewById(R.id.zan_relayout_topicdetail);
				mHolder2.rl2 = (RelativeLayout) convertView
						.findViewById(R.id.ping_relayout_topicdetail);
				// These header fields are read from TopicDetailActivity's static fields, so the
				// activity must fill them before the list first draws.
				mHolder2.tv_nick_topicdetail.setText(TopicDetailActivity.nam);
				mHolder2.tv_time_topicdetail.setText(TopicDetailActivity.tim);
				if (TopicDetailActivity.logo != "") {
					imageLoader.displayImage(TopicDetailActivity.logo,
							mHolder2.logo_topicDetial, options2,
							animateFirstListener2);
				}
				// Praise state: getZ "1" selects testString31 and gz_gz and clears zan_is_on, "0"
				// selects testString32 and zan and sets it. Any other value leaves text,
				// background and flag as they were.
				if (topicDe != null) {
					mHolder2.tv_body_topicdetail.setText(topicDe.getDetail());
					mHolder2.tv_praise_topicdetail.setText(topicDe.getZsum());
					if (topicDe.getZ().equals("1")) {
						mHolder2.tv_topicdetail
								.setText(R.string.testString31);
						mHolder2.rl1.setBackgroundResource(R.drawable.gz_gz);
						zan_is_on = false;
					} else if (topicDe.getZ().equals("0")) {
						mHolder2.tv_topicdetail
								.setText(R.string.testString32);
						mHolder2.rl1.setBackgroundResource(R.drawable.zan);
						zan_is_on = true;
					}
					// Attention state follows the same rule with getG, the tv_ping_topicdetail
					// text, rl2's background and att_is_on.
					if (topicDe.getG().equals("1")) {
						mHolder2.tv_ping_topicdetail
								.setText(R.string.testString33);
						mHolder2.rl2.setBackgroundResource(R.drawable.gz_gz);
						att_is_on = false;
					} else if (topicDe.getG().equals("0")) {
						mHolder2.tv_ping_topicdetail
								.setText(R.string.testString34);
						mHolder2.rl2.setBackgroundResource(R.drawable.gz);
						att_is_on = true;
					}
				}
				notifyDataSetInvalidated();
				new Handler().post(new Runnable(){
					@Override
					public void run() {

					}

				});
				// The listener reads mHolder2 when clicked, not when created, so the spinner it
				// shows belongs to the header bound most recently.
				mHolder2.rl1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The flag is flipped as soon as the request is started, before any reply.
						// zan and qzan keep the new value on success, and on every other outcome
						// restorePraise writes back the value it had before the click.
						if (zan_is_on) {
							mHolder2.progressBar2
									.setVisibility(View.VISIBLE);
							httpTaskZ = new HttpTask(mContext, zan);
							// With guid "abc" this requests urlZ + "?guid=abc&operation=1"; the
							// unpraise branch differs only in operation=0.
							httpTaskZ.execute(new HttpParam(urlZ + "?guid="
								+ guid + "&operation=1", false));
							zan_is_on = false;
							isn = false;
							zzz = true;
						} else {
							mHolder2.progressBar2
									.setVisibility(View.VISIBLE);
							httpTaskQZ = new HttpTask(mContext, qzan);
							httpTaskQZ.execute(new HttpParam(urlZ + "?guid="
								+ guid + "&operation=0", false));
							zan_is_on = true;
							isn = false;
							zz = true;
							
						}
					}
				});

				// Attention click mirrors the praise click, using progressBar1, urlG and the gan
				// and qgan listeners.
				mHolder2.rl2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (att_is_on) {
							mHolder2.progressBar1
									.setVisibility(View.VISIBLE);
							// The icon is hidden while progressBar1 is shown. Any response from
							// gan or qgan makes it visible again.
							mHolder2.imageView2_topicdetail
									.setVisibility(View.INVISIBLE);
							httpTaskG = new HttpTask(mContext, gan);
							httpTaskG.execute(new HttpParam(urlG + "?guid="
								+ guid + "&operation=1", false));
							att_is_on = false;
							ggg = true;
						} else {
							mHolder2.progressBar1
									.setVisibility(View.VISIBLE);
							mHolder2.imageView2_topicdetail
									.setVisibility(View.INVISIBLE);
							httpTaskQG = new HttpTask(mContext, qgan);
							httpTaskQG.execute(new HttpParam(urlG + "?guid="
								+ guid + "&operation=0", false));
							att_is_on = true;
							gg=true;
						}
					}
				});
				// The tag lets the recycled branch fetch this holder instead of looking the views
				// up again.
				convertView.setTag(mHolder2);
				break;
			case TYPE_Comment:
				Holder1 mHolder1 = new Holder1();
				convertView = View.inflate(mContext, R.layout.topic_detial_item,
						null);
				mHolder1.iv_logo_topicdetails = (ImageView) convertView
						.findViewById(R.id.iv_logo_topicdetails);
				mHolder1.tv_time_topic_detial = (TextView) convertView
						.findViewById(R.id.tv_time_topic_detial);
				mHolder1.tv_nickname_topicdetail = (TextView) convertView
						.findViewById(R.id.tv_nickname_topicdetail);
				mHolder1.tv_content_topicdetail = (TextView) convertView
						.findViewById(R.id.tv_content_topicdetail);
				// Starts an asynchronous avatar load whose first display of each URI fades in
				// through animateFirstListener1.
				if (remind.getLogo() != "") {
					imageLoader.displayImage(remind.getLogo(),
							mHolder1.iv_logo_topicdetails, options1,
							animateFirstListener1);
				}
				// Sex "1" gives the nan_text colour; any other value gives nv_text.
				if(remind.getSex().equals("1")){
					mHolder1.tv_nickname_topicdetail
					.setTextColor(mContext.getResources()
							.getColor(R.color.nan_text));
				}else{
					mHolder1.tv_nickname_topicdetail
					.setTextColor(mContext.getResources()
							.getColor(R.color.nv_text));
				}
				// Shows the first 16 characters of createdate, so it needs at least 16 characters
				// or subSequence throws IndexOutOfBoundsException.
				mHolder1.tv_time_topic_detial.setText(remind.getCreatedate()
						.subSequence(0, 16));
				mHolder1.tv_nickname_topicdetail.setText(remind.getNickname());
				mHolder1.tv_content_topicdetail.setText(remind.getContent());
				convertView.setTag(mHolder1);
				break;

			}

		} else {
			switch (type) {
			case TYPE_Header:
				// Unlike the first inflate, this branch also colours the nickname from
				// TopicDetailActivity.sex and cuts tim to its first 16 characters, which needs at
				// least 16 characters.
				mHolder2 = (Holder2) convertView.getTag();
				if(TopicDetailActivity.sex.equals("1")){
					mHolder2.tv_nick_topicdetail
					.setTextColor(mContext.getResources()
							.getColor(R.color.nan_text));
				}else{
					mHolder2.tv_nick_topicdetail
					.setTextColor(mContext.getResources()
							.getColor(R.color.nv_text));
				}
				mHolder2.tv_nick_topicdetail.setText(TopicDetailActivity.nam);
				mHolder2.tv_time_topicdetail.setText(TopicDetailActivity.tim.subSequence(0, 16));
				if (TopicDetailActivity.logo != "") {
					imageLoader.displayImage(TopicDetailActivity.logo,
							mHolder2.logo_topicDetial, options2,
							animateFirstListener2);
				}
				if (topicDe != null) {
					mHolder2.tv_body_topicdetail.setText(topicDe.getDetail());
					mHolder2.tv_praise_topicdetail.setText(topicDe.getZsum());
					if (topicDe.getZ().equals("1")) {
						mHolder2.tv_topicdetail
								.setText(R.string.testString31);
						mHolder2.rl1.setBackgroundResource(R.drawable.gz_gz);
						zan_is_on = false;
					} else if (topicDe.getZ().equals("0")) {
						mHolder2.tv_topicdetail
								.setText(R.string.testString32);
						mHolder2.rl1.setBackgroundResource(R.drawable.zan);
						zan_is_on = true;
					}
					if (topicDe.getG().equals("1")) {
						mHolder2.tv_ping_topicdetail
								.setText(R.string.testString33);
						mHolder2.rl2.setBackgroundResource(R.drawable.gz_gz);
						att_is_on = false;
					} else if (topicDe.getG().equals("0")) {
						mHolder2.tv_ping_topicdetail
								.setText(R.string.testString34);
						mHolder2.rl2.setBackgroundResource(R.drawable.gz);
						att_is_on = true;
					}
				}
				// Listeners are set again on every rebind and replace the ones attached earlier to
				// the same views.
				mHolder2.rl1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (zan_is_on) {

							mHolder2.progressBar2
									.setVisibility(View.VISIBLE);
							httpTaskZ = new HttpTask(mContext, zan);
							httpTaskZ.execute(new HttpParam(urlZ + "?guid="
								+ guid + "&operation=1", false));
							zan_is_on = false;
							isn = false;
							zzz = true;
						} else {
							mHolder2.progressBar2
									.setVisibility(View.VISIBLE);
							httpTaskQZ = new HttpTask(mContext, qzan);
							httpTaskQZ.execute(new HttpParam(urlZ + "?guid="
								+ guid + "&operation=0", false));
							zan_is_on = true;
							isn = false;
							zz = true;
						}
					}
				});

				mHolder2.rl2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (att_is_on) {
							mHolder2.progressBar1
									.setVisibility(View.VISIBLE);
							mHolder2.imageView2_topicdetail
									.setVisibility(View.INVISIBLE);
							httpTaskG = new HttpTask(mContext, gan);
							httpTaskG.execute(new HttpParam(urlG + "?guid="
								+ guid + "&operation=1", false));
							att_is_on = false;
							ggg = true;
						} else {
							mHolder2.progressBar1
									.setVisibility(View.VISIBLE);
							mHolder2.imageView2_topicdetail
									.setVisibility(View.INVISIBLE);
							httpTaskQG = new HttpTask(mContext, qgan);
							httpTaskQG.execute(new HttpParam(urlG + "?guid="
								+ guid + "&operation=0", false));
							att_is_on = true;
							gg = true;
						}
					}
				});
				break;
			case TYPE_Comment:
				// A recycled comment row must reset every view, because it still shows the comment
				// it displayed before.
				Holder1 mHolder1 = (Holder1) convertView.getTag();
				if(remind.getSex().equals("1")){
					mHolder1.tv_nickname_topicdetail
					.setTextColor(mContext.getResources()
							.getColor(R.color.nan_text));
				}else{
					mHolder1.tv_nickname_topicdetail
					.setTextColor(mContext.getResources()
							.getColor(R.color.nv_text));
				}
				mHolder1.tv_time_topic_detial.setText(remind.getCreatedate()
						.subSequence(0, 16));
				mHolder1.tv_nickname_topicdetail.setText(remind.getNickname());
				mHolder1.tv_content_topicdetail.setText(remind.getContent());
				if (remind.getLogo() != "") {
					imageLoader.displayImage(remind.getLogo(),
							mHolder1.iv_logo_topicdetails, options1,
							animateFirstListener1);
				} else {
					// Cancelling the pending load and setting touxiang keeps a recycled row from
					// showing, or later receiving, the previous comment's avatar.
					imageLoader.cancelDisplayTask(mHolder1.iv_logo_topicdetails);
					mHolder1.iv_logo_topicdetails.setImageResource(R.drawable.touxiang);
				}
				break;
			}

		}

		return convertView;
	}

	/**
	 * Written by each header bind and read by the click listeners, the four HTTP listeners,
	 * restorePraise and restoreAttent. Those callbacks skip view updates while it is null.
	 */
	Holder2 mHolder2 = null;

	/**
	 * Views of a comment row, stored as the tag of each view inflated from topic_detial_item.
	 */
	class Holder1 {
		TextView tv_time_topic_detial, tv_nickname_topicdetail,
				tv_content_topicdetail;
		ImageView iv_logo_topicdetails;
	}

	/**
	 * Views of the header row. progressBar2 and rl1 belong to praise, progressBar1, rl2 and
	 * imageView2_topicdetail to attention.
	 */
	class Holder2 {
		TextView tv_time_topicdetail, tv_nick_topicdetail, tv_body_topicdetail,
				tv_topicdetail, tv_praise_topicdetail, tv_ping_topicdetail;
		RelativeLayout rl1, rl2;
		ImageView logo_topicDetial, imageView2_topicdetail;
		ProgressBar progressBar1, progressBar2;
	}

	private ImageLoadingListener animateFirstListener1 = new AnimateFirstDisplayListener1();
	private static class AnimateFirstDisplayListener1 extends
			SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so one list is shared by all instances and by image loads
		 * finishing on other threads. It grows by one entry for each distinct URI shown.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// A URI already in the list is shown without animation, so a cached avatar
					// does not fade again when its row is rebound.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Keeps its own URI list, so a header avatar fades in even if the same URI already appeared in
	 * a comment row.
	 */
	private ImageLoadingListener animateFirstListener2 = new AnimateFirstDisplayListener2();

	DisplayImageOptions options1;

	private static class AnimateFirstDisplayListener2 extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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

	private ImageLoader imageLoader;

	DisplayImageOptions options2;

	LayoutInflater inflater;

	String guid;

	LinearLayout linearLayout = null;

	/**
	 * 赞或取消赞
	 */
	String urlZ = "http://api.example/v2.0/Conversation/Praise";

	/**
	 * 关注或取消关注
	 */
	String urlG = "http://api.example/v2.0/Conversation/Attent";

	/**
	 * Each click stores its new task here and overwrites the one from the previous click.
	 */
	HttpTask httpTaskZ, httpTaskG, httpTaskQZ, httpTaskQG;

	/**
	 * Hides the praise spinner and sets zan_is_on to nextOn. Callers pass the value from before
	 * the click: a failed praise, which had set the flag false, passes true.
	 */
	private void restorePraise(boolean nextOn) {
		if (mHolder2 != null) {
			mHolder2.progressBar2.setVisibility(View.GONE);
		}
		zan_is_on = nextOn;
	}

	/**
	 * Undoes an attention click: hides progressBar1, shows the icon again and sets att_is_on to
	 * nextOn.
	 */
	private void restoreAttent(boolean nextOn) {
		if (mHolder2 != null) {
			mHolder2.progressBar1.setVisibility(View.INVISIBLE);
			mHolder2.imageView2_topicdetail.setVisibility(View.VISIBLE);
		}
		att_is_on = nextOn;
	}

	/**
	 * Handles the reply to operation=1 on urlZ.
	 */
	private HttpListener zan = new HttpListener() {
		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			System.out.println(result.getData());
			JSONObject json = JSON.parseObject(result.getData());
			// getIntValue yields 0 when "Result" is absent. Only 1 counts as success, and any
			// other value hides the spinner and restores the flag.
			int resultNum = json.getIntValue("Result");
			if (resultNum == 1) {
				// On success both mHolder2 and topicDe must be non-null, or nothing changes, not
				// even the spinner.
				if (mHolder2 != null  && topicDe != null) {
					
					mHolder2.progressBar2.setVisibility(View.GONE);
					mHolder2.rl1
							.setBackgroundResource(R.drawable.gz_gz);
					mHolder2.tv_topicdetail
							.setText(R.string.testString31);
					// The count comes from the text view and must parse as an integer, or
					// Integer.valueOf throws NumberFormatException. "12" becomes "13" and is also
					// stored in topicDe, so a later rebind from topicDe shows the same count and
					// state.
					String str = (String) mHolder2.tv_praise_topicdetail
							.getText();
					int i = Integer.valueOf(str);
					i = i + 1;
					String res = String.valueOf(i);
					mHolder2.tv_praise_topicdetail.setText(res);
					topicDe.setZ("1");
					topicDe.setZsum(res);
				}
			} else {
				restorePraise(true);
			}
		}

		// The failure callbacks hide the spinner and restore zan_is_on to its state before the click.
		@Override
		public void noNet(HttpTask task) {
			restorePraise(true);
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
			restorePraise(true);
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
			restorePraise(true);
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
			restorePraise(true);
		}
	};

	/**
	 * Handles the reply to operation=0 on urlZ. Failures pass false to restorePraise because the
	 * unpraise click had set zan_is_on true.
	 */
	private HttpListener qzan = new HttpListener() {
		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			JSONObject json = JSON.parseObject(result.getData());
			int resultNum = json.getIntValue("Result");
			if (resultNum == 1) {
				
				if (mHolder2 != null  && topicDe != null) {
					mHolder2.progressBar2.setVisibility(View.GONE);
					mHolder2.rl1.setBackgroundResource(R.drawable.zan);
					mHolder2.tv_topicdetail
							.setText(R.string.testString32);
					String str = (String) mHolder2.tv_praise_topicdetail
							.getText();
					int i = Integer.valueOf(str);
					// Removes the user's praise from the shown count, so "13" becomes "12", which
					// is then stored in topicDe as well.
					i = i - 1;
					String res = String.valueOf(i);
					mHolder2.tv_praise_topicdetail.setText(res);
					topicDe.setZ("0");
					topicDe.setZsum(res);
				}
			} else {
				restorePraise(false);
			}
		}

		@Override
		public void noNet(HttpTask task) {
			restorePraise(false);
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
			restorePraise(false);
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
			restorePraise(false);
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
			restorePraise(false);
		}
	};

	/**
	 * Handles the reply to operation=1 on urlG. On success it changes only the attention views and
	 * topicDe's G, not any count.
	 */
	private HttpListener gan = new HttpListener() {

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			System.out.println(result.getData());
			JSONObject json = JSON.parseObject(result.getData());
			int resultNum = json.getIntValue("Result");
			if (resultNum == 1) {
				// Showing imageView2_topicdetail again undoes the hiding done by the click.
				if (mHolder2 != null  && topicDe != null) {
					mHolder2.progressBar1.setVisibility(View.INVISIBLE);
					mHolder2.imageView2_topicdetail
							.setVisibility(View.VISIBLE);
					mHolder2.rl2
							.setBackgroundResource(R.drawable.gz_gz);
					mHolder2.tv_ping_topicdetail
							.setText(R.string.testString33);
					topicDe.setG("1");
				}
			} else {
				// The attention click had set att_is_on false, so restoring true lets the next
				// click retry operation=1.
				restoreAttent(true);
			}
		}

		@Override
		public void noNet(HttpTask task) {
			restoreAttent(true);
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
			restoreAttent(true);
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
			restoreAttent(true);
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
			restoreAttent(true);
		}
	};
	/**
	 * Handles the reply to operation=0 on urlG. Failures pass false to restoreAttent because the
	 * click had set att_is_on true.
	 */
	private HttpListener qgan = new HttpListener() {

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			JSONObject json = JSON.parseObject(result.getData());
			int resultNum = json.getIntValue("Result");
			if (resultNum == 1) {
				if (mHolder2 != null  && topicDe != null) {
					mHolder2.progressBar1.setVisibility(View.INVISIBLE);
					mHolder2.imageView2_topicdetail
							.setVisibility(View.VISIBLE);
					mHolder2.rl2.setBackgroundResource(R.drawable.gz);
					mHolder2.tv_ping_topicdetail
							.setText(R.string.testString34);
					// Storing "0" keeps a later header rebind from turning the attention state
					// back on.
					topicDe.setG("0");
				}
			} else {
				restoreAttent(false);
			}

		}

		@Override
		public void noNet(HttpTask task) {
			restoreAttent(false);
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
			restoreAttent(false);
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
			restoreAttent(false);
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
			restoreAttent(false);
		}

	};
}
