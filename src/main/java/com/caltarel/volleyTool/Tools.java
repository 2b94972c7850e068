package com.caltarel.volleyTool;

import java.util.Map;

public class Tools {

	/**
	 * url?k=v&k=v from the map; the values go as given (callers encode what needs it).
	 */
	public static String getDoGetUrl(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		String sep = "?";
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(sep).append(entry.getKey()).append("=").append(entry.getValue());
			sep = "&";
		}
		return sb.toString();
	}
}
