/*
 * Sends text fields and files as one multipart/form-data POST and hands the reply, parsed as a
 * JSON object, to the listener. Callers fill the parts with addStringUpload and addFileUpload
 * before queueing the request. Volley then asks getBodyContentType and getBody, which share one
 * boundary: all text parts are written first, then each file, streamed from disk, then the closing
 * delimiter. Replies are never cached because caching is turned off at construction.
 */
package com.caltarel.volleyTool;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A multipart/form-data POST of string and file parts whose response is a JSON object.
 */
public class MultipartJsonRequest extends Request<JSONObject> implements MultiPartRequest {

	/**
	 * Set once per request from the clock; the Content-Type header and every part separator read
	 * this same field, so they always agree.
	 */
	private final String boundary = "----" + System.currentTimeMillis();
	private final Response.Listener<JSONObject> listener;
	/**
	 * Linked maps keep parts in the order added; adding a name again replaces its earlier value
	 * rather than sending a second part.
	 */
	private final Map<String, String> stringUploads = new LinkedHashMap<String, String>();
	private final Map<String, File> fileUploads = new LinkedHashMap<String, File>();

	public MultipartJsonRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		setShouldCache(false);
	}

	@Override
	public void addFileUpload(String param, File file) {
		fileUploads.put(param, file);
	}

	@Override
	public void addStringUpload(String param, String content) {
		stringUploads.put(param, content);
	}

	@Override
	public Map<String, String> getStringUploads() {
		return stringUploads;
	}

	@Override
	public Map<String, File> getFileUploads() {
		return fileUploads;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// Each text part is "--boundary", a Content-Disposition line naming the field, a blank
			// line, the UTF-8 value and CRLF.
			for (Map.Entry<String, String> entry : stringUploads.entrySet()) {
				bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
			// File parts carry the file's own name and a generic octet-stream type whatever the
			// content is.
			for (Map.Entry<String, File> entry : fileUploads.entrySet()) {
				bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"; filename=\"" + entry.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// The file's bytes are copied unchanged in 4096-byte chunks, then a CRLF ends the
				// part.
				FileInputStream in = new FileInputStream(entry.getValue());
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				in.close();
				bos.write("\r\n".getBytes("UTF-8"));
			}
			// The two extra dashes after the boundary mark the end of the whole body.
			bos.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes with the charset named in the response headers; an unknown charset or text
			// that is not a JSON object becomes a ParseError for the error listener.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}
