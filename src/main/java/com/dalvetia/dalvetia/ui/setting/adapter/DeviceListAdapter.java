/*
 * Backs the device list screen, turning each UserDeviceInfo into a row that shows the device name,
 * a room icon, an upgrade dot and share details that depend on the device's dtype. getView binds a
 * row and attaches fresh click listeners that capture that row's item and position. Those
 * listeners open the detail screen, ask the owning DeviceListActivity to delete, or show a share
 * popup. For a device shared to the user, deleting removes the local record and then calls
 * stopShareDevice. Its HTTP result is handled by stopShareDeviceListener, which reports the
 * outcome and broadcasts a refresh request.
 */
package com.dalvetia.dalvetia.ui.setting.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.control.CustomSharedDevicePopupWindow;
import com.dalvetia.dalvetia.db.LocalUserDeviceInfoManager;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.model.Shares;
import com.dalvetia.dalvetia.model.UserDeviceInfo;
import com.dalvetia.dalvetia.model.Users;
import com.dalvetia.dalvetia.ui.setting.activity.DeviceDetailActivity;
import com.dalvetia.dalvetia.ui.setting.activity.DeviceListActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListAdapter extends BaseAdapter {

    /**
     * Starts empty rather than null, and setData never stores null, so getCount and getView can
     * use it without a null check.
     */
    private List<UserDeviceInfo> list = new ArrayList<UserDeviceInfo>();
    private DeviceListActivity mContext;
    /**
     * Holder of the most recently bound row, overwritten on every getView call. Click handlers
     * read only its view ids, and those ids are the same in every row because each row inflates
     * one layout.
     */
    private ItemHolder mHolder = null;
    /**
     * Set just before the detail screen is opened, so the owning screen can tell which item was
     * opened when the result comes back.
     */
    public UserDeviceInfo mClickUserDeviceInfo;
    public static boolean isTriggerDragListView = false;


    private ImageLoader imageLoader;
    /**
     * Cache and EXIF settings shared by every avatar load in the list.
     */
    DisplayImageOptions options;
    /**
     * Scratch values for the row currently being bound, overwritten on each getView call.
     * Listeners get their own copies through their constructors, so a later bind does not change
     * what an earlier row's click acts on.
     */
    private UserDeviceInfo userDeviceInfo;
    private Users users;
    private List<Shares> shares;
    private String title;
    private String dtype;

    public DeviceListAdapter(DeviceListActivity context) {
        this.mContext = context;
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).build();
    }

    public List<UserDeviceInfo> getData() {
        return list;
    }

    /**
     * Keeps the caller's list itself as the backing list and refreshes the view. A null argument
     * is ignored and the old data stays.
     */
    public void setData(List<UserDeviceInfo> list) {
        if (list != null) {
            this.list = list;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Changes the backing list without notifying, unlike setData, so the view changes only once
     * notifyDataSetChanged is called.
     */
    public void remove(UserDeviceInfo t) {
        list.remove(t);

    }

    /**
     * Uses List.add semantics: i must be from 0 to size inclusive, and later items shift down by
     * one. The view is not notified here.
     */
    public void insert(UserDeviceInfo t, int i) {
        list.add(i, t);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UserDeviceInfo getItem(int position) {
        return (list != null) ? list.get(position) : null;
    }

    /**
     * The position doubles as the id, so ids are not stable across inserts or removals.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row inflates the layout once and caches its child views in an ItemHolder stored as
        // the view tag. A recycled row gets its holder back from the tag and skips every
        // findViewById lookup.
        if (convertView == null) {
            mHolder = new ItemHolder();
            convertView = View.inflate(mContext.getActivity(), R.layout.device_list_item_layout, null);
            mHolder.mDeviceTitle = (TextView) convertView.findViewById(R.id.tv_device_title);
            mHolder.share_count = (TextView) convertView.findViewById(R.id.share_count);
            mHolder.diandian = (TextView) convertView.findViewById(R.id.diandian);
            mHolder.roomNameTv = (TextView) convertView.findViewById(R.id.tv_roomname);
            mHolder.ivDeviceIcon = (ImageView) convertView.findViewById(R.id.iv_device_icon);
            mHolder.tv_originNick = (TextView) convertView.findViewById(R.id.tv_originNick);
            mHolder.tv_developerDevice = (TextView) convertView.findViewById(R.id.tv_developerDevice);
            mHolder.iv_version_upgrade_tip_dot = (ImageView) convertView
                    .findViewById(R.id.iv_version_upgrade_tip_dot);
            mHolder.users_head_shade = (ImageView) convertView.findViewById(R.id.users_head_shade);
            mHolder.users_head_shade2 = (ImageView) convertView.findViewById(R.id.users_head_shade2);
            mHolder.users_head_shade3 = (ImageView) convertView.findViewById(R.id.users_head_shade3);
            mHolder.users_head_icon = (ImageView) convertView.findViewById(R.id.users_head_icon);
            mHolder.users_head_icon2 = (ImageView) convertView.findViewById(R.id.users_head_icon2);
            mHolder.users_head_icon3 = (ImageView) convertView.findViewById(R.id.users_head_icon3);
            mHolder.btn_dele = (TextView) convertView.findViewById(R.id.btn_dele);
            mHolder.btn_share = (TextView) convertView.findViewById(R.id.btn_share);
            mHolder.relativeLayout1 = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
            mHolder.relativeLayout2 = (RelativeLayout) convertView.findViewById(R.id.relativeLayout2);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ItemHolder) convertView.getTag();
        }

        // Every view state below is set explicitly for each branch, because a recycled row still
        // carries the previous item's visibility, text and backgrounds.
        userDeviceInfo = getItem(position);
        users = userDeviceInfo.getUsers();
        shares = users.getShares();
        title = userDeviceInfo.getTitle();
        dtype = userDeviceInfo.getDtype();

        // 设备名称
        mHolder.mDeviceTitle.setText(title.substring(title.lastIndexOf("-") + 1));
        // 设备升级图标设置
        String upgrade = userDeviceInfo.getUpgrade();
        // INVISIBLE rather than GONE keeps the dot's space, so the row layout does not shift
        // between devices that do and do not have an upgrade.
        if (upgrade.equals("1")) {
            mHolder.iv_version_upgrade_tip_dot.setVisibility(View.VISIBLE);
        } else {
            mHolder.iv_version_upgrade_tip_dot.setVisibility(View.INVISIBLE);
        }
        // 房间名称设置,图标设置
        String room = title.split("-")[0];
        // The title is treated as room and name joined by "-": the room is the text before the
        // first "-", and the device name is the text after the last "-". For "a-b-c" the name
        // shows "c" and the room shows "a". A title with no "-" shows in full in both places and
        // falls through to the default icon.
        mHolder.roomNameTv.setText("");
        // Each branch shows the room text as it is; the branches differ only in which drawable
        // becomes the icon background, and the comparisons are exact string matches.
        if (room.equals("客厅")) {
            mHolder.roomNameTv.setText(room);
            mHolder.ivDeviceIcon.setBackgroundResource(R.drawable.keting);
        } else if (room.equals("书房")) {
            mHolder.roomNameTv.setText(room);
            mHolder.ivDeviceIcon.setBackgroundResource(R.drawable.shufang);
        } else if (room.equals("卧室")) {
            mHolder.roomNameTv.setText(room);
            mHolder.ivDeviceIcon.setBackgroundResource(R.drawable.woshi);
        } else if (room.equals("厨房")) {
            mHolder.roomNameTv.setText(room);
            mHolder.ivDeviceIcon.setBackgroundResource(R.drawable.chufang);
        } else if (room.equals("餐厅")) {
            mHolder.roomNameTv.setText(room);
            mHolder.ivDeviceIcon.setBackgroundResource(R.drawable.canting);
        } else if (room.equals("卫生间")) {
            mHolder.roomNameTv.setText(room);
            mHolder.ivDeviceIcon.setBackgroundResource(R.drawable.weishengjian);
        } else if (room.equals("婴儿房")) {
            mHolder.roomNameTv.setText(room);
            mHolder.ivDeviceIcon.setBackgroundResource(R.drawable.yingerfang);
        } else if (room.equals("办公室")) {
            mHolder.roomNameTv.setText(room);
            mHolder.ivDeviceIcon.setBackgroundResource(R.drawable.bangongshi);
        } else if (room.equals("公共空间")) {
            mHolder.roomNameTv.setText(room);
            mHolder.ivDeviceIcon.setBackgroundResource(R.drawable.publicplace);
        } else if (room.equals("会议室")) {
            mHolder.roomNameTv.setText(room);
            mHolder.ivDeviceIcon.setBackgroundResource(R.drawable.iv_meeting_room);
        } else if (room.equals("工作区")) {
            mHolder.roomNameTv.setText(room);
            mHolder.ivDeviceIcon.setBackgroundResource(R.drawable.iv_work_area);
        } else if (room.equals("学校")) {
            mHolder.roomNameTv.setText(room);
            mHolder.ivDeviceIcon.setBackgroundResource(R.drawable.iv_school);
        } else if (room.equals("商场")) {
            mHolder.roomNameTv.setText(room);
            mHolder.ivDeviceIcon.setBackgroundResource(R.drawable.iv_shopping_market);
        } else if (room.equals("酒店")) {
            mHolder.roomNameTv.setText(room);
            mHolder.ivDeviceIcon.setBackgroundResource(R.drawable.iv_hotel);
        } else if (room.equals("咖啡店")) {
            mHolder.roomNameTv.setText(room);
            mHolder.ivDeviceIcon.setBackgroundResource(R.drawable.iv_coffee);
        } else if (room.equals("医院")) {
            mHolder.roomNameTv.setText(room);
            mHolder.ivDeviceIcon.setBackgroundResource(R.drawable.iv_hospital);
        } else if (room.equals("银行")) {
            mHolder.roomNameTv.setText(room);
            mHolder.ivDeviceIcon.setBackgroundResource(R.drawable.iv_bank);
        } else if (room.equals("电影院")) {
            mHolder.roomNameTv.setText(room);
            mHolder.ivDeviceIcon.setBackgroundResource(R.drawable.iv_movie);
        } else {
            mHolder.roomNameTv.setText(room);
            mHolder.ivDeviceIcon.setBackgroundResource(R.drawable.othersroom);
        }

        // Each bind creates new listeners, so a recycled row's buttons act on the item and
        // position bound most recently, never on an earlier one.
        mHolder.ivDeviceIcon.setOnClickListener(new lvButtonListener(userDeviceInfo, position));
        mHolder.btn_dele.setOnClickListener(new lvButtonListener(userDeviceInfo, position));
        mHolder.btn_share.setOnClickListener(new lvButtonListener(userDeviceInfo, position));


        // dtype "0" shows sharing controls: the share button, the share count, the ellipsis view
        // and three avatar slots. dtype "1" hides all of these and shows only the
        // tv_developerDevice label. Any other value shows the origin nickname and a single avatar.
        if (dtype.equals("0")) {
            mHolder.btn_share.setVisibility(View.VISIBLE);
            mHolder.tv_originNick.setVisibility(View.GONE);
            mHolder.diandian.setVisibility(View.VISIBLE);
            mHolder.users_head_shade.setVisibility(View.VISIBLE);
            mHolder.users_head_shade2.setVisibility(View.VISIBLE);
            mHolder.users_head_shade3.setVisibility(View.VISIBLE);
            mHolder.users_head_icon.setVisibility(View.VISIBLE);
            mHolder.users_head_icon2.setVisibility(View.VISIBLE);
            mHolder.users_head_icon3.setVisibility(View.VISIBLE);
            mHolder.share_count.setVisibility(View.VISIBLE);
            mHolder.tv_developerDevice.setVisibility(View.GONE);
        } else if (dtype.equals("1")) {
            mHolder.btn_share.setVisibility(View.GONE);
            mHolder.tv_originNick.setVisibility(View.GONE);
            mHolder.diandian.setVisibility(View.GONE);
            mHolder.users_head_shade.setVisibility(View.GONE);
            mHolder.users_head_shade2.setVisibility(View.GONE);
            mHolder.users_head_shade3.setVisibility(View.GONE);
            mHolder.users_head_icon.setVisibility(View.GONE);
            mHolder.users_head_icon2.setVisibility(View.GONE);
            mHolder.users_head_icon3.setVisibility(View.GONE);
            mHolder.share_count.setVisibility(View.GONE);
            mHolder.tv_developerDevice.setVisibility(View.VISIBLE);
        } else {
            mHolder.btn_share.setVisibility(View.GONE);
            mHolder.tv_originNick.setVisibility(View.VISIBLE);
            mHolder.diandian.setVisibility(View.GONE);
            mHolder.users_head_shade.setVisibility(View.VISIBLE);
            mHolder.users_head_shade2.setVisibility(View.GONE);
            mHolder.users_head_shade3.setVisibility(View.GONE);
            mHolder.users_head_icon.setVisibility(View.VISIBLE);
            mHolder.users_head_icon2.setVisibility(View.GONE);
            mHolder.users_head_icon3.setVisibility(View.GONE);
            mHolder.share_count.setVisibility(View.GONE);
            mHolder.tv_developerDevice.setVisibility(View.GONE);
        }

        // This second dtype switch fills in text and images for the views that the switch above
        // made visible.
        if (dtype.equals("0")) {
            // The count is compared as a string, so "0" gives the not-shared text. A count such as
            // "5" gives the shared-with text that includes 5.
            if (!users.getCount().equals("0")) {
                mHolder.share_count.setText("已与" + users.getCount() + "人分享");
            } else {
                mHolder.share_count.setText("未分享");
            }
            // parseInt throws NumberFormatException if the count is not a plain integer string.
            // For a count of "5" the ellipsis view is shown, because only three avatar slots
            // exist.
            if (Integer.parseInt(users.getCount()) > 3) {
                mHolder.diandian.setVisibility(View.VISIBLE);
            } else {
                mHolder.diandian.setVisibility(View.GONE);
            }


            // Each slot with no share still gets a display call with an empty URI and shade1
            // backgrounds. This resets any avatar a recycled row kept from its previous item.
            if (shares.size() == 0) {
                imageLoader.displayImage("", mHolder.users_head_icon, options, animateFirstListener);
                imageLoader.displayImage("", mHolder.users_head_icon2, options, animateFirstListener);
                imageLoader.displayImage("", mHolder.users_head_icon3, options, animateFirstListener);
                mHolder.users_head_icon.setBackgroundResource(R.drawable.shade1);
                mHolder.users_head_shade.setBackgroundResource(R.drawable.shade1);
                mHolder.users_head_icon2.setBackgroundResource(R.drawable.shade1);
                mHolder.users_head_shade2.setBackgroundResource(R.drawable.shade1);
                mHolder.users_head_icon3.setBackgroundResource(R.drawable.shade1);
                mHolder.users_head_shade3.setBackgroundResource(R.drawable.shade1);

            } else if (shares.size() == 1) {
                imageLoader.displayImage(shares.get(0).getLogo(), mHolder.users_head_icon, options,
                        animateFirstListener);
                mHolder.users_head_shade.setBackgroundResource(R.drawable.shade2);
                imageLoader.displayImage("", mHolder.users_head_icon2, options, animateFirstListener);
                imageLoader.displayImage("", mHolder.users_head_icon3, options, animateFirstListener);
                mHolder.users_head_icon2.setBackgroundResource(R.drawable.shade1);
                mHolder.users_head_shade2.setBackgroundResource(R.drawable.shade1);
                mHolder.users_head_icon3.setBackgroundResource(R.drawable.shade1);
                mHolder.users_head_shade3.setBackgroundResource(R.drawable.shade1);

            } else if (shares.size() == 2) {
                imageLoader.displayImage(shares.get(0).getLogo(), mHolder.users_head_icon, options,
                        animateFirstListener);
                mHolder.users_head_shade.setBackgroundResource(R.drawable.shade2);

                imageLoader.displayImage(shares.get(1).getLogo(), mHolder.users_head_icon2, options,
                        animateFirstListener);
                mHolder.users_head_shade2.setBackgroundResource(R.drawable.shade2);

                imageLoader.displayImage("", mHolder.users_head_icon3, options, animateFirstListener);
                mHolder.users_head_icon3.setBackgroundResource(R.drawable.shade1);
                mHolder.users_head_shade3.setBackgroundResource(R.drawable.shade1);
            } else if (shares.size() == 3) {
                imageLoader.displayImage(shares.get(0).getLogo(), mHolder.users_head_icon, options,
                        animateFirstListener);
                mHolder.users_head_shade.setBackgroundResource(R.drawable.shade2);

                imageLoader.displayImage(shares.get(1).getLogo(), mHolder.users_head_icon2, options,
                        animateFirstListener);
                mHolder.users_head_shade2.setBackgroundResource(R.drawable.shade2);

                imageLoader.displayImage(shares.get(2).getLogo(), mHolder.users_head_icon3, options,
                        animateFirstListener);
                mHolder.users_head_shade3.setBackgroundResource(R.drawable.shade2);
            }
        } else if (dtype.equals("2")) {
            if (users != null && shares != null) {
                imageLoader.displayImage(shares.get(0).getLogo(), mHolder.users_head_icon, options,
                        animateFirstListener);
                mHolder.tv_originNick.setText("来自" + shares.get(0).getNickname() + "的分享");
            } else {
                imageLoader.displayImage("", mHolder.users_head_icon, options, animateFirstListener);
                mHolder.tv_originNick.setText("");
            }

            mHolder.share_count.setText("");
            mHolder.users_head_shade.setBackgroundResource(R.drawable.shade2);
        } else {
            mHolder.share_count.setText("");
            mHolder.tv_originNick.setText("");
        }

        return convertView;
    }

    /**
     * Routes a tap on a row's icon, delete button or share button by comparing the tapped view's
     * id against the holder's ids. dtype "1" items get the same explanatory toast for every action
     * they are not allowed.
     */
    class lvButtonListener implements View.OnClickListener {
        private int position;


        private UserDeviceInfo userDeviceInfo;

        lvButtonListener(UserDeviceInfo userDeviceInfo, int position) {
            this.userDeviceInfo = userDeviceInfo;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            String stag = "无法获取设备信息，请登录网页版";
            // The item travels as a Serializable extra under the key "userDeviceInfo", which is
            // how the detail screen receives it.
            Bundle b = new Bundle();
            b.putSerializable("userDeviceInfo", userDeviceInfo);
            int vid = v.getId();
            if (vid == mHolder.ivDeviceIcon.getId()) {
                if (userDeviceInfo.getDtype().equals("1")) {
                    ToastUtil.toast(mContext.getActivity(), stag);
                } else {
                    mClickUserDeviceInfo = userDeviceInfo;
                    Intent intent = new Intent(mContext.getActivity(), DeviceDetailActivity.class);
                    intent.putExtras(b);
                    // Launched through the host activity with request code 101, so the result
                    // arrives in that activity's onActivityResult.
                    mContext.getActivity().startActivityForResult(intent, 101);
                    mContext.getActivity().overridePendingTransition(
                            R.drawable.activity_in_right_to_left, R.drawable.activity_out_right_to_left);
                }

            }

            // The three id checks are separate ifs, not else-ifs, and each one runs its action
            // only when the tapped view has that id.
            if (vid == mHolder.btn_dele.getId()) {
                if (userDeviceInfo.getDtype().equals("1")) {
                    ToastUtil.toast(mContext.getActivity(), stag);
                } else if (userDeviceInfo.getDtype().equals("2")) {
                    // For a device shared to this user, a confirmation dialog names the sharer,
                    // taking the nickname from the first share of the item at the bound position.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getActivity());
                    builder.setTitle(R.string.confirm_dialog_title);
                    builder.setMessage("确定要删除来自“" + list.get(position).getUsers().getShares().get(0).getNickname()
                            + "”的分享设备吗?");
                    builder.setPositiveButton(R.string.btn_sure_text, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On confirmation, the local record is removed first, keyed by the
                            // stored token, the device id and the dtype. Then the server is asked
                            // to unshare with state 1.
                            LocalUserDeviceInfoManager manager = new LocalUserDeviceInfoManager(mContext
                                    .getActivity());
                            manager.deleteUserDeviceTable(SPData.getToken(mContext.getActivity()), userDeviceInfo
                                    .getDevice_id(), userDeviceInfo.getDtype());

                            stopShareDevice(userDeviceInfo.getDevice_id(), userDeviceInfo.getUsers().getShares()
                                    .get(0).getNickname(), 1);
                        }
                    });
                    builder.setNegativeButton(R.string.btn_cancel_text, null);
                    builder.create().show();
                } else {
                    // Other dtypes, including the owned "0", are deleted through the owning
                    // activity, which receives the row position.
                    mContext.deletesDevice(position);
                }
            }

            // Only dtype "0" items can be shared. Types "1" and "2" get the explanatory toast
            // instead.
            if (vid == mHolder.btn_share.getId()) {
                if (userDeviceInfo.getDtype().equals("1") || userDeviceInfo.getDtype().equals("2")) {
                    ToastUtil.toast(mContext.getActivity(), stag);
                } else {
                    // The popup receives the device id, the full title and the serial number.
                    CustomSharedDevicePopupWindow cuostomSharedDevicePopupWindow = new CustomSharedDevicePopupWindow(
                            mContext.getActivity(), userDeviceInfo.getDevice_id(), userDeviceInfo.getTitle(),
                            userDeviceInfo.getSn());
                    // 弹出对话框
                    cuostomSharedDevicePopupWindow.setFocusable(true);
                    cuostomSharedDevicePopupWindow.setOutsideTouchable(true);
                    cuostomSharedDevicePopupWindow.show();
                }
            }

        }
    }

    /**
     * Handles a long press on the i-th share of a device. After confirmation it stops sharing with
     * that share's nickname, using state 0.
     */
    class lvButtonLongListener implements View.OnLongClickListener {
        private int i;
        private UserDeviceInfo userDeviceInfo2;

        lvButtonLongListener(UserDeviceInfo userDeviceInfo, int i) {
            this.userDeviceInfo2 = userDeviceInfo;
            this.i = i;
        }

        @Override
        public boolean onLongClick(View v) {
            // The index is checked against the share list size, so a long press on a slot with no
            // share does nothing. For two shares, i = 2 shows no dialog.
            if (userDeviceInfo2.getUsers().getShares().size() > i) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getActivity());
                builder.setTitle(R.string.confirm_dialog_title);
                builder.setMessage(
                        "取消与" + userDeviceInfo2.getUsers().getShares().get(i).getNickname() + "分享该设备");
                builder.setPositiveButton(R.string.btn_sure_text, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopShareDevice(userDeviceInfo2.getDevice_id(), userDeviceInfo2.getUsers().getShares().get(i)
                                .getNickname(), 0);
                    }
                });
                builder.setNegativeButton(R.string.btn_cancel_text, null);
                builder.create().show();
            }

            // Returning false reports the long press as not consumed, so the view's normal click
            // handling is not suppressed.
            return false;
        }
    }

    /**
     * Fades an image in only the first time its URI finishes loading during the process's
     * lifetime. Later displays of the same URI appear at once.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so it is shared by every adapter instance, and image loader
         * callbacks on different threads can add to it and check it.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed or cancelled load gives no bitmap, so it neither animates nor marks the URI
            // as shown.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // For example, the first time a logo URI loads it fades in over 500 ms and is
                // recorded. Rebinding the same row later shows that logo without the fade.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * One listener instance serves every displayImage call in this adapter, so the set of shown
     * URIs is shared by all rows.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Receives the result of stopShareDevice. In this listener only a finished load produces
     * feedback; token expiry, failure, no network and no data take no action here.
     */
    private HttpListener stopShareDeviceListener = new HttpListener() {

        @Override
        public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {

        }

        @Override
        public void onLoadFinish(HttpTask task, HttpResult result) {
            try {
                // The response body is parsed as a JSON object. A "Result" of "1" means success,
                // and any other value shows the server's "Msg" text.
                JSONObject job = new JSONObject(result.getData());
                if (job.getString("Result").equals("1")) {
                    ToastUtil.toast(mContext.getActivity(), "删除设备成功");
                    // On success a broadcast with this action string is sent through the activity,
                    // so any receiver registered for it can reload the device list.
                    Intent intent = new Intent("action.updates.deveces");
                    mContext.getActivity().sendBroadcast(intent);
                } else {
                    ToastUtil.toast(mContext.getActivity(), job.getString("Msg"));
                }
            } catch (JSONException e) {
                // A body that is not valid JSON, or that lacks "Result" or "Msg", ends up here.
                // The stack trace is printed and nothing is shown to the user.
                e.printStackTrace();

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
    };

    // Asks the server to stop sharing the device; state selects the kind of unshare
    private void stopShareDevice(String deviceId, String Nickname, int state) {
        // The owning activity is switched into its delete state before the request is built and
        // sent.
        mContext.setDeleteState();
        // Uri.encode escapes reserved characters, so a device id or nickname containing spaces,
        // "/" or "&" stays inside its own path segment or query value. For example, a nickname "a
        // b" is sent as "a%20b".
        String url = "http://api.airservice.example/v2.1/Devices/" + Uri.encode(deviceId) + "/unShare/" + state
                + "?nickname=" + Uri.encode(Nickname);

        // The task shows a progress dialog with the deleting message while the request runs, and
        // it reports to stopShareDeviceListener.
        HttpTask task = new HttpTask(mContext.getActivity(), stopShareDeviceListener);
        task.setShowProgressDialog(true);
        task.setMessage("正在删除...");
        HttpParam httpParam = new HttpParam(url, true);
        // The request body is built with fastjson, unlike the org.json parser used for the
        // response.
        com.alibaba.fastjson.JSONObject jsonObj = new com.alibaba.fastjson.JSONObject();
        jsonObj.put("", "");
        httpParam.setJsonParams(jsonObj.toJSONString());
        task.execute(httpParam);
    }

    /**
     * Caches one row's child views so that rebinding a recycled row needs no view lookups. Fields
     * are package-private and are read directly by getView and the click listener.
     */
    public class ItemHolder {
        TextView mDeviceTitle;
        ImageView ivDeviceIcon;
        TextView roomNameTv;
        TextView tv_developerDevice;
        TextView diandian;


        /**
         * Three avatar slots, each an icon with a shade overlay behind it. The shade backgrounds
         * switch between shade1 for an empty slot and shade2 for a filled one.
         */
        ImageView users_head_shade;
        ImageView users_head_icon;
        ImageView users_head_shade2;
        ImageView users_head_icon2;
        ImageView users_head_shade3;
        ImageView users_head_icon3;
        TextView share_count;

        /**
         * Delete and share buttons, whose ids the click listener compares against to decide which
         * action to run.
         */
        TextView btn_dele;
        TextView btn_share;


        /**
         * Shows who shared the device, filled only for dtype "2".
         */
        TextView tv_originNick;


        /**
         * Upgrade dot, visible only when the item's upgrade flag is "1".
         */
        ImageView iv_version_upgrade_tip_dot;
        RelativeLayout relativeLayout1;
        RelativeLayout relativeLayout2;

    }
}
