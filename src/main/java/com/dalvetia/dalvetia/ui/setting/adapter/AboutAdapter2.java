/*
 * Builds a fixed three-row menu for a list, every row with the same icon and its own string
 * resource, and opens the website, community or microblog screen for the tapped row. The
 * constructor runs init, which fills listItems with "menuIcon" and "menuText" entries and sets the
 * isPressed flags before any row is drawn. getView reuses rows through a ListItemsView holder
 * stored in the view tag, and a click updates isPressed, starts the screen for that position and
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
import com.dalvetia.dalvetia.ui.setting.activity.CommunityActivity;
import com.dalvetia.dalvetia.ui.setting.activity.MicroblogActivity;
import com.dalvetia.dalvetia.ui.setting.activity.WebsiteActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutAdapter2 extends BaseAdapter {

	private LayoutInflater listInflater;
	private Context context;
	private List<Map<String,Object>> listItems;
	/**
	 * Sets itemCount in init, which sizes listItems and isPressed; gotoActivity handles exactly
	 * these three positions.
	 */
	private final int COUNT = 3;  
	private int imageId1=R.drawable.more;   
	private int pressedId;
	private int itemCount;
	private boolean isPressed[];
	
	/**
	 * pressedId must be 0, 1 or 2; init indexes isPressed with it, so any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public AboutAdapter2(Context context,int pressedId){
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
		// Returns the position boxed as an Integer rather than the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		// The listener is reset on every bind, so a recycled view always reports the position it
		// was last bound to.
		final int itemPosition=position;
		ListItemsView listItemsView;  
		// A view is inflated only when the list passes no recycled one; the holder avoids
		// repeating findViewById.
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
        // Both map values are Integer resource ids from init, so the casts succeed and setText
        // looks up the string.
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
     * Positions 0, 1 and 2 map to WebsiteActivity, CommunityActivity and MicroblogActivity; any
     * other position starts nothing.
     */
    private void gotoActivity(int position){
		Intent intent = new Intent();
		switch(position){
			case 0:
				intent.setClass(context, WebsiteActivity.class);
				context.startActivity(intent);
				break;
			case 1:
				intent.setClass(context, CommunityActivity.class);
				context.startActivity(intent);
				break;
			case 2:
				intent.setClass(context, MicroblogActivity.class);
				context.startActivity(intent);
				break;
			
		}
	}
    /**
     * Leaves exactly one flag true; position 1 gives {false, true, false}.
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
		for(int i=0;i<itemCount;i++){ 			
			Map<String,Object>listItem = new HashMap<String, Object>(); 
			listItem.put("menuIcon", imageId1);   
			index=i;
			// Row order here matches the cases in gotoActivity, so row 0's text and action belong
			// together.
			if(index==0){
				listItem.put("menuText", R.string.our_website);
			}
			else if(index==1){
				listItem.put("menuText", R.string.our_community);
			}
			else if(index==2){
				listItem.put("menuText", R.string.our_microblog);
			}
			
			listItems.add(listItem);
			isPressed[i]=false;
		}  	
		isPressed[pressedId]=true;
		listInflater = LayoutInflater.from(context);  
    
	}
}
