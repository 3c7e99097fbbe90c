/*
 * Shared constants: dialog ids that BaseActivity.onCreateDialog and ActivityUtils pass to
 * showDialog, plus action-style name strings. Interface fields are implicitly public static final,
 * so implementing classes read them unqualified.
 */
package com.dalvetia.dalvetia.ui;

public interface IConstant {
	// UI dialog;
	static final int DLG_NETWORK_ERROR = 10001;
	static final int DLG_DATA_LOADING = 10002;
	static final int DLG_DATA_SENDING = 10003;
	static final int DLG_NETWORK_ERROR_RETRY = 10004;
	static final boolean DEBUG = false;
	String DEVICE_DESC_UPDATED = "DEVICE_DESC_UPDATED";
	String DEVICE_LIST_CHANGED = "action.device_list_changed";
	String SELECT_DEVICE_LIST = "action.select_device_list_changed";

	String UPDATE_UNREADMSGNUM = "action.unread_msg_num_changed";
	String REFREASH_VIEW = "action.refreash";
	String DEVICE_WAS_ROBBED = "action.was_robbed";
}
