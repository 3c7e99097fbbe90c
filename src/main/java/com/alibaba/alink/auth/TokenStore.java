package com.alibaba.alink.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Iterator;

public class TokenStore {


	private static TokenStore instance = null;

	public Context context;

	private TokenStore(){
	};

	public static TokenStore getInstance(){
		if (instance == null){
			synchronized (TokenStore.class){
				if (instance == null){
					instance = new TokenStore();
				}
			}
		}

		return instance;
	}


	// Updates, adds or (when paramBoolean is true) removes the token in the stored account list
	private void updateTokenList(Token paramToken, boolean paramBoolean)
	{
		boolean found = false;
		SharedPreferences localSharedPreferences = context.getSharedPreferences("alinkPreference", 0);
		String str2 = localSharedPreferences.getString("aa", "no");
		ArrayList localArrayList;
		if (!str2.equals("no")) {
			try {
				String str1 = HexAesCrypto.decrypt("alibabaalink", str2);
				str2 = str1;
			} catch (Exception localException2) {
				localException2.printStackTrace();
			}
			localArrayList = (ArrayList) JSON.parseArray(str2, Token.class);
			Iterator localIterator = localArrayList.iterator();
			while (localIterator.hasNext()) {
				Token localToken = (Token) localIterator.next();
				if (localToken.getAccount().equals(paramToken.getAccount())) {
					if (paramBoolean) {
						localArrayList.remove(localToken);
					} else {
						localToken.setAccessToken(paramToken.getAccessToken());
					}
					found = true;
					break;
				}

			}
			if ((!found) && (!paramBoolean)) {
				localArrayList.add(paramToken);
			}
		} else {
			if (paramBoolean)
				return;
			localArrayList = new ArrayList();
			localArrayList.add(paramToken);
		}
		String str3 = JSON.toJSONString(localArrayList);
		try {
			String str4 = HexAesCrypto.encrypt("alibabaalink", str3);
			str3 = str4;
		} catch (Exception localException1) {
			localException1.printStackTrace();
		}
		SharedPreferences.Editor localEditor = localSharedPreferences.edit();
		localEditor.putString("aa", str3);
		localEditor.commit();
	}

	private void saveCurrentToken(Token token) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"alinkPreference", 0);
		String str1 = JSON.toJSONString(token);
		String str2;
		try {
			str2 = HexAesCrypto.encrypt("alibabaalink", str1);

		} catch (Exception localException) {
			str2 = str1;
			localException.printStackTrace();
		}
		SharedPreferences.Editor localEditor = sharedPreferences.edit();
		localEditor.putString("cc", str2);
		localEditor.commit();
	}

	public void save(Token paramToken)
	{
		saveCurrentToken(paramToken);
		updateTokenList(paramToken, false);
	}

	public Token getCurrent()
	{
		Token localToken;
		Object localObject;
		SharedPreferences localSharedPreferences = context.getSharedPreferences("alinkPreference",0);

		String str2 = localSharedPreferences.getString("cc", "no");
		if (str2.equals("no"))
			localToken = null;
		else{

			try {
				String str1 = HexAesCrypto.decrypt("alibabaalink", str2);
				str2 = str1;
			} catch (Exception localException) {
				localException.printStackTrace();
			}
			localObject = (Token) JSON.parseObject(str2, Token.class);
			if ((localObject == null) || (((Token) localObject).getAccount().equals(""))) {
				localToken = null;
			}else {
				localToken = (Token) localObject;
			}


		}

		return localToken;
	}

	public void clear()
	{
		Token localToken1 = getCurrent();
		Token localToken2 = new Token();
		localToken2.setAccount("");
		localToken2.setAccessToken("");
		saveCurrentToken(localToken2);
		if (localToken1 != null) {
			updateTokenList(localToken1, true);
		}
	}
}
