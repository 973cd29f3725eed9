/*
 * Defines string names for events and config parameters. It also builds and caches a map holding
 * the app's label under "name" and its package name under "pName".
 */
package com.torbeRel.adapt.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public abstract class UMConstants {

	public static final String click_start = "click_start";
	public static final String start_game_name = "start_game_name";
	public static final String click_more = "click_more";
	public static final String click_cancel_download = "click_cancel_download";
	public static final String click_download_xy = "click_download_xy";
	public static final String download_success = "download_success";
	public static final String download_failed = "download_fialed";
	public static final String install_success = "install_success";
	
	public static final String config_params_download_xy_switch = "download_xy_switch";
	public static final String config_params_download_xy_for_channel = "download_xy_for_channel";
	
	private static Map<String, String> appInfo = null;
	
	public static Map<String, String> getAppInfo(Context ctx) {
		// Built on the first call and reused after that, so contexts passed later do not change
		// it.
		if (appInfo == null) {

			String appName = null;
			PackageManager pm = null;
			ApplicationInfo ai = null;
			try {
				// The lookup uses the context's own package name; the label and package name in
				// the map come from this same context.
				pm = ctx.getApplicationContext().getPackageManager();
				ai = pm.getApplicationInfo(ctx.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
			}

			appName = (String) pm.getApplicationLabel(ai);
			appInfo = new HashMap<String, String>();
			appInfo.put("name", appName);
			appInfo.put("pName", ctx.getPackageName());
		}
		
		return appInfo;
	}
}
