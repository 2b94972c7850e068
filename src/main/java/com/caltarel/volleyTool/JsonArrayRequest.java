/*
 * Volley GET request whose response body is parsed into a JSONArray and handed to the listener.
 */
package com.caltarel.volleyTool;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequest extends JsonRequest<JSONArray> {

		public JsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
			// The request body is null, since a GET sends none.
			super(Method.GET, url,null, listener, errorListener);
		}

		/**
		 * Decodes the bytes with the charset from the response headers, then parses them, and
		 * attaches cache entries built from the same headers. An unknown charset or malformed JSON
		 * becomes a ParseError delivered to the error listener instead of a thrown exception.
		 */
		@Override
		protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
			Response<JSONArray> parsed;
			try {
				String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				parsed = Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				parsed = Response.error(new ParseError(e));
			} catch (JSONException je) {
				parsed = Response.error(new ParseError(je));
			}
			return parsed;
		}

}
