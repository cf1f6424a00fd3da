package com.health.sdk.core.settings;

import android.content.Context;

import cn.garrotro.sunjk.support.PrefUtils;

/**
 * The BP SDK's stored settings: whether the app key was registered ("true", else "").
 */
public class SettingsStore {

	private static final String KEY_REGISTERED = "bp37_registered";
	private static SettingsStore instance;

	public static synchronized SettingsStore getInstance(Context context) {
		if (instance == null) {
			instance = new SettingsStore();
		}
		return instance;
	}

	public String getRegisteredFlag(Context context) {
		return PrefUtils.getString(context, KEY_REGISTERED, "");
	}

	public void saveRegisteredFlag(Context context, String flag) {
		PrefUtils.putString(context, KEY_REGISTERED, flag);
	}
}
