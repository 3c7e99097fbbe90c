/*
 * Shows one ranking entry. It reads a Ranking and the "isKci" and "isDynamic" extras, fetches the
 * user header, and when that succeeds fetches the sensor values, the first page of comments and
 * the praise and despise counts. These are bound to a grid and to a comment list whose header
 * holds the user info. Later comment pages are added through XListView load-more, driven by
 * pageIndex and isMax. Praise and despise taps post requests tracked in praiseTasks. Sending from
 * the keyboard posts either a comment or a reply, chosen by isReply, and a success reloads the
 * detail data.
 */
package com.dalvetia.dalvetia.ui.graded.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.imageCircle.CircularImage;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.control.CustomGridView;
import com.dalvetia.dalvetia.control.KeyboardListenRelativeLayout;
import com.dalvetia.dalvetia.control.XListView;
import com.dalvetia.dalvetia.model.CommentsModel;
import com.dalvetia.dalvetia.model.Ranking;
import com.dalvetia.dalvetia.model.SensorValue;
import com.dalvetia.dalvetia.ui.graded.adapter.RankingCommentsAdapter;
import com.dalvetia.dalvetia.ui.graded.adapter.RankingDetailsAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingViewDetials extends Activity implements View.OnClickListener,TextView.OnEditorActionListener,
												AdapterView.OnItemClickListener,XListView.IXListViewListener,AbsListView.OnScrollListener
{
	/**
	 * tv_no_net belongs to the activity layout and is found in initView; the other three belong to
	 * the list header built in addUserInfo.
	 */
	private TextView room_name,user_nick_name,tv_score,tv_no_net;
	private ImageView user_head_icon,iv_back,iv_comment,iv_despise,iv_praise;
	private TextView tv_comment_num,tv_despise_num,tv_praise_num;
	private EditText et_comments;
	/**
	 * list holds the first comment page, parsed from the detail response. list2 holds each later
	 * page, which is handed to the adapter to be appended.
	 */
	private List<CommentsModel> list = null;
	private List<CommentsModel> list2 = null;
	private XListView lv_comments;
	private InputMethodManager imm;
	private CustomGridView gv_rank_sension;
	private RankingDetailsAdapter rankingDetailsAdapter;
	private List<SensorValue> sensorValueList = null;
	private ImageLoader imageLoader;
	private RankingCommentsAdapter rankingCommentsAdapter;
	private KeyboardListenRelativeLayout rl_key_board;
	/**
	 * The counts come from n1, n2 and n3 in the detail response; hasPraised and hasDespised come
	 * from z and b. A flag of 0 means not yet done, and a nonzero flag stops onClick from sending
	 * another request. isPraise records the last kind tapped: 1 for praise, 0 for despise.
	 */
	private int praiseCount = 0,despiseCount = 0,commentCount = 0,hasPraised = 0,hasDespised = 0,isPraise = 0 ;
	/**
	 * True when the screen is opened with an isDynamic extra or after a list row is tapped. The
	 * keyboard listener sets it back to false.
	 */
	private boolean isReply = false;
	/**
	 * The comment last tapped in the list, or null when the tap landed on a header. replyComments
	 * uses it as the target only when the ranking's dtype is null.
	 */
	private CommentsModel commentsModel = null;
	private Ranking ranking;
	private String isDynamic,kci;
	/**
	 * Comment page number. The first page comes with the detail response, so the first load-more
	 * asks for page 2.
	 */
	private int pageIndex;
	/**
	 * Set when a page comes back empty, which stops further load-more requests. Each detail reload
	 * clears it.
	 */
	private boolean isMax = false;
	/**
	 * Maps each praise or despise task to the 0/1 argument it was sent with, so the shared
	 * listener knows which counter to update.
	 */
	private final Map<HttpTask, Integer> praiseTasks = new HashMap<HttpTask, Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ranking = (Ranking) getIntent().getSerializableExtra("ranking");
		// getExtras() must not be null here, so the screen expects to be started with extras
		// present.
		kci = getIntent().getExtras().getString("isKci");
		isDynamic = getIntent().getExtras().getString("isDynamic");
		setContentView(R.layout.activity_rank_details);
		
		imageLoader = ImageLoader.getInstance();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// isReply depends only on whether the isDynamic extra is present; its value is never read.
		if(isDynamic!=null)
		{
			isReply = true;
		}else {
			isReply = false;
		}
		pageIndex = 1;
		// The listener for this request writes to views created in initView and addUserInfo, so it
		// relies on its reply arriving after initView has run.
		getUserInfo();
		initView();
	}
	
	private void getUserInfo()
	{
		HttpTask httpTask = new HttpTask(RankingViewDetials.this, userInfoListener);
		// The path is kci, uid and tcuid in that order. kci comes from the "isKci" extra, as in the
		// request bodies.
		httpTask.execute(new HttpParam("http://api.rankservice.example/v2.1/rank/get/" + kci + "/" + ranking.getUid() + "/" + ranking.getTcuid(),false));
	}
	
	//获取用户昵称，头像，房间名称
	private HttpListener userInfoListener = new HttpListener() {
		
		private JSONObject jsonObject;
		
		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			// A null result or empty data leaves the screen unchanged, including the no-net
			// banner.
			if(result!=null)
			{
				if(!StringUtil.isEmpty(result.getData()))
				{
					tv_no_net.setVisibility(View.GONE);
					try {
						jsonObject = new JSONObject(result.getData());
						// logo, nickname, tcudesc and score must all be present. getString throws
						// on a missing key, and the catch then also skips the rankDataList call
						// below.
						imageLoader.displayImage(jsonObject.getString("logo"), user_head_icon);
						user_nick_name.setText(jsonObject.getString("nickname"));
						room_name.setText(jsonObject.getString("tcudesc"));
						tv_score.setText(jsonObject.getString("score"));
						// Details are fetched only after the header info has parsed, so a header
						// failure leaves the grid, comments and counts empty.
						rankDataList();
						if(ranking.getDtype()!=null||!"".equals(ranking.getDtype()))
						{
							// For dtype 3 or 4, the keyboard is toggled and the hint names the
							// ranking's nickname as the one being replied to.
							if("3".equals(ranking.getDtype())||"4".equals(ranking.getDtype()))
							{
								//软键盘的时候取回复的名字
								imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								et_comments.setHint("回复"+"\t"+ranking.getNickname());
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
		}

		@Override
		public void noNet(HttpTask task) {
			// The banner is also clickable, and onClick reissues this request from it.
			tv_no_net.setVisibility(View.VISIBLE);
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
		}
	};

	private void initView() {
		et_comments = (EditText) findViewById(R.id.et_comments);
		et_comments.setOnEditorActionListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		rl_key_board = (KeyboardListenRelativeLayout) findViewById(R.id.rl_key_board);
		lv_comments = (XListView) findViewById(R.id.lv_comments);
		lv_comments.setOnItemClickListener(this);
		lv_comments.setXListViewListener(this);
		// Pull-to-refresh is off and load-more is on, so paging happens only through onLoadMore.
		lv_comments.setPullRefreshEnable(false);
		lv_comments.setOnScrollListener(this);
		lv_comments.setPullLoadEnable(true);
		// The header takes a list position, which is why onItemClick can get a null item back.
		lv_comments.addHeaderView(addUserInfo(),null,true);
		tv_no_net = (TextView) findViewById(R.id.tv_no_net);
		tv_no_net.setOnClickListener(this);
		//键盘监听
		rl_key_board.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
					
				@Override
				public void onKeyboardStateChanged(int state) {
					// Only state -2 is acted on. It drops reply mode and puts back the plain
					// comment hint, so the next send posts a new comment.
					switch (state) {
					case -2:
						isReply = false;
						et_comments.setHint("评论");
						break;
					}
					
				}
			});
	}
	
	private View addUserInfo() 
	{
		// Inflated without a parent. This view is the list header and owns the user, score, grid
		// and count widgets.
		View view = LayoutInflater.from(RankingViewDetials.this).inflate(R.layout.comments_rank_details_, null);
		// Stored in an ImageView field, so the image loader and the rest of the class treat it as
		// a plain ImageView.
		user_head_icon = (CircularImage) view.findViewById(R.id.user_head_icon);
		user_nick_name = (TextView) view.findViewById(R.id.user_nick_name);
		room_name = (TextView) view.findViewById(R.id.room_name);
		tv_score = (TextView) view.findViewById(R.id.tv_score);
		gv_rank_sension = (CustomGridView) view.findViewById(R.id.gv_rank_sension);
		tv_comment_num = (TextView) view.findViewById(R.id.tv_comment_num);
		tv_despise_num = (TextView) view.findViewById(R.id.tv_despise_num);
		tv_praise_num = (TextView) view.findViewById(R.id.tv_praise_num);
		
		iv_comment = (ImageView) view.findViewById(R.id.iv_comment);
		iv_despise = (ImageView) view.findViewById(R.id.iv_despise);
		iv_despise.setOnClickListener(this);
		iv_praise = (ImageView) view.findViewById(R.id.iv_praise);
		iv_praise.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics library can measure time spent on this
		// screen.
		AVAnalytics.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}
	
	private void rankDataList()
	{
		// No progress dialog is shown for this request. It runs after the header loads, after a
		// sent comment and after a successful reply.
		HttpTask httpTask = new HttpTask(this, rankDetailsListener);
		httpTask.setShowProgressDialog(false);
		httpTask.execute(new HttpParam("http://api.rankservice.example/v2.1/Rank/detail/" + kci + "/" + ranking.getUid() + "/" + ranking.getTcuid(),false));
	}
	
	private HttpListener rankDetailsListener = new HttpListener() {
		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			if(result != null)
			{
				if(!StringUtil.isEmpty(result.getData()))
				{
					try {
						JSONObject jsonObject = new JSONObject(result.getData());
						// The same data is parsed a second time; this copy supplies the counts and
						// flags further down.
						final JSONObject jObjs = new JSONObject(result.getData());
						// Each item in "sv" becomes a SensorValue built from its s, v and v2
						// strings, for the grid.
						JSONArray array = jsonObject.getJSONArray("sv");
						sensorValueList = new ArrayList<SensorValue>();
						for(int i=0;i<array.length();i++)
						{
							JSONObject jObj = array.getJSONObject(i);
							SensorValue sensorValue = new SensorValue();
							sensorValue.setS(jObj.getString("s"));
							sensorValue.setV(jObj.getString("v"));
							sensorValue.setV2(jObj.getString("v2"));
							sensorValueList.add(sensorValue);
						}
						array = jsonObject.getJSONArray("comments");
						list = new ArrayList<CommentsModel>();
						// Cleared so that load-more works again after a reload that follows an
						// earlier empty page.
						isMax = false;
						for (int i = 0; i < array.length(); i++) 
						{
							CommentsModel commentsModel = new CommentsModel();
							JSONObject jsonObject1 = (JSONObject) array.get(i);
							commentsModel.setCid(jsonObject1.getString("cid"));
							commentsModel.setContent(jsonObject1.getString("content"));
							commentsModel.setNickname(jsonObject1.getString("nickname"));
							commentsModel.setLogo(jsonObject1.getString("logo"));
							commentsModel.setUserid(jsonObject1.getString("userid"));
							commentsModel.setNickname2(jsonObject1.getString("nickname2"));
							list.add(commentsModel);
						}
						rankingDetailsAdapter = new RankingDetailsAdapter(RankingViewDetials.this, sensorValueList);
						gv_rank_sension.setAdapter(rankingDetailsAdapter);
						// A new adapter replaces the old one, so a reload drops any appended
						// pages. The send path resets pageIndex to 1 to match.
						rankingCommentsAdapter = new RankingCommentsAdapter(RankingViewDetials.this, list);
						lv_comments.setAdapter(rankingCommentsAdapter);
						
						// The counts are read as ints to keep for local updates, then read again
						// as strings to display.
						praiseCount = jObjs.getInt("n1");
						despiseCount = jObjs.getInt("n2");
						commentCount = jObjs.getInt("n3");
						hasPraised = jObjs.getInt("z");
						hasDespised = jObjs.getInt("b");
						tv_praise_num.setText(jObjs.getString("n1"));
						tv_despise_num.setText(jObjs.getString("n2"));
						tv_comment_num.setText(jObjs.getString("n3"));
						// Any value other than "0" shows the already-praised icon; the same holds
						// for "b" below.
						if("0".equals(jObjs.getString("z")))
						{
							iv_praise.setBackgroundResource(R.drawable.zan_normal);
						}else {
							iv_praise.setBackgroundResource(R.drawable.zan_already);
						}
						if("0".equals(jObjs.getString("b")))
						{
							iv_despise.setBackgroundResource(R.drawable.despise_normal);
						}else {
							iv_despise.setBackgroundResource(R.drawable.despise_already);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		}
		
		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
			// Placeholders are shown instead of stale or empty counts when the detail request
			// fails.
			tv_praise_num.setText("_ _");
			tv_despise_num.setText("_ _");
			tv_comment_num.setText("_ _");
		}

		@Override
		public void noNet(HttpTask task) {
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
		}
	};
	
	private void rankCommentsList()
	{
		HttpTask  httpConmmentsTask = new HttpTask(RankingViewDetials.this, rankCommentsListener);
		httpConmmentsTask.setShowProgressDialog(true);
		// The page number is the last path segment, after kci, uid and tcuid.
		httpConmmentsTask.execute(new HttpParam("http://api.rankservice.example/v2.1/Rank/commentlist/" + kci + "/" + ranking.getUid() + "/" + ranking.getTcuid() + "/" + pageIndex,false));
	}
	//获取评论列表
	private HttpListener rankCommentsListener = new HttpListener() {
		
		
		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			// The input is cleared and the load-more footer stopped before parsing, so both happen
			// even when the data is bad.
			et_comments.setText("");
			lv_comments.stopLoadMore();
			if(result!=null)
			{
				if(!StringUtil.isEmpty(result.getData()))
				{
					try {
						// This response is a bare array of comments, not an object like the detail
						// response.
						JSONArray jsonArr = new JSONArray(result.getData());
						JSONObject jsonObject = new JSONObject();
						//是否到底了
						if(jsonArr.length()==0)
						{
							isMax = true;
						}
						list2 = new ArrayList<CommentsModel>();
						for (int i = 0; i < jsonArr.length(); i++) 
						{
							CommentsModel commentsModel = new CommentsModel();
							jsonObject = (JSONObject) jsonArr.get(i);
							commentsModel.setCid(jsonObject.getString("cid"));
							commentsModel.setContent(jsonObject.getString("content"));
							commentsModel.setNickname(jsonObject.getString("nickname"));
							commentsModel.setLogo(jsonObject.getString("logo"));
							commentsModel.setUserid(jsonObject.getString("userid"));
							commentsModel.setNickname2(jsonObject.getString("nickname2"));
							list2.add(commentsModel);
						}
						// The page is appended only once the detail response has created the
						// adapter; before that it is dropped.
						if(rankingCommentsAdapter!=null)
						{
							rankingCommentsAdapter.addMoreComments(list2);
							rankingCommentsAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
			// Undoes the increment from onLoadMore so a retry asks for the same page. For example,
			// 2 goes to 3, the request fails, and the value returns to 2.
			pageIndex--;
			lv_comments.stopLoadMore();
		}

		@Override
		public void noNet(HttpTask task) {
			lv_comments.stopLoadMore();
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
			pageIndex--;
			lv_comments.stopLoadMore();
		}
	};
	
	
	private void scaleAnimation(View view)
	{
		//参数依次是：起始横坐标、结束横坐标、起始纵坐标、结束纵坐标、中心点X、中心点Y
		// 动画执行结束时该动画是否要恢复到原始状态
		Animation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// false makes the view return to normal size once the animation ends.
		scaleAnimation.setFillAfter(false);
		scaleAnimation.setDuration(500);
		view.startAnimation(scaleAnimation);
	}
	
	private void isPraise(int isPraise)
	{
		try {
			JSONObject jObj = new JSONObject();
			// The same kci, uid, tcuid and isPraise values go both in this body and in the request
			// path.
			jObj.put("kci", kci);
			jObj.put("userid", ranking.getUid());
			jObj.put("tcuid", ranking.getTcuid());
			jObj.put("isPraise", isPraise);
			
			HttpTask httpTask = new HttpTask(RankingViewDetials.this, IsPraiseHttpListener);
			HttpParam param = new HttpParam("http://api.rankservice.example/v2.1/rank/praise/" + kci + "/" + ranking.getUid() + "/" + ranking.getTcuid() + "/" + isPraise,true);
			param.setJsonParams(jObj.toString());
			// The entry is stored before execute so the listener can find the task's argument
			// whenever the reply arrives.
			praiseTasks.put(httpTask, isPraise);
			httpTask.execute(param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private HttpListener IsPraiseHttpListener = new HttpListener() {
		
		
		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			if(result!=null)
			{
				if(!StringUtil.isEmpty(result.getData()))
				{
					try {
						JSONObject jsonObject = new JSONObject(result.getData());
						// Only a Result of "1" changes the screen; any other reply leaves the
						// counts and icons as they were.
						if("1".equals(jsonObject.getString("Result")))
						{
							// The request's own argument, looked up by its task, picks the counter
							// to bump, and a counter already marked as done is not bumped again.
							Integer praiseType = praiseTasks.remove(task);
							// For example, a praise tap with hasPraised 0 sends argument 1; on
							// success the count goes from 5 to 6, the icon switches, and
							// hasPraised becomes 1, so later praise taps send nothing.
							if (praiseType != null && praiseType == 1 && hasPraised == 0) {
								scaleAnimation(iv_praise);
								hasPraised = 1;
								praiseCount = praiseCount + 1;
								tv_praise_num.setText(String.valueOf(praiseCount));
								iv_praise.setBackgroundResource(R.drawable.zan_already);
							}else if (praiseType != null && praiseType == 0 && hasDespised == 0) {
								scaleAnimation(iv_despise);
								hasDespised = 1;
								despiseCount = despiseCount + 1;
								tv_despise_num.setText(String.valueOf(despiseCount));
								iv_despise.setBackgroundResource(R.drawable.despise_already);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
		}

		@Override
		public void noNet(HttpTask task) {
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Retry after a no-network notice starts again from the header request.
		case R.id.tv_no_net:
			getUserInfo();
			break;
		case R.id.iv_despise:
			// isPraise is recorded even when the request is not sent because the despise is
			// already done.
			isPraise = 0 ;
			if(hasDespised==0)
			{
				isPraise(isPraise);
			}
			break;
		case R.id.iv_praise:
			isPraise = 1;
			if(hasPraised==0)
			{
				isPraise(isPraise);
			}
			break;
		}
		
	}
	
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) 
		{
		// Only the send action is handled, but true is returned for every action, so the editor
		// event is always consumed.
		case EditorInfo.IME_ACTION_SEND:
			// Empty or all-blank input sends nothing and only toggles the keyboard.
			if(!et_comments.getText().toString().trim().equals("")&&et_comments.getText().toString().trim()!=null)
			{
				if(!isReply)
				{
					// A successful send reloads the detail data, whose comments become page 1
					// again.
					pageIndex=1;
					sendComments();
				}else {
					pageIndex=1;
					replyComments();
				}
			}else {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
			}
			break;
		}
		return true;
	} 
	
	//发送评论
	private void sendComments()
	{
		HttpTask httpTask = new HttpTask(RankingViewDetials.this, sendCommentsListener);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", ranking.getUid());
			jsonObject.put("tcuid", ranking.getTcuid());
			jsonObject.put("kci", kci);
			// The trimmed text is passed through StringUtil.toEncodedUnicode before it goes into
			// the body; the reply request does the same.
			jsonObject.put("content", StringUtil.toEncodedUnicode(et_comments.getText().toString().trim(), false));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Requests with a JSON body pass true as the second argument, here and in the praise and
		// reply calls; the plain fetches pass false.
		HttpParam param = new HttpParam("http://api.rankservice.example/v2.1/rank/comment", true);
		param.setJsonParams(jsonObject.toString());
		httpTask.setShowProgressDialog(true);
		httpTask.execute(param);
	}
	
	private HttpListener sendCommentsListener = new HttpListener() {
		
		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			// The input is cleared as soon as any reply arrives, before the result is checked.
			et_comments.setText("");
			if(result!=null)
			{
				if(!StringUtil.isEmpty(result.getData()))
				{
					try {
						JSONObject jObj = new JSONObject(result.getData());
						// Result "1" reloads the details so the new comment and count appear; any
						// other result shows the server's Msg.
						if("1".equals(jObj.getString("Result")))
						{
							rankDataList();
						}else {
							ToastUtil.toast(RankingViewDetials.this, jObj.getString("Msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
		
		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
		}

		@Override
		public void noNet(HttpTask task) {
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Reply mode is switched on even for a header tap. commentsModel is then null, and
		// replyComments falls back to the ranking's own cid.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
		imm.isActive();
		isReply = true;
		// The list's own header and the user header come first: they give no comment (null)
		commentsModel = (CommentsModel) parent.getItemAtPosition(position);
		// The hint changes only when a real comment was tapped.
		if(commentsModel!=null)
		{
			et_comments.setHint("回复"+"\t"+commentsModel.getNickname());
		}
	}
	
	//动态回复
	private void replyComments()
	{
		HttpTask httpTask = new HttpTask(RankingViewDetials.this, new HttpListener() {
			
			private JSONObject jsonObject = null;
			
			@Override
			public void onLoadFinish(HttpTask task, HttpResult result) {
				if(result!=null)
				{
					if(!StringUtil.isEmpty(result.getData()))
					{
						try {
							jsonObject = new JSONObject(result.getData());
							// A Result of "0" posts the same text again as a plain comment. The
							// input is not cleared on this path, so sendComments still reads the
							// text.
							if("0".equals(jsonObject.getString("Result")))
							{
								sendComments();
							}else {
								et_comments.setText("");
								rankDataList();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			@Override
			public void onLoadFailed(HttpTask task, HttpResult result) {
			}

			@Override
			public void noNet(HttpTask task) {
			}

			@Override
			public void noData(HttpTask task, HttpResult result) {
			}

			@Override
			public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
			}
		});
		HttpParam param = new HttpParam("http://api.rankservice.example/v2.1/rank/reply", true);
		try {
			JSONObject jsonObject = new JSONObject();
			// There are three targets. A non-null dtype uses the ranking's cid and uid2. A null
			// dtype with no tapped comment uses the ranking's cid and uid. A tapped comment uses
			// its own cid and userid.
			if(ranking.getDtype()!=null)
			{
				jsonObject.put("cid", ranking.getCid());
				jsonObject.put("userid", ranking.getUid2());
				jsonObject.put("content", StringUtil.toEncodedUnicode(et_comments.getText().toString().trim(), false));
				param.setJsonParams(jsonObject.toString());
			}else {
				if(commentsModel==null)
				{
					jsonObject.put("cid", ranking.getCid());
					jsonObject.put("userid", ranking.getUid());
					jsonObject.put("content", StringUtil.toEncodedUnicode(et_comments.getText().toString().trim(), false));
					param.setJsonParams(jsonObject.toString());
				}else {
					jsonObject.put("cid", commentsModel.getCid());
					jsonObject.put("userid", commentsModel.getUserid());
					jsonObject.put("content", StringUtil.toEncodedUnicode(et_comments.getText().toString().trim(), false));
					param.setJsonParams(jsonObject.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even if building the body threw, in which case the request goes out with whatever
		// JSON params were set.
		httpTask.setShowProgressDialog(true);
		httpTask.execute(param);
	}

	/**
	 * Left empty because pull-to-refresh is turned off in initView.
	 */
	@Override
	public void onRefresh() {
		
	}


	@Override
	public void onLoadMore() {
		// Incremented before the isMax check, so the page number advances even when no request is
		// sent.
		pageIndex++;
		if(isMax)
		{
			// The true argument is passed when no more pages remain, in place of a new request.
			lv_comments.stopLoadMore(true);
		}else {
			rankCommentsList();
		}
	}


	/**
	 * Registered as the list's scroll listener in initView; both scroll callbacks do nothing.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		
	}
}
