/*
 * Persists tokens in a private preferences file as AES-encrypted JSON under two keys: cc holds the
 * current token and aa holds a list of tokens, one per account. save writes both keys, getCurrent
 * reads cc, and clear blanks cc and drops the current account, if any, from the list. The context
 * field must be set before any of these run.
 */
package com.alibaba.alink.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Iterator;

public class TokenStore {


	private static TokenStore instance = null;

	/**
	 * Assigned by LoginDialog; every preference access dereferences it.
	 */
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


	// Updates, adds or (when remove is true) removes the token in the stored account list
	private void updateTokenList(Token token, boolean remove)
	{
		boolean found = false;
		SharedPreferences sharedPreferences = context.getSharedPreferences("alinkPreference", Context.MODE_PRIVATE);
		// "no" marks a list that has never been written.
		String stored = sharedPreferences.getString("aa", "no");
		ArrayList tokens;
		if (!stored.equals("no")) {
			try {
				stored = HexAesCrypto.decrypt("alibabaalink", stored);
			} catch (Exception e) {
				e.printStackTrace();
			}
			tokens = (ArrayList) JSON.parseArray(stored, Token.class);
			Iterator iterator = tokens.iterator();
			while (iterator.hasNext()) {
				Token existing = (Token) iterator.next();
				// Tokens match by account, so saving u1 again replaces its access token, while a
				// new u2 is appended.
				if (existing.getAccount().equals(token.getAccount())) {
					if (remove) {
						tokens.remove(existing);
					} else {
						existing.setAccessToken(token.getAccessToken());
					}
					found = true;
					// Breaking right after a removal keeps the iterator from advancing over the
					// changed list.
					break;
				}

			}
			if ((!found) && (!remove)) {
				tokens.add(token);
			}
		} else {
			// Removing from an absent list writes nothing.
			if (remove)
				return;
			tokens = new ArrayList();
			tokens.add(token);
		}
		String json = JSON.toJSONString(tokens);
		try {
			// If encryption fails, the plain JSON is stored instead.
			json = HexAesCrypto.encrypt("alibabaalink", json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("aa", json);
		editor.commit();
	}

	private void saveCurrentToken(Token token) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"alinkPreference", Context.MODE_PRIVATE);
		String json = JSON.toJSONString(token);
		String encrypted;
		try {
			encrypted = HexAesCrypto.encrypt("alibabaalink", json);

		} catch (Exception e) {
			encrypted = json;
			e.printStackTrace();
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("cc", encrypted);
		editor.commit();
	}

	public void save(Token token)
	{
		saveCurrentToken(token);
		updateTokenList(token, false);
	}

	public Token getCurrent()
	{
		Token token;
		Token parsed;
		SharedPreferences sharedPreferences = context.getSharedPreferences("alinkPreference", Context.MODE_PRIVATE);

		String stored = sharedPreferences.getString("cc", "no");
		if (stored.equals("no"))
			token = null;
		else{

			try {
				stored = HexAesCrypto.decrypt("alibabaalink", stored);
			} catch (Exception e) {
				e.printStackTrace();
			}
			parsed = JSON.parseObject(stored, Token.class);
			// An empty account is how clear marks that there is no current token.
			if ((parsed == null) || (parsed.getAccount().equals(""))) {
				token = null;
			}else {
				token = parsed;
			}


		}

		return token;
	}

	public void clear()
	{
		// Read first, because saveCurrentToken below overwrites it.
		Token current = getCurrent();
		Token empty = new Token();
		empty.setAccount("");
		empty.setAccessToken("");
		saveCurrentToken(empty);
		if (current != null) {
			updateTokenList(current, true);
		}
	}
}
