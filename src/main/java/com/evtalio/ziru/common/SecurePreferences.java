package com.evtalio.ziru.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evtalio.ziru.util.crypto.Crypto;

/**
 * Stores strings in the private "dafy_data" preferences with both key and value passed through
 * Crypto.
 */
public class SecurePreferences {

	public final String PREFS_NAME = "dafy_data";

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private Crypto crypto;

	public SecurePreferences(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// One editor is shared; every write commits synchronously and all methods are
		// synchronized.
		editor = prefs.edit();
		crypto = new Crypto("<crypto-key>", "<crypto-key>");
	}

	/**
	 * Removes value for key k if it exists; and commit the opts.
	 */
	public synchronized void remove(String k) {
		if (!TextUtils.isEmpty(k)) {
			k = crypto.encrypt(k);
		}
		editor.remove(k).commit();
	}

	/**
	 * Inserts an encrypted key-value pair into the shared preferences.
	 */
	public synchronized boolean putEncrypted(String key, String value) {

		if (!TextUtils.isEmpty(key)) {
			key = crypto.encrypt(key);
		}

		// Null or empty values are stored as given, not encrypted.
		if (!TextUtils.isEmpty(value)) {
			value = crypto.encrypt(value);
		}
		return editor.putString(key, value).commit();
	}

	/**
	 * Returns the decrypted value stored under the encrypted key k,
	 * falling back to def.
	 */
	public synchronized String getEncrypted(String k, String def) {

		if (!TextUtils.isEmpty(k)) {
			// The key is encrypted as in putEncrypted so the stored entry is found.
			k = crypto.encrypt(k);
		}
		String s = prefs.getString(k, def);

		// When the key is absent, def is returned as given.
		if (!TextUtils.isEmpty(s) && prefs.contains(k)) {
			s = crypto.decrypt(s);
		}
		return s;
	}
}
