/*
 * Builds a fixed four-row menu for a list, each row showing the same icon with its own string
 * resource; tapping a row either starts an upgrade check or opens a help, agreement or guide
 * screen. The constructor calls init, which fills listItems and the isPressed flags, so both exist
 * before any getView call. getView reuses rows through a ListItemsView holder kept in the view
 * tag, and a click marks the row in isPressed, dispatches by position in gotoActivity, then
 * invalidates the data set.
 */
package com.dalvetia.dalvetia.ui.setting.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.bll.Upgrade;
import com.dalvetia.dalvetia.ui.setting.activity.GuideActivity;
import com.dalvetia.dalvetia.ui.setting.activity.UserAgreementActivity;
import com.dalvetia.dalvetia.ui.setting.activity.UserHelpActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutAdapter extends BaseAdapter {

	private LayoutInflater listInflater;
	private Context context;
	private List<Map<String,Object>> listItems;
	/**
	 * Fixes the row count; init copies it into itemCount, which sizes both listItems and
	 * isPressed.
	 */
	private final int COUNT = 4;  
	private int imageId1=R.drawable.more;   
	private int pressedId;
	private int itemCount;
	private boolean isPressed[];
	
	/**
	 * pressedId must be 0 to 3, because init writes isPressed[pressedId] and any other value
	 * throws ArrayIndexOutOfBoundsException here.
	 */
	public AboutAdapter(Context context,int pressedId){
		this.context = context;
		this.pressedId=pressedId;
		init();
	}
	@Override
	public int getCount() {
		return this.itemCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		// A recycled view receives a new listener on every bind, which replaces the old one, so
		// each click reports the position last bound to that view.
		final int itemPosition=position;
		ListItemsView listItemsView;  
		// Rows are inflated only when no recycled view is given; the holder caches both child
		// lookups so later binds skip findViewById.
		if(convertView==null){              
            listItemsView = new ListItemsView();
            convertView = listInflater.inflate(R.layout.about_item,null);//根据布局文件实例化view
            listItemsView.menuIcon = (ImageView) convertView.findViewById(R.id.iv_about1);
            listItemsView.menuText= (TextView) convertView.findViewById(R.id.tv_about1);
            convertView.setTag(listItemsView);//绑定ViewHolder对象
        }       
        else{
            listItemsView =(ListItemsView)convertView.getTag();//取出ViewHolder对象
        }
        //设置各个控件的展示内容
        listItemsView.menuIcon.setBackgroundResource((Integer)listItems.get(position).get("menuIcon"));  
        // init stores both values as Integer resource ids, so the casts hold and setText resolves
        // the id to its string.
        listItemsView.menuText.setText((Integer)listItems.get(position).get("menuText"));  
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				changeState(itemPosition);
				gotoActivity(itemPosition);
	             // Invalidating makes the list rebind its rows after the tap.
	             notifyDataSetInvalidated();
	             new Handler().post(new Runnable() {	    
	            	 
		 				@Override
		 				public void run() {
		 				}
		 			});				
			}
		});	
		return convertView;
	}	
    public final class ListItemsView{    
        public ImageView menuIcon;     
        public TextView menuText;   
    }  
    /**
     * Position 0 runs the upgrade check, 1 and 2 open help and agreement screens, and 3 opens the
     * guide with extra "flag" set to 1; any other position does nothing.
     */
    private void gotoActivity(int position){
		Intent intent = new Intent();
		switch(position){
			case 0:
				appVersionUpdate();
				break;
			case 1:
				intent.setClass(context, UserHelpActivity.class);
				context.startActivity(intent);
				break;
			case 2:
				intent.setClass(context, UserAgreementActivity.class);
				context.startActivity(intent);
				break;
			case 3:
				intent.setClass(context, GuideActivity.class);
				intent.putExtra("flag", 1);
				context.startActivity(intent);
				break;
			
		}
	}
    /**
     * Clears every flag, then sets one, so exactly one entry is true; position 2 gives {false,
     * false, true, false}.
     */
    private void changeState(int position){
		for(int i=0;i<itemCount;i++){
			isPressed[i]=false;		
		}
		isPressed[position]=true;
	}
	private void init(){
		int index;
		itemCount=COUNT;
		listItems = new ArrayList<Map<String,Object>>(); 
		isPressed = new boolean[itemCount];
		// Every row gets the same icon; menuText is picked by index, so rows 0 to 3 follow
		// gotoActivity's cases in order.
		for(int i=0;i<itemCount;i++){ 			
			Map<String,Object>listItem = new HashMap<String, Object>(); 
			listItem.put("menuIcon", imageId1);   
			index=i;
			if(index==0){
				listItem.put("menuText", R.string.version_update);
			}
			else if(index==1){
				listItem.put("menuText", R.string.user_help);
			}
			else if(index==2){
				listItem.put("menuText", R.string.user_clause);
			}
			else if(index==3){
				listItem.put("menuText", R.string.user_welcome);
			}
			listItems.add(listItem);
			isPressed[i]=false;
		}  	
		isPressed[pressedId]=true;
		listInflater = LayoutInflater.from(context);  
    
	}
	/**
	 * Asks Upgrade to show a toast even when no newer version exists.
	 */
	private void appVersionUpdate(){
		Upgrade upgrade = new Upgrade(this.context);
		upgrade.setShowToastWhenNoNewVersion(true);
		upgrade.start();
	}
	

}
