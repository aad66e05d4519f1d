package com.dordemex.application.net;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A POST whose pairs go URL-encoded in a form body, so that passwords stay out of urls and their logs;
 * the reply is read as JSON.
 */
public class FormRequest extends JsonObjectRequest {
	private final String body;

	public FormRequest(String url, String[][] params, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(Request.Method.POST, url, null, listener, errorListener);
		StringBuilder sb = new StringBuilder();
		for (String[] param : params) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(param[0]).append("=").append(Uri.encode(param[1]));
		}
		body = sb.toString();
	}

	@Override
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	@Override
	public byte[] getBody() {
		return body.getBytes();
	}

	/** The body's pairs join the url in the cache key, so that different forms never share an answer. */
	@Override
	public String getCacheKey() {
		return getUrl() + "\n" + body;
	}
}
