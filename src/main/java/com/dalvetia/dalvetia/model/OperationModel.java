/*
 * Holds an int result and a string msg; until set, result reads 0 and msg null.
 */
package com.dalvetia.dalvetia.model;

/**
 * 操作结果：result 为 1 表示成功，msg 为服务器的提示
 */
public class OperationModel {
	private int result;
	private String msg;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
