/*
 * Process-wide key-value store of ad server settings, seeded once when the class loads, with the
 * app id left null. Any caller may read an entry or replace it at any time.
 */
package net.daum.mobilead_private;

import java.util.HashMap;
import java.util.Map;

public final class AdConfig {
	
	private static Map values = new HashMap();
	
	static {
		values.put("protocol", "http://");
		values.put("host", "adserver.example");
		values.put("path", "/mobilead");
		values.put("test", "false");
		values.put("appid", null);
	}
	
	/**
	 * Returns null for an unknown key, and for appid until someone sets it.
	 */
	public static String getValue(String key) {
		return (String) values.get(key);
	}

	/**
	 * Points a setting elsewhere, e.g. the host at a stand-in.
	 */
	public static void setValue(String key, String value) {
		values.put(key, value);
	}
}
