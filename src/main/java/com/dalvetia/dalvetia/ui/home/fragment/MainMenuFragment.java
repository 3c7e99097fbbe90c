package com.dalvetia.dalvetia.ui.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.ui.fragment.HomeFragment;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;
import com.dalvetia.dalvetia.ui.message.activity.RemindActivity;
import com.dalvetia.dalvetia.ui.setting.activity.AboutActivity;
import com.dalvetia.dalvetia.ui.setting.activity.DeviceListActivity;
import com.dalvetia.dalvetia.ui.setting.activity.FeedbackActivity;
import com.dalvetia.dalvetia.ui.setting.activity.FeedbackFragment;
import com.dalvetia.dalvetia.ui.setting.activity.UserInfoActivity;
import com.dalvetia.dalvetia.ui.setting.activity.WebPurchase2Activity;

import java.util.EnumMap;

/**
 * 左侧菜单: the user's name, then one item a page of MainActivity. A tap opens the item's page (each page is
 * made once, on its first opening) through MainActivity.switchContent. The message item shows the unread
 * count and the devices item a dot while a firmware upgrade waits.
 */
public class MainMenuFragment extends Fragment implements View.OnClickListener {

	public enum MenuType {
		userinfo, home, message, devices, connects, feedback, buy, setting
	}

	private static final int[] ITEM_IDS = { R.id.user_info_container, R.id.rb_home, R.id.rb_message,
			R.id.rb_devices, R.id.rb_connects, R.id.feedback, R.id.rb_buy, R.id.btn_setting };

	/** The devices page once it is made; MainActivity hands it the share confirmation's result. */
	public DeviceListActivity deviceListActivity;
	private final EnumMap<MenuType, Fragment> mPages = new EnumMap<MenuType, Fragment>(MenuType.class);
	private MenuType mCurrent = MenuType.home;
	private View mMenuView;
	private TextView mUserName;
	private RadioButton mMessageItem;
	private RadioButton mDevicesItem;
	private CharSequence mMessageLabel;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action.changer.nickname2".equals(intent.getAction())) {
				mUserName.setText(intent.getStringExtra("nickname"));
				return;
			}
			if (intent.hasExtra("unread_msg_num")) {
				showUnread(intent.getIntExtra("unread_msg_num", 0));
			}
			if (intent.hasExtra("upgradeTag")) {
				showUpgrade(intent.getStringExtra("upgradeTag"));
			}
		}
	};

	/** The home page, already shown (or made) by MainActivity. */
	public void setNewContent3(Fragment home) {
		mPages.put(MenuType.home, home);
	}

	/** Marks the page MainActivity starts with; called before the menu is attached, so the view follows later. */
	public void switchFragment(MenuType type) {
		mCurrent = type;
		if (mMenuView != null) {
			showChecked();
		}
	}

	/** Opens the page of the item. */
	public void setTab(MenuType type) {
		Fragment page = mPages.get(type);
		if (page == null) {
			page = newPage(type);
			mPages.put(type, page);
		}
		mCurrent = type;
		showChecked();
		((MainActivity) getActivity()).switchContent(page);
	}

	private Fragment newPage(MenuType type) {
		switch (type) {
		case userinfo:
			return new UserInfoActivity();
		case message:
			return new RemindActivity();
		case devices:
			return deviceListActivity = new DeviceListActivity();
		case connects:
			return new FeedbackFragment();
		case feedback:
			return new FeedbackActivity();
		case buy:
			return new WebPurchase2Activity();
		case setting:
			return new AboutActivity();
		default:
			return new HomeFragment();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMenuView = inflater.inflate(R.layout.left_menu, null);
		for (int id : ITEM_IDS) {
			mMenuView.findViewById(id).setOnClickListener(this);
		}
		mUserName = (TextView) mMenuView.findViewById(R.id.user_name);
		String name = SPData.getNickName(getActivity());
		mUserName.setText(StringUtil.isEmpty(name) ? SPData.getUserName(getActivity()) : name);
		mMessageItem = (RadioButton) mMenuView.findViewById(R.id.rb_message);
		mMessageLabel = mMessageItem.getText();
		mDevicesItem = (RadioButton) mMenuView.findViewById(R.id.rb_devices);
		try {
			showUnread(Integer.parseInt(SPData.getString(getActivity(), "unread_msg_count", "0")));
		} catch (NumberFormatException e) {
			showUnread(0);
		}
		showUpgrade(SPData.getUpgrade(getActivity()));
		showChecked();
		return mMenuView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The page MainActivity started with (from its "goal") is the page of that item.
		Fragment shown = getFragmentManager().findFragmentById(R.id.content_frame);
		if (shown != null && !mPages.containsKey(mCurrent)) {
			mPages.put(mCurrent, shown);
			if (shown instanceof DeviceListActivity) {
				deviceListActivity = (DeviceListActivity) shown;
			}
		}
		IntentFilter filter = new IntentFilter("action.unread_msg_num_changed.MainMenuFragment");
		filter.addAction("action.changer.nickname2");
		getActivity().registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View v) {
		setTab(MenuType.values()[indexOf(v.getId())]);
	}

	private static int indexOf(int id) {
		for (int i = 0; i < ITEM_IDS.length; i++) {
			if (ITEM_IDS[i] == id) {
				return i;
			}
		}
		return MenuType.home.ordinal();
	}

	/** Checks the current item's button; the user info and settings items are no radio buttons. */
	private void showChecked() {
		View item = mMenuView.findViewById(ITEM_IDS[mCurrent.ordinal()]);
		RadioGroup group = (RadioGroup) mMenuView.findViewById(R.id.rg_left_menu);
		if (item instanceof RadioButton) {
			group.check(item.getId());
		} else {
			group.clearCheck();
		}
	}

	private void showUnread(int count) {
		mMessageItem.setText(count > 0 ? mMessageLabel + "  " + count : mMessageLabel);
	}

	private void showUpgrade(String upgradeTag) {
		mDevicesItem.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				"1".equals(upgradeTag) ? R.drawable.firmware_upgrade_dot : 0, 0);
	}
}
