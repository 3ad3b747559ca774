/*
 * Application base that publishes itself through a static instance, so static helpers can reach
 * resources, display metrics and one shared Volley queue from anywhere. On each process start,
 * onCreate stores the instance, increments a launch counter kept in private shared preferences,
 * and then calls the onAppInit hook that subclasses override. Requests are tagged as they enter
 * the lazily built queue, so callers can later cancel them by tag. It also holds a city list
 * filled by other code and looks cities up by id, or by case-insensitive name with an optional
 * region.
 */
package com.branovex.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.branovex.common.data.BaseProfileData;
import com.branovex.common.data.CityData;
import com.branovex.common.data.GrowthData;

import java.util.ArrayList;
import java.util.Locale;

public abstract class LuckyChildCommonApp extends MultiDexApplication {
	/**
	 * getResource, getStringResource and getColorResource dereference this without a null check,
	 * so they need onCreate to have run first.
	 */
	protected static LuckyChildCommonApp appInstance;
	private boolean isAppNormalStarted = false;
	private int num_app_launch = 0;

	public void setAppStartedNormal() {
		isAppNormalStarted = true;
		Log.d("kiltest", "setAppStartedNormal");
	}
	
	public boolean isAppNormalStarted() {
		return isAppNormalStarted;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Must come before the preference block, because getResource() reads this field to look up
		// the launch-count key.
		appInstance = this;
		
		try {
			// count application launches
			SharedPreferences settings;
			SharedPreferences.Editor editor;
	
			settings = getSharedPreferences("LuckyChildPrefsFile", Context.MODE_PRIVATE);
			final String key_app_launch_count = getResource().getString(R.string.key_app_launch_count);
			// The stored value plus one, so the first launch yields 1; if anything in this block
			// throws, the error is ignored and the count keeps whatever value it had reached (0 if
			// reading failed).
			num_app_launch = settings.getInt(key_app_launch_count, 0) + 1;
			editor = settings.edit();
			if (editor != null) {
				editor.putInt(key_app_launch_count, num_app_launch);
				// commit writes synchronously, so the new count is stored before onAppInit runs.
				editor.commit();
			}
			
		} catch (Exception e) {
		}
		
		// The subclass hook runs only after getAppLaunchCount has its value for this launch.
		onAppInit();
	}
	
	public int getAppLaunchCount() {
		return num_app_launch;
	}
	
	public static LuckyChildCommonApp getApplication() {
		return appInstance;
	}
	
	public static final Resources getResource() {
		return getApplication().getResources();
	}
	
	public static final String getStringResource(int id) {
		return getApplication().getResources().getString(id);
	}
	
	public static final int getColorResource(int id) {
		return getApplication().getResources().getColor(id);
	}
	
	public static float convertDpToPixel(float dp){
		// Scales by densityDpi / 160: at 480 dpi, 10 dp becomes 10 * 3.0 = 30 px; with no instance
		// yet, a fixed factor of 1.5 is used.
		return dp * (appInstance!=null?((float)appInstance.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT):1.5f);
	}
	
	public static int getScreenWidth() {
		// Pixel width of the display, or 0 before any instance exists.
		return appInstance!=null?appInstance.getResources().getDisplayMetrics().widthPixels:0;
	}
	
	public void onAppInit() {
		
	}

	public void onAppStartAbnormally(Context context) {
		
	}
	
	public static final boolean DEBUG = false;

	/** Global request queue for Volley */
	private RequestQueue mRequestQueue;
	public ArrayList<CityData> citys = null;

	/** Default tag for requests */
	public static final String TAG = "VolleyDefault";
	public static ArrayList<GrowthData> grows;

	public abstract ImageLoader getImageLoader();

	public abstract BaseProfileData getProfile();

	/**
	 * The queue is created on first use and then reused for the rest of the process. When the system
	 * property branovex.server is set (e.g. http://127.0.0.1:8080), requests to the app's own API and
	 * picture hosts go to that address instead, with their paths kept.
	 */
	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			final String server = System.getProperty("branovex.server", "");
			mRequestQueue = server.isEmpty() ? Volley.newRequestQueue(getApplicationContext()) : Volley.newRequestQueue(getApplicationContext(), new HurlStack(
					url -> url.replaceFirst("^https://(app-backend|api\\.service|service|server|app-server)\\.example(?=[/?#:]|$)", server)));
		}

		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		Log.e("requests", req.getUrl());
		VolleyLog.d("Adding request to queue: %s", req.getUrl());
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		// This overload always uses TAG, with no caller-supplied tag.
		req.setTag(TAG);
		Log.e("requests", req.getUrl());
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		// Skipped when nothing was ever queued, so cancelling never builds the queue.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	public CityData getCityByID(int id_city) {
		// Negative ids and a null list give null; otherwise the first city with a matching id is
		// returned.
		if (id_city < 0)
			return null;

		if (citys != null) {
			for (CityData city : citys)
				if (city.id == id_city)
					return city;
		}
		return null;
	}

	public CityData getCityWithName(String name_city, String name_region) {
		if (name_city == null || name_city.length() == 0 || citys == null)
			return null;

		// Both sides are lowered with the default locale, so matching ignores case.
		String name = name_city.toLowerCase(Locale.getDefault());
		String region = name_region == null ? "" : name_region.toLowerCase(Locale.getDefault());

		CityData ret = null;
		for (CityData city : this.citys)
			if (city.name.toLowerCase(Locale.getDefault()).compareTo(name) == 0) {
				String city_region_name = city.name_region.toLowerCase(Locale.getDefault());
				// A null or empty region matches any region: with two same-named cities in
				// different regions and no region given, the second match has another id and null
				// is returned; repeats of one id are still accepted.
				if (region.length() == 0 || city_region_name.compareTo(region) == 0) {
					// ambiguous name: more than one city matches
					if (ret != null && ret.id != city.id)
						return null;
					ret = city;
				}
			}
		return ret;
	}

	public CityData getCityWithFullName(String name_city) {
		String name = name_city;
		String region = "";
		// Splits at the first '.': "Name. Region" gives name "Name" and region "Region"; only the
		// region is trimmed, and text without a dot is searched with an empty region.
		int pointIndex = name_city.indexOf('.');
		if (pointIndex >= 0) {
			region = name_city.substring(pointIndex + 1, name_city.length()).trim();
			name = name_city.substring(0, pointIndex);
		}
		return getCityWithName(name, region);
	}
}
