/*
 * Portrait dialog that collects a custom share message and returns it to the activity that started
 * it. OK trims the text, saves it through WelrivikUtils and returns it in the "message" extra with
 * RESULT_OK. Cancel returns RESULT_CANCELED with no extra.
 */
package com.welrivik.samsungdriving;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.welrivik.samsung.utils.WelrivikUtils;

public class DialogActivity extends Activity {
	private static final String TAG	=	"DialogActivity";
	Intent returnIntent;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		final Button okButton = (Button) findViewById(R.id.ok_button);
		final Button cancelButton = (Button) findViewById(R.id.cancel_button);
		final TextView customMessageText	=	(TextView)findViewById(R.id.custom_text_messages);
		// Created once per onCreate and shared by both buttons; Cancel sends it back empty.
		returnIntent = new Intent();
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Trimmed text may be empty. It is both stored through WelrivikUtils and returned
				// to the caller.
				String customMessage	=	customMessageText.getText().toString().trim();
				Log.d(TAG, customMessage);
				WelrivikUtils.storeCustomMessage(getApplicationContext(), customMessage);
				// Reads the stored value back only to log it.
				Log.d(TAG, "Stored custom message by user is = "+ WelrivikUtils.getCustomMessage(getApplicationContext()));
				returnIntent.putExtra ("message", customMessage);
				setResult (RESULT_OK, returnIntent) ;
				finish ();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResult (RESULT_CANCELED, returnIntent);
				finish();
			}
		});
	}
    @Override
	public void onBackPressed() {
		// Back does nothing, so the dialog closes through one of its two buttons.
		return;
	};
}
