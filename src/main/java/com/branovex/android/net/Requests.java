/*
 * Sends the app's server API calls and routes each parsed reply into the application object's
 * caches and the caller's success listener. Nearly every public method follows the same path. It
 * returns early when a guard or cached value says there is nothing to fetch, may start a wait
 * indicator on the given activity or fragment, and wraps the caller's listener in a WeakReference.
 * It then builds a WeakResponseLisetener that ends the wait, parses, stores and notifies, paired
 * with a WeakErrorListener holding a string resource for transport failures. Most URLs are
 * BASE_URL plus a template whose %1$s takes the current profile's session id. The event-list
 * downloads all funnel through requestEvents, each supplying a ResponseSuccessEventListner that
 * parses and stores one kind of event. A small static registry (requests and isRequested) lets
 * several callers wait on one shared request id.
 */
package com.branovex.android.net;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.branovex.android.MyBabyApp;
import com.branovex.android.R;
import com.branovex.android.data.BannerData;
import com.branovex.android.data.EventData;
import com.branovex.android.data.EventType;
import com.branovex.android.data.ListValueData;
import com.branovex.android.data.Settings;
import com.branovex.common.BaseActivity;
import com.branovex.common.BaseUtils;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.data.BaseProfileData;
import com.branovex.common.data.ChildData;
import com.branovex.common.data.RequestResultData;
import com.branovex.common.net.ResponseListeners;
import com.branovex.common.net.WeakErrorListener;
import com.branovex.common.net.WeakResponseLisetener;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.branovex.common.net.Requests.encodeParam;

/**
 * Every member is static and the class declares no constructor of its own, so callers use it only
 * through its static methods.
 */
public class Requests {

	/**
	 * Sizes both the requests array and the isRequested array. A request id is valid only from 0
	 * to REQUEST_COUNT - 1, and the two arrays must keep the same length because the same id
	 * indexes both.
	 */
	private static final int REQUEST_COUNT = 0;
	/**
	 * One list of waiting listeners per request id. It is created as a raw array with an unchecked
	 * cast because Java cannot create arrays of a generic type. Listeners are stored as
	 * WeakReferences, so a listener kept alive by nothing else can be collected before it is
	 * called.
	 */
	private static ArrayList<WeakReference<ResponseListeners.ResponseSuccessListner>>[] requests =
			new ArrayList[REQUEST_COUNT];

	static {
		// Fills every slot with an empty list so appendMyBabyListner and execSuccessMyBabyListners
		// never meet a null slot. The block follows the array's declaration, so static
		// initialisation runs it after the array exists.
		for(int i=0; i<requests.length; i++)
			requests[i] = new ArrayList<WeakReference<ResponseListeners.ResponseSuccessListner>>(0);
	}

	/**
	 * Per-id "already in flight" flag. It is set by the first appendMyBabyListner call for an id
	 * and cleared only by clearMyBabyListners.
	 */
	private static boolean[] isRequested = new boolean[REQUEST_COUNT];


	/**
	 * URL-encodes a value as UTF-8 form data, so "a b&c" becomes "a+b%26c". UTF-8 is a charset
	 * every Java platform must support, so the catch is not expected to run; if it did, the method
	 * would return an empty string rather than throw. The chat POST uses it for MESSAGE.
	 */
	private static String encodeValue(String param) {
		String encode = "";
		try {
			encode = URLEncoder.encode(param, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return encode;
	}

	/**
	 * Forwards to the common helper with the same arguments. All the JSON GETs in this class go
	 * through this one method; the POSTs build their own StringRequest and queue it directly.
	 */
	private static void requestData(String url,
									Response.Listener<JSONObject> listnerResponce, Response.ErrorListener errorListner) {
		com.branovex.common.net.Requests.requestData(url, listnerResponce, errorListner);
	}


	/**
	 * Prefix for every relative path template below. GET_ARTICLE_CATEGORY is the only template
	 * that carries its own full address.
	 */
	private final static String BASE_URL = "https://api.service.example/api";
	private final static String BASE_BLOG_URL = "https://api.service.example/api/blog";

	/**
	 * Registers a listener for a shared request and tells the caller whether it must start that
	 * request. For example, caller A gets its listener added, flips the flag from false to true
	 * and gets false back, so A sends the request. Caller B then gets its listener added and gets
	 * true back, so B only waits. A null listener is not stored but still flips the flag. This
	 * method does not range-check idRequest.
	 */
	public static boolean appendMyBabyListner(int idRequest, ResponseListeners.ResponseSuccessListner listner) {
		if(listner != null)
			requests[idRequest].add( new WeakReference<>(listner) );
		if(isRequested[idRequest]) return true;
		isRequested[idRequest] = true;
		return false;
	}

	/**
	 * Calls onResponseSuccess(null) on each listener that is still reachable and skips collected
	 * ones. It neither empties the list nor resets the flag. Until clearMyBabyListners runs, later
	 * appendMyBabyListner calls return true and old listeners stay queued for the next run.
	 */
	public static void execSuccessMyBabyListners(int idRequest) {
		for(WeakReference<ResponseListeners.ResponseSuccessListner> rl : requests[idRequest]) {
			ResponseListeners.ResponseSuccessListner l = rl.get();
			if(l != null) l.onResponseSuccess(null);
		}
	}

	/**
	 * Ignores out-of-range ids. Otherwise it drops every waiting listener and resets the flag, so
	 * the next appendMyBabyListner for that id returns false and starts a fresh request.
	 */
	public static void clearMyBabyListners(int idRequest) {
		if(idRequest >= 0 && idRequest < requests.length) {
			requests[idRequest].clear();
			isRequested[idRequest] = false;
		}
	}


	/**
	 * Reads the profile anew on each call. A session id that changes after login is therefore seen
	 * by every URL built afterwards, and by POST bodies built later by Volley.
	 */
	private static BaseProfileData getProfile() {
		return MyBabyApp.getApplication().getProfile();
	}


	/**
	 * %1$s takes the session id. requestAddEvent appends the child id and then its caller's raw
	 * path after this template.
	 */
	private final static String ADD_EVENT_NEW = "/android/user.php?phpsessid=%1$s";

	/**
	 * Adds an event for the current child with a GET request. Without a current child it returns
	 * at once: no wait indicator, no request and no callback. The user id is captured now so the
	 * analytics entry names the user who made the request. The caller's path is appended
	 * unchanged, so it must already be encoded query text.
	 */
	public static void requestAddEvent(final EventType.TypeEvent typeEvent, String path, BaseActivity activity,
									   final ResponseListeners.ResponseSuccessListner listner) {
		final ChildData curChild = MyBabyApp.getApplication().getCurrentChild();
		if(curChild == null) return;
		final String user_id = getProfile().id_user;

		// The wait indicator starts before the request is queued. It is closed by
		// endShowWaitActivity in the response listener or, for transport failures, presumably by
		// the error listener that receives true below.
		if(activity != null) activity.startShowWaitActivity();
		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL).
				append(String.format(ADD_EVENT_NEW, getProfile().getPhpsessid()));
		sb.append( encodeParam("id", curChild.getId()) );
		sb.append(path);
		// Only this weak reference keeps the caller's listener. A caller that does not hold its
		// own listener may never be called back.
		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Ends the wait before parsing, so a JSONException thrown by the parser still
					// leaves the screen unblocked.
					endShowWaitActivity();
					// The parser variant "WithID" is used here, and its result is passed to the
					// listener. The delete and edit paths below notify without any result.
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponseWithID(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrd);
						// Analytics run only after a successful reply and after the listener has
						// run. They log "add_event" with the event type description, the child id
						// and the user id captured earlier.
						Bundle params = new Bundle();
						params.putString("content_type", typeEvent.getStringDescription());
						params.putString("child_id", curChild.getId());
						params.putString("item_id", user_id);

						MyBabyApp.getApplication().logAnalyticsEvent("add_event", params);
					} else {
						// A reply that parses but reports failure shows the add-event error text
						// followed by the server's own message.
						show_Dialog(R.string.m_error,
								getStringResource(R.string.m_add_event_error) + "\n" + rrd.errorMessage);
					}
				} catch (JSONException e) {
					// Malformed JSON shows the same dialog, with the exception message in place of
					// the server message.
					show_Dialog(R.string.m_error,
							getStringResource(R.string.m_add_event_error) + "\n" + e.getMessage());
				}
			}
		};
		// Covers transport failures such as timeouts or HTTP errors with the same add-event error
		// text. The third argument is true here, matching the wait indicator this method always
		// starts when given an activity.
		WeakErrorListener errorListner=new WeakErrorListener(activity, R.string.m_add_event_error, true);

		requestData(sb.toString(), responceListener, errorListner);
	}

	/**
	 * The same path as ADD_EVENT_NEW. The action is not fixed in the template; requestDeleteEvent
	 * supplies it as a parameter.
	 */
	private final static String DELETE_EVENT ="/android/user.php?phpsessid=%1$s";
	/**
	 * The action is fixed to involve_del. requestDeleteInvolveEvent uses this template.
	 */
	private final static String DELETE_INVOLVE_EVENT ="/android/user.php?action=involve_del&phpsessid=%1$s";

	/**
	 * The caller chooses both the action value and the name of the id parameter. For example,
	 * idTagEvent "eid", actionTagEvent "x" and idEvent 42 append encodeParam("action", "x") and
	 * then encodeParam("eid", "42"). A negative idEvent or no current child makes the call do
	 * nothing.
	 */
	public static void requestDeleteEvent(String idTagEvent, String actionTagEvent, final int idEvent, BaseActivity activity,
										  final ResponseListeners.ResponseSuccessListner listner) {
		final ChildData curChild = MyBabyApp.getApplication().getCurrentChild();
		if(curChild == null || idEvent < 0) return;

		if(activity != null) activity.startShowWaitActivity();
		StringBuffer sb = new StringBuffer();
		// Child-independent: although a current child is required by the guard, its id is not
		// sent. The event id alone identifies what to delete.
		sb.append(BASE_URL).append(String.format(DELETE_EVENT, getProfile().getPhpsessid()));
		sb.append(encodeParam("action", actionTagEvent));
		sb.append(encodeParam(idTagEvent, String.valueOf(idEvent)));
		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					// Uses the plain parser. On success the listener is notified without the
					// parsed result.
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess())
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					else
						show_Dialog(R.string.m_error,
								getStringResource(R.string.m_del_event_error) + "\n" + rrd.errorMessage);
				} catch (JSONException e) {
					show_Dialog(R.string.m_error,
							getStringResource(R.string.m_del_event_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity, R.string.m_del_event_error, true);

		requestData(sb.toString(), responceListener, errorListner);
	}

	/**
	 * This v2 path has no session placeholder; requestReadArticle appends the article id and
	 * session id by concatenation.
	 */
	private final static String SET_ARTICLE_READ = "/android/v2/?action=points__add&type=article";
	/**
	 * Marks an article as read. It starts no wait indicator, and ids of 0 or below are ignored.
	 * Only a successful reply notifies; a reply reporting failure produces neither callback nor
	 * dialog. Malformed JSON still shows a dialog.
	 */
	public static void requestReadArticle(int idArticle, BaseActivity activity,
										  final ResponseListeners.ResponseSuccessListner listner) {
		if(idArticle <= 0) return;

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess())
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
				} catch (JSONException e) {
					show_Dialog(R.string.m_error,
							getStringResource(R.string.m_set_read_article_error) + "\n" + e.getMessage());
				}
			}
		};
		// Passes false as the third argument, unlike most calls in this class. This method starts
		// no wait indicator.
		WeakErrorListener errorListner=new WeakErrorListener(activity, R.string.m_set_read_article_error, false);

		// Built by plain concatenation. The article id is an int and needs no encoding, and the
		// session id is inserted as it stands. For example, idArticle 15 gives BASE_URL + path +
		// "&article_id=15&phpsessid=" + the session id.
		String url = BASE_URL + SET_ARTICLE_READ + "&article_id=" + idArticle + "&phpsessid=" + getProfile().getPhpsessid();

		requestData(url, responceListener, errorListner);
	}

	/**
	 * Has no %1$s on purpose. The involve, video and article fetches add either the session id or
	 * an FCM token themselves and then call requestEvents with isFormatPath false.
	 */
	private final static String GET_INVOLVED_WITHOUT_PHPSESSID = "/android/v2/?action=getinvolve";

	/**
	 * Fetches involve events for one child. A positive idInvolveEvent fetches that one event and
	 * merges it into the stored list. Any other value fetches the whole list and replaces it. For
	 * example, -1 with the list already received returns at once; 7 always sends "&eid=7"; 0 skips
	 * the cache check, sends no eid and replaces the whole list.
	 */
	public static void requestInvolveEvents(String idChild, int idInvolveEvent,
											BaseActivity activity, ResponseListeners.ResponseSuccessListner listner) {
		// Only a full-list request can be skipped from cache. Requests for a single event always
		// go out so that a changed event is refreshed.
		if(idInvolveEvent < 0 && MyBabyApp.getApplication().isEventsInvolvedRecived(idChild)) return;
		final int idInvolveEventFinal = idInvolveEvent;
		final String idChildStaticLocal =idChild;
		// Runs later inside requestEvents' response listener. The idUser it receives was captured
		// when the URL was built, so the data is stored for the user who asked even if the profile
		// changed while the request was in flight.
		ResponseSuccessEventListner responseSuccessEventListner = new ResponseSuccessEventListner() {
			@Override
			public RequestResultData onResponseSuccess(JSONObject response, String idUser) throws Exception {
				RequestResultData rrd = NetParse.parseInvolveEventsData(response);
				if(rrd.isRequestSuccess()) {
					// This "> 0" test must stay in step with the "> 0" test that appends eid
					// below. Otherwise a single-event reply would replace the whole list, or a
					// full reply would only be merged.
					if(	idInvolveEventFinal > 0 )
						MyBabyApp.getApplication().changeOrAddInvolveEventsForChild(
								(ArrayList) rrd.data, idChildStaticLocal, idUser);
					else
						MyBabyApp.getApplication().setAllInvolveEventsForChild(
								(ArrayList) rrd.data, idChildStaticLocal, idUser);
				}
				return rrd;
			}
		};

		// Identifies the caller by session id when one exists. Otherwise it falls back to the FCM
		// registration token, and if neither is available it sends no identification at all.
		String phpsessid = getProfile().getPhpsessid();
		StringBuilder path = new StringBuilder();
		path.append(GET_INVOLVED_WITHOUT_PHPSESSID);
		if(phpsessid != null && phpsessid.length() > 0){
			path.append("&phpsessid=");
			path.append(phpsessid);
		} else {
			String registrationIdFCM = Settings.getSettings().getRegistrationTokenFCM();
			if(registrationIdFCM != null && registrationIdFCM.length() > 0) {
				path.append(encodeParam("registrationId", registrationIdFCM));
			}
		}
		// Only positive ids go on the wire. 0 and negative values ask for the full list.
		if(idInvolveEvent > 0) {
			path.append("&eid=");
			path.append(idInvolveEvent);
		}
		Log.e("involve", "requestInvolveEvents");
		// isFormatPath is false because this path carries no %1$s. requestEvents appends it
		// unchanged and then adds the child id.
		requestEvents(false, path.toString(), R.string.m_get_involve_events_error,
				idChild, activity, listner, responseSuccessEventListner);
	}

	/**
	 * Like GET_INVOLVED_WITHOUT_PHPSESSID, this has no placeholder; the caller adds either the
	 * session id or the FCM token.
	 */
	private final static String GET_VIDEOS = "/android/v2/?action=getinvolve__video";

	/**
	 * Downloads the whole video list for a child once. Once the application reports it as
	 * received, later calls return without a callback. There is no single-event variant, so a
	 * successful reply always replaces the stored list.
	 */
	public static void requestVideoEvents(String idChild, BaseActivity activity, ResponseListeners.ResponseSuccessListner listner) {
		final String idChildStaticLocal =idChild;
		if(MyBabyApp.getApplication().isEventsVideoRecived(idChildStaticLocal)) return;


		ResponseSuccessEventListner responseSuccessEventListner = new ResponseSuccessEventListner() {
			@Override
			public RequestResultData onResponseSuccess(JSONObject response, String idUser) throws Exception {
				RequestResultData rrd = NetParse.parseVideoEventsData(response);
				if(rrd.isRequestSuccess())
					MyBabyApp.getApplication().setAllVideoEventsForChild(
							(ArrayList) rrd.data, idChildStaticLocal, idUser);
				return rrd;
			}
		};

		// Uses the same fallback as requestInvolveEvents: the session id if present, else a
		// non-empty FCM token, else nothing.
		String phpsessid = getProfile().getPhpsessid();
		StringBuilder path = new StringBuilder();
		path.append(GET_VIDEOS);
		if(phpsessid != null && phpsessid.length() > 0){
			path.append("&phpsessid=");
			path.append(phpsessid);
		} else {
			String registrationIdFCM = Settings.getSettings().getRegistrationTokenFCM();
			if(registrationIdFCM != null && registrationIdFCM.length() > 0) {
				path.append(encodeParam("registrationId", registrationIdFCM));
			}
		}
		requestEvents(false, path.toString(), R.string.m_get_video_events_error,
				idChildStaticLocal, activity, listner, responseSuccessEventListner);

	}

	/**
	 * Like the video path, this has no placeholder; requestArticleEvents appends either the
	 * session id or the FCM token.
	 */
	private final static String GET_ARTICLE = "/android/v2/?action=getinvolve__articles";

	/**
	 * Downloads the whole article-event list for a child once and replaces the stored list on
	 * success. If it is already received, the method returns without a callback.
	 */
	public static void requestArticleEvents(String idChild, BaseActivity activity, ResponseListeners.ResponseSuccessListner listner) {
		final String idChildStaticLocal =idChild;
		if(MyBabyApp.getApplication().isEventsArticleRecived(idChildStaticLocal)) return;

		ResponseSuccessEventListner responseSuccessEventListner = new ResponseSuccessEventListner() {
			@Override
			public RequestResultData onResponseSuccess(JSONObject response, String idUser) throws Exception {
				RequestResultData rrd = NetParse.parseArticleEventsData(response);
				if(rrd.isRequestSuccess())
					MyBabyApp.getApplication().setAllArticleEventsForChild(
							(ArrayList) rrd.data, idChildStaticLocal, idUser);
				return rrd;
			}
		};

		// Uses the same session-or-token choice as the involve and video fetches, so an
		// unregistered user with only a push token can still load the list.
		String phpsessid = getProfile().getPhpsessid();
		StringBuilder path = new StringBuilder();
		path.append(GET_ARTICLE);
		if(phpsessid != null && phpsessid.length() > 0){
			path.append("&phpsessid=");
			path.append(phpsessid);
		} else {
			String registrationIdFCM = Settings.getSettings().getRegistrationTokenFCM();
			if(registrationIdFCM != null && registrationIdFCM.length() > 0) {
				path.append(encodeParam("registrationId", registrationIdFCM));
			}
		}
		requestEvents(false, path.toString(), R.string.m_get_article_events_error,
				idChildStaticLocal, activity, listner, responseSuccessEventListner);

	}

	/**
	 * Contains no session id; this URL is requested as it stands.
	 */
	private final static String GET_URL_LUCKY_CHILD = "/android/v2/get_shop_url/";
	/**
	 * Fetches the shop URL once. If the application already holds one, the given listener is
	 * called at once with null on the caller's thread, holding it directly rather than through a
	 * weak reference. Otherwise the URL is stored on success before the listener runs, so the
	 * listener can read it from the application.
	 */
	public static void requestURLuckyChild(BaseActivity.BaseFragment activity,
										   ResponseListeners.ResponseSuccessListner listner){
		if(MyBabyApp.getApplication().getLuckyChildURL() != null) {
			if(listner != null) listner.onResponseSuccess(null);
			return;
		}

		if(activity != null) activity.startShowWaitActivity();

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		requestData(BASE_URL + GET_URL_LUCKY_CHILD, new WeakResponseLisetener<JSONObject>(activity) {
					@Override
					public void onResponse(JSONObject response) {
						try {
							endShowWaitActivity();
							// Uses the one-argument parser. The URL comes back through getDopData
							// and is stored with setLuckyChildURL.
							RequestResultData rrd = com.branovex.common.net.NetParse.parserURLResponse(response);
							if (rrd.isRequestSuccess()) {
								MyBabyApp.getApplication().setLuckyChildURL(rrd.getDopData());
								ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
							} else
								show_Dialog(R.string.m_error,
										MyBabyApp.getStringResource(R.string.m_error_get_url_LuckyChild) + "\n"
												+ rrd.errorMessage);
						} catch (Exception e) {
							show_Dialog(R.string.m_receive_data_error,
									MyBabyApp.getStringResource(R.string.m_error_get_url_LuckyChild)
											+ "\n" + e.getMessage());
						}
					}
				},
				new WeakErrorListener(activity, R.string.m_error_get_url_LuckyChild, true));
	}

	/**
	 * %1$s is the session id; nothing else is appended.
	 */
	private final static String GET_SUBSCRIPTION_PAGE = "/android/v2/subscription/buy/?phpsessid=%1$s";
	/**
	 * Always fetches, with no cache check. Unlike requestURLuckyChild, it calls the parser with
	 * "url" as a second argument and stores the result with setSubscriptionPageURL before
	 * notifying.
	 */
	public static void requestSubscriptionPage(BaseActivity activity,
										   ResponseListeners.ResponseSuccessListner listner){

		if(activity != null) activity.startShowWaitActivity();

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		requestData(BASE_URL + String.format(GET_SUBSCRIPTION_PAGE, getProfile().getPhpsessid()), new WeakResponseLisetener<JSONObject>(activity) {
					@Override
					public void onResponse(JSONObject response) {
						try {
							endShowWaitActivity();
							RequestResultData rrd = com.branovex.common.net.NetParse.parserURLResponse(response, "url");
							if (rrd.isRequestSuccess()) {
								MyBabyApp.getApplication().setSubscriptionPageURL(rrd.getDopData());
								ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
							} else
								show_Dialog(R.string.m_error,
										MyBabyApp.getStringResource(R.string.m_error_get_url_subscription_page) + "\n"
												+ rrd.errorMessage);
						} catch (Exception e) {
							show_Dialog(R.string.m_receive_data_error,
									MyBabyApp.getStringResource(R.string.m_error_get_url_subscription_page)
											+ "\n" + e.getMessage());
						}
					}
				},
				new WeakErrorListener(activity, R.string.m_error_get_url_subscription_page, true));
	}

	/**
	 * Deletes an involve event on the server, then removes it from the local store as type
	 * INVOLVED before notifying, so the listener already sees the updated list. The method has no
	 * guards: any child id and event id are sent.
	 */
	public static void requestDeleteInvolveEvent(String idChild, final int idInvolveEvent, BaseActivity activity,
												 final ResponseListeners.ResponseSuccessListner listner) {
		// The action is fixed in the DELETE_INVOLVE_EVENT template; only the child id and the
		// event id are added here.
		String path = BASE_URL + String.format(DELETE_INVOLVE_EVENT, getProfile().getPhpsessid()) +
				encodeParam("id", idChild) +
				encodeParam("eid", String.valueOf(idInvolveEvent));
		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		if(activity != null) activity.startShowWaitActivity();

		requestData(path, new WeakResponseLisetener<JSONObject>(activity) {
					@Override
					public void onResponse(JSONObject response) {
						try {
							endShowWaitActivity();
							RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
							if (rrd.isRequestSuccess()) {
								// Runs only after the server confirms. A failed or unparsable
								// reply leaves the local list untouched.
								MyBabyApp.getApplication().deleteEvent(idInvolveEvent, EventType.TypeEvent.INVOLVED);
								ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrd);
							} else
								show_Dialog(R.string.m_error,
										MyBabyApp.getStringResource(R.string.m_event_del_error)
												+ "\n" + rrd.errorMessage);
						} catch (Exception e) {
							show_Dialog(R.string.m_receive_data_error,
									MyBabyApp.getStringResource(R.string.m_event_del_error)
											+ "\n" + e.getMessage());
						}
					}
				},
				new WeakErrorListener(activity, R.string.m_event_del_error, true));

	}

	/**
	 * %1$s is the session id; the child, event, type and show parameters follow it.
	 */
	private final static String SET_EVENT_SHOW_IN_TAPE = "/android/v2/?action=set__event__show_in_feed&" +
			"phpsessid=%1$s";


	/**
	 * Translates the app's event type into the server's event_type value. For example, SLEEP gives
	 * "dream" and WEIGHT_GROWTH gives "growth". BREAST_MILK and FEEDING_ALL share
	 * "breastfeeding_milk". Any type not listed, including types added to the enum later, falls
	 * through to "", so the request is still sent with an empty event_type.
	 */
	private static String getEventTypeDescriptionForShowInTape(EventType.TypeEvent typeEvent){
		switch(typeEvent){
			case SLEEP:
				return "dream";
			case FEEDING_BREAST:
				return "breastfeeding";
			case BREAST_MILK:
			case FEEDING_ALL:
				return "breastfeeding_milk";
			case FEEDING_EAT:
				return "weaning";
			case WALK:
				return "walk";
			case VACCINATION:
				return "vaccine";
			case ANALYSES:
				return "analysis";
			case DISEASE:
				return "disease";
			case TEETH:
				return "tooth";
			case WEIGHT_GROWTH:
				return "growth";
			case ALLERGY:
				return "allergy";
		}
		return "";
	}

	/**
	 * Shows or hides an event in the feed. eventData must not be null, because its type is read
	 * while the URL is built. isShow goes out as "1" or "0", so isShow true for event 12 sends
	 * show=1 with event_id=12.
	 */
	public static void requestSetEventShowInTape(final boolean isShow, final EventData eventData,
												 String idChild, final int idEvent, BaseActivity activity,
												 final ResponseListeners.ResponseSuccessListner listner) {
		String path = BASE_URL + String.format(SET_EVENT_SHOW_IN_TAPE, getProfile().getPhpsessid()) +
				encodeParam("child_id", idChild) +
				encodeParam("event_id", String.valueOf(idEvent)) +
				encodeParam("event_type", getEventTypeDescriptionForShowInTape(eventData.getTypeEvent())) +
				encodeParam("show", isShow ? "1" : "0");
		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		if(activity != null) activity.startShowWaitActivity();

		requestData(path, new WeakResponseLisetener<JSONObject>(activity) {
					@Override
					public void onResponse(JSONObject response) {
						try {
							endShowWaitActivity();
							RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
							if (rrd.isRequestSuccess()) {
								// The local flag changes only after the server confirms. A failure
								// leaves the event's shown state as it was, so the screen does not
								// drift from the server.
								eventData.setShowInTape(isShow);
								ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrd);
							} else
								show_Dialog(R.string.m_error,
										MyBabyApp.getStringResource(R.string.m_event_set_show_in_tape_error)
												+ "\n" + rrd.errorMessage);
						} catch (Exception e) {
							show_Dialog(R.string.m_receive_data_error,
									MyBabyApp.getStringResource(R.string.m_event_set_show_in_tape_error)
											+ "\n" + e.getMessage());
						}
					}
				},
				new WeakErrorListener(activity, R.string.m_event_set_show_in_tape_error, true));
	}

	/**
	 * Passes -1, which asks for the full involve list and lets the received-cache check skip the
	 * request.
	 */
	public static void requestInvolveEvents(String idChild, BaseActivity activity, ResponseListeners.ResponseSuccessListner listner) {
		requestInvolveEvents(idChild, -1, activity, listner);
	}


	/**
	 * Contains %1$s, so requestSleepEvents uses the short requestEvents overload, which formats it
	 * with the session id.
	 */
	private final static String GET_SLEEP = "/android/user.php?action=get_dream&phpsessid=%1$s";

	/**
	 * Passes -1 for the full sleep list, which may be skipped from cache.
	 */
	public static void requestSleepEvents(String idChild, BaseActivity activity, ResponseListeners.ResponseSuccessListner listner) {
		requestSleepEvents(idChild, -1, activity, listner);
	}

	/**
	 * Package-private single-event form. It uses the same merge-versus-replace rule as
	 * requestInvolveEvents: a positive id merges one event, anything else replaces the child's
	 * whole sleep list.
	 */
	static void requestSleepEvents(String idChild, int idSleepEvent, BaseActivity activity,
								   ResponseListeners.ResponseSuccessListner listner) {
		if(idSleepEvent < 0 && MyBabyApp.getApplication().isEventsSleepRecived(idChild)) return;
		final int idSleepEventFinal = idSleepEvent;
		final String idChildStaticLocal =idChild;

		ResponseSuccessEventListner responseSuccessEventListner = new ResponseSuccessEventListner() {
			@Override
			public RequestResultData onResponseSuccess(JSONObject response, String idUser) throws Exception {
				RequestResultData rrd = NetParse.parseSleepEventsData(response);
				if(rrd.isRequestSuccess()) {
					if(	idSleepEventFinal > 0 )
						MyBabyApp.getApplication().changeOrAddSleepEventsForChild(
								(ArrayList) rrd.data, idChildStaticLocal, idUser);
					else
						MyBabyApp.getApplication().setAllSleepEventsForChild(
								(ArrayList) rrd.data, idChildStaticLocal, idUser);
				}
				return rrd;
			}
		};

		// "&eid=" is appended before requestEvents runs String.format over the whole path. Digits
		// contain no %, so they pass through the formatting unchanged. For example, id 5 yields
		// ".../user.php?action=get_dream&phpsessid=<sid>&eid=5".
		StringBuilder path = new StringBuilder();
		path.append(GET_SLEEP);
		if(idSleepEvent > 0) {
			path.append("&eid=");
			path.append(idSleepEvent);
		}

		requestEvents(path.toString(), R.string.m_get_sleep_events_error,
				idChild, activity, listner, responseSuccessEventListner);

	}

	/**
	 * Contains %1$s and is formatted inside requestEvents.
	 */
	private final static String GET_WALK = "/android/user.php?action=getwalk&phpsessid=%1$s";

	/**
	 * Passes -1 for the full walk list, which may be skipped from cache.
	 */
	public static void requestWalkEvents(String idChild, BaseActivity activity, ResponseListeners.ResponseSuccessListner listner) {
		requestWalkEvents(idChild, -1, activity, listner);
	}

	/**
	 * Follows the sleep pattern for walks. A positive id merges one event; otherwise the full list
	 * is fetched unless already received, and then replaced.
	 */
	static void requestWalkEvents(String idChild, int idWalkEvent, BaseActivity activity,
								  ResponseListeners.ResponseSuccessListner listner) {
		if(idWalkEvent < 0 && MyBabyApp.getApplication().isEventsWalkRecived(idChild)) return;
		final int idWalkEventFinal = idWalkEvent;
		final String idChildStaticLocal =idChild;

		ResponseSuccessEventListner responseSuccessEventListner = new ResponseSuccessEventListner() {
			@Override
			public RequestResultData onResponseSuccess(JSONObject response, String idUser) throws Exception {
				RequestResultData rrd = NetParse.parseWalkEventsData(response);
				if(rrd.isRequestSuccess()) {
					if(	idWalkEventFinal > 0 )
						MyBabyApp.getApplication().changeOrAddWalkEventsForChild(
								(ArrayList) rrd.data, idChildStaticLocal, idUser);
					else
						MyBabyApp.getApplication().setAllWalkEventsForChild(
								(ArrayList) rrd.data, idChildStaticLocal, idUser);
				}
				return rrd;
			}
		};

		// eid is added only for positive ids and survives the later String.format because it
		// contains no %.
		StringBuilder path = new StringBuilder();
		path.append(GET_WALK);
		if(idWalkEvent > 0) {
			path.append("&eid=");
			path.append(idWalkEvent);
		}

		requestEvents(path.toString(), R.string.m_get_walk_events_error,
				idChild, activity, listner, responseSuccessEventListner);
	}

	/**
	 * Contains %1$s and is formatted inside requestEvents.
	 */
	private final static String GET_BREAST_FEEDING = "/android/user.php?action=getbreastfeeding&phpsessid=%1$s";

	/**
	 * Passes -1 for the full breast-feeding list.
	 */
	public static void requestBreastFeedingEvents(String idChild, BaseActivity activity, ResponseListeners.ResponseSuccessListner listner) {
		requestBreastFeedingEvents(idChild, -1, activity, listner);
	}

	/**
	 * Merges one event for a positive id and replaces the whole breast-feeding list otherwise. A
	 * full request is skipped once the list is received.
	 */
	static void requestBreastFeedingEvents(String idChild, int idBreastFeedingEvent,
										   BaseActivity activity, ResponseListeners.ResponseSuccessListner listner) {
		if(idBreastFeedingEvent < 0 && MyBabyApp.getApplication().isEventsBreastFeedingRecived(idChild)) return;
		final int idBreastFeedingEventFinal = idBreastFeedingEvent;
		final String idChildStaticLocal =idChild;

		ResponseSuccessEventListner responseSuccessEventListner = new ResponseSuccessEventListner() {
			@Override
			public RequestResultData onResponseSuccess(JSONObject response, String idUser) throws Exception {
				RequestResultData rrd = NetParse.parseBreastFeedingEventsData(response);
				if(rrd.isRequestSuccess()) {
					if(	idBreastFeedingEventFinal > 0 )
						MyBabyApp.getApplication().changeOrAddBreastFeedingEventsForChild(
								(ArrayList) rrd.data, idChildStaticLocal, idUser);
					else
						MyBabyApp.getApplication().setAllBreastFeedingEventsForChild(
								(ArrayList) rrd.data, idChildStaticLocal, idUser);
				}
				return rrd;
			}
		};

		StringBuilder path = new StringBuilder();
		path.append(GET_BREAST_FEEDING);
		if(idBreastFeedingEvent > 0) {
			path.append("&eid=");
			path.append(idBreastFeedingEvent);
		}

		requestEvents(path.toString(), R.string.m_get_breast_feeding_events_error,
				idChild, activity, listner, responseSuccessEventListner);
	}


	/**
	 * Contains %1$s and is formatted inside requestEvents.
	 */
	private final static String GET_FEEDING_MILK = "/android/user.php?action=getbreastfeedingmilk&phpsessid=%1$s";

	/**
	 * Has no single-event form. The milk-feeding list is fetched only until the application
	 * reports it as received, and each success replaces it entirely.
	 */
	public static void requestFeedingMilkEvents(String idChild, BaseActivity activity, ResponseListeners.ResponseSuccessListner listner) {
		if(MyBabyApp.getApplication().isEventsBreastFeedingMilkRecived(idChild)) return;
		final String idChildStaticLocal =idChild;

		ResponseSuccessEventListner responseSuccessEventListner = new ResponseSuccessEventListner() {
			@Override
			public RequestResultData onResponseSuccess(JSONObject response, String idUser) throws Exception {
				RequestResultData rrd = NetParse.parseFeedingMilkEventsData(response);
				if(rrd.isRequestSuccess())
					MyBabyApp.getApplication().setAllMilkFeedingEventsForChild(
							(ArrayList) rrd.data, idChildStaticLocal, idUser);
				return rrd;
			}
		};


		requestEvents(GET_FEEDING_MILK, R.string.m_get_feeding_milk_events_error,
				idChild, activity, listner, responseSuccessEventListner);
	}

	/**
	 * Contains %1$s and is formatted inside requestEvents.
	 */
	private final static String GET_FEEDING_EAT = "/android/user.php?action=getweaning&phpsessid=%1$s";
	/**
	 * Fetches the whole feeding list once per child and replaces it on success. Later calls return
	 * silently.
	 */
	public static void requestFeedEvents(String idChild, BaseActivity activity, ResponseListeners.ResponseSuccessListner listner) {
		if(MyBabyApp.getApplication().isEventsFeedRecived(idChild)) return;
		final String idChildStaticLocal =idChild;

		ResponseSuccessEventListner responseSuccessEventListner = new ResponseSuccessEventListner() {
			@Override
			public RequestResultData onResponseSuccess(JSONObject response, String idUser) throws Exception {
				RequestResultData rrd = NetParse.parseFeedingEatEventsData(response);
				if(rrd.isRequestSuccess())
					MyBabyApp.getApplication().setAllFeedingEatEventsForChild(
							(ArrayList) rrd.data, idChildStaticLocal, idUser);
				return rrd;
			}
		};

		requestEvents(GET_FEEDING_EAT, R.string.m_get_feed_events_error,
				idChild, activity, listner, responseSuccessEventListner);
	}

	public static final String TAG_VACCINATION_ARRAY_NAME = "grafts";
	/**
	 * Contains %1$s and is formatted inside requestEvents.
	 */
	private final static String GET_VACCINATION = "/android/user.php?action=getgraftevent&phpsessid=%1$s";
	public static final String TAG_VACCINATION_GET = "get_grafts";

	/**
	 * Fetches the whole vaccination list once per child and replaces it on success. Later calls
	 * return silently, without calling the listener.
	 */
	public static void requestVaccinationEvents(String idChild, BaseActivity activity, ResponseListeners.ResponseSuccessListner listner) {
		if(MyBabyApp.getApplication().isEventsVaccinationRecived(idChild)) return;
		final String idChildStaticLocal =idChild;

		ResponseSuccessEventListner responseSuccessEventListner = new ResponseSuccessEventListner() {
			@Override
			public RequestResultData onResponseSuccess(JSONObject response, String idUser) throws Exception {
				RequestResultData rrd = NetParse.parseVaccinationEventsData(response);
				if(rrd.isRequestSuccess())
					MyBabyApp.getApplication().setAllVaccinationEventsForChild(
							(ArrayList) rrd.data, idChildStaticLocal, idUser);
				return rrd;
			}
		};

		requestEvents(GET_VACCINATION, R.string.m_get_vaccination_events_error,
				idChild, activity, listner, responseSuccessEventListner);

	}

	/**
	 * Contains %1$s and is formatted inside requestEvents.
	 */
	private final static String GET_ANALYSES = "/android/user.php?action=getanalysis&phpsessid=%1$s";

	/**
	 * Fetches all analyses once per child and replaces the stored list on success.
	 */
	public static void requestAnalysesEvents(String idChild, BaseActivity activity, ResponseListeners.ResponseSuccessListner listner) {
		if(MyBabyApp.getApplication().isEventsAnalysesRecived(idChild)) return;
		final String idChildStaticLocal =idChild;

		ResponseSuccessEventListner responseSuccessEventListner = new ResponseSuccessEventListner() {
			@Override
			public RequestResultData onResponseSuccess(JSONObject response, String idUser) throws Exception {
				RequestResultData rrd = NetParse.parseAnalysesEventsData(response);
				if(rrd.isRequestSuccess())
					MyBabyApp.getApplication().setAllAnalysesEventsForChild(
							(ArrayList) rrd.data, idChildStaticLocal, idUser);
				return rrd;
			}
		};

		requestEvents(GET_ANALYSES, R.string.m_get_analyses_events_error,
				idChild, activity, listner, responseSuccessEventListner);

	}

	/**
	 * Contains %1$s and is formatted inside requestEvents.
	 */
	private final static String GET_ALLERGY = "/android/user.php?action=getallergy&phpsessid=%1$s";

	/**
	 * Fetches all allergy events once per child and replaces the stored list on success.
	 */
	public static void requestAllergyEvents(String idChild, BaseActivity activity, ResponseListeners.ResponseSuccessListner listner) {
		if(MyBabyApp.getApplication().isEventsAllergyRecived(idChild)) return;
		final String idChildStaticLocal =idChild;

		ResponseSuccessEventListner responseSuccessEventListner = new ResponseSuccessEventListner() {
			@Override
			public RequestResultData onResponseSuccess(JSONObject response, String idUser) throws Exception {
				RequestResultData rrd = NetParse.parseAllergyEventsData(response);
				if(rrd.isRequestSuccess())
					MyBabyApp.getApplication().setAllAllergyEventsForChild(
							(ArrayList) rrd.data, idChildStaticLocal, idUser);
				return rrd;
			}
		};

		requestEvents(GET_ALLERGY, R.string.m_get_allergy_events_error,
				idChild, activity, listner, responseSuccessEventListner);

	}


	/**
	 * Contains %1$s and is formatted inside requestEvents.
	 */
	private final static String GET_DISEASE = "/android/user.php?action=getillnes&phpsessid=%1$s";

	/**
	 * Fetches all disease events once per child and replaces the stored list on success.
	 */
	public static void requestDiseaseEvents(String idChild, BaseActivity activity, ResponseListeners.ResponseSuccessListner listner) {
		if(MyBabyApp.getApplication().isEventsDiseaseRecived(idChild)) return;
		final String idChildStaticLocal =idChild;

		ResponseSuccessEventListner responseSuccessEventListner = new ResponseSuccessEventListner() {
			@Override
			public RequestResultData onResponseSuccess(JSONObject response, String idUser) throws Exception {
				RequestResultData rrd = NetParse.parseDiseaseEventsData(response);
				if(rrd.isRequestSuccess())
					MyBabyApp.getApplication().setAllDiseaseEventsForChild(
							(ArrayList) rrd.data, idChildStaticLocal, idUser);
				return rrd;
			}
		};

		requestEvents(GET_DISEASE, R.string.m_get_disease_events_error,
				idChild, activity, listner, responseSuccessEventListner);

	}


	public static final String TAG_FOOD_ARRAY_NAME = "weaningfood";
	public static final String TAG_FOOD_DOP_ID = "mesure";

	/**
	 * Passes isForce false, so an already received teeth list is not fetched again.
	 */
	public static void requestTeethEvents(String idChild, BaseActivity activity,
										  ResponseListeners.ResponseSuccessListner listner) {
		requestTeethEvents(false, idChild, activity, listner);
	}


	/**
	 * Contains %1$s and is formatted inside requestEvents.
	 */
	private final static String GET_TEETH = "/android/user.php?action=gettoothdata&phpsessid=%1$s";
	public static final String TAG_FOOD_GET = "getweaningfood";

	/**
	 * isForce true skips the received check and always refetches, replacing the whole teeth list.
	 * With false, it behaves like the other once-only event fetches.
	 */
	public static void requestTeethEvents(boolean isForce, String idChild, BaseActivity activity,
										  ResponseListeners.ResponseSuccessListner listner) {
		if(!isForce && MyBabyApp.getApplication().isEventsTeetRecived(idChild)) return;
		final String idChildStaticLocal =idChild;

		ResponseSuccessEventListner responseSuccessEventListner = new ResponseSuccessEventListner() {
			@Override
			public RequestResultData onResponseSuccess(JSONObject response, String idUser) throws Exception {
				RequestResultData rrd = NetParse.parseTeethEventsData(response);
				if(rrd.isRequestSuccess())
					MyBabyApp.getApplication().setAllTeethEventsForChild(
							(ArrayList) rrd.data, idChildStaticLocal, idUser);
				return rrd;
			}
		};

		requestEvents(GET_TEETH, R.string.m_get_teeth_events_error,
				idChild, activity, listner, responseSuccessEventListner);

	}


	/**
	 * Contains %1$s and is formatted inside requestEvents.
	 */
	private final static String GET_WEIGHT_HEIGHT = "/android/user.php?action=getweightlength&phpsessid=%1$s";

	/**
	 * Fetches all weight and height entries once per child and replaces the stored list on
	 * success.
	 */
	public static void requestWeightHeightEvents(String idChild, BaseActivity activity, ResponseListeners.ResponseSuccessListner listner) {
		if(MyBabyApp.getApplication().isEventsWeightHeighRecived(idChild)) return;
		final String idChildStaticLocal =idChild;

		ResponseSuccessEventListner responseSuccessEventListner = new ResponseSuccessEventListner() {
			@Override
			public RequestResultData onResponseSuccess(JSONObject response, String idUser) throws Exception {
				RequestResultData rrd = NetParse.parseWeightHeightEventsData(response);
				if(rrd.isRequestSuccess())
					MyBabyApp.getApplication().setAllWeightHeightEventsForChild(
							(ArrayList) rrd.data, idChildStaticLocal, idUser);
				return rrd;
			}
		};

		requestEvents(GET_WEIGHT_HEIGHT, R.string.m_get_weight_height_events_error,
				idChild, activity, listner, responseSuccessEventListner);

	}

	/**
	 * Ends with a bare "?" because a POST carries all its data, session id included, in the form
	 * body.
	 */
	private final static String ADD_EVENT_POST = "/android/user.php?";

	/**
	 * The POST form of requestAddEvent, for data that does not fit in a URL. It needs a current
	 * child and returns silently without one. The body holds id and phpsessid and then every entry
	 * of eventParamData. putAll runs last, so a caller key of the same name wins: eventParamData
	 * {"id": "9"} sends id=9 instead of the current child's id.
	 */
	public static void requestAddEventPost(final EventType.TypeEvent typeEvent, final Map<String, String> eventParamData, BaseActivity activity,
										   final ResponseListeners.ResponseSuccessListner listner) {
		final ChildData curChild = MyBabyApp.getApplication().getCurrentChild();
		if(curChild == null) return;
		final String user_id = getProfile().id_user;

		if(activity != null) activity.startShowWaitActivity();
		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		// A StringRequest returns raw text, which is parsed with new JSONObject inside the try.
		// Text that is not JSON is caught by the broad catch and shown as an add-event error.
		StringRequest request = new StringRequest(Request.Method.POST, BASE_URL + ADD_EVENT_POST, new WeakResponseLisetener<String>(activity) {
					@Override
					public void onResponse(String response) {
						try {
							endShowWaitActivity();
							RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponseWithID(new JSONObject(response));
							if (rrd.isRequestSuccess()) {
								ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrd);
								Bundle params = new Bundle();
								params.putString("content_type", typeEvent.getStringDescription());
								params.putString("item_id", user_id);
								params.putString("child_id", curChild.getId());
								MyBabyApp.getApplication().logAnalyticsEvent("add_event", params);
							} else {
								show_Dialog(R.string.m_error,
										getStringResource(R.string.m_add_event_error) + "\n" + rrd.errorMessage);
							}
						} catch (Exception e) {
							show_Dialog(R.string.m_error,
									getStringResource(R.string.m_add_event_error) + "\n" + e.getMessage());
						}
					}
				},
				new WeakErrorListener(activity, R.string.m_add_event_error, true)
		){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> mapParams = new HashMap<>();
				mapParams.put("id", curChild.getId());
				mapParams.put("phpsessid", getProfile().getPhpsessid());
				if(eventParamData != null) mapParams.putAll(eventParamData);
				return mapParams;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				return headers;
			}
		};
		// POSTs bypass requestData and go straight onto the common application's Volley queue.
		LuckyChildCommonApp.getApplication().addToRequestQueue(request);

	}


	/**
	 * Used by the GET edit path. %1$s is the session id, and the caller's path follows.
	 */
	private final static String EDIT_EVENT = "/android/user.php?phpsessid=%1$s";
	/**
	 * Used by the POST edit path. Everything, including the session id, goes in the body.
	 */
	private final static String EDIT_EVENT_POST = "/android/user.php?";

	/**
	 * Requires a current child but does not send its id. Only phpsessid and the caller's map reach
	 * the server, so the caller's map must identify what is being edited. A caller key phpsessid
	 * would override the session value, because putAll runs last.
	 */
	public static void requestEditEventPost(final Map<String, String> eventParamData, BaseActivity activity,
											final ResponseListeners.ResponseSuccessListner listner) {
		final ChildData curChild = MyBabyApp.getApplication().getCurrentChild();
		if(curChild == null) return;

		if(activity != null) activity.startShowWaitActivity();

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		StringRequest request = new StringRequest(Request.Method.POST, BASE_URL + EDIT_EVENT_POST, new WeakResponseLisetener<String>(activity) {
					@Override
					public void onResponse(String response) {
						try {
							endShowWaitActivity();
							RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(new JSONObject(response));
							if (rrd.isRequestSuccess())
								ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
							else
								show_Dialog(R.string.m_error,
										getStringResource(R.string.m_edit_event_error) + "\n" + rrd.errorMessage);
						} catch (Exception e) {
							show_Dialog(R.string.m_error,
									getStringResource(R.string.m_edit_event_error) + "\n" + e.getMessage());
						}
					}
				},
				new WeakErrorListener(activity, R.string.m_edit_event_error, true)
		){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> mapParams = new HashMap<>();
				mapParams.put("phpsessid", getProfile().getPhpsessid());
				if(eventParamData != null) mapParams.putAll(eventParamData);
				return mapParams;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				return headers;
			}
		};
		LuckyChildCommonApp.getApplication().addToRequestQueue(request);

	}

	/**
	 * GET form of the event edit. The caller's path is appended unchanged after the session
	 * template, so it must already be encoded query text. Without a current child nothing happens.
	 */
	public static void requestEditEvent(String path, BaseActivity activity,
										final ResponseListeners.ResponseSuccessListner listner) {
		final ChildData curChild = MyBabyApp.getApplication().getCurrentChild();
		if(curChild == null) return;

		if(activity != null) activity.startShowWaitActivity();
		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL).
				append(String.format(EDIT_EVENT, getProfile().getPhpsessid()));
		sb.append(path);
		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess())
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					else
						show_Dialog(R.string.m_error,
								getStringResource(R.string.m_edit_event_error) + "\n" + rrd.errorMessage);
				} catch (JSONException e) {
					show_Dialog(R.string.m_error,
							getStringResource(R.string.m_edit_event_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity, R.string.m_edit_event_error, true);

		requestData(sb.toString(), responceListener, errorListner);
	}


	/**
	 * %1$s is the session id. CID is always added, and ID only when there is a positive starting
	 * message id.
	 */
	private final static String GET_CHAT_MESSAGES = "/android/user.php?action=chat_message_list&phpsessid=%1$s";

	/**
	 * Passes -1, so the request starts from the last message id the application already holds for
	 * this chat.
	 */
	public static void requestChatMessage(int chatId, BaseActivity activity,
										  ResponseListeners.ResponseSuccessListner listner) {
		requestChatMessage(chatId, -1, activity, listner);
	}


	/**
	 * Loads chat messages either fully or from a known point. A negative lastMessageId_ uses the
	 * stored last id. A non-negative n sends n - 1, so lastMessageId_ 50 sends ID=49. When the
	 * result is 0 or less (lastMessageId_ 0 or 1, or no stored messages), no ID is sent and the
	 * whole chat is requested.
	 */
	public static void requestChatMessage(final int chatId, final int lastMessageId_, BaseActivity activity,
										  final ResponseListeners.ResponseSuccessListner listner) {
		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL).
				append(String.format(GET_CHAT_MESSAGES, getProfile().getPhpsessid()));
		sb.append(encodeParam("CID", String.valueOf(chatId)));
		int lastMessageId = lastMessageId_ < 0 ? MyBabyApp.getApplication().getChatLastMessageID(chatId) : lastMessageId_ - 1;
		Log.e("chat_update", "Request.requestChatMessages from " + lastMessageId);
		if(lastMessageId > 0) sb.append(encodeParam("ID", String.valueOf(lastMessageId)));

		// Only full loads show the wait indicator. Incremental polls run silently, and the same
		// flag controls ending the wait and the error listener's third argument.
		final boolean isShowWait = lastMessageId <= 0;
		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		if(isShowWait && activity != null) activity.startShowWaitActivity();

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if(isShowWait) endShowWaitActivity();
					RequestResultData rrd = NetParse.parseChatMessages(response);
					if (rrd.isRequestSuccess()) {
						// The listener gets a fresh RequestResultData built from the boolean
						// returned by addOrReplaceChatMessagest, not the parsed reply. It can use
						// it to tell whether the stored chat gained messages.
						boolean isAdd = MyBabyApp.getApplication().addOrReplaceChatMessagest(
								chatId, (ArrayList) rrd.data);
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess,
								new RequestResultData(isAdd));
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_get_chat_message_error) + "\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_get_chat_message_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity, R.string.m_get_chat_message_error, isShowWait);

		requestData(sb.toString(), responceListener, errorListner);
	}

	/**
	 * %1$s is the session id; requestChatList adds the list-shape flags.
	 */
	private final static String GET_CHAT_LIST = "/android/user.php?action=chat_list&phpsessid=%1$s";

	/**
	 * Two placeholders: %1$s receives the encoded registration token and %2$s the session id.
	 */
	private final static String ADD_GCM_REG_ID = "/android/user.php?action=update&UF_ANDROID_REG_ID=%1$s&phpsessid=%2$s";

	/**
	 * Sends the push registration token for a logged-in user. It logs why it skips when the user
	 * is not logged in or the token is null or empty. It starts no wait indicator and shows no
	 * dialog: outcomes appear only in the log, and malformed JSON is ignored.
	 */
	public static void requestAddGCMRegID(String registration_id,
										  final ResponseListeners.ResponseSuccessListner listner) {
		BaseProfileData profile = getProfile();
		if((!profile.isLoggedToServer()) || registration_id == null || registration_id.length() == 0) {
			Log.d("RegIntentService", "requestAddGCMRegID exit. registration_id set: "
					+ (registration_id != null && registration_id.length() > 0)
					+ ". logged to server: " + profile.isLoggedToServer());
			return;
		}

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		// A plain Volley listener with no activity behind it, so it can run without any screen.
		// Only the caller's success listener is held weakly.
		Response.Listener<JSONObject> responceListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
						Log.d("RegIntentService", "requestAddGCMRegID success");
					}
					else
						Log.d("RegIntentService", "requestAddGCMRegID error from server: " + rrd.errorMessage);
				} catch (JSONException e) {
				}
			}
		};
		Response.ErrorListener errorListner=new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("RegIntentService", "requestAddGCMRegID error: " + error);
			}
		};

		requestData(BASE_URL + String.format(ADD_GCM_REG_ID,
				com.branovex.common.net.Requests.encodeValue(registration_id), profile.getPhpsessid()),
				responceListener, errorListner);
	}


	/**
	 * %2$d accepts only integral arguments. BaseUtils.getTimeZone() must return an integer type,
	 * or String.format throws IllegalFormatConversionException before anything is sent.
	 */
	private final static String SEND_INSTALL_UNIQUE_ID = "/android/v2/?action=install&registrationId=%1$s&timeZone=%2$d";
	/**
	 * Reports an installation by its registration id and time zone without a session id, so it
	 * also works before login. It is fire-and-forget: failures and malformed replies are dropped
	 * silently, and only success reaches the weak listener.
	 */
	public static void requestSendRegID(String registrationId,
										final ResponseListeners.ResponseSuccessListner listner) {
		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		Response.Listener<JSONObject> responceListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					}
				} catch (JSONException e) {
				}
			}
		};
		Response.ErrorListener errorListner=new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};

		requestData(BASE_URL + String.format(SEND_INSTALL_UNIQUE_ID,
				com.branovex.common.net.Requests.encodeValue(registrationId), BaseUtils.getTimeZone()),
				responceListener, errorListner);
	}

	/**
	 * Downloads the chat list. shortList sends short_list=Y; otherwise add_last_message=Y, so
	 * exactly one of the two goes out. isNeedAllChat false adds myChat=Y. For example, (false,
	 * false) sends add_last_message and myChat. The user id is captured now, so the result is
	 * filed under the user who asked.
	 */
	public static void requestChatList(boolean shortList, final boolean isNeedAllChat, final boolean isShowWait, BaseActivity activity,
									   final ResponseListeners.ResponseSuccessListner listner) {
		StringBuffer sb = new StringBuffer();
		final String id_user = getProfile().id_user;
		sb.append(BASE_URL).append(String.format(GET_CHAT_LIST, getProfile().getPhpsessid()));

		if(shortList) sb.append(encodeParam("short_list", "Y"));
		else sb.append(encodeParam("add_last_message", "Y"));

		if(!isNeedAllChat) sb.append(encodeParam("myChat", "Y"));

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		// The wait indicator is optional. The same isShowWait flag ends it in the response and
		// goes to the error listener.
		if(isShowWait && activity != null) activity.startShowWaitActivity();

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if(isShowWait) endShowWaitActivity();
					RequestResultData rrd = NetParse.parseChatList(response);
					if (rrd.isRequestSuccess()) {
						// The store chosen here must mirror the myChat parameter above. A list
						// filtered with myChat=Y goes into the user list, and an unfiltered one
						// into the all-chats list.
						if(isNeedAllChat)
							MyBabyApp.getApplication().getProfile().setChatAllList(id_user, (ArrayList) rrd.data);
						else
							MyBabyApp.getApplication().getProfile().setChatUserList(id_user, (ArrayList) rrd.data);
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_get_chat_list_error) + "\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_get_chat_list_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity, R.string.m_get_chat_list_error, isShowWait);

		requestData(sb.toString(), responceListener, errorListner);
	}


	/**
	 * Used by requestChatUserBan for its isBan false case.
	 */
	private final static String CHAT_USER_UNBAN = "/android/user.php?action=chat_user_unban&phpsessid=%1$s";

	/**
	 * Turns feed notifications for a chat on or off. isNotify selects the add or remove template
	 * declared just below. The profile's per-chat flag changes only after the server confirms, so
	 * a failure leaves the local setting unchanged.
	 */
	public static void requestTapeNotificationChat(final boolean isNotify, final int chat_id, final boolean isShowWait,
												   BaseActivity activity, final ResponseListeners.ResponseSuccessListner listner) {
		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL).append(String.format(
				isNotify ? ADD_NOTIFY_TAPE_FROM_CHAT: REMOVE_NOTIFY_TAPE_FROM_CHAT, getProfile().getPhpsessid()));
		sb.append(encodeParam("CID",  String.valueOf(chat_id)));

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		if(isShowWait && activity != null) activity.startShowWaitActivity();

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if(isShowWait) endShowWaitActivity();
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess()) {
						MyBabyApp.getApplication().getProfile().setChatNotificationTape(chat_id, isNotify);
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_set_chat_notify_tape_error) + "\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_set_chat_notify_tape_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity, R.string.m_set_chat_notify_tape_error, isShowWait);

		requestData(sb.toString(), responceListener, errorListner);
	}

	/**
	 * Selected by requestTapeNotificationChat when isNotify is true.
	 */
	private final static String ADD_NOTIFY_TAPE_FROM_CHAT = "/android/user.php?action=chat_n_user_add&phpsessid=%1$s";
	/**
	 * Selected by requestTapeNotificationChat when isNotify is false.
	 */
	private final static String REMOVE_NOTIFY_TAPE_FROM_CHAT = "/android/user.php?action=chat_n_user_del&phpsessid=%1$s";

	/**
	 * The push counterpart of requestTapeNotificationChat. It has the same shape and the same
	 * error string, but on success it updates the push flag rather than the feed flag.
	 */
	public static void requestPushNotificationChat(final boolean isNotify, final int chat_id, final boolean isShowWait,
												   BaseActivity activity, final ResponseListeners.ResponseSuccessListner listner) {
		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL).append(String.format(
				isNotify ? ADD_NOTIFY_PUSH_FROM_CHAT : REMOVE_NOTIFY_PUSH_FROM_CHAT, getProfile().getPhpsessid()));
		sb.append(encodeParam("CID",  String.valueOf(chat_id)));

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		if(isShowWait && activity != null) activity.startShowWaitActivity();

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if(isShowWait) endShowWaitActivity();
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess()) {
						MyBabyApp.getApplication().getProfile().setChatNotificationPush(chat_id, isNotify);
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_set_chat_notify_tape_error) + "\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_set_chat_notify_tape_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity, R.string.m_set_chat_notify_tape_error, isShowWait);

		requestData(sb.toString(), responceListener, errorListner);
	}

	/**
	 * Selected by requestPushNotificationChat when isNotify is true.
	 */
	private final static String ADD_NOTIFY_PUSH_FROM_CHAT = "/android/user.php?action=chat_push_user_add&phpsessid=%1$s";
	/**
	 * Selected by requestPushNotificationChat when isNotify is false.
	 */
	private final static String REMOVE_NOTIFY_PUSH_FROM_CHAT = "/android/user.php?action=chat_push_user_del&phpsessid=%1$s";

	/**
	 * Selected by requestIncludeUserChat when isInclude is true.
	 */
	private final static String ADD_TO_CHAT = "/android/user.php?action=chat_user_add&phpsessid=%1$s";
	/**
	 * Selected by requestIncludeUserChat when isInclude is false.
	 */
	private final static String REMOVE_FROM_CHAT = "/android/user.php?action=chat_user_del&phpsessid=%1$s";

	/**
	 * Joins or leaves a chat, with both a success and an error listener held weakly. The error
	 * listener is notified on a server failure, on a parse exception and on a transport error.
	 * Analytics are logged as "add_to_chat" or "remove_from_chat" according to isInclude, only
	 * after success.
	 */
	public static void requestIncludeUserChat(final boolean isInclude, final int chat_id, final boolean isShowWait,
											  BaseActivity activity,
											  final ResponseListeners.ResponseSuccessListner listener,
											  final ResponseListeners.ResponseErrorListner listenerError) {
		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL).append(String.format(
				isInclude ? ADD_TO_CHAT : REMOVE_FROM_CHAT, getProfile().getPhpsessid()));
		sb.append( encodeParam("CID",  String.valueOf(chat_id)) );
		final String user_id = getProfile().id_user;

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listener);
		final WeakReference<ResponseListeners.ResponseErrorListner> weakResponseError =
				new WeakReference<>(listenerError);

		if(isShowWait && activity != null) activity.startShowWaitActivity();

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if(isShowWait) endShowWaitActivity();
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
						Bundle params = new Bundle();
						params.putString("group_id", String.valueOf(chat_id));
						params.putString("item_id", user_id);
						MyBabyApp.getApplication().logAnalyticsEvent(isInclude ? "add_to_chat" : "remove_from_chat", params);
					} else {
						// no error listener to handle it, so show the error to the user
						if(weakResponseError.get() == null)
							show_Dialog(R.string.m_error,
									MyBabyApp.getStringResource(R.string.m_set_chat_include_error) + "\n" + rrd.errorMessage);
						// Runs whether or not the dialog above was shown. When no error listener
						// is reachable, this call presumably has nothing to notify.
						ResponseListeners.execErrorWeakResponse(weakResponseError);
					}
				} catch (Exception e) {
					// For exceptions the dialog appears even when an error listener exists, unlike
					// the server-failure branch above.
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_set_chat_include_error) + "\n" + e.getMessage());
					ResponseListeners.execErrorWeakResponse(weakResponseError);
				}
			}
		};
		// Subclasses WeakErrorListener so a transport failure first gets the base handling and
		// only then notifies the caller's error listener.
		WeakErrorListener errorListner=new WeakErrorListener(activity, R.string.m_set_chat_include_error, isShowWait){
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				ResponseListeners.execErrorWeakResponse(weakResponseError);
			}
		};

		requestData(sb.toString(), responceListener, errorListner);
	}

	/**
	 * %1$s is the session id; the week count follows as a parameter.
	 */
	private final static String	ADD_PREGNANCY_DURATION = "/android/user.php?action=addpregnancyweek" +
			"&phpsessid=%1$s";

	/**
	 * Saves a pregnancy duration in weeks, sent as given with no range check. It is tied to a
	 * fragment rather than an activity, so the wait indicator and dialogs go through that
	 * fragment.
	 */
	public static void requestAddPregnancyDuration(int duration, BaseActivity.BaseFragment fragment,
												   final ResponseListeners.ResponseSuccessListner listner) {
		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL).append(String.format(ADD_PREGNANCY_DURATION, getProfile().getPhpsessid()));
		sb.append( encodeParam("week", String.valueOf(duration)) );

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);


		if(fragment != null) fragment.startShowWaitActivity();

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(fragment) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_save_pregnancy_duration_error) + "\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_save_pregnancy_duration_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(fragment, R.string.m_save_pregnancy_duration_error, true);

		requestData(sb.toString(), responceListener, errorListner);
	}


	/**
	 * Passes -1, so no REPLY_MID is sent.
	 */
	public static void requestAddMessageToChat(final Bitmap bmp, final int chat_id, final String message,
											   BaseActivity activity, final ResponseListeners.ResponseSuccessListner listner) {
		requestAddMessageToChat(bmp, chat_id, message, -1, activity, listner);
	}

	/**
	 * Posts a chat message with optional text, photo and reply target. It starts no wait
	 * indicator. CID is always sent; REPLY_MID only when idMessageForReply is above 0; MESSAGE
	 * only when non-null; photo only when a bitmap is given. Analytics log "add_message_to_chat"
	 * after success.
	 */
	public static void requestAddMessageToChat(final Bitmap bmp, final int chat_id, final String message, final int idMessageForReply,
											   BaseActivity activity, final ResponseListeners.ResponseSuccessListner listner) {
		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);
		final String user_id = getProfile().id_user;


		StringRequest request = new StringRequest(Request.Method.POST, BASE_URL + ADD_CHAT_MESSAGES, new WeakResponseLisetener<String>(activity) {
					@Override
					public void onResponse(String response) {
						try {
							RequestResultData rrd = NetParse.parseAddChatMessages(new JSONObject(response));
							if (rrd.isRequestSuccess()) {
								ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrd);
								Bundle params = new Bundle();
								params.putString("group_id", String.valueOf(chat_id));
								params.putString("item_id", user_id);
								MyBabyApp.getApplication().logAnalyticsEvent("add_message_to_chat", params);
							} else {
								show_Dialog(R.string.m_error,
										MyBabyApp.getStringResource(R.string.m_add_chat_message_error) + " .\n" + rrd.errorMessage);
							}
						} catch (Exception e) {
							show_Dialog(R.string.m_receive_data_error,
									MyBabyApp.getStringResource(R.string.m_add_chat_message_error) + " .\n" + e.getMessage());
						}
					}
				},
				new WeakErrorListener(activity, R.string.m_add_chat_message_error, true)
		){
			// Caches the encoded image per request object. Volley may call getParams again, for
			// example on a retry, and the bitmap is then converted only once.
			private String photo;

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> mapParams = new HashMap<>();
				mapParams.put("CID", String.valueOf(chat_id));
				if(idMessageForReply > 0)
					mapParams.put("REPLY_MID", String.valueOf(idMessageForReply));
				// MESSAGE is URL-encoded here, and Volley form-encodes map values again when it
				// writes the body. After the server's normal form decoding, the text is still
				// percent-encoded.
				if(message != null)
					mapParams.put("MESSAGE", encodeValue(message));
				if(bmp != null) {
					if(photo == null) photo = BaseUtils.getStringImage(bmp);
					mapParams.put("photo", photo);
				}
				// Read when Volley builds the body, so it is the session id current at send time.
				mapParams.put("phpsessid", getProfile().getPhpsessid());
				return mapParams;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				return headers;
			}
		};
		LuckyChildCommonApp.getApplication().addToRequestQueue(request);
	}


	/**
	 * Has no placeholder, yet requestAddMessageToChatGet passes it through String.format. Extra
	 * format arguments are ignored, so the path comes out unchanged and the session id is added as
	 * its own parameter.
	 */
	private final static String ADD_CHAT_MESSAGES = "/android/user.php?action=chat_message_add";

	/**
	 * GET form of adding a chat message, with text only and no photo or reply. It starts no wait
	 * indicator and uses the two-argument WeakErrorListener.
	 */
	public static void requestAddMessageToChatGet(int chat_id, String message,
												  BaseActivity activity, final ResponseListeners.ResponseSuccessListner listner) {
		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL).
				append(String.format(ADD_CHAT_MESSAGES, getProfile().getPhpsessid()));
		sb.append( encodeParam("phpsessid", getProfile().getPhpsessid()) );
		sb.append( encodeParam("CID", String.valueOf(chat_id)) );
		sb.append( encodeParam("MESSAGE", message) );

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);


		WeakResponseLisetener<JSONObject> responseListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					RequestResultData rrd = NetParse.parseAddChatMessages(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrd);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_add_chat_message_error) + " .\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_add_chat_message_error) + " .\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity, R.string.m_add_chat_message_error);

		requestData(sb.toString(), responseListener, errorListner);
	}

	/**
	 * Short form for templates that contain %1$s: it always formats the path with the session id.
	 */
	private static void requestEvents(String path, int resIdError, String idChild, BaseActivity activity,
									  ResponseListeners.ResponseSuccessListner listner,
									  ResponseSuccessEventListner responseSuccessEvent) {
		requestEvents(true, path, resIdError, idChild, activity, listner, responseSuccessEvent);
	}

	// isFormatPath: path contains a %1$s placeholder for the session id
	private static void requestEvents(boolean isFormatPath, String path, final int resIdError, String idChild,
									  BaseActivity activity, ResponseListeners.ResponseSuccessListner listner,
									  final ResponseSuccessEventListner responseSuccessEvent) {
		// Builds BASE_URL plus either the formatted template or the raw path, then the child id.
		// When formatting, the whole path goes through String.format, so any literal % a caller
		// appended would be read as a format code. The callers here append only digits.
		StringBuilder sb = new StringBuilder();
		// Captured when the request is built and handed to the callback, so data is filed under
		// this user even if the profile changes before the reply.
		final String idUser = getProfile().id_user;
		String phpsessid = getProfile().getPhpsessid();
		if(isFormatPath) {
			sb.append(BASE_URL);
			sb.append(String.format(path, phpsessid));
		} else {
			sb.append(BASE_URL);
			sb.append(path);
		}
		// A null or empty child id sends no id parameter at all, rather than an empty one.
		if(idChild != null && idChild.length() > 0)
			sb.append( encodeParam("id", idChild) );

		// Always shows the wait indicator when an activity is given. The response listener ends it
		// unconditionally, and the error listener receives true to match.
		if(activity != null) activity.startShowWaitActivity();

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					// The callback both parses and stores. Whatever it throws, not only
					// JSONException, lands in the catch below with the caller's error string.
					RequestResultData rrd = responseSuccessEvent.onResponseSuccess(response, idUser);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(resIdError) + "\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(resIdError) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity, resIdError, true);

		requestData(sb.toString(), responceListener, errorListner);
	}


	/**
	 * %1$s is the session id; no other parameter is added.
	 */
	private final static String GET_MEASURES = "/android/user.php?action=getmesure&phpsessid=%1$s";

	/**
	 * Loads the measures table once. If it is already loaded, the listener is called at once with
	 * null. A reply that parses but reports failure produces neither callback nor dialog; only
	 * exceptions and transport errors reach the user.
	 */
	public static void requestMeasure(BaseActivity.BaseFragment fragment,
									  final ResponseListeners.ResponseSuccessListner listner) {
		if(MyBabyApp.getApplication().getMeasuresData() != null) {
			if(listner != null) listner.onResponseSuccess(null);
			return;
		}

		if(fragment != null) fragment.startShowWaitActivity();
		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL).
				append(String.format(GET_MEASURES, getProfile().getPhpsessid()));

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(fragment) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = NetParse.parseMeasureData(response);
					if (rrd.isRequestSuccess()) {
						MyBabyApp.getApplication().addMeasures((ArrayList) rrd.data);
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_receive_measures_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(fragment, R.string.m_receive_measures_error, true);

		requestData(sb.toString(), responceListener, errorListner);
	}

	/**
	 * Here %1$s is the list type tag, not a session id. The tag is inserted into the URL without
	 * encoding, and the session id is added separately only on request.
	 */
	private final static String GET_LIST_VALUES = "/android/reference.php?action=listvalues&type=%1$s";

	/**
	 * Passes false, so no session id is sent.
	 */
	public static void requestListValues(final String listValueTag, BaseActivity activity,
										 ResponseListeners.ResponseSuccessListner listner) {
		requestListValues(listValueTag, false, activity, listner);
	}

	/**
	 * Fetches a named list of values once and caches it under its tag. A null tag does nothing,
	 * and a cached tag calls the listener at once with null. The parser reads the "values" array,
	 * and the ListValueData is stored before notifying, so the listener can read it from the
	 * application. No wait indicator is shown.
	 */
	public static void requestListValues(final String listValueTag, boolean isRequestPhpsessid,
										 BaseActivity activity, ResponseListeners.ResponseSuccessListner listner) {
		if(listValueTag == null) return;
		if(MyBabyApp.getApplication().getListValuesOfListValues(listValueTag) != null) {
			if(listner != null) listner.onResponseSuccess(null);
			return;
		}


		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL).
				append(String.format(GET_LIST_VALUES, listValueTag));
		if(isRequestPhpsessid)
			sb.append( encodeParam("phpsessid", getProfile().getPhpsessid()) );

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					RequestResultData rrd = NetParse.parseListValueData("values", response);
					if (rrd.isRequestSuccess()){
						MyBabyApp.getApplication().addListValues(listValueTag, (ListValueData)rrd.data);
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_get_list_value_error)
										+ "\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_get_list_value_error)
									+ "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity, R.string.m_get_list_value_error);

		requestData(sb.toString(), responceListener, errorListner);
	}


	/**
	 * Same URL and cache check as requestListValues, but the result is not stored. The listener
	 * receives the parsed result, read with parseListValueDataForCurChild and a null extra tag.
	 * The cache check can hit only for a tag that requestListValues stored earlier.
	 */
	public static void requestListValuesNew(final String listValueTag, boolean isRequestPhpsessid,
											BaseActivity activity, ResponseListeners.ResponseSuccessListner listner) {
		if(listValueTag == null) return;
		if(MyBabyApp.getApplication().getListValuesOfListValues(listValueTag) != null) {
			if(listner != null) listner.onResponseSuccess(null);
			return;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL).
				append(String.format(GET_LIST_VALUES, listValueTag));
		if(isRequestPhpsessid)
			sb.append( encodeParam("phpsessid", getProfile().getPhpsessid()) );

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					RequestResultData rrd = NetParse.parseListValueDataForCurChild("values", null, response);
					if (rrd.isRequestSuccess()){
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrd);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_get_list_value_error)
										+ "\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_get_list_value_error)
									+ "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity, R.string.m_get_list_value_error);

		requestData(sb.toString(), responceListener, errorListner);
	}

	/**
	 * %1$s is the action name supplied by the caller, so one template serves every per-child list.
	 */
	private final static String GET_LIST_FOR_CHILD_VALUES = "/android/user.php?action=%1$s";

	/**
	 * Activity form of a per-child list fetch. It needs a non-null action and a current child. It
	 * has no cache, and the result goes only to the listener. jsonArrayTag and dopIDTag go to the
	 * parser unchanged, and resIDErrMessageStr labels every error path.
	 */
	public static void requestListValuesForCurChild(final String actionTag, final String jsonArrayTag, final String dopIDTag,
													final int resIDErrMessageStr,
													BaseActivity activity, ResponseListeners.ResponseSuccessListner listner) {
		if(actionTag == null) return;
		ChildData curChild = MyBabyApp.getApplication().getCurrentChild();
		if(curChild == null) return;


		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL).append(String.format(GET_LIST_FOR_CHILD_VALUES, actionTag));
		sb.append( encodeParam("phpsessid", getProfile().getPhpsessid()) );
		sb.append( encodeParam("id", curChild.getId()) );

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		WeakResponseLisetener<JSONObject> responseListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					RequestResultData rrd = NetParse.parseListValueDataForCurChild(
							jsonArrayTag, dopIDTag, response);
					if (rrd.isRequestSuccess()){
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrd);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(resIDErrMessageStr)
										+ "\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(resIDErrMessageStr)
									+ "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner = new WeakErrorListener(activity, resIDErrMessageStr);

		requestData(sb.toString(), responseListener, errorListner);
	}

	/**
	 * Fragment form of the per-child list fetch. It matches the activity form in URL, parsing and
	 * errors; only the host passed to the listeners differs.
	 */
	public static void requestListValuesForCurChild(final String actionTag, final String jsonArrayTag, final String dopIDTag,
													final int resIDErrMessageStr,
													BaseActivity.BaseFragment fragment, ResponseListeners.ResponseSuccessListner listner) {
		if(actionTag == null) return;
		ChildData curChild = MyBabyApp.getApplication().getCurrentChild();
		if(curChild == null) return;


		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL).append(String.format(GET_LIST_FOR_CHILD_VALUES, actionTag));
		sb.append( encodeParam("phpsessid", getProfile().getPhpsessid()) );
		sb.append( encodeParam("id", curChild.getId()) );

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);
		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(fragment) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					RequestResultData rrd = NetParse.parseListValueDataForCurChild(
							jsonArrayTag, dopIDTag, response);
					if (rrd.isRequestSuccess()){
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrd);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(resIDErrMessageStr)
										+ "\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(resIDErrMessageStr)
									+ "\n" + e.getMessage());

				}
			}
		};
		WeakErrorListener errorListner = new WeakErrorListener(fragment, resIDErrMessageStr);

		requestData(sb.toString(), responceListener, errorListner);
	}

	/**
	 * Takes no session id; the banner type is added as a parameter.
	 */
	private final static String GET_BANNER = "/android/reference.php?action=banner";


	/**
	 * Fragment form of the banner fetch. A banner already cached for the type calls the listener
	 * at once with null. On success the banner is stored before notifying. Server failures and
	 * exceptions are dropped silently, and the error listener is built without a message string.
	 */
	public static void requestBanner(final int bannerType,
									 BaseActivity.BaseFragment fragment, ResponseListeners.ResponseSuccessListner listner) {
		if(MyBabyApp.getApplication().getBannerData(bannerType) != null) {
			if(listner != null) listner.onResponseSuccess(null);
			return;
		}

		if(fragment != null) fragment.startShowWaitActivity();
		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL).append(GET_BANNER);
		sb.append(encodeParam("type", "" + bannerType));

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(fragment) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = NetParse.parseBannerData(response);
					if (rrd.isRequestSuccess()) {
						MyBabyApp.getApplication().addBannerData(bannerType, (BannerData) rrd.data);
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					}
				} catch (Exception e) {}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(fragment, true);

		requestData(sb.toString(), responceListener, errorListner);
	}


	/**
	 * An absolute address rather than a BASE_URL-relative path. %1$s is the session id.
	 */
	private final static String GET_ARTICLE_CATEGORY ="https://api.service.example/api/blog/get_sections.php?phpsessid=%1$s";


	/**
	 * Loads the article sections once. When sections are already held, the listener is called
	 * directly with no null check, so callers must pass a non-null listener then. Otherwise the
	 * sections are stored before the weak listener is notified.
	 */
	public static void requestArticleSection(BaseActivity activity, ResponseListeners.ResponseSuccessListner listner) {
		if(MyBabyApp.getApplication().getArticleSectionData().size() > 0) {
			listner.onResponseSuccess(null);
			return;
		}

		if(activity != null) activity.startShowWaitActivity();
		String path;
		String phpsessid = getProfile().getPhpsessid();
		// Formats an empty value when there is no session. Without this branch, String.format
		// would write a null session id as the text "null".
		if(phpsessid != null && phpsessid.length() > 0) {
			path = String.format(GET_ARTICLE_CATEGORY, getProfile().getPhpsessid());
		} else {
			path = String.format(GET_ARTICLE_CATEGORY, "");
		}

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = NetParse.parseArticleSectionData(response);
					if (rrd.isRequestSuccess()) {
						MyBabyApp.getApplication().addArticleSectionData(
								(ArrayList) rrd.data);
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					}else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_get_article_section_error)
										+ "\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_get_article_section_error)
									+ "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity, R.string.m_get_article_section_error,
				true);


		requestData(path, responceListener, errorListner);
	}

	/**
	 * %1$s is the session id; login, kinship and the child id follow.
	 */
	private final static String SHARE_ACCESS_TO_CHILD = "/android/user.php?action=sharechild&phpsessid=%1$s";

	/**
	 * Grants another account access to a child. A null login or child id, or a negative kinship,
	 * does nothing. On success it notifies with the parsed result and then logs
	 * "share_acces_to_child" with the child and user ids.
	 */
	public static void requestChildShareAccess(final String login, final int kinship, final String idChild, BaseActivity activity,
											   final ResponseListeners.ResponseSuccessListner listner) {
		if(idChild == null || login == null || kinship < 0) return;

		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL).append(String.format(SHARE_ACCESS_TO_CHILD, getProfile().getPhpsessid()));
		sb.append( encodeParam("login", login) );
		sb.append( encodeParam("kinship", String.valueOf(kinship)) );
		sb.append( encodeParam("ID", idChild) );

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		if(activity != null) activity.startShowWaitActivity();
		final String user_id = getProfile().id_user;

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrd);
						Bundle params = new Bundle();
						params.putString("id_child", idChild);
						params.putString("item_id", user_id);

						MyBabyApp.getApplication().logAnalyticsEvent("share_acces_to_child", params);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_share_access_child_error) + "\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_share_access_child_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity, R.string.m_share_access_child_error, true);

		requestData(sb.toString(), responceListener, errorListner);
	}

	/**
	 * %1$s is the session id; the user and kid ids follow.
	 */
	private final static String REMOVE_ACCESS_TO_CHILD = "/android/user.php?action=delsharechild&phpsessid=%1$s";

	/**
	 * Revokes a user's access to a child. Both ids must be non-null and non-empty, or nothing is
	 * sent. The reply is passed to the listener, and nothing is changed locally here.
	 */
	public static void requestChildRemoveAccess(final String fromUserId, final String kidId, BaseActivity activity,
												final ResponseListeners.ResponseSuccessListner listner) {
		if(kidId == null || kidId.length() <=0 || fromUserId == null || fromUserId.length() <=0) return;

		StringBuilder path = new StringBuilder();
		path.append(BASE_URL).append(String.format(REMOVE_ACCESS_TO_CHILD, getProfile().getPhpsessid()));
		path.append(encodeParam("user_id", fromUserId));
		path.append(encodeParam("kid_id", kidId));

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		if(activity != null) activity.startShowWaitActivity();
		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrd);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_remove_access_child_error) + "\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_remove_access_child_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity, R.string.m_remove_access_child_error, true);

		requestData(path.toString(), responceListener, errorListner);
	}

	/**
	 * Registration happens before any session exists, so this template has no session placeholder.
	 */
	private final static String USER_REGISTRATION = "/android/user.php?action=reg";


	/**
	 * Registers a new user. It logs "request_signup" before sending. It sends NAME, EMAIL, CITY_ID
	 * and PERSONAL_GENDER, plus registrationId and PROMO only when each is non-empty. On success
	 * the email becomes the common profile's login before the listener runs, and "sign_up" is
	 * logged. Failures use the registration error as the dialog title, with the server or
	 * exception text as the body.
	 */
	public static void requestRegistration(BaseActivity.BaseFragment fragment, String name, final String userEmail, int cityId,
										   String promoCode, ChildData.Sexs sex,
										   final ResponseListeners.ResponseSuccessListner listner) {
		if(fragment != null) fragment.startShowWaitActivity();

		StringBuffer sb = new StringBuffer();
		Bundle params = new Bundle();
		params.putString("item_name", userEmail);
		MyBabyApp.getApplication().logAnalyticsEvent("request_signup", params);

		sb.append(BASE_URL).append(USER_REGISTRATION);
		sb.append( encodeParam("NAME", name) );
		sb.append( encodeParam("EMAIL", userEmail) );
		sb.append( encodeParam("CITY_ID", String.valueOf(cityId)) );
		sb.append( encodeParam("PERSONAL_GENDER", ChildData.getSexString(sex)) );

		String registration_id = Settings.getSettings().getRegistrationTokenFCM();
		if(registration_id != null && registration_id.length() > 0)
			sb.append( encodeParam("registrationId",
					registration_id) );

		if(promoCode != null && promoCode.length() > 0)
			sb.append( encodeParam("PROMO",
					promoCode) );


		WeakErrorListener errorListner;
		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		WeakResponseLisetener<JSONObject> responseListener = new WeakResponseLisetener<JSONObject>(fragment) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrData = com.branovex.common.net.NetParse.parseLogin(response);
					if(rrData.isRequestSuccess()) {
						LuckyChildCommonApp.getApplication().getProfile().user_login = userEmail;
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrData);
						Bundle params = new Bundle();
						params.putString("item_name", userEmail);
						MyBabyApp.getApplication().logAnalyticsEvent("sign_up", params);
					} else {
						show_Dialog(R.string.m_register_user_error, rrData.errorMessage);
					}
				} catch (JSONException e) {
					show_Dialog(R.string.m_register_user_error, e.getMessage());
				}
			}
		};
		errorListner = new WeakErrorListener(fragment, R.string.m_register_user_error, true);

		requestData(sb.toString(), responseListener, errorListner);
	}

	/**
	 * Used by the POST requestChangeChild. The session id travels in the form body, not the URL.
	 */
	private final static String ADD_CHILD = "/android/user.php?action=addchild";
	/**
	 * The edit counterpart of ADD_CHILD, also used by the POST path.
	 */
	private final static String EDIT_CHILD = "/android/user.php?action=editchild";
	/**
	 * GET form of adding or editing a child. A child that already has an id is edited; otherwise
	 * it is added. The templates are written inline with the session placeholder. id is sent only
	 * for an edit. Apgar values are sent as returned, unlike the POST form, which substitutes -1.
	 * For an add, the new id from the reply is written into childData before the listener runs.
	 */
	public static void requestChangeChildGet(final ChildData childData, BaseActivity activity,
										  final ResponseListeners.ResponseSuccessListner listner) {
		if(activity != null) activity.startShowWaitActivity();


		StringBuffer sb = new StringBuffer();
		final boolean isEdit = childData.isSetID();
		sb.append(BASE_URL).append(String.format(isEdit ? "/android/user.php?action=editchild&phpsessid=%1$s"
				: "/android/user.php?action=addchild&phpsessid=%1$s", getProfile().getPhpsessid()));
		if(isEdit) sb.append( encodeParam("id", childData.getId()) );
		sb.append( encodeParam("POL", ChildData.getSexString(childData.getSex())) );
		sb.append( encodeParam("NAME", childData.getFIO()) );
		sb.append( encodeParam("BIRTH_DATE", childData.getBirthday()) );
		sb.append( encodeParam("HEIGHT", childData.getHeightStr()) );
		sb.append( encodeParam("WEIGHT", childData.getWeightStr()) );
		sb.append( encodeParam("APGAR1", childData.getApgar1Str()) );
		sb.append( encodeParam("APGAR2", childData.getApgar2Str()) );

		// Chosen once, so the server-failure dialog, the parse-failure dialog and the
		// transport-failure dialog all name the same operation.
		final int id_message_string;
		if(isEdit) id_message_string = R.string.m_edit_child_error;
		else  id_message_string = R.string.m_add_child_error;

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = com.branovex.common.net.NetParse.parseChangeChild(response);
					if (rrd.isRequestSuccess()) {
						if(!isEdit)
							childData.setId(rrd.getId());
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					} else {
						show_Dialog(R.string.m_error,
								getStringResource(id_message_string) + "\n" + rrd.errorMessage);
					}
				} catch (JSONException e) {
					show_Dialog(R.string.m_error,
							getStringResource(id_message_string) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity, id_message_string, true);

		requestData(sb.toString(), responceListener, errorListner);
	}

	// requestChatList keeps its listener weakly: the one chained in requestChangeChild is held here.
	private static ResponseListeners.ResponseSuccessListner addedChildChatListListener;

	/**
	 * POST form of adding or editing a child, including the avatar. After an edit succeeds, the
	 * listener is notified at once. After an add, the new id is set and the user's chat list is
	 * fetched first. Only when that fetch succeeds is the caller's listener notified and the
	 * "main.activity.request_chat_list_action" broadcast sent. If the chat-list fetch fails, the
	 * caller is not notified.
	 */
	public static void requestChangeChild(final ChildData childData,
										  final BaseActivity activity, final ResponseListeners.ResponseSuccessListner listener) {
		if(activity != null) activity.startShowWaitActivity();

		final boolean isEdit = childData.isSetID();
		final int errorMessageId;
		if(isEdit) errorMessageId = R.string.m_edit_child_error;
		else errorMessageId = R.string.m_add_child_error;

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listener);

		Response.Listener<String> responceListener = new WeakResponseLisetener<String>(activity) {

			@Override
			public void onResponse(String response) {
				try {
					endShowWaitActivity();
					final RequestResultData resultChangeChildData = com.branovex.common.net.NetParse.parseChangeChild(new JSONObject(response));
					if(resultChangeChildData.isRequestSuccess()) {
						if (!isEdit)
							childData.setId(resultChangeChildData.getId());
						if(isEdit) {
							ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, resultChangeChildData);
						} else {
							// The chained fetch has no activity and shows no wait indicator.
							// Storing its listener in the static field keeps it reachable while
							// requestChatList holds it only weakly; each later add replaces it.
							requestChatList(false, false, false, null, addedChildChatListListener = new ResponseListeners.ResponseSuccessListner() {
								@Override
								public void onResponseSuccess(RequestResultData resultData) {
									ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, resultChangeChildData);
									Intent requestChatListResultIntent = new Intent("main.activity.request_chat_list_action");
									LocalBroadcastManager.getInstance(MyBabyApp.getApplication()).sendBroadcast(requestChatListResultIntent);
								}
							});

						}
					}else {
						show_Dialog(R.string.m_error,
								getStringResource(errorMessageId) + "\n" + resultChangeChildData.errorMessage);
					}
				} catch (JSONException e) {
					show_Dialog(R.string.m_error,
							getStringResource(errorMessageId) + "\n" + e.getMessage());
				}
			}
		};

		Response.ErrorListener errorListner = new WeakErrorListener(activity, errorMessageId, true);

		// The URL is chosen by isEdit, while all the child data travels in the body built by
		// getParams.
		StringRequest request = new StringRequest(Request.Method.POST, BASE_URL + (isEdit ? EDIT_CHILD : ADD_CHILD), responceListener, errorListner) {
			@Override
			protected Map<String, String> getParams() {
				Log.e("child_edit", "getParams");
				Map<String, String> mapData = new HashMap<String, String>();

				mapData.put("phpsessid", getProfile().getPhpsessid());
				if(isEdit) mapData.put("id", childData.getId());

				mapData.put("POL", ChildData.getSexString(childData.getSex()));
				mapData.put("NAME", childData.getFIO());
				mapData.put("BIRTH_DATE", childData.getBirthday());
				mapData.put("HEIGHT", childData.getHeightStr());
				mapData.put("WEIGHT", childData.getWeightStr());
				mapData.put("APGAR1", childData.isApgar1Correct() ? childData.getApgar1Str() : "-1");
				mapData.put("APGAR2", childData.isApgar2Correct() ? childData.getApgar2Str() :"-1");

				Bitmap bitmapPhoto = childData.getAvatarBitmapForSave();
				if(bitmapPhoto != null)
					mapData.put("PHOTO", BaseUtils.getStringImage(bitmapPhoto));

				return mapData;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Log.e("pickImage", "getHeaders");
				Map<String, String> params = new HashMap<>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			}
		};

		LuckyChildCommonApp.getApplication().addToRequestQueue(request);

	}

	/**
	 * %1$s is the session id; UID follows.
	 */
	private final static String GET_CHAT_USER_BAN_STATUS = "/android/user.php?action=chat_user_ban_status&phpsessid=%1$s";

	/**
	 * Asks whether a chat user is banned and passes the parsed status to the listener. Nothing is
	 * stored locally. String.valueOf on a null id sends the text "null" rather than failing.
	 */
	public static void requestChatUserBanStatus(final String userIdLocal, BaseActivity activity,
												final ResponseListeners.ResponseSuccessListner listner) {
		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL).append(String.format(GET_CHAT_USER_BAN_STATUS, getProfile().getPhpsessid()));
		sb.append( encodeParam("UID",  String.valueOf(userIdLocal)) );

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		if(activity != null) activity.startShowWaitActivity();

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = NetParse.parseGetBanStatusChat(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrd);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_get_ban_user_status_message_error) + "\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_get_ban_user_status_message_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity, R.string.m_get_ban_user_status_message_error, true);

		requestData(sb.toString(), responceListener, errorListner);
	}

	/**
	 * Paired with CHAT_USER_UNBAN; requestChatUserBan picks between them by isBan.
	 */
	private final static String CHAT_USER_BAN = "/android/user.php?action=chat_user_ban&phpsessid=%1$s";

	/**
	 * Bans or unbans a chat user. isBan selects the template and the matching error string in all
	 * three error paths. The reply goes to the listener, and no local state changes.
	 */
	public static void requestChatUserBan(final String userIdLocal, final boolean isBan, BaseActivity activity,
										  final ResponseListeners.ResponseSuccessListner listener) {
		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL).append(String.format(isBan ? CHAT_USER_BAN : CHAT_USER_UNBAN, getProfile().getPhpsessid()));
		sb.append( encodeParam("UID", String.valueOf(userIdLocal)) );

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listener);

		if(activity != null) activity.startShowWaitActivity();
		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrd);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(isBan ? R.string.m_ban_user_message_error
										: R.string.m_unban_user_message_error) + "\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(isBan ? R.string.m_ban_user_message_error
									: R.string.m_unban_user_message_error)+ "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity,
				isBan ? R.string.m_ban_user_message_error : R.string.m_unban_user_message_error, true);

		requestData(sb.toString(), responceListener, errorListner);
	}


	/**
	 * %1$s is the session id; the section id follows as id.
	 */
	private final static String GET_CHAT_ID_FOR_SECTION = "/android/v2/?action=get_chat_by_blog_section_id&phpsessid=%1$s";

	/**
	 * Fragment form of looking up the chat tied to a blog section. A negative section id does
	 * nothing. A stored chat id of 0 or more counts as known and calls the listener at once with
	 * null. Otherwise the id is fetched and stored under the section before notifying.
	 */
	public static void requestChatIdForSection(final int idSection, BaseActivity.BaseFragment fragment,
											   final ResponseListeners.ResponseSuccessListner listener) {
		if(idSection < 0) return;

		if(MyBabyApp.getApplication().getChatIdForSection(idSection) >= 0) {
			if(listener != null) listener.onResponseSuccess(null);
			return;
		}

		if(fragment != null) fragment.startShowWaitActivity();

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listener);

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(fragment) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd =  NetParse.parseChatIdForArticleOrSection(
							response);
					if (rrd.isRequestSuccess()) {
						MyBabyApp.getApplication().addChatIdForSection(
								idSection, rrd.getIdAsInt());
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					}else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_receive_chat_id_for_section_error) + "\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_receive_chat_id_for_section_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(fragment,
				R.string.m_receive_chat_id_for_section_error, true);

		String path = BASE_URL + String.format(Locale.US, GET_CHAT_ID_FOR_SECTION,
				getProfile().getPhpsessid());
		path += encodeParam("id", String.valueOf(idSection));

		requestData(path, responceListener, errorListner);
	}


	/**
	 * %1$s is the session id; the article id follows as id.
	 */
	private final static String GET_CHAT_ID_FOR_ARTICLE = "/android/user.php?action=getchatbyblog&phpsessid=%1$s";

	/**
	 * Fragment form of looking up an article's chat. It works like the section lookup but uses the
	 * article cache and the article error string.
	 */
	public static void requestChatIdForArticle(final int idArticle, BaseActivity.BaseFragment fragment,
											   final ResponseListeners.ResponseSuccessListner listener) {
		if(idArticle < 0) return;

		if(MyBabyApp.getApplication().getChatIdForArticle(idArticle) >= 0) {
			if(listener != null) listener.onResponseSuccess(null);
			return;
		}

		if(fragment != null) fragment.startShowWaitActivity();

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listener);

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(fragment) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd =  NetParse.parseChatIdForArticleOrSection(
							response);
					if (rrd.isRequestSuccess()) {
						MyBabyApp.getApplication().addChatIdForArticle(
								idArticle, rrd.getIdAsInt());
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					}else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_receive_chat_id_for_article_error) + "\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_receive_chat_id_for_article_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(fragment,
				R.string.m_receive_chat_id_for_article_error, true);

		String path = BASE_URL + String.format(Locale.US, GET_CHAT_ID_FOR_ARTICLE,
				getProfile().getPhpsessid());
		path += encodeParam("id", String.valueOf(idArticle));

		requestData(path, responceListener, errorListner);
	}

	/**
	 * Activity form of the section chat lookup. Its guard, cache check and stored result match the
	 * fragment form.
	 */
	public static void requestChatIdForSection(final int idSection, BaseActivity activity,
											   final ResponseListeners.ResponseSuccessListner listener) {
		if(idSection < 0) return;

		if(MyBabyApp.getApplication().getChatIdForSection(idSection) >= 0) {
			if(listener != null) listener.onResponseSuccess(null);
			return;
		}

		if(activity != null) activity.startShowWaitActivity();

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listener);

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd =  NetParse.parseChatIdForArticleOrSection(
							response);
					if (rrd.isRequestSuccess()) {
						MyBabyApp.getApplication().addChatIdForSection(
								idSection, rrd.getIdAsInt());
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					}else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_receive_chat_id_for_section_error) + "\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_receive_chat_id_for_section_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity,
				R.string.m_receive_chat_id_for_section_error, true);

		String path = BASE_URL + String.format(Locale.US, GET_CHAT_ID_FOR_SECTION,
				getProfile().getPhpsessid());
		path += encodeParam("id", String.valueOf(idSection));

		requestData(path, responceListener, errorListner);
	}


	/**
	 * Activity form of the article chat lookup, matching its fragment form.
	 */
	public static void requestChatIdForArticle(final int idArticle, BaseActivity activity,
											   final ResponseListeners.ResponseSuccessListner listener) {
		if(idArticle < 0) return;

		if(MyBabyApp.getApplication().getChatIdForArticle(idArticle) >= 0) {
			if(listener != null) listener.onResponseSuccess(null);
			return;
		}

		if(activity != null) activity.startShowWaitActivity();

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listener);

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd =  NetParse.parseChatIdForArticleOrSection(
							response);
					if (rrd.isRequestSuccess()) {
						MyBabyApp.getApplication().addChatIdForArticle(
								idArticle, rrd.getIdAsInt());
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					}else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_receive_chat_id_for_article_error) + "\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_receive_chat_id_for_article_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity,
				R.string.m_receive_chat_id_for_article_error, true);

		String path = BASE_URL + String.format(Locale.US, GET_CHAT_ID_FOR_ARTICLE,
				getProfile().getPhpsessid());
		path += encodeParam("id", String.valueOf(idArticle));

		requestData(path, responceListener, errorListner);
	}


	/**
	 * %1$s is the session id; the user ids follow as ids.
	 */
	private final static String GET_USERS_PUBLIC_DATA = "/android/user.php?action=users&phpsessid=%1$s";

	/**
	 * Fetches public profile data for the users named in idUsers, sent as one ids value with no
	 * parsing. A null or empty string does nothing. No wait indicator is shown, and a reply that
	 * parses but reports failure is dropped silently.
	 */
	public static void requestUsersPublicData(String idUsers, BaseActivity activity,
											  ResponseListeners.ResponseSuccessListner listener) {
		if(idUsers == null || idUsers.length() <= 0) return;

		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL).append(String.format(GET_USERS_PUBLIC_DATA, getProfile().getPhpsessid()));
		sb.append( encodeParam("ids", idUsers) );

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listener);

		WeakResponseLisetener<JSONObject> responseListner = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					RequestResultData rrd = NetParse.parseUsersPublicData(response);
					if (rrd.isRequestSuccess()) {
						MyBabyApp.getApplication().addUsersPublicData((ArrayList) rrd.data);
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_get_public_user_info_error) + "\n" + e.getMessage());
				}
			}
		};

		WeakErrorListener errorListner=new WeakErrorListener(activity,
				R.string.m_get_public_user_info_error);

		requestData(sb.toString(), responseListner, errorListner);
	}


	/**
	 * %1$s is the session id; the other party's user id follows.
	 */
	private final static String CREATE_CHAT = "/android/user.php?action=chat_create&phpsessid=%1$s";

	/**
	 * Creates a private chat with the given user and passes the parsed reply to the listener.
	 * String.valueOf turns a null id into the text "null".
	 */
	public static void requestCreatePrivateChat(String idUser, BaseActivity activity,
												ResponseListeners.ResponseSuccessListner listner) {
		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL).append(String.format(CREATE_CHAT, getProfile().getPhpsessid()));
		sb.append(encodeParam("CHAT_TT_UID", String.valueOf(idUser)));

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		if(activity != null) activity.startShowWaitActivity();

		WeakResponseLisetener<JSONObject> responseListner = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = NetParse.parseCreateChatMessages(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrd);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_create_chat_message_error) + "\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_create_chat_message_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity, R.string.m_create_chat_message_error, true);

		requestData(sb.toString(), responseListner, errorListner);
	}

	/**
	 * %1$s is the session id; CID and MID follow.
	 */
	private final static String CHAT_ATTACHED_MESSAGE_ADD = "/android/user.php?action=chat_attached_message_add&phpsessid=%1$s";

	/**
	 * Attaches (pins) a message in a chat and hands the parsed reply to the listener. No local
	 * state is updated here.
	 */
	public static void requestChatAttachMessageAdd(final int chatId, final int messageId,
												   BaseActivity activity, ResponseListeners.ResponseSuccessListner listner) {
		String path = BASE_URL + String.format(CHAT_ATTACHED_MESSAGE_ADD, getProfile().getPhpsessid());
		path += encodeParam("CID", String.valueOf(chatId));
		path += encodeParam("MID", String.valueOf(messageId));

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		if(activity != null) activity.startShowWaitActivity();

		WeakResponseLisetener<JSONObject> responseListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrd);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_chat_attached_message_add_error) +
										"\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_chat_attached_message_add_error) +
									"\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListener=new WeakErrorListener(activity,
				R.string.m_chat_attached_message_add_error, true);

		requestData(path, responseListener, errorListener);
	}

	/**
	 * %1$s is the session id; CID, MID and SMILE follow.
	 */
	private final static String CHAT_MESSAGE_SMILE_ADD ="/android/v2/?action=chat_message_smile__add&phpsessid=%1$s";

	/**
	 * Adds a reaction to a message. A null or empty smile is ignored. Otherwise the reply goes to
	 * the listener, and nothing is stored locally.
	 */
	public static void requestChatMessageSmileAdd(final int chatId, final int messageId,
												   final String smile, BaseActivity activity,
												   ResponseListeners.ResponseSuccessListner listner) {
		if(smile == null || smile.length() <= 0) return;
		String path = BASE_URL + String.format(CHAT_MESSAGE_SMILE_ADD, getProfile().getPhpsessid());
		path += encodeParam("CID", String.valueOf(chatId));
		path += encodeParam("MID", String.valueOf(messageId));
		path += encodeParam("SMILE", smile);

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		if(activity != null) activity.startShowWaitActivity();

		WeakResponseLisetener<JSONObject> responseListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrd);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_chat_message_smile_add_error) +
										"\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_chat_message_smile_add_error) +
									"\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity,
				R.string.m_chat_message_smile_add_error, true);

		requestData(path, responseListener, errorListner);
	}

	/**
	 * %1$s is the session id; CID and MID follow.
	 */
	private final static String CHAT_ATTACHED_MESSAGE_DEL = "/android/user.php?action=chat_attached_message_del&phpsessid=%1$s";

	/**
	 * Removes an attached message and hands the reply to the listener without changing local data.
	 */
	public static void requestChatAttachMessageDelete(final int chatId, final int messageId,
													  BaseActivity activity,
													  ResponseListeners.ResponseSuccessListner listner) {
		String path = BASE_URL + String.format(CHAT_ATTACHED_MESSAGE_DEL, getProfile().getPhpsessid());
		path += encodeParam("CID", String.valueOf(chatId));
		path += encodeParam("MID", String.valueOf(messageId));

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		if(activity != null) activity.startShowWaitActivity();

		WeakResponseLisetener<JSONObject> responseListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrd);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_chat_attached_message_del_error) +
										"\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_chat_attached_message_del_error) +
									"\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity,
				R.string.m_chat_attached_message_del_error, true);

		requestData(path, responseListener, errorListner);
	}

	/**
	 * %1$s is the session id; CID and MID follow.
	 */
	private final static String CHAT_MESSAGE_DELETE = "/android/user.php?action=chat_message_del&phpsessid=%1$s";

	/**
	 * Deletes a chat message on the server. Removing it from the local chat is left to the
	 * listener, which receives the parsed reply.
	 */
	public static void requestChatMessageDelete(final int chatId, final int messageId,
												BaseActivity activity,
												final ResponseListeners.ResponseSuccessListner listner) {
		String path = BASE_URL + String.format(CHAT_MESSAGE_DELETE, getProfile().getPhpsessid());
		path += encodeParam("CID", String.valueOf(chatId));
		path += encodeParam("MID", String.valueOf(messageId));

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		if(activity != null) activity.startShowWaitActivity();

		WeakResponseLisetener<JSONObject> responseListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrd);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_chat_message_delete_error) +
										"\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_chat_message_delete_error) +
									"\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity,
				R.string.m_chat_message_delete_error, true);

		requestData(path, responseListener, errorListner);
	}


	/**
	 * %1$s is the session id; CID and MID follow.
	 */
	private final static String CHAT_MESSAGE_DISABLE =	"/android/v2/chat/set/disabled/?phpsessid=%1$s";

	/**
	 * Disables a chat message, with the same flow and reply handling as the delete request.
	 */
	public static void requestChatMessageDisable(final int chatId, final int messageId,
												 BaseActivity activity,
												 ResponseListeners.ResponseSuccessListner listner) {
		String path = BASE_URL + String.format(CHAT_MESSAGE_DISABLE, getProfile().getPhpsessid());
		path += encodeParam("CID", String.valueOf(chatId));
		path += encodeParam("MID", String.valueOf(messageId));

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		if(activity != null) activity.startShowWaitActivity();

		WeakResponseLisetener<JSONObject> responseListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrd);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_chat_message_disable_error) +
										"\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_chat_message_disable_error) +
									"\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity,
				R.string.m_chat_message_disable_error, true);

		requestData(path, responseListener, errorListner);
	}

	/**
	 * %1$s is the session id; CID and MID follow.
	 */
	private final static String CHAT_SET_LAST_VIEWED_MESSAGE =
			"/android/v2/chat/set_last_viewed/?phpsessid=%1$s";

	/**
	 * Tells the server which message was last viewed in a chat. The host is a fragment, no wait
	 * indicator is started, and the reply goes to the listener.
	 */
	public static void requestChatSetLastViewedMessage(final int chatId, final int messageId,
													   BaseActivity.BaseFragment fragment,
													   ResponseListeners.ResponseSuccessListner listner) {
		String path = BASE_URL + String.format(CHAT_SET_LAST_VIEWED_MESSAGE, getProfile().getPhpsessid());
		path += encodeParam("CID", String.valueOf(chatId));
		path += encodeParam("MID", String.valueOf(messageId));

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		WeakResponseLisetener<JSONObject> responseListener = new WeakResponseLisetener<JSONObject>(fragment) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrd);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_chat_message_set_last_viewed_message_error) +
										"\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_chat_message_set_last_viewed_message_error) +
									"\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(fragment,
				R.string.m_chat_message_set_last_viewed_message_error, true);

		requestData(path, responseListener, errorListner);
	}


	/**
	 * %1$s is the session id; sumId follows.
	 */
	private final static String CREATE_PROMOCODE = "/android/v2/promocode/generate/?phpsessid=%1$s";

	/**
	 * Asks the server to generate a promo code for the chosen amount id. The code is not stored
	 * here; callers can refetch with requestPromocodeList.
	 */
	public static void requestCreatePromocode(final int sumId,
													BaseActivity.BaseFragment fragment,
													ResponseListeners.ResponseSuccessListner listner){
		if(fragment != null) fragment.startShowWaitActivity();

		String path = BASE_URL + String.format(CREATE_PROMOCODE, getProfile().getPhpsessid()) +
				encodeParam("sumId", String.valueOf(sumId));

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(fragment) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					} else {
						show_Dialog(R.string.m_error,
								getStringResource(R.string.m_create_promocode_error) + "\n" + rrd.errorMessage);
					}
				} catch (JSONException e) {
					show_Dialog(R.string.m_error,
							getStringResource(R.string.m_create_promocode_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(fragment,
				R.string.m_create_promocode_error, true);

		requestData(path, responceListener, errorListner);
	}

	/**
	 * %1$s is the session id; code follows.
	 */
	private final static String DELETE_PROMOCODE = "/android/v2/promocode/delete/?phpsessid=%1$s";

	/**
	 * Deletes a promo code on the server and then removes it from the application's list before
	 * notifying. A failure leaves the local list as it was.
	 */
	public static void requestDeletePromocode(final String code,
											  BaseActivity.BaseFragment fragment,
											  ResponseListeners.ResponseSuccessListner listner){
		if(fragment != null) fragment.startShowWaitActivity();

		String path = BASE_URL + String.format(DELETE_PROMOCODE, getProfile().getPhpsessid()) +
				encodeParam("code", code);

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(fragment) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess()) {
						MyBabyApp.getApplication().deletePromocode(code);
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					} else {
						show_Dialog(R.string.m_error,
								getStringResource(R.string.m_del_promocode_error) + "\n" + rrd.errorMessage);
					}
				} catch (JSONException e) {
					show_Dialog(R.string.m_error,
							getStringResource(R.string.m_del_promocode_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(fragment,
				R.string.m_del_promocode_error, true);

		requestData(path, responceListener, errorListner);
	}


	/**
	 * %1$s is the session id.
	 */
	private final static String GET_PROMOCODE_LIST = "/android/v2/promocode/list/?phpsessid=%1$s";

	/**
	 * Loads the promo code list. It is skipped when a list is held, unless isForce is true. A
	 * successful reply is stored with addPromocodes before the listener runs. No wait indicator is
	 * shown, and the error listener receives false.
	 */
	public static void requestPromocodeList(boolean isForce, BaseActivity.BaseFragment fragment,
										  ResponseListeners.ResponseSuccessListner listner){
		if(!isForce && MyBabyApp.getApplication().getPromocodes() != null) {
			if(listner != null) listner.onResponseSuccess(null);
			return;
		}

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		String path = BASE_URL + String.format(Locale.US, GET_PROMOCODE_LIST, getProfile().getPhpsessid());

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(fragment) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					RequestResultData rrd = NetParse.parsePromocodesListData(response);
					if (rrd.isRequestSuccess()) {
						MyBabyApp.getApplication().addPromocodes((ArrayList) rrd.data);
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_receive_promocodes_list_error) +
										"\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_receive_promocodes_list_error) +
									"\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(fragment,
				R.string.m_receive_promocodes_list_error, false);

		requestData(path, responceListener, errorListner);
	}

	/**
	 * %1$s is the session id; city follows.
	 */
	private final static String GET_MATERNITY_HOME_LIST = "/android/v2/maternity_home/list/?phpsessid=%1$s";

	/**
	 * Lists maternity homes for a city. The parsed result goes only to the listener; nothing is
	 * cached, so each call asks the server again.
	 */
	public static void requestMaternityHomeList(int cityId, final String occupation_tag, BaseActivity.BaseFragment fragment,
										  ResponseListeners.ResponseSuccessListner listner){
		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		String path = BASE_URL + String.format(Locale.US, GET_MATERNITY_HOME_LIST, getProfile().getPhpsessid()) +
				encodeParam("city", String.valueOf(cityId));

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(fragment) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					RequestResultData rrd = NetParse.parseMaternityHomeListData(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrd);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_receive_maternity_home_list_error) +
										"\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_receive_maternity_home_list_error) +
									"\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(fragment,
				R.string.m_receive_maternity_home_list_error, false);

		requestData(path, responceListener, errorListner);
	}

	/**
	 * %1$s is the session id; id follows.
	 */
	private final static String ADD_MATERNITY_HOME = "/android/v2/user/maternity_home/add/?phpsessid=%1$s";

	/**
	 * Links a maternity home to the user's profile on the server. A negative id does nothing, and
	 * no local profile data is changed here.
	 */
	public static void requestAddMaterityHome(int id,
											  BaseActivity.BaseFragment fragment,
											  ResponseListeners.ResponseSuccessListner listner){
		if(id < 0) return;

		if(fragment != null) fragment.startShowWaitActivity();

		String path = BASE_URL + String.format(ADD_MATERNITY_HOME, getProfile().getPhpsessid()) +
				encodeParam("id", String.valueOf(id));

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(fragment) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					} else {
						show_Dialog(R.string.m_error,
								getStringResource(R.string.m_add_materity_home_error) + "\n" + rrd.errorMessage);
					}
				} catch (JSONException e) {
					show_Dialog(R.string.m_error,
							getStringResource(R.string.m_add_materity_home_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(fragment,
				R.string.m_add_materity_home_error, true);

		requestData(path, responceListener, errorListner);
	}

	/**
	 * %1$s is the session id; city and name follow.
	 */
	private final static String CREATE_MATERNITY_HOME = "/android/v2/maternity_home/create/?phpsessid=%1$s";

	/**
	 * Creates a new maternity home entry. A negative city or an empty name does nothing. The
	 * "WithID" parser is used, and its result goes to the listener.
	 */
	public static void requestCreateMaterityHome(int cityId, final String name, BaseActivity.BaseFragment fragment,
												 ResponseListeners.ResponseSuccessListner listner){
		if(cityId < 0 || name == null || name.length() <= 0) return;

		if(fragment != null) fragment.startShowWaitActivity();

		String path = BASE_URL + String.format(CREATE_MATERNITY_HOME, getProfile().getPhpsessid()) +
				encodeParam("city", String.valueOf(cityId)) +
				encodeParam("name", name);

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(fragment) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponseWithID(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess, rrd);
					} else {
						show_Dialog(R.string.m_error,
								getStringResource(R.string.m_create_materity_home_error) + "\n" + rrd.errorMessage);
					}
				} catch (JSONException e) {
					show_Dialog(R.string.m_error,
							getStringResource(R.string.m_create_materity_home_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(fragment,
				R.string.m_create_materity_home_error, true);

		requestData(path, responceListener, errorListner);
	}

	/**
	 * %1$s is the session id; id follows.
	 */
	private final static String DELETE_MATERNITY_HOME = "/android/v2/user/maternity_home/delete/?phpsessid=%1$s";

	/**
	 * Unlinks a maternity home. A negative id does nothing. On success the home is removed from
	 * the profile before the listener runs.
	 */
	public static void requestDeleteMaterityHome(final int id,
											  BaseActivity.BaseFragment fragment,
											  ResponseListeners.ResponseSuccessListner listner){
		if(id < 0) return;
		if(fragment != null) fragment.startShowWaitActivity();

		String path = BASE_URL + String.format(DELETE_MATERNITY_HOME, getProfile().getPhpsessid()) +
				encodeParam("id", String.valueOf(id));

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(fragment) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess()) {
						MyBabyApp.getApplication().getProfile().deleteMaterityHome(id);
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					} else {
						show_Dialog(R.string.m_error,
								getStringResource(R.string.m_del_materity_home_error) + "\n" + rrd.errorMessage);
					}
				} catch (JSONException e) {
					show_Dialog(R.string.m_error,
							getStringResource(R.string.m_del_materity_home_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(fragment,
				R.string.m_del_materity_home_error, true);

		requestData(path, responceListener, errorListner);
	}

	private final static String ADD_SUBSCRIPTION = "/android/v2/subscription/add/?phpsessid=%1$s";

	public static void requestAddSubscription( BaseActivity activity,
											  ResponseListeners.ResponseSuccessListner listner){

		if(activity != null) activity.startShowWaitActivity();

		String path = BASE_URL + String.format(ADD_SUBSCRIPTION, getProfile().getPhpsessid()) +
				encodeParam("sku", "tracker_full_function_subsctiption_v0") +
				encodeParam("token", "testtoken123456789") +
				encodeParam("startTimeMillis", String.valueOf(System.currentTimeMillis() - 3600 * 24 * 1000L)) +
				encodeParam("expiryTimeMillis", String.valueOf(System.currentTimeMillis() + 360L * 24 * 3600 * 1000)) +
				encodeParam("paymentState", String.valueOf(1));

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					} else {
						show_Dialog(R.string.m_error,
								getStringResource(R.string.m_add_subscription_error) + "\n" + rrd.errorMessage);
					}
				} catch (JSONException e) {
					show_Dialog(R.string.m_error,
							getStringResource(R.string.m_add_subscription_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity,
				R.string.m_add_subscription_error, true);

		requestData(path, responceListener, errorListner);
	}

	private final static String SET_SUBSCRIPTION = "/android/v2/subscription/set/?phpsessid=%1$s";

	public static void requestSetSubscription(BaseActivity activity,
											   ResponseListeners.ResponseSuccessListner listner){
		if(activity != null) activity.startShowWaitActivity();

		String path = BASE_URL + String.format(SET_SUBSCRIPTION, getProfile().getPhpsessid() +
				encodeParam("reset", "1"));

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = com.branovex.common.net.NetParse.parseServerResponse(response);
					if (rrd.isRequestSuccess()) {
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					} else {
						show_Dialog(R.string.m_error,
								getStringResource(R.string.m_add_subscription_error) + "\n" + rrd.errorMessage);
					}
				} catch (JSONException e) {
					show_Dialog(R.string.m_error,
							getStringResource(R.string.m_add_subscription_error) + "\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity,
				R.string.m_add_subscription_error, true);

		requestData(path, responceListener, errorListner);
	}

	/**
	 * %1$s is the session id.
	 */
	private final static String GET_SUBSCRIPTION_STATE = "/android/v2/subscription/state/?phpsessid=%1$s";

	/**
	 * Reads the subscription state without a wait indicator. The parser is told to use the "state"
	 * and "messageQuestion" fields. The id, the message carried in errorMessage and the extra data
	 * are stored with setSubscriptionState before notifying.
	 */
	public static void requestSubscriptionState(BaseActivity activity,
											  ResponseListeners.ResponseSuccessListner listner){
		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		String path = BASE_URL + String.format(Locale.US, GET_SUBSCRIPTION_STATE, getProfile().getPhpsessid());

		WeakResponseLisetener<JSONObject> responceListener = new WeakResponseLisetener<JSONObject>(activity) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					RequestResultData rrd = com.branovex.common.net.NetParse.
							parseServerResponseWithIDAndDopData(response, "state", "messageQuestion");
					if (rrd.isRequestSuccess()) {
						MyBabyApp.getApplication().setSubscriptionState(
								rrd.getId(), rrd.errorMessage, rrd.getDopData());
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_receive_subscription_state_error) +
										"\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_receive_subscription_state_error) +
									"\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity,
				R.string.m_receive_subscription_state_error, false);

		requestData(path, responceListener, errorListner);
	}


	/**
	 * Activity form of the banner fetch. Unlike the fragment form, it shows dialogs for
	 * server-reported failures and for exceptions.
	 */
	public static void requestBanner(final int bannerType,
									 BaseActivity activity, ResponseListeners.ResponseSuccessListner listner) {
		if(MyBabyApp.getApplication().getBannerData(bannerType) != null) {
			if(listner != null) listner.onResponseSuccess(null);
			return;
		}

		if(activity != null) activity.startShowWaitActivity();
		StringBuffer sb = new StringBuffer();
		sb.append(BASE_URL).append(GET_BANNER);
		sb.append(encodeParam("type", "" + bannerType));

		final WeakReference<ResponseListeners.ResponseSuccessListner> weakResponseSuccess =
				new WeakReference<>(listner);

		WeakResponseLisetener<JSONObject> responseListener = new WeakResponseLisetener<JSONObject>(activity) {

			@Override
			public void onResponse(JSONObject response) {
				try {
					endShowWaitActivity();
					RequestResultData rrd = NetParse.parseBannerData(response);
					if (rrd.isRequestSuccess()) {
						MyBabyApp.getApplication().addBannerData(bannerType, (BannerData) rrd.data);
						ResponseListeners.execSuccessWeakResponse(weakResponseSuccess);
					} else {
						show_Dialog(R.string.m_error,
								MyBabyApp.getStringResource(R.string.m_receive_banner_error) +
										"\n" + rrd.errorMessage);
					}
				} catch (Exception e) {
					show_Dialog(R.string.m_receive_data_error,
							MyBabyApp.getStringResource(R.string.m_receive_banner_error) +
									"\n" + e.getMessage());
				}
			}
		};
		WeakErrorListener errorListner=new WeakErrorListener(activity, true);

		requestData(sb.toString(), responseListener, errorListner);
	}


	public static String escapeJavaString(String st) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i=0;i<st.length();i++) {
				char ch = st.charAt(i);

				if (Character.isLetterOrDigit(ch) || Character.isSpaceChar(ch) || Character.isWhitespace(ch)) {
					sb.append(ch);
				} else {
					String hex;
					if (ch <= 0xFF) {
						hex = String.valueOf(ch);
					} else {
						hex = "\\\\u"+Integer.toHexString(ch);
					}
					sb.append(hex);
				}
			}
			Log.i("Unicode Block", sb.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * The per-kind step plugged into requestEvents. It parses the reply, stores the events under
	 * the given user id, and returns the result whose isRequestSuccess decides between notifying
	 * the caller and showing the error dialog. It may throw; requestEvents catches the exception
	 * and shows it as a receive-data error.
	 */
	public interface ResponseSuccessEventListner {
		RequestResultData onResponseSuccess(JSONObject response, String idUser) throws Exception;
	}
}
