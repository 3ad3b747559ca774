/*
 * Builds request URLs for the app backend, queues Volley requests through the application's
 * request queue, and turns JSON replies into profile, child, city and growth data. The generic
 * requestData, requestArrayData and requestString helpers create a Volley request and add it to
 * the queue. The feature methods (login, social login, registration, password restore, child edit,
 * profile, photo upload, reference lists) join BASE_URI, a path template and encodeParam fragments
 * into a URL and pass anonymous reply handlers. Caller listeners are held through WeakReference,
 * and the success and error helpers here skip a listener that has been collected. Results go into
 * shared state on the application object: the current BaseProfileData, the citys list and the
 * static grows list.
 */
package com.branovex.common.net;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.branovex.common.BaseActivity;
import com.branovex.common.BaseUtils;
import com.branovex.common.LuckyChildCommonApp;
import com.branovex.common.R;
import com.branovex.common.data.BaseProfileData;
import com.branovex.common.data.ChildData;
import com.branovex.common.data.CommonSettings;
import com.branovex.common.data.RequestResultData;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Запросы к серверу приложения и разбор полученных от сервера данных.
 */
public class Requests {
	/**
	 * Prefix for every API path below; each request method appends a path template to it.
	 */
	public final static String BASE_URI = "https://app-backend.example/api";
	public final static String BASE_URI_PHOTO = "https://app-backend.example";
 /**
  * Full reference-script URL; CITYS_PARAM starts with '?' because it is appended directly to this
  * query-free address.
  */
 public final static String SPRAV_URL = BASE_URI+"/android/reference.php";

/**
 * Format template: %1$s takes the already coded password and %2$d takes the time zone, so the
 * value passed for the zone must be an integral type or String.format throws
 * IllegalFormatConversionException.
 */
public final static String LOGIN_EMAIL = "/android/user.php?action=auth&lang=ru&uidh=%1$s&timeZone=%2$d";
/**
 * Begins with '?', so it may only follow a URL that has no query yet, as SPRAV_URL does.
 */
public final static String CITYS_PARAM = "?citys=Y&lang=ru";
public final static String USER_REGISTRATION = "/android/user.php?action=reg&affilate=1";
/**
 * %1$s is the session id read from the profile by requestProfile.
 */
public final static String GET_PROFILE = "/android/user.php?profile=Y&phpsessid=%1$s";
/**
 * Begins with '&', so it must follow a URL that already carries a query; its three placeholders
 * take the old password, the new one and its confirmation.
 */
public final static String CHANGE_PASSWORD_PARAM="&OLD_PASSWORD=%1$s&PASSWORD=%2$s&CONFIRM_PASSWORD=%3$s";
/**
 * ADD_CHILD and EDIT_CHILD both take the session id; requestChangeChild picks one by whether the
 * child already has an id.
 */
public final static String ADD_CHILD = "/android/user.php?action=addchild&phpsessid=%1$s";
public final static String EDIT_CHILD = "/android/user.php?action=editchild&phpsessid=%1$s";
public final static String EDIT_PROFILE = "/android/user.php?action=update&phpsessid=%1$s";
/**
 * %1$d takes the time zone; the encrypted profile fields follow as '&' parameters built by
 * encodeParam.
 */
public final static String LOGIN_FROM_SOCIAL_NETWORK = "/android/user.php?action=social&timeZone=%1$d";
/**
 * Carries no query because postSavePhoto sends action, file, fname and phpsessid in the POST body.
 */
public final static String SAVE_PROFILE_PHOTO = "/android/user.php";
/**
 * Already ends in a query, so the '&login=' fragment from encodeParam can follow directly.
 */
public final static String RESTORE_PASSWORD = "/android/user.php?action=rem";

public final static String GET_CHILD_GROWTH = "/android/reference.php?action=child_growth_list";

/**
 * These three paths differ only in the socialid value sent to the reference script.
 */
public final static String GET_URL_ENTER_TO_FACEBOOK = "/android/reference.php?socialid=Facebook";
public final static String GET_URL_ENTER_TO_OK = "/android/reference.php?socialid=Odnoklassniki";
public final static String GET_URL_ENTER_TO_VK = "/android/reference.php?socialid=VKontakte";

	/**
	 * Загрузить данные по конкретному URL.
	 * @param url - адрес, по которому надо получить данные
	 * @param listener - обработчик получения данных
	 * @param responseErrorListener - обработчик ошибки (может быть null)
	 */
	public static void requestData(String url, Response.Listener<JSONObject> listener, Response.ErrorListener responseErrorListener) {
		// With a null request body, this Volley constructor sends a GET.
		JsonObjectRequest jSonData = new JsonObjectRequest(url, null, listener, responseErrorListener);
		// The queue belongs to the application object; the listeners are called once the reply is
		// parsed.
		LuckyChildCommonApp.getApplication().addToRequestQueue(jSonData);
	}

	/**
	 * Загрузить данные по конкретному URL.
	 * @param method - HTTP метод запроса
	 * @param url - адрес, по которому надо получить данные
	 * @param listener - обработчик получения данных
	 * @param responseErrorListener - обработчик ошибки (может быть null)
	 */
	public static void requestData(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener responseErrorListener) {
		// Same as the overload above, except the caller picks the HTTP method; no body is sent.
		JsonObjectRequest jSonData = new JsonObjectRequest(method, url, null, listener, responseErrorListener);
		LuckyChildCommonApp.getApplication().addToRequestQueue(jSonData);
	}

	/**
	 * Загрузить данные по конкретному URL.
	 * @param url - адрес, по которому надо получить данные
	 * @param listener - обработчик получения данных
	 * @param responseErrorListener - обработчик ошибки (может быть null)
	 */
	public static void requestArrayData(String url, Response.Listener<JSONArray> listener, Response.ErrorListener responseErrorListener) {
		// The reply must be a top-level JSON array; anything else reaches the error listener as a
		// parse error.
		JsonArrayRequest jSonData = new JsonArrayRequest(url, listener, responseErrorListener);
		LuckyChildCommonApp.getApplication().addToRequestQueue(jSonData);
	}

	/**
	 * Получить произвольную строку с сервера.
	 * @param url - адрес
	 * @param listener - обработчик ответа
	 * @param responseErrorListener - обработчик ошибки (может быть null)
	 */
	public static void requestString(String url, Response.Listener<String> listener, Response.ErrorListener responseErrorListener) {
		// Plain GET that hands the raw body text to the listener without parsing.
		StringRequest request = new StringRequest(url, listener, responseErrorListener);
		LuckyChildCommonApp.getApplication().addToRequestQueue(request);
	}

	/**
	 * Закодировать URL параметр
	 * @param key назание параметра
	 * @param value значение параметра
	 * @return строка вида &key=encode(value)
	 */
	public static String encodeParam(String key,String value) {
		// Only the value is encoded, not the key. Example: encodeParam("login", "a b@c") gives
		// "&login=a+b%40c", since URLEncoder turns a space into '+' and '@' into %40. The value
		// must not be null.
		StringBuffer url = new StringBuffer();
		url.append("&").append(key).append("=");
		try {
			// UTF-8 is a charset every Java platform must support, so this catch does not run in
			// practice; if it did, the result would be "&key=" with an empty value.
			url.append(URLEncoder.encode(value,"UTF-8"));
		} catch (UnsupportedEncodingException ignored) {
		}
		return url.toString();
	}

	/**
	 * Закодировать значение
	 * @param value значение параметра
	 * @return строка вида encode(value)
	 */
	public static String encodeValue(String value) {
		// Returns "" only when the encoding exception is caught.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException ignored) {
		}
		return "";
	}

	/**
	 * Shortcut used by the methods below to read the session id and clear the profile.
	 */
	private static BaseProfileData getProfile() {
		return LuckyChildCommonApp.getApplication().getProfile();
	}

	/**
	 * The reference itself must not be null here, unlike in the one-argument overload; only a
	 * collected listener is skipped.
	 */
	public static void execSuccessWeakResponse(WeakReference<ResponseListeners.ResponseSuccessListner> wrSuccessListner, RequestResultData responseData) {
		ResponseListeners.ResponseSuccessListner l = wrSuccessListner.get();
		if (l != null) {
			l.onResponseSuccess(responseData);
		}
	}

	/**
	 * Tolerates a null reference and always passes null data, so its callers read results from
	 * shared state such as grows rather than from the argument.
	 */
	public static void execSuccessWeakResponse(WeakReference<ResponseListeners.ResponseSuccessListner> wrSuccessListner) {
		if (wrSuccessListner != null) {
			ResponseListeners.ResponseSuccessListner l = wrSuccessListner.get();
			if (l != null) {
				l.onResponseSuccess(null);
			}
		}
	}

	/**
	 * Like the success helper, it dereferences the reference without a null check and passes a
	 * null message.
	 */
	public static void execErrorsWeakResponse(WeakReference<ResponseListeners.ResponseErrorListner> wrErrorListner) {
		ResponseListeners.ResponseErrorListner l = wrErrorListner.get();
		if (l != null) {
			l.onResponseError(null);
		}
	}

	/**
	 * Авторизация пользователя по логину и паролю, зашифрованному перед отправкой
	 */
	@SuppressWarnings("unchecked")
	public static void requestLogin(
			String login,
			String password,
			BaseActivity.BaseFragment activity,
			ResponseListeners.ResponseSuccessListner responseSuccessListner,
			ResponseListeners.ResponseErrorListner responseErrorListner
	) {
		// Encrypts the password with 3DES under a key that getSecretKey builds from the login,
		// then delegates. If encryption throws, it shows a dialog, ends the wait indicator and
		// calls the error listener directly rather than through a weak reference, so that listener
		// must not be null.
		try {
			String passwordHash = BaseUtils.encrypt3DES(password, BaseUtils.getSecretKey(login));
			requestLoginWithCodedPassword(login, passwordHash, activity, responseSuccessListner, responseErrorListner);
		} catch (Exception e) {
			activity.show_Dialog(R.string.m_error, LuckyChildCommonApp.getStringResource(R.string.m_login_decode_error) + "\n" + e.getMessage());
			activity.endShowWaitActivity();
			responseErrorListner.onResponseError(e.getMessage());
		}
	}

	/**
	 * Авторизация пользователя по уже преобразнному паролю
	 */
	@SuppressWarnings("unchecked")
	public static void requestLoginWithCodedPassword(
			final String login,
			final String codedPassword,
			BaseActivity.BaseFragment activity,
			ResponseListeners.ResponseSuccessListner responseSuccessListner,
			ResponseListeners.ResponseErrorListner responseErrorListner
	) {
		try {
			// The indicator starts before the URL is built; the reply handler ends it first, and
			// the catch below ends it if building or queueing throws.
			activity.startShowWaitActivity();
			StringBuffer url = new StringBuffer();
			// codedPassword goes in through String.format without encoding, while login and the
			// values below go through encodeParam. The result looks like BASE_URI + LOGIN_EMAIL +
			// "&login=..." + optional "&registrationId=..." + "&appVersion=...".
			url.append(BASE_URI)
					.append(String.format(LOGIN_EMAIL, codedPassword, BaseUtils.getTimeZone()));
			url.append(encodeParam("login", login));
			String tokenFCM = CommonSettings.getSettings().getRegistrationTokenFCM();
			// The push token is sent only when one is stored and non-empty.
			if (tokenFCM != null && tokenFCM.length() > 0) {
				url.append(encodeParam("registrationId", tokenFCM));
			}
			url.append(encodeParam("appVersion", String.valueOf(BaseUtils.getAppVersion())));
			// The anonymous handlers capture only these weak references, so a pending request does
			// not keep the caller's listeners reachable.
			final WeakReference<ResponseListeners.ResponseSuccessListner> wrSuccessListner = new WeakReference<>(responseSuccessListner);
			final WeakReference<ResponseListeners.ResponseErrorListner> wrErrorListner = new WeakReference<>(responseErrorListner);
			requestData(
					url.toString(),
					new WeakResponseLisetener<JSONObject>(activity) {
						@Override
						public void onResponse(JSONObject response) {
							try {
								endShowWaitActivity();
								// data.data is overwritten so the success listener receives the
								// coded password instead of whatever parseLogin stored there.
								RequestResultData data = NetParse.parseLogin(response);
								data.data = codedPassword;
								if (data.isRequestSuccess()) {
									BaseProfileData pd = LuckyChildCommonApp.getApplication().getProfile();
									// The listener runs before user_login and password are
									// written, so a listener that reads them from the profile sees
									// the previous values.
									ResponseListeners.execSuccessWeakResponse(wrSuccessListner, data);
									pd.user_login = login;
									pd.password = codedPassword;
									Log.e("action_coupon","requestLogin. Set user_login: "+pd.user_login);
								} else {
									show_Dialog(R.string.m_error, data.errorMessage);
									ResponseListeners.execErrorWeakResponse(wrErrorListner);
								}
							} catch (JSONException e) {
								show_Dialog(R.string.m_error, getStringResource(R.string.m_login_error) + "\n" + e.getMessage());
								ResponseListeners.execErrorWeakResponse(wrErrorListner);
							}
						}
					},
					new WeakErrorListener(activity, R.string.m_login_error, true) {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The base handling runs first, then the caller's error listener is
							// called.
							super.onErrorResponse(error);
							ResponseListeners.execErrorWeakResponse(wrErrorListner);
						}
					}
			);
		} catch (Exception e) {
			// Catches only exceptions thrown while building or queueing the request; failures
			// inside the later reply callbacks are handled there.
			activity.show_Dialog(R.string.m_error, LuckyChildCommonApp.getStringResource(R.string.m_login_decode_error) + "\n" + e.getMessage());
			activity.endShowWaitActivity();
			responseErrorListner.onResponseError(e.getMessage());
		}
	}

	/**
	 * Builds the social-login URL. Each profile field except user_id is 3DES-encrypted with one
	 * key derived from id_user and then URL-encoded; cupon_1 is a fixed "Y". Any exception inside
	 * the try yields null, after a dialog if activity is not null, so callers must check for null.
	 * The Log lines mark which field was being processed.
	 */
	@SuppressWarnings("deprecation")
	private static String buildLoginFromSocialNetworkWithEncrypt(
			BaseActivity.BaseFragment activity,
			BaseProfileData pd
	) {
		StringBuffer url = new StringBuffer();
		// Called outside the try, so an exception from getSecretKey propagates to the caller
		// instead of producing a null result.
		String secretKey = BaseUtils.getSecretKey(pd.id_user);
		url.append(BASE_URI)
				.append(String.format(LOGIN_FROM_SOCIAL_NETWORK, BaseUtils.getTimeZone()));
		try {
			Log.e("ASNE", "user_id");
			url.append(encodeParam("user_id", pd.id_user));

			Log.e("ASNE", "social_id");
			url.append(encodeParam("social_id", BaseUtils.encrypt3DES(pd.getSocialNetworkStringID(), secretKey)));

			Log.e("ASNE", "param1");
			url.append(encodeParam("param1", BaseUtils.encrypt3DES(pd.fio, secretKey)));

			Log.e("ASNE", "param2");
			url.append(encodeParam("param2", BaseUtils.encrypt3DES(ChildData.getSexString(pd.sex), secretKey)));

			Log.e("ASNE", "param3");
			url.append(encodeParam("param3", BaseUtils.encrypt3DES(pd.birthday, secretKey)));

			Log.e("ASNE", "param4");
			url.append(encodeParam("param4", BaseUtils.encrypt3DES(pd.city_name, secretKey)));

			Log.e("ASNE", "param5");
			url.append(encodeParam("param5", BaseUtils.encrypt3DES(pd.email, secretKey)));

			url.append(encodeParam("param6", BaseUtils.encrypt3DES(pd.avatar_url, secretKey)));

			url.append(encodeParam("param7", BaseUtils.encrypt3DES(pd.phone, secretKey)));

			url.append(encodeParam("cupon_1", "Y"));

			String tokenFCM = CommonSettings.getSettings().getRegistrationTokenFCM();
			if (tokenFCM != null && tokenFCM.length() > 0) {
				url.append(encodeParam("registrationId", tokenFCM));
			}

			url.append(encodeParam("appVersion", String.valueOf(BaseUtils.getAppVersion())));
		} catch (Exception err) {
			// activity may be null here, in which case the failure is silent apart from the null
			// result.
			if (activity != null) {
				activity.show_Dialog(R.string.m_error, activity.getStringResource(R.string.m_login_socnet_encode_error) + "\n" + err.getMessage());
			}
			return null;
		}
		return url.toString();
	}

	/**
	 * Вход через соц сеть
	 */
	public static void requestLoginFromSocialNetwork(
			final BaseActivity.BaseFragment activity,
			ResponseListeners.ResponseSuccessListner responseSuccessListner
	) {
		// Does nothing, and calls no listener, unless the profile reports a social-network login.
		final BaseProfileData pd = LuckyChildCommonApp.getApplication().getProfile();

		if (pd.isLoggedToSocialNetwork()) {
			final WeakReference<ResponseListeners.ResponseSuccessListner> wrSuccessListner = new WeakReference<>(responseSuccessListner);
			// A null URL means building or encrypting failed; no request is queued and the success
			// listener is never called.
			String s = buildLoginFromSocialNetworkWithEncrypt(activity, pd);
			Log.e("loginsoc", (s == null) ? "null" : s);
			if (s != null) {
				requestData(
						s,
						new WeakResponseLisetener<JSONObject>(activity) {
							@Override
							public void onResponse(JSONObject response) {
								try {
									RequestResultData data = NetParse.parseLogin(response);
									if (data.isRequestSuccess()) {
										// clearProfile wipes these fields, so the login type and
										// id_user are saved first and restored afterwards, then
										// the new session id from the reply is stored.
										BaseProfileData.LoginType soc_net_loginType = pd.soc_net_loginType;
										String id_user = pd.id_user;
										pd.clearProfile();
										pd.loginType = soc_net_loginType;
										pd.soc_net_loginType = soc_net_loginType;
										pd.id_user = id_user;
										pd.setPhpsessid(data.getId());
										pd.setUserLogin();
										// This method never starts the wait indicator itself;
										// every branch of the handler ends it.
										endShowWaitActivity();
										ResponseListeners.execSuccessWeakResponse(wrSuccessListner, data);
										Log.e("action_coupon","profileData.loginType: "+pd.loginType);
									} else {
										endShowWaitActivity();
										show_Dialog(R.string.m_login_error, data.errorMessage);
									}
								} catch (JSONException e) {
									endShowWaitActivity();
									show_Dialog(R.string.m_login_error, e.getMessage());
								}
							}
						},
						new WeakErrorListener(activity, R.string.m_login_error, true)
				);
			}
		}
	}

	/**
	 * Чтение всех городов из справочника
	 */
	@SuppressWarnings("unchecked")
	public static void requestCitys(
			BaseActivity.BaseFragment activity,
			ResponseListeners.ResponseSuccessListner responseSuccessListner
	) {
		// Если данные уже загружены ранее, то просто вернем управление.
		if (LuckyChildCommonApp.getApplication().citys != null) {
			// Cached cities: the listener, which must not be null, is called synchronously with
			// null and no request is sent.
			responseSuccessListner.onResponseSuccess(null);
			return;
		}
		// A true result from appendListner ends the call without a new request; the reply handler
		// below later runs execSuccessListners and clearListners for the same REQUEST_CITY key.
		if (ResponseListeners.appendListner(ResponseListeners.REQUEST_CITY, responseSuccessListner)) {
			return;
		}
		requestArrayData(
				SPRAV_URL + CITYS_PARAM,
				new WeakResponseLisetener<JSONArray>(activity){
					@Override
					public void onResponse(final JSONArray response) {
						try {
							// The parsed list is stored on the application before the registered
							// listeners run, so they can read it.
							LuckyChildCommonApp.getApplication().citys=NetParse.parseCitysData(response);
							ResponseListeners.execSuccessListners(ResponseListeners.REQUEST_CITY);
						} catch (JSONException e) {
							show_Dialog(R.string.m_receive_data_error, getStringResource(R.string.m_read_citys_error)+"\n"+e.getMessage());
						} catch(OutOfMemoryError e) {
							show_Dialog(R.string.m_out_of_memory_error, getStringResource(R.string.m_read_citys_error)+"\n"+e.getMessage());
						} catch (Exception e) {
							show_Dialog(R.string.m_error, getStringResource(R.string.m_read_citys_error)+"\n"+e.getMessage());
						}
						// Runs after success or any caught failure; because citys stays null after
						// a failure, the next requestCitys sends a new request.
						ResponseListeners.clearListners(ResponseListeners.REQUEST_CITY);
					}
				},
				new WeakErrorListener(activity, R.string.m_read_citys_error, ResponseListeners.REQUEST_CITY)
		);
	}

	/**
	 * Регистрация нового пользователя с указанием электронной почты, города и промокода
	 */
	@SuppressWarnings("unchecked")
	public static void requestRegistration(
			final BaseActivity.BaseFragment activity,
			final String email,
			final int cityId,
			final String promocode,
			ResponseListeners.ResponseSuccessListner responseSuccessListner
	) {
		// The email and city id are always sent and PROMO only when non-empty. On failure only a
		// dialog is shown; no error listener exists.
		activity.startShowWaitActivity();
		StringBuffer url = new StringBuffer();
		url.append(BASE_URI)
				.append(USER_REGISTRATION);
		url.append(encodeParam("EMAIL", email));
		url.append(encodeParam("CITY_ID", String.valueOf(cityId)));
		if (promocode != null && promocode.length() > 0) {
			url.append(encodeParam("PROMO", promocode));
		}
		final WeakReference<ResponseListeners.ResponseSuccessListner> wrSuccessListner = new WeakReference<>(responseSuccessListner);
		requestData(
				url.toString(),
				new WeakResponseLisetener<JSONObject>(activity) {
					@Override
					public void onResponse(JSONObject response) {
						try {
							endShowWaitActivity();
							RequestResultData data = NetParse.parseLogin(response);
							if (data.isRequestSuccess()) {
								// The email becomes the profile's login before the success
								// listener runs.
								LuckyChildCommonApp.getApplication().getProfile().user_login = email;
								ResponseListeners.execSuccessWeakResponse(wrSuccessListner, data);
							} else {
								show_Dialog(R.string.m_register_user_error, data.errorMessage);
							}
						} catch (JSONException e) {
							show_Dialog(R.string.m_register_user_error, e.getMessage());
						}
					}
				},
				new WeakErrorListener(activity, R.string.m_register_user_error, true)
		);
	}

	/**
	 * Восстановление пароля по логину. При неудаче показывается ошибка.
	 */
	public static void requestRestorePassword(BaseActivity.BaseFragment activity, String user_login) {
		// Passing a null listener makes a successful reply show the server's message in an info
		// dialog.
		requestRestorePassword(activity, user_login, null);
	}

	/**
	 * Запрос на восстановление пароля. Если обработчик успеха не задан, показывается сообщение сервера.
	 */
	@SuppressWarnings("unchecked")
	public static void requestRestorePassword(
			final BaseActivity.BaseFragment activity,
			final String user_login,
			ResponseListeners.ResponseSuccessListner responseSuccessListner
	) {
		activity.startShowWaitActivity();
		StringBuffer url = new StringBuffer();
		url.append(BASE_URI)
				.append(RESTORE_PASSWORD);
		url.append(encodeParam("login",user_login));
		final WeakReference<ResponseListeners.ResponseSuccessListner> wrSuccessListner = new WeakReference<>(responseSuccessListner);
		requestData(
				url.toString(),
				new WeakResponseLisetener<JSONObject>(activity) {
					@Override
					public void onResponse(JSONObject response) {
						try {
							endShowWaitActivity();
							RequestResultData data = NetParse.parseServerResponse(response);
							if (data.isRequestSuccess()) {
								// When no listener was given or it has been collected, the message
								// text in errorMessage is shown as information even on success.
								ResponseListeners.ResponseSuccessListner l = wrSuccessListner.get();
								if (l != null) {
									l.onResponseSuccess(data);
								} else {
									show_Dialog(R.string.m_info, data.errorMessage);
								}
							} else {
								show_Dialog(R.string.m_restore_password_error, data.errorMessage);
							}
						} catch (JSONException e) {
							show_Dialog(R.string.m_restore_password_error, e.getMessage());
						}
					}
				},
				new WeakErrorListener(activity, R.string.m_restore_password_error, true)
		);
	}

	/**
	 * Добавить нового или редактировать существующего ребенка. Редактирование выполняется, если у ребенка задан ID (ChildData)
	 */
	@SuppressWarnings("unchecked")
	public static void requestChangeChild(
			final ChildData childData,
			final BaseActivity.BaseFragment activity,
			ResponseListeners.ResponseSuccessListner responseSuccessListner
	) {
		activity.startShowWaitActivity();
		StringBuffer url = new StringBuffer();
		// The branch is chosen by whether the child already has an id. Example: a child with id
		// "17" gets EDIT_CHILD plus "&id=17"; a child without one gets ADD_CHILD, and on success
		// it takes the id from the reply, so a later call edits it.
		final boolean isEdit = childData.isSetID();
		url.append(BASE_URI)
				.append(String.format(isEdit ? EDIT_CHILD : ADD_CHILD, getProfile().getPhpsessid()));
		if (isEdit) {
			Log.e("child_edit","editedChild.getId(): "+childData.getId());
			url.append(encodeParam("id", childData.getId()));
		}
		// Sex is sent as the string from getSexString, and every field is URL-encoded through
		// encodeParam.
		url.append(encodeParam("POL", ChildData.getSexString(childData.getSex())))
				.append(encodeParam("NAME", childData.getFIO()))
				.append(encodeParam("GROWTH", childData.getChildGrowth()))
				.append(encodeParam("BIRTH_DATE", childData.getBirthday()));
		// One message id serves the dialogs and the error listener, so an add and an edit report
		// different texts.
		final int id_message_string = isEdit ? R.string.m_edit_child_error : R.string.m_add_child_error;
		final WeakReference<ResponseListeners.ResponseSuccessListner> wrSuccessListner = new WeakReference<>(responseSuccessListner);
		requestData(
				url.toString(),
				new WeakResponseLisetener<JSONObject>(activity) {
					@Override
					public void onResponse(JSONObject response) {
						try {
							endShowWaitActivity();
							RequestResultData data = NetParse.parseChangeChild(response);
							if (data.isRequestSuccess()) {
								// Only a newly added child takes the id from the reply; an edited
								// child keeps its own.
								if (!isEdit) {
									childData.setId(data.getId());
								}
								Log.e("child_edit","childData.setId: "+data.getId());
								// The success listener receives null; the updated id is already on
								// the caller's childData.
								ResponseListeners.execSuccessWeakResponse(wrSuccessListner);
							} else {
								show_Dialog(R.string.m_error, getStringResource(id_message_string) + "\n" + data.errorMessage);
							}
						} catch (JSONException e) {
							show_Dialog(R.string.m_error, getStringResource(id_message_string) + "\n" + e.getMessage());
						}
					}
				},
				new WeakErrorListener(activity, id_message_string, true)
		);
	}

	/**
	 * Загрузка профиля текущего пользователя
	 */
	public static void requestProfile(
			BaseActivity activity,
			ResponseListeners.ResponseSuccessListner responseSuccessListner
	) {
		// Called with an activity, this overload ends the wait indicator on success; the
		// two-argument fragment overload below leaves it running.
		requestProfile(activity, responseSuccessListner, true);
	}

	/**
	 * Загрузка профиля текущего пользователя
	 */
	public static void requestProfile(
			BaseActivity.BaseFragment activity,
			ResponseListeners.ResponseSuccessListner responseSuccessListner,
			boolean isNeedEndShowWaitActivityOnSuccess
	) {
		// The fragment's host activity is cast, so it must be a BaseActivity.
		requestProfile((BaseActivity) activity.getActivity(), responseSuccessListner, isNeedEndShowWaitActivityOnSuccess);
	}

	/**
	 * Загрузка профиля текущего пользователя
	 */
	public static void requestProfile(
			BaseActivity.BaseFragment activity,
			ResponseListeners.ResponseSuccessListner responseSuccessListner
	) {
		requestProfile((BaseActivity) activity.getActivity(), responseSuccessListner, false);
	}

	/**
	 * Загрузка профиля текущего пользователя
	 */
	public static void requestProfile(
			final BaseActivity activity,
			ResponseListeners.ResponseSuccessListner responseSuccessListner,
			final boolean isNeedEndShowWaitActivityOnSuccess
	) {
		// Sends nothing and calls no listener unless the profile reports a server login.
		final BaseProfileData pd = getProfile();
		if (pd.isLoggedToServer()) {
			final WeakReference<ResponseListeners.ResponseSuccessListner> wrSuccessListner = new WeakReference<>(responseSuccessListner);
			requestData(
					BASE_URI + String.format(GET_PROFILE, pd.getPhpsessid()),
					new WeakResponseLisetener<JSONObject>(activity) {
						@Override
						public void onResponse(JSONObject response) {
							// The reply is handled only if isSessionCorrect accepts the session id
							// read from pd; otherwise nothing runs, not even endShowWaitActivity.
							if (Requests.getProfile().isSessionCorrect(pd.getPhpsessid())) {
								try {
									RequestResultData data = NetParse.parseUserProfile(response);
									if (data.isRequestSuccess()) {
										// The listener receives null. The indicator is ended on
										// success only when the flag is set, while every failure
										// branch ends it.
										Requests.execSuccessWeakResponse(wrSuccessListner);
										if (isNeedEndShowWaitActivityOnSuccess) {
											endShowWaitActivity();
										}
									} else {
										endShowWaitActivity();
										// Any server or parse failure clears the profile before
										// showing the error.
										Requests.getProfile().clearProfile();
										show_Dialog(R.string.m_receive_data_error, getStringResource(R.string.m_read_profile_error) + "\n" + data.errorMessage);
									}
								} catch (JSONException e) {
									endShowWaitActivity();
									Requests.getProfile().clearProfile();
									show_Dialog(R.string.m_receive_data_error, getStringResource(R.string.m_read_profile_error) + "\n" + e.getMessage());
								}
							}
						}
					},
					new WeakErrorListener(activity, R.string.m_read_profile_error, true)
			);
		}
	}

	/**
	 * Сохранить аватар пользователя
	 */
	public static void postSavePhoto(
			final Bitmap bitmap,
			final String fname,
			final String phpsessid,
			final ResponseListeners.ResponseSuccessListner responseSuccessListner,
			final ResponseListeners.ResponseErrorListner responseErrorListner
	) {
		// Uses no activity, wait indicator or dialog; every outcome goes through the two weakly
		// held listeners.
		final WeakReference<ResponseListeners.ResponseSuccessListner> wrSuccessListner = new WeakReference<>(responseSuccessListner);
		final WeakReference<ResponseListeners.ResponseErrorListner> wrErrorListner = new WeakReference<>(responseErrorListner);
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST,
				BASE_URI + SAVE_PROFILE_PHOTO,
				new Response.Listener<String>() {@Override public void onResponse(String response){
					Log.e("pickImage","response: "+response);
					ResponseListeners.ResponseSuccessListner l = wrSuccessListner.get();
					if (l != null) {
						try {
							// A reply that is not valid JSON is still delivered to the success
							// listener, as the result from getErrorRequestResult, so that listener
							// must check the result rather than assume success.
							RequestResultData result = NetParse.parseServerResponse(new JSONObject(response));
							l.onResponseSuccess(result);
						} catch (JSONException e) {
							l.onResponseSuccess(NetParse.getErrorRequestResult(e.getMessage()));
						}
					}
				}},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e("pickImage","error: "+volleyError.getMessage());
						ResponseListeners.ResponseErrorListner l = wrErrorListner.get();
						if (l != null) {
							// The common description and Volley's message are joined without a
							// separator; a null message adds the text "null".
							l.onResponseError(WeakErrorListener.getErrorCommonDescription(volleyError)+volleyError.getMessage());
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams()
			{
				// Volley calls getParams while building the body on its network thread, so the
				// bitmap is encoded there and not on the caller's thread.
				String image = BaseUtils.getStringImage(bitmap);

				Log.e("pickImage","getParams");
				//Creating parameters
				Map<String,String> params = new HashMap<>();

				//Adding parameters
				params.put("action", "savephoto");
				// The image travels as the string from BaseUtils.getStringImage inside the
				// form-encoded body.
				params.put("file", image);
				params.put("fname", fname);
				params.put("phpsessid",phpsessid);

				//returning parameters
				return params;
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Log.e("pickImage","getHeaders");
				Map<String, String> params = new HashMap<>();
				params.put("Content-Type","application/x-www-form-urlencoded");
				return params;
			}
		};

		LuckyChildCommonApp.getApplication().addToRequestQueue(stringRequest);
	}

	/**
	 * Загрузить справочник роста детей.
	 */
	@SuppressWarnings("unchecked")
	public static void requestChildGrowth(
			final BaseActivity.BaseFragment activity,
			ResponseListeners.ResponseSuccessListner responseSuccessListner
	) {
		// Если данные уже загружены ранее, то просто вернем управление.
		if (LuckyChildCommonApp.grows != null) {
			// Cached growth list: the listener, which must not be null, is called synchronously
			// with null and no request is sent.
			responseSuccessListner.onResponseSuccess(null);
			return;
		}
		final WeakReference<ResponseListeners.ResponseSuccessListner> wrSuccessListner = new WeakReference<>(responseSuccessListner);
		StringBuffer url = new StringBuffer();
		url.append(BASE_URI)
				.append(GET_CHILD_GROWTH);
		// activity may be null, so the indicator is started only when there is one.
		if (activity != null) {
			activity.startShowWaitActivity();
		}
		requestData(
				url.toString(),
				new WeakResponseLisetener<JSONObject>(activity) {
					@Override
					public void onResponse(JSONObject response) {
						try {
							RequestResultData results = NetParse.parseChildGrowths(response);
							if (results.isRequestSuccess()) {
								// The raw cast stores the parsed list in the static field, so
								// later calls return early from the cache check above.
								LuckyChildCommonApp.grows = (ArrayList) results.data;
								Requests.execSuccessWeakResponse(wrSuccessListner);
							}
						} catch (JSONException e) {
							show_Dialog(R.string.m_receive_data_error, getStringResource(R.string.m_recive_child_growth_error)+"\n"+e.getMessage());
						}
						// Runs after success, a server-side failure or a parse error; on a
						// server-side failure it is the only effect, since neither a dialog nor
						// the listener is used.
						endShowWaitActivity();
					}
				},
				new WeakErrorListener(activity, R.string.m_recive_child_growth_error, true)
		);
	}
}
