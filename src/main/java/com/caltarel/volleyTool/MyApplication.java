/*
 * Keeps a static handle to the running application and one lazily created Volley queue that
 * screens share. onCreate installs a process-wide CookieManager, so cookies a server sets are sent
 * again on later HttpURLConnection requests.
 */
package com.caltarel.volleyTool;

import java.net.CookieHandler;
import java.net.CookieManager;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley queue and keeps the server's session cookie.
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CookieHandler.setDefault(new CookieManager());
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static MyApplication get() {
		return instance;
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}
}
