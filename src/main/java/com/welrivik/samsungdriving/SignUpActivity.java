/*
 * Runs the sign-up screen. The sign-up button checks the trimmed name, the email and the network
 * state, then an AsyncTask posts the form off the main thread. On an "OK" reply it stores the
 * user's details and membership in EOTRSettings. That path and the no-reward button both end in
 * openHome, which marks the user as logged in, starts the location service when no instance
 * exists, opens the activation screen and finishes this one. The progress dialog field is shared
 * between the task's pre-execute and post-execute steps, both of which run on the main thread.
 */
package com.welrivik.samsungdriving;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welrivik.samsung.service.LocationUpdateService;
import com.welrivik.samsung.utils.EOTRSettings;
import com.welrivik.samsung.utils.WelrivikUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.XML;

/**
 * Sign-up form: a name and an email make the device a campaign member. "Use without reward" skips
 * it. Either way the location service starts and home opens.
 */
public class SignUpActivity extends Activity {

	private static final String TAG = "SignUpActivity";
	/**
	 * Created in onPreExecute and dismissed in onPostExecute; it is null until the first sign-up
	 * attempt.
	 */
	private ProgressDialog mProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		WelrivikUtils.getCustomActionBar(getActionBar(), getLayoutInflater());

		final EditText nameText = (EditText) findViewById(R.id.sign_up_name);
		final EditText emailText = (EditText) findViewById(R.id.sign_up_email);
		findViewById(R.id.sign_up_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Home needs both name and email, so both are checked before the network.
				String name = nameText.getText().toString().trim();
				String email = emailText.getText().toString().trim();
				// A value that is empty after trimming counts as missing, so a name made only of
				// spaces is rejected.
				if (name.length() == 0 || email.length() == 0) {
					Toast.makeText(SignUpActivity.this, "Please enter your name and email", Toast.LENGTH_LONG).show();
				} else if (!WelrivikUtils.isNetworkConnected(SignUpActivity.this)) {
					Toast.makeText(SignUpActivity.this, "Network not available", Toast.LENGTH_LONG).show();
				} else {
					// doInBackground ignores the string passed to execute and reads the name and
					// email from the task's fields.
					new SignUpTask(name, email).execute("SignUpTask");
				}
			}
		});
		findViewById(R.id.use_without_reward_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// IntroActivity sends a user with this flag back here on the next launch.
				EOTRSettings.getInstance(SignUpActivity.this).setUseWithoutReward(true);
				openHome();
			}
		});
	}

	private void openHome() {
		// Both flags are written before the next activity is started.
		EOTRSettings.getInstance(this).setFirstRun(true);
		EOTRSettings.getInstance(this).setUserLoggedIn(true);
		if (LocationUpdateService.getInstance() == null) {
			startService(new Intent(this, LocationUpdateService.class));
		}
		startActivity(new Intent(this, ActivateDeactivateActivity.class));
		// overridePendingTransition must follow startActivity to apply to that transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		// Finishing removes sign-up from the back stack, so pressing back on the next screen does
		// not return here.
		finish();
	}

	/**
	 * The empty body skips the default finish, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Posts the device id, name and email, and gives the server's sMsg, or null on any failure.
	 */
	private class SignUpTask extends AsyncTask<String, Integer, String> {
		private String mName;
		private String mEmail;

		SignUpTask(String name, String email) {
			mName = name;
			mEmail = email;
		}

		@Override
		protected void onPreExecute() {
			// The title and message are empty because the dialog's content is replaced by the
			// loader layout on the next line.
			mProgress = ProgressDialog.show(SignUpActivity.this, "", "");
			mProgress.setContentView(R.layout.loader);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpPost httppost = new HttpPost(WelrivikUtils.SIGN_UP_URL);
				// The capacity of 3 matches the three form fields sent.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				nameValuePairs.add(new BasicNameValuePair("sDeviceId", WelrivikUtils.getUUID(SignUpActivity.this)));
				nameValuePairs.add(new BasicNameValuePair("sName", mName));
				nameValuePairs.add(new BasicNameValuePair("sEmail", mEmail));
				// Sends the pairs as a URL-encoded form body.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = new DefaultHttpClient().execute(httppost);
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuilder builder = new StringBuilder();
				String line;
				// readLine strips line breaks, so a multi-line reply is joined into one string
				// with nothing between the lines.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				// The reply is XML. It is converted to JSON and its result element is taken, so
				// <result><sMsg>OK</sMsg></result> becomes {"result":{"sMsg":"OK"}} and the next
				// line returns "OK".
				JSONObject rootObject = XML.toJSONObject(builder.toString()).getJSONObject("result");
				Log.d(TAG, "Status recieved from server = " + rootObject.toString());
				return rootObject.getString("sMsg");
			} catch (Exception exception) {
				Log.e(TAG, "Error from server = " + exception.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Checks isShowing so a dialog that is already gone is not dismissed again.
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			// Calling equalsIgnoreCase on the literal tolerates a null result and accepts "ok" in
			// any letter case.
			if ("OK".equalsIgnoreCase(result)) {
				EOTRSettings.getInstance(SignUpActivity.this).setUserName(mName);
				EOTRSettings.getInstance(SignUpActivity.this).setUserEmail(mEmail);
				// createMember.php made the device a member, as the server's sType "M" tells.
				EOTRSettings.getInstance(SignUpActivity.this).setMemberType("M");
				// Clears any no-reward flag set by an earlier "use without reward" choice.
				EOTRSettings.getInstance(SignUpActivity.this).setUseWithoutReward(false);
				openHome();
			} else {
				Toast.makeText(SignUpActivity.this, "Sign up failed please try again later", Toast.LENGTH_LONG).show();
			}
		}
	}
}
