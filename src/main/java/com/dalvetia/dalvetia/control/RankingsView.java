/*
 * Shows a paged ranking list for one device and keeps it in step with two HTTP requests. The
 * constructor inflates the layout, wires the XListView listeners and requests page 1 at once. The
 * plain list request pages by pageindex. The "locate me" request returns the page pnum that holds
 * this device, and from then on pull-down walks pages back from pnum while pull-up walks forward.
 * Both responses parse a "ranks" JSON array into Ranking objects for RankingsAdapter. The list
 * response also reads "expire" and "ranking", which decide whether the my-ranking bar or the
 * rate-now panel shows, and onScroll rechecks the bar against the adapter's myDeviceRankIndex.
 */
package com.dalvetia.dalvetia.control;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.bll.UserInfoManager;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.ArrayUtil;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.db.LocalUserDeviceInfoManager;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.model.Ranking;
import com.dalvetia.dalvetia.model.UserDeviceInfo;
import com.dalvetia.dalvetia.model.UserInfoModel;
import com.dalvetia.dalvetia.ui.graded.activity.RankingViewDetials;
import com.dalvetia.dalvetia.ui.graded.activity.RankingsActivity;
import com.dalvetia.dalvetia.ui.graded.activity.ScoreProgressActivity;
import com.dalvetia.dalvetia.ui.graded.adapter.RankingsAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingsView implements XListView.IXListViewListener, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
    /**
     * Reloaded from the local cache, keyed by the login token, on each list response whose expire
     * is not "0"; it is scanned for this device's shared entry.
     */
    private List<UserDeviceInfo> userDeviceInfoList = null;
    
    private Context context = null;
    private int rtype; // 排行榜类型
    private String deviceId; // 设备id
    private String dtype = ""; // 设备类型
    private RelativeLayout rankingViewContainer = null;
    private XListView xListView;
    private RankingsAdapter listAdapter;
    /**
     * Flag passed to the adapter with the list response; it is set from the argument of
     * getUserRanking.
     */
    private boolean isRefresh = true;
    /**
     * Same role as isRefresh, but for the locate response.
     */
    private boolean isRefresh2 = true;
    /**
     * Replaced by a fresh list on every successful response, so it holds only the last page
     * parsed.
     */
    private List<Ranking> rankingModelList = null;
    private RelativeLayout no_score_rl;
    private ImageView iv_immediately_score;//立即评分btn
    private ImageView iv_immediately_score_logo;//立即评分头像
    private TextView tv_immediately_score_nickname;//立即评分昵称
    private TextView tv_immediately_score_ranking;//立即评分排名
    /**
     * Page number from the last locate response; -1 until one arrives. The first refresh or
     * load-more after each locate seeds its page cursor from it.
     */
    private int pnum = -1;// 自己所在的页
    private TextView tv_ranking;//我的排名
    private RelativeLayout rl_userRanking;
    /**
     * Empty before any list response. "0" shows the my-ranking bar; any other value shows the
     * rate-now panel and keeps the bar hidden in onScroll.
     */
    private String expire = "";//返回的过期时间
    /**
     * Broadcast action registered in the constructor.
     */
    public static final String TOOLTIP_CONCEAL_SHOW = "action.tooltip_conceal_show";
    /**
     * Static, so every RankingsView instance shares it; onRefresh sets it true, and back and
     * onLoadMore set it false.
     */
    public static boolean ifhave = false;
    
    private boolean ifLoadMore = false;//是否加载更多
    private boolean ifRefresh = false;//加载完成刷新对应的条目
    /**
     * Set true by a locate response and never reset here; it switches onRefresh and onLoadMore to
     * paging around pnum.
     */
    private boolean ifLocationMe = false;//是否已定位我的排名
    private boolean ifLocationMe2 = false;//是否已定位我的排名
    
    
    private LocalUserDeviceInfoManager localUserDeviceInfoManager ;//每个页面来回切换初始化一次数据库
    private ImageLoader imageLoader;
    private String ranking="";
    private UserInfoModel userInfoModel;//用户登录信息
    private UserInfoManager userInfoManager;
    
    private String headIconFilePath;//头像路径
    /**
     * Page number placed in the list request path.
     */
    private int pageindex = 1;
    private int pageindex2 = 1;//加载更多index
    private int pageindex3 = 1;//刷新index
    
    /**
     * Set by back(); the next list response scrolls to the top and then clears it.
     */
    private boolean back = false;//加载完Userinfo的排序返回时也记录
    
    /**
     * Set once any list response finishes, even an empty one; until then onScroll hides the bar
     * when the adapter has no own-rank index.
     */
    private boolean ifhaveWill = false;//排行榜数据是否已返回
    
    public RankingsView(Context context, int rtype, String deviceId, String dtype) {
        this.context = context;
        this.rtype = rtype;
        this.deviceId = deviceId;
        this.dtype = dtype;
        imageLoader = ImageLoader.getInstance();
        // Inflated without a parent; callers attach it through getView().
        rankingViewContainer = (RelativeLayout) LayoutInflater
                .from(context).inflate(R.layout.rankings_view, null);
        
        //广播 ，排行榜提示
        IntentFilter intentFilter = new IntentFilter(TOOLTIP_CONCEAL_SHOW);
        // The receiver is bound to the context passed in, and its onReceive takes no action.
        context.registerReceiver(tooltipConcealShowBroadcastReceiver, intentFilter);
     
        
        
        
        
        
        // 列表
        listAdapter = new RankingsAdapter(context);
        xListView = (XListView) rankingViewContainer.findViewById(R.id.zlv_rankings_list);
        xListView.setXListViewListener(this);
        xListView.setOnScrollListener(this);
        // Load-more stays off until a response turns it on through setPullLoadEnable.
        xListView.setPullLoadEnable(false);
        xListView.setAdapter(listAdapter);
        xListView.setOnItemClickListener(this);
        
        //立即评分
        no_score_rl = (RelativeLayout)rankingViewContainer.findViewById(R.id.no_score_rl);
        // The panel and the my-ranking bar both start hidden; the first list response decides
        // which one appears.
        no_score_rl.setVisibility(View.GONE);
        iv_immediately_score = (ImageView)rankingViewContainer.findViewById(R.id.iv_immediately_score);
        iv_immediately_score.setOnClickListener(this);
        iv_immediately_score_logo = (ImageView)rankingViewContainer.findViewById(R.id.iv_immediately_score_logo);
        tv_immediately_score_nickname = (TextView)rankingViewContainer.findViewById(R.id.tv_immediately_score_nickname);
        tv_immediately_score_ranking = (TextView)rankingViewContainer.findViewById(R.id.tv_immediately_score_ranking);
        
        tv_ranking = (TextView)rankingViewContainer.findViewById(R.id.tv_ranking);
        
        
        //我的排名
        rl_userRanking = (RelativeLayout)rankingViewContainer.findViewById(R.id.rl_userRanking);
        rl_userRanking.setOnClickListener(this);
        rl_userRanking.setVisibility(View.GONE);
        
        localUserDeviceInfoManager = new LocalUserDeviceInfoManager(context); //使用缓存
        
        // Loads page 1 as a refresh before the view is returned.
        getUserRanking(true);
    }

    /**
     * 获取view
     */
    public View getView() {
        return rankingViewContainer;
    }
    
   
    
    /**
     * 加载个人信息点击返回时 刷新
     */
    
    public void back(){
    	// Resets to page 1 and marks the return, so the response scrolls the list back to its top.
    	ifhave = false;
    	pageindex = 1;
    	back = true;
    	getUserRanking(true);
    }
    
    /**
     * 获取排行榜信息
     */
    private void getUserRanking(boolean IsRefresh) {
        // Saved so the rankings callback can pass it to the adapter. The path carries rtype,
        // deviceId, pageindex and dtype in that order, and the result arrives in the rankings
        // listener.
        isRefresh = IsRefresh;
        HttpTask httpTask = new HttpTask(context, rankings);
        httpTask.setShowProgressDialog(true);
        httpTask.execute(new HttpParam("http://api.service.example/v2.2/Rank/list/" + rtype + "/" + deviceId + "/"+pageindex+"/"+dtype,false));
    }
    
    /**
     * 获取定位排行榜信息
     */
    private void getlocationUserRanking(boolean IsRefresh) {
        // No page is sent: the server picks the page holding this device and returns it as pnum.
        // No progress dialog is shown, and the result arrives in locationranking.
        isRefresh2 = IsRefresh;
        HttpTask httpTask = new HttpTask(context, locationranking);
        httpTask.execute(new HttpParam("http://api.service.example/v2.2/Rank/location/" + rtype + "/" + deviceId+"/"+dtype,false));
    }

    /**
     * 下拉刷新数据
     */
    @Override
    public void onRefresh() {
        ifhave = true;
    	// Refresh pages only after a locate; otherwise it just ends the pull indicator.
    	if(ifLocationMe){
    		// The first refresh after each locate starts from pnum, and later ones step down. With
    		// pnum 3, successive pulls ask for page 2, then page 1, and then 0 stops without any
    		// request.
    		if(ipnum1==1){
        		pageindex3 = pnum;
    		}
    		ipnum1 = 2;
    		pageindex3 = pageindex3-1;
    		pageindex = pageindex3;
    		if(pageindex < 1){
    			xListView.stopRefresh();
    		}else{
    			ifLoadMore = false;
    			ifRefresh = true;//刷新对应的条目
    			getUserRanking(false);	
    		}
    	}else{
    		 xListView.stopRefresh();
    	}
    }

    /**
     * 上拉加载更多数据
     */
    @Override
    public void onLoadMore() {
    	
    	// Same pattern forward, using a separate cursor: with pnum 3 the pulls load page 4, then
    	// 5. Because pageindex3 is separate, a refresh back to page 2 does not move this cursor.
    	if(ifLocationMe){
    		if(ipnum2==1){
        		pageindex2 = pnum;
    		}
    		ipnum2 = 2;
    		pageindex2 = pageindex2+1;
    		pageindex = pageindex2;
            
    	}else{
    		// Before any locate, it loads the page after the current one, so page 1 becomes page
    		// 2.
    		pageindex2 = pageindex;
    		pageindex2 = pageindex2+1;
    		pageindex = pageindex2;
    	}
    	ifhave = false;
    	getUserRanking(false);
    	ifLoadMore = true;
    }
    
    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        //立即评分
		case R.id.iv_immediately_score:
			// Opens ScoreProgressActivity for this device with extras "currentDeviceId" and
			// "detype", then sends two broadcasts whose actions are the literal strings below.
			Intent intent2 = new Intent(context,ScoreProgressActivity.class);
			intent2.putExtra("currentDeviceId", deviceId);//传deviceId
			intent2.putExtra("detype", dtype);
			context.startActivity(intent2);
			Intent intent3 = new Intent("排行榜view");
			context.sendBroadcast(intent3);
			Intent intent31 = new Intent("排行榜view通知关闭本activity");
			context.sendBroadcast(intent31);
			break;
		//我的排名
		case R.id.rl_userRanking:
			// Asks the server for the page holding this device; the result moves the list to it.
			getlocationUserRanking(true);
			break;
		default:
			break;
		}
    }
    
    
    /**
     * 监听listView滑动
     */
	  @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
          // The bar is hidden while the own row lies between the first visible position
          // (inclusive) and the last (exclusive). With positions 5 to 12 visible, index 7 hides
          // the bar, while index 12 goes on to the expire check.
          int Index =listAdapter.myDeviceRankIndex;//当前设备排名的index值
          if(Index >= xListView.getFirstVisiblePosition() && Index < xListView.getLastVisiblePosition()){
        	  	rl_userRanking.setVisibility(View.GONE);
          }else{
        	  //隐藏我的排名，区分已经评分和为评分 首先读取存储的时间
        	  if(expire.equals(""))
        	  {
        		  rl_userRanking.setVisibility(View.VISIBLE);//过期时间
        	  }else if(expire.equals("0")){
        		  rl_userRanking.setVisibility(View.VISIBLE);//过期时间
        	  }else{
        		  rl_userRanking.setVisibility(View.GONE);//过期时间
        	  }
          }
          // With no own-rank index (-1) and no list response yet, the bar stays hidden whatever
          // expire holds.
          if(Index == -1 && !ifhaveWill){
        	  rl_userRanking.setVisibility(View.GONE);
          }
      }
	  
     /**
      * 监听listview滚动停止
      */
	  @Override
	  public void onScrollStateChanged(AbsListView view, int scrollState) {
		  switch (scrollState) {
		// 当当前listview处于静止 不滚动状态 
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			 // 判断滚动到底部  
            if (xListView.getLastVisiblePosition() == (xListView.getCount() - 1)) {
            }  
            // 判断滚动到顶部  
            if (xListView.getFirstVisiblePosition() == 0) {  
            }  
			break;
		//拉动的时候
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		// Finger raised, also due to inertia, the list of a period of time to continue to roll state
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		default:
			break;
		}
	 }
	  
	  /**
	   * listView点击事件
	   */
	  @Override
	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		  if (listAdapter != null) {
           	// List position 1 maps to adapter item 0. The Ranking is passed as a Serializable
           	// under "ranking", along with KCIFLAG under "isKci".
           	Intent intent = new Intent(context, RankingViewDetials.class);
					   Bundle bundle = new Bundle();
					   bundle.putSerializable("ranking", (Ranking) listAdapter.getItem(position-1));
					   bundle.putString("isKci", RankingsActivity.KCIFLAG);
					   intent.putExtras(bundle);
					   context.startActivity(intent);
       }
	  }
	
    /**
     * 排行榜数据返回之后回调
     */
    private HttpListener rankings = new HttpListener() {
        @Override
        @TargetApi(19)
        public void onLoadFinish(HttpTask httpTask, HttpResult result) {
            // Both indicators stop before the empty check, so they also end when no data came
            // back.
            xListView.stopLoadMore();
        	xListView.stopRefresh();
        	ifhaveWill = true;
            if (result == null || StringUtil.isEmpty(result.getData())) {
                return;
            }
            try {
                JSONObject job = new JSONObject(result.getData());
                JSONArray jar = job.getJSONArray("ranks");
                // getString throws when a key is missing, which sends control to the catch below
                // with the earlier list left in the adapter.
                ranking = job.getString("ranking");
                expire = job.getString("expire"); //返回的过期时间
                //判断列表上面的立即评分显示和隐藏
                if(expire.equals("0")){
                	// expire "0": the my-ranking bar shows and the rate-now panel hides.
                	rl_userRanking.setVisibility(View.VISIBLE);
                	no_score_rl.setVisibility(View.GONE);
                }else{
                	// Any other expire: the rate-now panel shows the rank text plus a nickname and
                	// avatar.
                	rl_userRanking.setVisibility(View.GONE);
                	no_score_rl.setVisibility(View.VISIBLE);
                	tv_immediately_score_ranking.setText(ranking);//我的排名
                	
                	// Each entry overwrites the nickname and avatar until this device's shared
                	// entry is found, which ends the loop. A matching entry with dtype "2" needs at least
                	// one share, or get(0) throws.
                	userDeviceInfoList  = localUserDeviceInfoManager.getUserDeviceInfoList(SPData.getToken(context));
            		// An empty cached list skips the loop, so the nickname and avatar keep
            		// whatever they showed before.
            		for (int i = 0; i < userDeviceInfoList.size(); i++)
            		{
            			if(deviceId.equals(userDeviceInfoList.get(i).getDevice_id()) && userDeviceInfoList.get(i).getDtype().equals("2")){//先进本设备的分享
            				
            				 tv_immediately_score_nickname.setText(userDeviceInfoList.get(i).getUsers().getShares().get(0).getNickname());
            				 //bitmap
                             if(!StringUtil.isEmpty(userDeviceInfoList.get(i).getUsers().getShares().get(0).getLogo())){
                            	 String imageUri = userDeviceInfoList.get(i).getUsers().getShares().get(0).getLogo();
                            	 imageLoader.displayImage(imageUri, iv_immediately_score_logo);
                             }
                             break;
            			}else{//其次进本人
            				// Fallback: the logged-in user's profile from the local table, keyed
            				// by the token; it is reloaded on each non-matching pass.
            				userInfoManager = new UserInfoManager(context);
                            userInfoModel = userInfoManager.getUserInfoModelFromLocalTable(SPData.getToken(context));
            				tv_immediately_score_nickname.setText(userInfoModel.getNickname());
           				 //bitmap
			                 if(!StringUtil.isEmpty(userInfoModel.getLogo())){
			                	 String imageUri = userInfoModel.getLogo();
			                	 imageLoader.displayImage(imageUri, iv_immediately_score_logo);
			                 }
            			}
            			
            		}
                }
   			 	// Set on both branches, so the bar's rank text follows every response.
   			 	tv_ranking.setText(ranking);
          
                rankingModelList = new ArrayList<Ranking>();
                // Every field is read with getString, so one missing key in any entry abandons the
                // whole page.
                for (int i = 0; i < jar.length(); i++) {
                    JSONObject job2 = jar.getJSONObject(i);
                    Ranking ranked = new Ranking();
                    ranked.setLogo(job2.getString("logo"));//头像
                    ranked.setNickname(job2.getString("nickname"));//昵称
                    ranked.setRanking(job2.getString("ranking"));//排名
                    ranked.setScore(job2.getString("score"));//分数
                    ranked.setSelf(job2.getString("self"));//判断选中
                    ranked.setStar(job2.getString("star"));//星级
                    ranked.setTcudesc(job2.getString("tcudesc"));//评语
                    ranked.setUid(job2.getString("uid"));//用户id
                    ranked.setTcuid(job2.getString("tcuid"));//硬件id
                    rankingModelList.add(ranked);
                }

                // The adapter gets the whole page, together with expire and the refresh flag of
                // the request.
                listAdapter.setData(rankingModelList,expire,isRefresh);
                xListView.setPullLoadEnable(!ArrayUtil.isEmpty(rankingModelList, 20));//有没有上拉
              
                //到居中位置
				if(ifLocationMe2){
					 int myLocation = rankingModelList.size()-1;
				}else{
					// When not located, only page 1 jumps to the top; later pages keep the scroll
					// position.
					if(pageindex == 1){
						xListView.setSelection(0);
					}
				}
                
                // A return through back() always scrolls to the top, even after a locate.
                if(back){
					xListView.setSelection(0);
					back = false;
                }             
                
              //来回切换的刷新
                if(ifRefresh){
                	    ifRefresh = false;
        				 int myLocation = rankingModelList.size();
        					xListView.setSelection(myLocation);
            	}
                
                // With expire "0", any row whose self is "0" shows the bar again, after the
                // earlier visibility changes.
                if(expire.equals("0")){
                	for (int i = 0; i < rankingModelList.size(); i++) {
    					if (rankingModelList.get(i).getSelf().equals("0")) {
    						rl_userRanking.setVisibility(View.VISIBLE);
    					}
                	}
                }
                
                
                
            } catch (Exception e) {
            	// Any parse error ends here with a generic error toast.
            	System.out.println(e);
            	ToastUtil.toastError(context);
            }
        }

        @Override
        public void onTokenExpireOrForbidden(HttpTask httpTask, HttpResult result) {
            // Token expiry and no data only stop the indicators; load failure and no network also
            // show a toast.
            xListView.stopLoadMore();
        	xListView.stopRefresh();
            
        }

        @Override
        public void onLoadFailed(HttpTask httpTask, HttpResult result) {
            xListView.stopLoadMore();
        	xListView.stopRefresh();
            Toast.makeText(context, R.string.nettime_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void noData(HttpTask httpTask, HttpResult result) {
            xListView.stopLoadMore();
        	xListView.stopRefresh();
        }

        @Override
        public void noNet(HttpTask httpTask) {
            xListView.stopLoadMore();
        	xListView.stopRefresh();
            Toast.makeText(context, R.string.no_net, Toast.LENGTH_SHORT).show();
        }
    };
    
    /**
     * 1 means the next refresh must seed its cursor from pnum; it becomes 2 after first use, and
     * each locate response sets it back to 1.
     */
    private int ipnum1=1;
    /**
     * The same for load-more.
     */
    private int ipnum2=1;
    
    /*
     * 定位我的排行榜，并居中
     */
    
    private HttpListener locationranking = new HttpListener() {
        @Override
        @TargetApi(19)
        public void onLoadFinish(HttpTask httpTask, HttpResult result) {
            xListView.stopLoadMore();
        	xListView.stopRefresh();
            
            if (result == null || StringUtil.isEmpty(result.getData())) {
                return;
            }
            try {
            	// Set before parsing, so locate-mode paging stays on even if the parse fails.
            	ifLocationMe = true;
            	ifLocationMe2 = true;
                JSONObject job = new JSONObject(result.getData());
                JSONArray jar = job.getJSONArray("ranks");
                ranking = job.getString("ranking");
                // A non-integer pnum throws and is caught below, leaving pageindex unchanged.
                pnum = Integer.parseInt(job.getString("pnum"));
                // Later list requests continue from the located page.
                pageindex = pnum;//能准确位置 刷新暂时全部刷
                // Lets the next refresh and load-more restart from the new pnum.
                ipnum1 = 1;
                ipnum2 = 1;
                rankingModelList = new ArrayList<Ranking>();
                for (int i = 0; i < jar.length(); i++) {
                    JSONObject job2 = jar.getJSONObject(i);
                    Ranking ranked = new Ranking();
                    ranked.setLogo(job2.getString("logo"));//头像
                    ranked.setNickname(job2.getString("nickname"));//昵称
                    ranked.setRanking(job2.getString("ranking"));//排名
                    ranked.setScore(job2.getString("score"));//分数
                    ranked.setSelf(job2.getString("self"));//判断选中
                    ranked.setStar(job2.getString("star"));//星级
                    ranked.setTcudesc(job2.getString("tcudesc"));//评语
                    ranked.setUid(job2.getString("uid"));//用户id
                    ranked.setTcuid(job2.getString("tcuid"));//硬件id
                    rankingModelList.add(ranked);
                }

                // Uses the flag stored by getlocationUserRanking, not isRefresh.
                listAdapter.setData(rankingModelList,expire,isRefresh2);
                xListView.setPullLoadEnable(ArrayUtil.isEmpty(rankingModelList, 20)?false:true);//有没有上拉
                
               // Each row with self "1" is selected in turn, so the last one wins; with none, the
               // scroll position stays where it was.
               for(int i = 0;i<rankingModelList.size();i++ )
                	if(rankingModelList.get(i).getSelf().equals("1"))
                	{
                		int myLocation = i;
                		xListView.setSelection(myLocation);
                	}
                
            } catch (Exception e) {
            	// Any parse error here also ends with the generic error toast.
            	System.out.println(e);
            	ToastUtil.toastError(context);
            }
        }

        @Override
        public void onTokenExpireOrForbidden(HttpTask httpTask, HttpResult result) {
            xListView.stopLoadMore();
        	xListView.stopRefresh();
            
        }

        @Override
        public void onLoadFailed(HttpTask httpTask, HttpResult result) {
            // Every failure path stops both indicators.
            xListView.stopLoadMore();
        	xListView.stopRefresh();
            Toast.makeText(context, R.string.nettime_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void noData(HttpTask httpTask, HttpResult result) {
            xListView.stopLoadMore();
        	xListView.stopRefresh();
        }

        @Override
        public void noNet(HttpTask httpTask) {
            xListView.stopLoadMore();
        	xListView.stopRefresh();
            Toast.makeText(context, R.string.no_net, Toast.LENGTH_SHORT).show();
        }
    };
    
    /**
     * 排行榜提示广播接收，暂不处理
     */
    private BroadcastReceiver tooltipConcealShowBroadcastReceiver = new BroadcastReceiver() {

        // Receives TOOLTIP_CONCEAL_SHOW broadcasts and takes no action.
        @Override
        public void onReceive(Context context, Intent intent) {
           
        }
    };
	
}
