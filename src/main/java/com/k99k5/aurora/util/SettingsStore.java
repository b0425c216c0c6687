/*
 * Wraps the default SharedPreferences with typed getters and with putters that commit
 * synchronously. It also derives browser values from stored choices: a search URL built from a
 * template, a start page, a user agent and a version check. Several keys hold a marker string that
 * sends the lookup to a second key. The version check writes 1.1.0 and remembers any difference in
 * a static flag, and getStartUrl relies on that write to show the store page only once.
 */
package com.k99k5.aurora.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

public class SettingsStore {
	Context context;
	SharedPreferences prefs;

	public SettingsStore(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public int getInt(String name, int defValue) {
		return prefs.getInt(name, defValue);
	}

	public String buildSearchUrl(String search) {
		// If search_url is unset, this Baidu template with a $1 placeholder is used.
		String baseUrl = prefs.getString("search_url", "https://www.baidu.com/s?wd=$1");
		// When the stored choice is this marker string, the template comes from search_edit
		// instead.
		if (baseUrl.equals("自定义")) {
			baseUrl = prefs.getString("search_edit", "https://www.baidu.com/s?wd=$1");
		}
		return baseUrl.replace("$1", search);
	}

	public String getString(String name, String defValue) {
		return prefs.getString(name, defValue);
	}

	/**
	 * Static, so once any instance sees a differing version, checkVersion keeps returning true for
	 * the rest of the process.
	 */
	static boolean versionChanged = false;

	public boolean checkVersion() {
		if (!versionChanged) {
			String version = getString("version", "-1");
			if (!version.equals("1.1.0"))
				versionChanged = true;
		}
		// The version is always rewritten, so later reads of the key see 1.1.0; only the static
		// flag remembers the change.
		putString("version", "1.1.0");
		return versionChanged;
	}

	public boolean getBoolean(String name, boolean defValue) {
		return prefs.getBoolean(name, defValue);
	}

	public String getStartUrl() {
		String version = getString("version", "-1");
		// 如果是更新后首次进入
		if (!version.equals("1.1.0")) {
			// checkVersion stores 1.1.0, so only this first call returns a store page; later calls
			// fall through to page_index.
			checkVersion();
			// Locale.equals needs an exact zh_CN match; other Chinese locales get the Play Store
			// link.
			if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
				return "http://www.coolapk.com/apk/com.example.aurora";
			} else {
				return "https://play.google.com/store/apps/details?id=com.example.aurora";
			}
		}
		String url = getString("page_index", "默认页");
		switch (url) {
		case "自定义":
			url = getString("page_index_url", "about:blank");
			break;
		case "默认页":
			url = "https://m.baidu.com/";
			break;
		default:
		}
		if (url.indexOf("://") == -1 && !url.startsWith("about:")) {
			url = "http://" + url;
		}
		return url;
	}

	public void putInt(String name, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(name, value);
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}

	public void putString(String name, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(name, value);
		editor.commit();
	}

	public String getUserAgent() {
		String userAgent = getString("UA", "默认");
		// The default marker returns null, and the custom marker returns UA_edit, which is also
		// null if unset.
		if (userAgent.equals("默认")) {
			userAgent = null;
		} else if (userAgent.equals("自定义")) {
			userAgent = getString("UA_edit", null);
		}
		return userAgent;
	}
}
