/*
 * Stores cookies under one preferences key as a JSON array of objects holding name, value, domain
 * and path, and later rebuilds BasicClientCookie objects from that array. Each save replaces the
 * whole array, so a load returns exactly the list saved last.
 */
package com.brimeria.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the portal's session cookies in the default shared preferences, which login and logout
 * clear.
 */
public class CommonUtils {

	private static final String COOKIES = "cookies";
	private final SharedPreferences settings;

	public CommonUtils(Context context) {
		settings = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Writes with commit, so the cookies are on disk before this returns and a screen opened next
	 * can load them.
	 */
	public void saveSharedPreferencesCookies(List<Cookie> cookies) {
		JSONArray saved = new JSONArray();
		try {
			for (Cookie cookie : cookies) {
				saved.put(new JSONObject().put("name", cookie.getName()).put("value", cookie.getValue())
						.put("domain", cookie.getDomain()).put("path", cookie.getPath()));
			}
		} catch (JSONException e) {
			// Rethrown unchecked, so no partial list is ever written.
			throw new IllegalStateException(e);
		}
		settings.edit().putString(COOKIES, saved.toString()).commit();
	}

	public List<Cookie> loadSharedPreferencesCookie() {
		List<Cookie> cookies = new ArrayList<Cookie>();
		try {
			// When nothing was saved, the default "[]" yields an empty list.
			JSONArray saved = new JSONArray(settings.getString(COOKIES, "[]"));
			for (int i = 0; i < saved.length(); i++) {
				JSONObject one = saved.getJSONObject(i);
				BasicClientCookie cookie = new BasicClientCookie(one.getString("name"), one.getString("value"));
				// A missing domain or path stays null on the rebuilt cookie.
				cookie.setDomain(one.optString("domain", null));
				cookie.setPath(one.optString("path", null));
				cookies.add(cookie);
			}
		} catch (JSONException e) {
			// Stored text that fails to parse gives an empty list, not the cookies read before the
			// failure.
			cookies.clear();
		}
		return cookies;
	}
}
