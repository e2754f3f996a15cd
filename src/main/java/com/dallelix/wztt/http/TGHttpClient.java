/*
 * Single shared client that builds endpoint URLs for the news API and sends them through one
 * Volley queue backed by an OkHttp stack. Each outcome reaches a TGResponseHandler as a code, a
 * message and a data string. The public methods only format a URL, using path segments or a query
 * string, and then pick get or post; post passes the caller's map as the form body. execute
 * unpacks the server's JSON envelope. On code 1005 it wipes the stored user and opens the login
 * screen, then still calls the handler.
 */
package com.dallelix.wztt.http;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dallelix.wztt.activity.LoginActivity;
import com.dallelix.wztt.model.TGUser;
import com.dallelix.wztt.utils.TGAppHelper;

import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class TGHttpClient {

	private static final String TAG = TGHttpClient.class.getSimpleName();

	/**
	 * Callers go through this instance. Because it is built during static initialisation, the
	 * queue below is created the first time the class is touched.
	 */
	public static final TGHttpClient shareInstance = new TGHttpClient();

	public static final String baseUri = "https://api.newsapp.example";
	public static final String URL_H5 = "https://h5.newsapp.example";

	/**
	 * One Random serves every _= suffix below. Each suffix is drawn once at class load, so a given
	 * link keeps the same value, possibly negative, for the life of the process and changes only
	 * when the class is loaded again.
	 */
	static Random random =new Random();

	/**
	 * Links without a _= suffix, such as this one and the record pages further down, are the same
	 * text on every run.
	 */
	public static final String a_detail = URL_H5 + "/#/a_detail";
	public static final String v_detail = URL_H5 + "/#/v_detail" ;
	public static final String sign_in = URL_H5+ "/#/qiandao?_=" + random.nextInt();
	public static final String user_agree = URL_H5 + "/#/clause?_=" + random.nextInt();
	public static final String rookie_help = URL_H5 + "/#/faq?_=" +  random.nextInt();
	public static final String invite_friend = URL_H5 + "/#/invite?_=" +  random.nextInt();
	public static final String jfdh = URL_H5 + "/#/jfdh?_=" +  random.nextInt();
	public static final String shai = URL_H5 + "/#/shai?_=" +  random.nextInt();
	public static final String jf_balance = URL_H5 + "/#/score?_=" +  random.nextInt();
	public static final String cash_balance = URL_H5 + "/#/cash?_=" +  random.nextInt();
	public static final String cash_mingxi = URL_H5 + "/#/cash_mingxi?_=" +  random.nextInt();
	public static final String score_mingxi = URL_H5 + "/#/score_mingxi?_=" +  random.nextInt();

	public static final String duihuan_record = URL_H5 + "/#/jfdh_mingxi" ;
	public static final String tixian_record = URL_H5+ "/#/tixian_mingxi" ;
	public static final String tixian = URL_H5 + "/#/tixian";

	/**
	 * Created while shareInstance is constructed, so TGAppHelper.getContext() must already return
	 * a usable context before this class is first referenced.
	 */
	RequestQueue mQueue = Volley.newRequestQueue(TGAppHelper.getContext(), new OkHttpStack());

	/**
	 * Path-style URL built without encoding. For example, type "android" yields baseUri +
	 * "/app/version/type/android", so values must not contain slashes or reserved characters.
	 */
	public void getNewVersion(String type, TGResponseHandler handler) {
		final String url = String.format("%s/app/version/type/%s", baseUri,
				type);
		get(url, handler);
	}

	public void getImageUrl(String uid, TGResponseHandler handler) {
		final String url = String.format("%s/api/get_tuiguang/uid/%s",
				baseUri, uid);
		get(url, handler);
	}

	/**
	 * The caller's map is posted as the form body unchanged; its keys and values are whatever the
	 * endpoint expects.
	 */
	public void sendSms(Map map, TGResponseHandler handler) {
		final String url = String.format("%s/api/get_sms_code", baseUri);
		post(url, map, handler);
	}

	public void sendSms_forget(Map map, TGResponseHandler handler) {
		final String url = String.format("%s/api/forgetpw_yzm", baseUri);
		post(url, map, handler);
	}

	public void register(Map map, TGResponseHandler handler) {
		final String url = String.format("%s/api/register", baseUri);
		post(url, map, handler);
	}

	public void login(Map map, TGResponseHandler handler) {
		final String url = String.format("%s/api/check_login", baseUri);
		post(url, map, handler);
	}

	public void findPwdToken(Map map, TGResponseHandler handler){
		final String url = String.format("%s/api/get_findpwd_token", baseUri);
		post(url, map, handler);
	}

	public void resetPwd(Map map, TGResponseHandler handler) {
		final String url = String.format("%s/api/resetpwd", baseUri);
		post(url, map, handler);
	}

	public void changePwd(Map map, TGResponseHandler handler){
		final String url = String.format("%s/users/changepwd", baseUri);
		post(url, map, handler);
	}

	public void getCategoryList(String num, TGResponseHandler handler){
		final String url = String.format("%s/article/get_category_lists/num/%s", baseUri, num);
		get(url, handler);
	}

	public void getArticleList(int Id, int page,int num , TGResponseHandler handler){
		// Query-string form. The ints are formatted through %s, so Id 3, page 1 and num 20 give
		// "?sc_cate_id=3&page=1&num=20".
		final String url = String.format("%s/article/get_article_lists?sc_cate_id=%s&page=%s&num=%s", baseUri,
				Id, page, num);
		get(url, handler);
	}

	public void getArticleDetails(int Id, String token, TGResponseHandler handler){
		// The token goes into the query string as given, with no percent-encoding.
		final String url = String.format("%s/article/get_detail_for_h5?id=%s&token=%s", baseUri,
				Id, token);
		get(url, handler);
	}

	public void getCategoryList_video(String num, TGResponseHandler handler){
		final String url = String.format("%s/article/get_category_lists_for_video/num/%s", baseUri, num);
		get(url, handler);
	}

	public void getVideoList(int Id, int page,int num , TGResponseHandler handler){
		final String url = String.format("%s:/article/get_video_lists?sc_cate_id=%s&page=%s&num=%s", baseUri,
				Id, page, num);
		get(url, handler);
	}

	public void getWithdrawInfo(Map map, TGResponseHandler handler){
		final String url = String.format("%s/users/get_withdraw_info", baseUri);
		post(url, map, handler);
	}

	public void editWithdrawInfo(Map map, TGResponseHandler handler){
		final String url = String.format("%s/users/edit_withdraw_info", baseUri);
		post(url, map, handler);
	}

	public void userCenter(Map map, TGResponseHandler handler){
		final String url = String.format("%s/users/center", baseUri);
		post(url, map, handler);
	}

	public void apply_tixian(String uid, String token, String input_money, TGResponseHandler handler){
		// uid, token and input_money each become a raw path segment. For example, input_money
		// "10.5" yields ".../input_money/10.5".
		final String url = String.format("%s/account/apply_tixian/uid/%s/token/%s/input_money/%s", baseUri, uid, token, input_money);
		get(url, handler);
	}

	public void share_url(String aid, TGResponseHandler handler){
		final String url = String.format("%s/article/get_share_url/aid/%s", baseUri, aid);
		get(url, handler);
	}

	public void getActivity(String uid, String token, TGResponseHandler handler) {
		final String url = String.format("%s/activity/get_live_activity/uid/%s/token/%s",
				baseUri, uid, token);
		get(url, handler);
	}

	public void chageInfo(String uid, String token, String nickname, String sex,
						  String age, TGResponseHandler handler) {
		// Only nickname passes through Uri.encode, so spaces or Chinese characters in it stay
		// within a single path segment. sex and age are inserted unchanged.
		final String url = String.format(
				"%s/users/change_my_info/uid/%s/token/%s/nickname/%s/sex/%s/age/%s",
				baseUri, uid, token, Uri.encode(nickname), sex, age);
		get(url, handler);
	}

	public void uploadHeading(Map map, TGResponseHandler handler) {
		final String url = String.format("%s/users/change_my_headimg", baseUri);
		post(url, map, handler);
	}

	public void getHotNews(String uid, String token, TGResponseHandler handler){
		final String url = String.format("%s/article/get_article_lists_for_24h", baseUri);
		get(url, handler);
	}

	public void searchBykeyword(String keyword, int page, int num ,TGResponseHandler handler){
		// The keyword is percent-encoded for the same reason as nickname above. page and num are
		// ints and need no encoding.
		final String url = String.format("%s/article/get_article_lists_for_search/keyword/%s/page/%s/num/%s", baseUri, Uri.encode(keyword), page, num);
		get(url, handler);
	}

	public void fav(Map map, TGResponseHandler handler){
		final String url = String.format("%s/article/article_collection_add", baseUri);
		post(url, map, handler);
	}

	public void cancleFav(Map map, TGResponseHandler handler){
		final String url = String.format("%s/article/article_collection_cancel", baseUri);
		post(url, map, handler);
	}

	public void isFav(Map map, TGResponseHandler handler){
		final String url = String.format("%s/article/is_collect", baseUri);
		post(url, map, handler);
	}

	public void getCommentNum(String aid, TGResponseHandler handler){
		final String url = String.format("%s/article/get_article_info/aid/%s", baseUri, aid);
		get(url, handler);
	}

	public void addComment(Map map, TGResponseHandler handler){
		final String url = String.format("%s/article/add_comments", baseUri);
		post(url, map, handler);
	}

	public void commentList(Map map, TGResponseHandler handler){
		final String url = String.format("%s/article/get_comment_list", baseUri);
		post(url, map, handler);
	}

	public void favNewsList(Map map, TGResponseHandler handler){
		final String url = String.format("%s/article/get_collection_lists_for_article", baseUri);
		post(url, map, handler);
	}

	public void favVideoList(Map map, TGResponseHandler handler){
		final String url = String.format("%s/article/get_collection_lists_for_video", baseUri);
		post(url, map, handler);
	}

	public void comNewsList(Map map, TGResponseHandler handler){
		final String url = String.format("%s/users/get_my_comment_article", baseUri);
		post(url, map, handler);
	}

	public void readRecordList(Map map, TGResponseHandler handler){
		final String url = String.format("%s/users/get_my_readlog", baseUri);
		post(url, map, handler);
	}

	public void clearRecord(Map map, TGResponseHandler handler){
		final String url = String.format("%s/users/clean_my_readlog", baseUri);
		post(url, map, handler);
	}

	public void messageList(Map map, TGResponseHandler handler){
		final String url = String.format("%s/sms/get_msg_lists", baseUri);
		post(url, map, handler);
	}

	public void clearMessage(Map map, TGResponseHandler handler){
		final String url = String.format("%s/sms/clear_msg_lists", baseUri);
		post(url, map, handler);
	}

	/**
	 * GET and DELETE send no form map, so any parameters must already be part of the URL.
	 */
	private void get(String url, TGResponseHandler handler) {
		execute(Request.Method.GET, url, null, handler);
	}

	private void delete(String url, TGResponseHandler handler) {
		execute(Request.Method.DELETE, url, null, handler);
	}

	private void post(String url, Map<String, String> param,
			TGResponseHandler handler) {
		execute(Request.Method.POST, url, param, handler);
	}

	private void put(String url, Map param, TGResponseHandler handler) {
		execute(Request.Method.PUT, url, param, handler);
	}

	/**
	 * Common path for every public call: it wraps the URL in a NormalRequest, translates the JSON
	 * or the error into handler arguments, and queues the request.
	 */
	private void execute(int method, String url,
			Map<String, String> mapParam, final TGResponseHandler handler) {

		// The offline check only shows a toast. The request is still built and queued either way.
		if (!TGAppHelper.isNetworkAvailable()) {

			Toast.makeText(TGAppHelper.getContext(), "亲,请检查网路连接哦!", Toast.LENGTH_SHORT)
					.show();
		}

		Log.d(TAG, url);

		NormalRequest request = new NormalRequest(method, url, mapParam,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						Log.d(TAG, response.toString());

						// -2 marks a body without a usable code. It stays when the "code" key is
						// absent and is set again if any JSON access throws.
						int code = -2;
						String msg = "";
						String data = null;
						try {

							if (response.has("code")) {
								// getInt throws JSONException when the value is not numeric, which
								// sends control to the catch below with code -2.
								code = response.getInt("code");
							}
							/**
							 * 返回1005时清除本地用户并跳转到登录页
							 */
							if (code == 1005) {
								// Deleting the stored TGUser rows is wrapped in a RealmDB
								// transaction. Processing does not stop here: msg and data are
								// still read, and the handler receives code 1005 too.
								TGAppHelper.RealmDB().beginTransaction();
								TGAppHelper.RealmDB().clear(TGUser.class);
								TGAppHelper.RealmDB().commitTransaction();
								Intent intent = new Intent();
								intent.setClass(TGAppHelper.getContext(), LoginActivity.class);								
								// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the
								// helper's context is not an Activity.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);								
								TGAppHelper.getContext().startActivity(intent);
							}

							if (response.has("msg")) {
								msg = response.getString("msg");
							}
							if (response.has("data")) {
								// data is kept only when its string form is longer than five
								// characters. Short values such as "{}", "[]" or "null" reach the
								// handler as null, while nested objects or arrays arrive as their
								// JSON text.
								if (response.getString("data").length() > 5) {
									data = response.getString("data");
								}
							}
						} catch (JSONException e) {
							// On a malformed envelope the handler still runs, with -2 and this
							// fixed message. data stays null because it is read last.
							code = -2;
							msg = "服务器返回数据格式错误";
						}
						// A null handler is allowed, so side effects such as the 1005 logout still
						// happen for fire-and-forget calls.
						if (handler != null) {
							handler.onComplete(code, msg, data);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (handler != null) {
							// Timeouts, transport failures, non-2xx statuses and the ParseError
							// from NormalRequest all collapse into code -1 with an empty message
							// and null data.
							handler.onComplete(-1, "", null);
						}
					}
				});

		// 15-second timeout and zero retries, so each call is tried once. The backoff multiplier
		// has no effect when there are no retries.
		request.setRetryPolicy(new DefaultRetryPolicy(15000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Volley delivers both listeners on the main thread by default, so handlers can touch UI
		// directly.
		mQueue.add(request);
	}

	/**
	 * Same flow as execute, minus the 1005 logout. A 302 error is reported as its own case instead
	 * of being folded into -1.
	 */
	private void executeRedirect(int method, String url,
			Map<String, String> mapParam, final TGResponseHandler handler) {

		if (!TGAppHelper.isNetworkAvailable()) {

			Toast.makeText(TGAppHelper.getContext(), "亲,请检查网路连接哦!", Toast.LENGTH_SHORT)
					.show();
		}

		Log.d(TAG, url);

		NormalRequest request = new NormalRequest(method, url, mapParam,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						Log.d(TAG, response.toString());

						int code = -2;
						String msg = "";
						String data = null;
						try {

							if (response.has("code")) {
								code = response.getInt("code");
							}

							if (response.has("msg")) {
								msg = response.getString("msg");
							}
							if (response.has("data")) {
								if (response.getString("data").length() > 5) {
									data = response.getString("data");
								}
							}
						} catch (JSONException e) {
							code = -2;
							msg = "服务器返回数据格式错误";
						}
						if (handler != null) {
							handler.onComplete(code, msg, data);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// When the error carries a 302 response, its Location header goes to the
						// handler as msg (null if that header is missing) with code 302. Any other
						// error yields -1.
						if (error.networkResponse != null && error.networkResponse.statusCode == 302){
						if (handler != null) {
							handler.onComplete(302, error.networkResponse.headers.
							get("Location"), null);}
						}

						else{
						if (handler != null) {
							handler.onComplete(-1, "", null);
						}}
					}
				});

		request.setRetryPolicy(new DefaultRetryPolicy(15000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		mQueue.add(request);
	}

}
