/*
 * Volley request that sends an optional form map and turns the response body into a JSONObject.
 * Decoding or JSON failures become a ParseError for the error listener. A parsed object goes to
 * the stored listener only until the request finishes, after which the listener is dropped.
 */
package com.dallelix.wztt.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalRequest extends Request<JSONObject> {
	protected static final String PROTOCOL_CHARSET = "UTF-8";

	private Response.Listener mListener;
	private Map mMap;

	public NormalRequest(int method, String url, Map map,
			Response.Listener listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);

		this.mMap = map;
		this.mListener = listener;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {

		// Volley encodes this map as the form body only for POST and PUT. A null map, which GET
		// and DELETE pass, means no body is sent.
		return mMap;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(
			NetworkResponse response) {
		 Response<JSONObject> result;
		try {  
			// The charset comes from the Content-Type header and falls back to UTF-8 when none is
			// given. The cache headers are parsed so Volley can cache the entry.
			String jsonString = new String(response.data,  
				    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));  
			result = Response.success(new JSONObject(jsonString),HttpHeaderParser.parseCacheHeaders(response));  
		  } catch (UnsupportedEncodingException e) {  
			  result = Response.error(new ParseError(e));  
		  } catch (JSONException je) {  
			  result = Response.error(new ParseError(je));  
		  }  
		
	    return result;  
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		if (mListener != null) {
			mListener.onResponse(response);

		}
	}

	@Override
	public int compareTo(Request<JSONObject> another) {
		return super.compareTo(another);
	}

	@Override
	protected void onFinish() {
		super.onFinish();
		// With the listener cleared, the null check in deliverResponse drops any delivery that
		// arrives later.
		mListener = null;
	}

}
