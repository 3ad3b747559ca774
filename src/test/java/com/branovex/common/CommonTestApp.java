package com.branovex.common;

import com.android.volley.toolbox.ImageLoader;
import com.branovex.common.data.BaseProfileData;

/** The common package's application for its own tests, while the app's MyBabyApp is out of the build. */
public class CommonTestApp extends LuckyChildCommonApp {
	private final BaseProfileData profile = new BaseProfileData();

	@Override
	public ImageLoader getImageLoader() {
		return null;
	}

	@Override
	public BaseProfileData getProfile() {
		return profile;
	}
}
