/*
 * Asks for a custom message and returns it to the caller through setResult. OK returns the trimmed
 * text under the "message" extra with RESULT_OK. Cancel returns RESULT_CANCELED with no extras.
 * Back is ignored, so only the two buttons close it.
 */
package com.welrivik.samsungdriving;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MSGInputDialog extends Activity {
  
  private static final String TAG = "DialogActivity";
  Intent returnIntent;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.msginputdialog_layout);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    
    Button okButton = (Button)findViewById(R.id.ok_button);
    Button cancelButton = (Button)findViewById(R.id.cancel_button);
    
    
    final TextView customMessageText = (TextView)findViewById(R.id.custom_text_messages);
    
    returnIntent = new Intent();

    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Trimmed text, possibly empty, goes back under "message"; RewardCongratsActivity reads
        // that key when its request code is 333.
        String customMessage = customMessageText.getText().toString().trim();
        Log.d(TAG,customMessage);        
        returnIntent.putExtra("message",customMessage);
        setResult(RESULT_OK,returnIntent); 
        MSGInputDialog.this.finish();
      }
    });
    
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Returns the empty intent with no message, so the caller must not read "message" on
        // cancel.
        setResult(RESULT_CANCELED, returnIntent);
        MSGInputDialog.this.finish();    
      }
    });
  }
  @Override
  public void onBackPressed() {
  }  
}
