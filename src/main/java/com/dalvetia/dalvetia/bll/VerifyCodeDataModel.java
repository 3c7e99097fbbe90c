/*
 * Holds a verification code key string with its image bitmap; the getters and setters apply no
 * checks.
 */
package com.dalvetia.dalvetia.bll;

import android.graphics.Bitmap;

public class VerifyCodeDataModel {
	private String codekey;
	private Bitmap verifyCodeImg;
	
	public String getCodekey() {
		return codekey;
	}
	public void setCodekey(String codekey) {
		this.codekey = codekey;
	}
	public Bitmap getVerifyCodeImg() {
		return verifyCodeImg;
	}
	public void setVerifyCodeImg(Bitmap verifyCodeImg) {
		this.verifyCodeImg = verifyCodeImg;
	}
}
