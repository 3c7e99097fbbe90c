/*
 * Drives a list with one header row for a topic followed by one row per comment. The header shows
 * the author's name, logo and time from static fields of two activities, plus body, praise count
 * and praise and follow state from topicDe, and it has two buttons. A tap flips zan_is_on or
 * att_is_on at once and sends a request through HttpTask. One of four listeners then either
 * applies the result to the header views and topicDe, or puts the flag back. mHolder2 and the two
 * flags are shared by getView, the click handlers and the listeners, so replies always act on the
 * header holder bound most recently.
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
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.ArrayUtil;
import com.dalvetia.dalvetia.model.Comment_t;
import com.dalvetia.dalvetia.model.TopicDetail;
import com.dalvetia.dalvetia.ui.topic.activity.PersonalCenterActivity;
import com.dalvetia.dalvetia.ui.topic.activity.UserTopicDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UserTopicDetailAdapter extends BaseAdapter {

	/**
	 * getItemViewType returns only TYPE_1 (0) or TYPE_2 (1), and ListView requires every type to
	 * stay below this count, so a new row type must raise it too.
	 */
	final int VIEW_TYPE = 2;
	
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	LinearLayout linearLayout = null;
	/**
	 * Comment rows only. The header takes position 0, so comment index = position - 1.
	 */
	private List<Comment_t> list = new ArrayList<Comment_t>();

	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	DisplayImageOptions options;
	LayoutInflater inflater;
	Context mContext;
	/**
	 * Stays null until setData(TopicDetail) is called. Until then the header shows only the
	 * author, time and logo, and the praise and follow flags keep their defaults.
	 */
	TopicDetail topicDe;
	/**
	 * Read from UserTopicDetailActivity only when the header view is first inflated, then reused
	 * in every praise and follow URL, including those sent from recycled header views.
	 */
	String guid;
	/**
	 * True means the next tap on rl1 sends operation=1, and false means it sends operation=0. The
	 * tap flips it before any reply arrives, and a failed reply flips it back through
	 * restorePraise.
	 */
	boolean zan_is_on = true;
	// set when an unpraise request succeeds
	public static boolean zz = false;
	// set when a praise request succeeds
	public static boolean zzz = false;
	// set when an unfollow request succeeds
	public static boolean gg = false;
	// set when a follow request succeeds
	public static boolean ggg = false;
	String urlZ = "https://api.airservice.example/v2.0/Conversation/Praise";
	String urlG = "https://api.airservice.example/v2.0/Conversation/Attent";

	// cleared once the user taps praise or unpraise
	public static boolean isn = true;

	/**
	 * Same contract as zan_is_on, applied to rl2, the follow requests and restoreAttent.
	 */
	boolean att_is_on = true;
	/**
	 * Reassigned on every header inflate or rebind. All four listeners and both restore methods
	 * write to whatever holder it points at when the reply arrives.
	 */
	Holder2 mHolder2 = null;
    /**
     * One field per request kind. Each tap stores a new task here and replaces the previous
     * reference.
     */
    HttpTask httpTaskZ;
    HttpTask httpTaskQZ;
    HttpTask httpTaskG;
    HttpTask httpTaskQG;

	/**
	 * Image options cache in memory and on disc and honour EXIF orientation. The same options and
	 * fade-in listener serve both the header logo and the comment avatars.
	 */
	public UserTopicDetailAdapter(Context context) {
		animateFirstListener = new AnimateFirstDisplayListener();
		mContext = context;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Replaces the header data and forces a rebind, so the header rereads the detail text, the
	 * praise count and the values of getZ and getG.
	 */
	public void setData(TopicDetail topicDet) {
		this.topicDe = topicDet;
		notifyDataSetChanged();
	}

	/**
	 * With isClean false, items are appended: 10 comments plus a batch of 5 gives 15 comments and
	 * getCount 16. With isClean true, the same batch leaves 5 comments and getCount 6. addAll
	 * throws NullPointerException if lists is null.
	 */
	public void setData(List<Comment_t> lists, boolean isClean) {
		if (isClean) {
			list.clear();
		}
		list.addAll(lists);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_1 : TYPE_2;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public int getCount() {
		// The header row is always counted: an empty list gives 1, and 3 comments give 4.
		return ArrayUtil.isEmpty(list) ? 1 : list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 returns null for the header, and position 3 returns list.get(2).
		return position > 0 && !ArrayUtil.isEmpty(list) ? list
				.get(position - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder1 mHolder1 = null;

		// Null for the header row. It is only dereferenced in the TYPE_2 branches.
		final Comment_t getDate = (Comment_t) getItem(position);
		final int type = getItemViewType(position);

		// A null convertView means inflate, look up the views, attach the click handlers and store
		// the holder as the tag. Otherwise the holder is taken from the tag and rebound. ListView
		// only hands back a view of the same type, so the tag's holder class matches type.
		if (convertView == null) {

			switch (type) {
			case TYPE_1:
				mHolder2 = new Holder2();

				guid = UserTopicDetailActivity.guid;
				convertView = View.inflate(mContext, R.layout.topic_detial_item2, null);

				mHolder2.progressBar1 = (ProgressBar) convertView.findViewById(R.id.progressBar1);
				mHolder2.progressBar2 = (ProgressBar) convertView.findViewById(R.id.progressBar2);
				mHolder2.logo_topicDetial = (ImageView) convertView.findViewById(R.id.logo_topicDetial);
				mHolder2.imageView2_topicdetail = (ImageView) convertView.findViewById(R.id.imageView2_topicdetail);

				mHolder2.tv_nick_topicdetail = (TextView) convertView.findViewById(R.id.tv_nick_topicdetail);
				mHolder2.tv_time_topicdetail = (TextView) convertView.findViewById(R.id.tv_time_topicdetail);
				mHolder2.tv_body_topicdetail = (TextView) convertView.findViewById(R.id.tv_body_topicdetail);
				mHolder2.tv_praise_topicdetail = (TextView) convertView.findViewById(R.id.tv_praise_topicdetail);

				mHolder2.tv_topicdetail = (TextView) convertView.findViewById(R.id.tv_topicdetail);
				mHolder2.tv_ping_topicdetail = (TextView) convertView.findViewById(R.id.tv_ping_topicdetail);

				mHolder2.rl1 = (RelativeLayout) convertView.findViewById(R.id.zan_relayout_topicdetail);
				mHolder2.rl2 = (RelativeLayout) convertView.findViewById(R.id.ping_relayout_topicdetail);

				// Only this branch fills the time from UserTopicDetailActivity.tim in full; the
				// rebind branch keeps its first 16 characters.
				mHolder2.tv_time_topicdetail.setText(UserTopicDetailActivity.tim);
				mHolder2.tv_nick_topicdetail.setText(PersonalCenterActivity.name);
				if (PersonalCenterActivity.logo != "") {
					imageLoader.displayImage(PersonalCenterActivity.logo,
							mHolder2.logo_topicDetial, options,
							animateFirstListener);
				}
				if (topicDe != null) {

					mHolder2.tv_body_topicdetail.setText(topicDe.getDetail());
					mHolder2.tv_praise_topicdetail.setText(topicDe.getZsum());

					// "1" shows the praised text and the gz_gz background and sets zan_is_on
					// false, so the next tap unpraises. "0" shows the other state and sets it
					// true. Any other value leaves the views and the flag unchanged.
					if (topicDe.getZ().equals("1")) {

						mHolder2.tv_topicdetail.setText(R.string.testString31);
						mHolder2.rl1.setBackgroundResource(R.drawable.gz_gz);
						zan_is_on = false;
					} else if (topicDe.getZ().equals("0")) {

						mHolder2.tv_topicdetail.setText(R.string.testString32);
						mHolder2.rl1.setBackgroundResource(R.drawable.zan);
						zan_is_on = true;
					}
					// Same mapping for getG: "1" shows the followed state and makes the next tap
					// unfollow, and "0" does the reverse.
					if (topicDe.getG().equals("1")) {

						mHolder2.tv_ping_topicdetail.setText(R.string.testString33);
						mHolder2.rl2.setBackgroundResource(R.drawable.gz_gz);
						att_is_on = false;
					} else if (topicDe.getG().equals("0")) {

						mHolder2.tv_ping_topicdetail.setText(R.string.testString34);
						mHolder2.rl2.setBackgroundResource(R.drawable.gz);
						att_is_on = true;
					}
				}
				final Handler handler = new Handler();
				handler.post(new Runnable() {
					public void run() {
					}
				});

				// 赞
				mHolder2.rl1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The flag and isn change before the reply arrives, so a second tap during
						// the request sends the opposite operation. Both branches show
						// progressBar2 until a listener or restorePraise hides it.
						if (zan_is_on) {
				            mHolder2.progressBar2.setVisibility(View.VISIBLE);
				            httpTaskZ = new HttpTask(mContext, praiseListener);
				            httpTaskZ.execute(new HttpParam(urlZ + "?guid="
				                            + guid + "&operation=1", false));
							System.out.println(urlZ + "?guid=" + guid
									+ "&operation=1");
							zan_is_on = false;
							isn = false;
						} else {
				            mHolder2.progressBar2.setVisibility(View.VISIBLE);
				            httpTaskQZ = new HttpTask(mContext, unpraiseListener);
				            httpTaskQZ.execute(new HttpParam(urlZ + "?guid="
				                            + guid + "&operation=0", false));
							System.out.println(urlZ + "?guid=" + guid
									+ "&operation=0");
							zan_is_on = true;
							isn = false;
						}
					}
				});

				// 关注
				mHolder2.rl2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        // The follow spinner takes imageView2's place. INVISIBLE rather than GONE
                        // keeps the icon's space in the layout, so nothing shifts while the
                        // request runs.
                        if (att_is_on) {
                            mHolder2.progressBar1.setVisibility(View.VISIBLE);
                            mHolder2.imageView2_topicdetail.setVisibility(View.INVISIBLE);
                            httpTaskG = new HttpTask(mContext, attentListener);
                            httpTaskG.execute(new HttpParam(urlG + "?guid=" + guid
                                            + "&operation=1", false));
							att_is_on = false;
						} else {
                            mHolder2.progressBar1.setVisibility(View.VISIBLE);
                            mHolder2.imageView2_topicdetail.setVisibility(View.INVISIBLE);
                            httpTaskQG = new HttpTask(mContext, unattentListener);
                            httpTaskQG.execute(new HttpParam(urlG + "?guid=" + guid
                                            + "&operation=0", false));
							att_is_on = true;
						}
					}
				});

				// The stored holder is what the recycled branch reads back for this header view.
				convertView.setTag(mHolder2);
				break;
			case TYPE_2:
				mHolder1 = new Holder1();

				// Comment rows hold no click handlers, so only their text and avatar depend on the
				// bound item.
				convertView = View.inflate(mContext, R.layout.topic_detial_item, null);

				mHolder1.iv_logo_topicdetails = (ImageView) convertView.findViewById(R.id.iv_logo_topicdetails);
				mHolder1.tv_time_topic_detial = (TextView) convertView.findViewById(R.id.tv_time_topic_detial);
				mHolder1.tv_nickname_topicdetail = (TextView) convertView.findViewById(R.id.tv_nickname_topicdetail);
				mHolder1.tv_content_topicdetail = (TextView) convertView.findViewById(R.id.tv_content_topicdetail);

				if (getDate.getLogo() != "") {

					// The avatar loads asynchronously. animateFirstListener fades it in only the
					// first time its URI completes.
					imageLoader.displayImage(getDate.getLogo(),
							mHolder1.iv_logo_topicdetails, options,
							animateFirstListener);
				}

				mHolder1.tv_nickname_topicdetail.setText(getDate.getNickname());
				mHolder1.tv_content_topicdetail.setText(getDate.getContent());
				// Keeps the first 16 characters, so a 19-character timestamp loses its last 3. A
				// value shorter than 16 characters throws StringIndexOutOfBoundsException.
				mHolder1.tv_time_topic_detial.setText(getDate.getCreatedate().subSequence(0, 16));

				convertView.setTag(mHolder1);
				break;
			default:
				break;
			}

		} else {

			switch (type) {
			case TYPE_1:

				// Rebinding points mHolder2 at this header's holder, so later replies update the
				// view that is now on screen.
				mHolder2 = (Holder2) convertView.getTag();
				mHolder2.tv_nick_topicdetail.setText(PersonalCenterActivity.name);
				mHolder2.tv_time_topicdetail.setText(UserTopicDetailActivity.tim.subSequence(0, 16));
				if (PersonalCenterActivity.logo != "") {

					imageLoader.displayImage(PersonalCenterActivity.logo,
							mHolder2.logo_topicDetial, options,
							animateFirstListener);
				}

				if (topicDe != null) {
					mHolder2.tv_body_topicdetail.setText(topicDe.getDetail());
					mHolder2.tv_praise_topicdetail.setText(topicDe.getZsum());

					if (topicDe.getZ().equals("1")) {
						mHolder2.tv_topicdetail.setText(R.string.testString31);
						mHolder2.rl1.setBackgroundResource(R.drawable.gz_gz);
						zan_is_on = false;
					} else if (topicDe.getZ().equals("0")) {
						mHolder2.tv_topicdetail.setText(R.string.testString32);
						mHolder2.rl1.setBackgroundResource(R.drawable.zan);
						zan_is_on = true;
					}
					if (topicDe.getG().equals("1")) {

						mHolder2.tv_ping_topicdetail.setText(R.string.testString33);
						mHolder2.rl2.setBackgroundResource(R.drawable.gz_gz);
						att_is_on = false;
					} else if (topicDe.getG().equals("0")) {
						mHolder2.tv_ping_topicdetail.setText(R.string.testString34);
						mHolder2.rl2.setBackgroundResource(R.drawable.gz);
						att_is_on = true;
					}
				}

				// setOnClickListener replaces the handler set at inflate time, so each button
				// carries exactly one handler after any number of rebinds.
				mHolder2.rl1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (zan_is_on) {
				            mHolder2.progressBar2.setVisibility(View.VISIBLE);
				            httpTaskZ = new HttpTask(mContext, praiseListener);
				            httpTaskZ.execute(new HttpParam(urlZ + "?guid=" + guid
				                            + "&operation=1", false));
							System.out.println(urlZ + "?guid=" + guid
									+ "&operation=1");
							zan_is_on = false;
							isn = false;
						} else {
				            mHolder2.progressBar2.setVisibility(View.VISIBLE);
				            httpTaskQZ = new HttpTask(mContext, unpraiseListener);
				            httpTaskQZ.execute(new HttpParam(urlZ + "?guid=" + guid
				                            + "&operation=0", false));
							System.out.println(urlZ + "?guid=" + guid
									+ "&operation=0");
							zan_is_on = true;
							isn = false;
						}
					}
				});

				mHolder2.rl2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (att_is_on) {
                            mHolder2.progressBar1.setVisibility(View.VISIBLE);
                            mHolder2.imageView2_topicdetail.setVisibility(View.INVISIBLE);

                            httpTaskG = new HttpTask(mContext, attentListener);
                            httpTaskG.execute(new HttpParam(urlG + "?guid=" + guid
                                            + "&operation=1", false));

							att_is_on = false;
						} else {
                            mHolder2.progressBar1.setVisibility(View.VISIBLE);
                            mHolder2.imageView2_topicdetail.setVisibility(View.INVISIBLE);
                            httpTaskQG = new HttpTask(mContext, unattentListener);
                            httpTaskQG.execute(new HttpParam(urlG + "?guid=" + guid
                                            + "&operation=0", false));

							att_is_on = true;
						}
					}
				});
				break;

			case TYPE_2:

				mHolder1 = (Holder1) convertView.getTag();
				mHolder1.tv_time_topic_detial.setText(getDate.getCreatedate().subSequence(0, 16));
				mHolder1.tv_nickname_topicdetail.setText(getDate.getNickname());
				mHolder1.tv_content_topicdetail.setText(getDate.getContent());
				// This is a recycled row, so any load still running for this ImageView is
				// cancelled before the default avatar is set. Otherwise a late image from an
				// earlier row could overwrite the placeholder.
				if (getDate.getLogo() != "") {
					imageLoader.displayImage(getDate.getLogo(),
							mHolder1.iv_logo_topicdetails, options,
							animateFirstListener);
				} else {
					imageLoader.cancelDisplayTask(mHolder1.iv_logo_topicdetails);
					mHolder1.iv_logo_topicdetails.setImageResource(R.drawable.touxiang);
				}
				break;
			default:
				break;
			}
		}
		return convertView;
	}

	/**
	 * Only a JSON "Result" of 1 applies the praise. It updates the views, adds one to the praise
	 * count and writes the new state back into topicDe, so the next rebind shows it. Any other
	 * outcome hides the spinner and restores the praise flag.
	 */
	private HttpListener praiseListener = new HttpListener() {
		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			System.out.println(result.getData());
			// fastjson's getIntValue yields 0 when "Result" is missing, so a reply without it
			// counts as a failure and restores the flag.
			int i = JSON.parseObject(result.getData()).getIntValue("Result");
			if (i == 1) {
                if (mHolder2 != null) {
                    mHolder2.progressBar2.setVisibility(View.GONE);

                    mHolder2.rl1.setBackgroundResource(R.drawable.gz_gz);

                    mHolder2.tv_topicdetail.setText(R.string.testString31);
                    String praise = (String) (mHolder2.tv_praise_topicdetail.getText());
                    // The count is parsed from the text view and incremented, so "7" becomes "8".
                    // The new count and z "1" are stored in topicDe, so a rebind through the
                    // topicDe branch shows 8 and the praised state.
                    int k = Integer.valueOf(praise);
                    String praisenum = String.valueOf(k + 1);
                    mHolder2.tv_praise_topicdetail.setText(praisenum);
                    if (topicDe != null) {
                        topicDe.setZ("1");
                        topicDe.setZsum(praisenum);
                    }
				}
				zzz = true;
			} else {
				// true puts zan_is_on back to its value before the tap, so the next tap tries to
				// praise again.
				restorePraise(true);
			}
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
			System.out.println("");
			restorePraise(true);
		}

		@Override
		public void noNet(HttpTask task) {
			System.out.println("");
			restorePraise(true);
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
			System.out.println("");
			restorePraise(true);
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
			System.out.println("");
			restorePraise(true);
		}
	};

	/**
	 * Mirror of praiseListener. Result 1 shows the unpraised state, turns "8" into "7", stores z
	 * "0" and that count in topicDe, and sets zz. Every other outcome calls restorePraise(false),
	 * so the next tap retries the unpraise.
	 */
	private HttpListener unpraiseListener = new HttpListener() {
		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			System.out.println(result.getData());
			int i = JSON.parseObject(result.getData()).getIntValue("Result");
			if (i == 1) {
                if (mHolder2 != null) {
				mHolder2.progressBar2.setVisibility(View.GONE);

				mHolder2.rl1.setBackgroundResource(R.drawable.zan);

				mHolder2.tv_topicdetail.setText(R.string.testString32);
				String praise = (String) (mHolder2.tv_praise_topicdetail.getText());
				int k = Integer.valueOf(praise);
				String praisenum = String.valueOf(k - 1);
				mHolder2.tv_praise_topicdetail.setText(praisenum);
				if (topicDe != null) {
					topicDe.setZ("0");
					topicDe.setZsum(praisenum);
				}
                }
				zz = true;
			} else {
				restorePraise(false);
			}
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
			System.out.println("");
			restorePraise(false);
		}

		@Override
		public void noNet(HttpTask task) {
			System.out.println("");
			restorePraise(false);
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
			System.out.println("");
			restorePraise(false);
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
			System.out.println("");
			restorePraise(false);
		}
	};

	/**
	 * Result 1 hides the spinner, shows the follow icon again and stores "1" in topicDe. Any other
	 * outcome hides the spinner and restores the follow flag.
	 */
	private HttpListener attentListener = new HttpListener() {
		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			System.out.println(result.getData());
			int i = JSON.parseObject(result.getData()).getIntValue("Result");
			if (i == 1) {
                if (mHolder2 != null) {
                    // The icon hidden by the tap handler is shown again, and the spinner goes back
                    // to INVISIBLE.
                    mHolder2.progressBar1.setVisibility(View.INVISIBLE);
                    mHolder2.imageView2_topicdetail.setVisibility(View.VISIBLE);
                    mHolder2.rl2.setBackgroundResource(R.drawable.gz_gz);
                    mHolder2.tv_ping_topicdetail.setText(R.string.testString33);
                    if (topicDe != null) {
                        topicDe.setG("1");
                    }
                }
				ggg = true;
			} else {
				// true re-arms the follow action, the value att_is_on held before the tap.
				restoreAttent(true);
			}
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
			restoreAttent(true);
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
	};

	/**
	 * Mirror of attentListener. Result 1 shows the unfollowed state, stores g "0" and sets gg.
	 * Every other outcome calls restoreAttent(false), so the next tap retries the unfollow.
	 */
	private HttpListener unattentListener = new HttpListener() {
		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			int i = JSON.parseObject(result.getData()).getIntValue("Result");
			if (i == 1) {
                if (mHolder2 != null) {
                    mHolder2.progressBar1.setVisibility(View.INVISIBLE);
                    mHolder2.imageView2_topicdetail.setVisibility(View.VISIBLE);
                    mHolder2.rl2.setBackgroundResource(R.drawable.gz);
                    mHolder2.tv_ping_topicdetail.setText(R.string.testString34);
                    if (topicDe != null) {
                        topicDe.setG("0");
                    }
                }
				gg = true;
			} else {
				restoreAttent(false);
			}
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
			restoreAttent(false);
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
	};

	/**
	 * nextOn is always the value zan_is_on had before the tap, which undoes the early flip. The
	 * spinner is hidden only when a header holder exists, but the flag is reset either way.
	 */
	private void restorePraise(boolean nextOn) {
		if (mHolder2 != null) {
			mHolder2.progressBar2.setVisibility(View.GONE);
		}
		zan_is_on = nextOn;
	}

	/**
	 * Restores the layout the follow tap changed, the spinner hidden and the icon shown, and
	 * resets att_is_on to its value before the tap.
	 */
	private void restoreAttent(boolean nextOn) {
		if (mHolder2 != null) {
			mHolder2.progressBar1.setVisibility(View.INVISIBLE);
			mHolder2.imageView2_topicdetail.setVisibility(View.VISIBLE);
		}
		att_is_on = nextOn;
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The list is
	 * static, so a URI counts as shown across every instance of this adapter.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Grows by one entry per distinct URI that completes; nothing here removes entries.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed load passes a null bitmap, which skips the animation and leaves the URI
			// unrecorded, so a later successful load still fades in.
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
	 * View cache for comment rows, stored as the tag of each TYPE_2 view.
	 */
	class Holder1 {
		ImageView iv_logo_topicdetails;
		TextView tv_nickname_topicdetail, tv_content_topicdetail;
		TextView tv_time_topic_detial;
	}

	/**
	 * View cache for the header row. rl1 and progressBar2 belong to praise, while rl2,
	 * progressBar1 and imageView2_topicdetail belong to follow.
	 */
	class Holder2 {
		TextView tv_nick_topicdetail;
		TextView tv_time_topicdetail;
		TextView tv_body_topicdetail;
		TextView tv_praise_topicdetail;
		ImageView logo_topicDetial;
		ImageView imageView2_topicdetail;
		TextView tv_topicdetail;
		TextView tv_ping_topicdetail;
		RelativeLayout rl1;
		RelativeLayout rl2;
        ProgressBar progressBar1;
        ProgressBar progressBar2;
	}

}
