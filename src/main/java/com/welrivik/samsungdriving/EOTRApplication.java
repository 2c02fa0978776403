/*
 * Configures SimpleFacebook once for the whole process when the application starts, before any
 * activity is created. The share screens that call SimpleFacebook.getInstance then use this app
 * ID, namespace, permission list and default audience.
 */
package com.welrivik.samsungdriving;

import android.app.Application;

import com.facebook.SessionDefaultAudience;
import com.sromku.simple.fb.Permissions;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.utils.Logger;

public class EOTRApplication extends Application {
	/**
	 * Facebook App ID and namespace used to configure SimpleFacebook.
	 */
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String APP_NAMESPACE = "Eyes on the road";

	@Override
	public void onCreate() {
		super.onCreate();

		// Set the application ID and namespace
		Logger.DEBUG_WITH_STACKTRACE = true;
		// Read permissions and the two publish permissions are requested in one list.
		Permissions[] permissions = new Permissions[] {
				Permissions.BASIC_INFO,
				Permissions.EMAIL,
				Permissions.USER_PHOTOS,
				Permissions.USER_BIRTHDAY,
				Permissions.USER_LOCATION,
				Permissions.PUBLISH_ACTION,
				Permissions.PUBLISH_STREAM
		};
		// Posts made through the library default to a FRIENDS audience.
		SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
		.setAppId(APP_ID)
		.setNamespace(APP_NAMESPACE)
		.setPermissions(permissions)
		.setDefaultAudience(SessionDefaultAudience.FRIENDS)
		.build();
		SimpleFacebook.setConfiguration(configuration);
	}
}
