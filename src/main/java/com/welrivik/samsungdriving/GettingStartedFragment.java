/*
 * Shows one page of a four-page getting-started pager and, on the last page, checks this device
 * with the server to choose the next screen. newInstance stores the page index in the arguments,
 * and onCreateView uses it to pick a layout and wire that page's controls. The last page saves
 * terms agreement to EOTRSettings on each toggle, and its start button reads the stored flag back
 * before running CheckDeviceTask. That task posts the device UUID, fills EOTRSettings from the XML
 * reply, and opens sign-up or the home screen, finishing the host activity.
 */
package com.welrivik.samsungdriving;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrivik.samsung.service.LocationUpdateService;
import com.welrivik.samsung.utils.WelrivikUtils;
import com.welrivik.samsung.utils.EOTRSettings;

import java.io.BufferedReader;
import java.io.InputStream;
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

public class GettingStartedFragment extends Fragment {

  private final static String TAG = "GettingStartedFragment";
  /**
   * Page index 0 to 3, read from the arguments on each onCreateView so it survives the system
   * rebuilding the fragment.
   */
  private int mPosition;
  private LayoutInflater mInflator;
  private ViewGroup mViewGroup;
  private Bundle mSavedInstanceState;
  private View mRelativeLayout;
  private TextView mTextView;
  private ProgressDialog mProgress;

  private ImageView mImageView;
  private FrameLayout mFrameLayout;
  private Button mViewMerchantsButton;
  /**
   * Set by newInstance or, after a rebuild, taken from the container; page 0's button uses it to
   * jump to the last page.
   */
  public ViewPager mPager;
  public TextView mSlideToProceed;
  private Button mGettingStartedButton;

  /**
   * The position goes in the arguments, which the system hands back to a page that it rebuilds;
   * the pager and label are set on this instance.
   */
  public static GettingStartedFragment newInstance(int position, Context context,
      ViewPager viewPager, TextView slideToProceed) {
    GettingStartedFragment fragment = new GettingStartedFragment();
    Bundle arguments = new Bundle();
    arguments.putInt("position", position);
    fragment.setArguments(arguments);
    fragment.mSlideToProceed = slideToProceed;
    fragment.mPager = viewPager;
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
    mInflator = inflater;
    mViewGroup = container;
    mSavedInstanceState = savedInstanceState;
    // Needs the bundle set by newInstance; a fragment created any other way has no arguments, and
    // this line then throws.
    mPosition = getArguments().getInt("position");
    // A page that the system rebuilt gets the pager that holds it.
    if (mPager == null)
      mPager = (ViewPager) container;

    // Only pages 0 and 3 wire listeners. Any position outside 0 to 3 returns null, so that page
    // has no view.
    switch (mPosition) {
    case 0:
      mRelativeLayout = inflater.inflate(R.layout.getting_started_fragment_one, null);
      initAll(mRelativeLayout);
      break;
    case 1:
      mRelativeLayout = inflater.inflate(R.layout.getting_started_fragment_two, null);
      break;
    case 2:
      mRelativeLayout = inflater.inflate(R.layout.getting_started_new_fragment, null);
      break;
    case 3:
      mRelativeLayout = inflater.inflate(R.layout.getting_started_fragment_three, null);
      init(mRelativeLayout);
      break;
    }
    return mRelativeLayout;
  }

  /**
   * Page 0: makes its background, frame and text visible, and lets the merchants button skip ahead
   * to the terms page.
   */
  private void initAll(View relativeLayout) {

    mImageView = (ImageView) relativeLayout.findViewById(R.id.background_image_view);
    mImageView.setVisibility(View.VISIBLE);

    mFrameLayout = (FrameLayout) relativeLayout.findViewById(R.id.rectanguler_frame);
    mFrameLayout.setVisibility(View.VISIBLE);

    mTextView = (TextView) relativeLayout.findViewById(R.id.driving_text);
    mTextView.setVisibility(View.VISIBLE);

    mViewMerchantsButton = (Button) relativeLayout.findViewById(R.id.view_merchants);
    mViewMerchantsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Index 3 is the page built by init, which holds the terms checkbox and the start button.
        mPager.setCurrentItem(3);
      }
    });
  }

  /**
   * Page 3: links the terms checkbox and the terms text, and starts the device check from the
   * start button.
   */
  private void init(View relativeLayout) {

    CheckBox tncCheck = (CheckBox) relativeLayout.findViewById(R.id.tncCheck);
    tncCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saved straight away, because the start button checks the stored flag and not the
        // checkbox itself.
        if (isChecked) {
          EOTRSettings.getInstance(getActivity()).setTNCAgreed(true);
        } else {
          EOTRSettings.getInstance(getActivity()).setTNCAgreed(false);
        }

      }
    });

    mGettingStartedButton = (Button)relativeLayout.findViewById(R.id.gettingStarted_button);
    mGettingStartedButton.setVisibility(View.VISIBLE);
    mGettingStartedButton.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // Agreement is checked first, then connectivity. The task runs only when both hold;
        // otherwise a toast says which one failed.
        if(EOTRSettings.getInstance(getActivity()).getTNCAgreed()){
          if(WelrivikUtils.isNetworkConnected(getActivity())){
            CheckDeviceTask mCheckDeviceTask = new CheckDeviceTask();
            mCheckDeviceTask.execute("CheckDeviceTask");
          } else {
            Toast.makeText(getActivity(), "No network connection found to check your deviceid", Toast.LENGTH_LONG).show();       
          }
        } else {
          Toast.makeText(getActivity(), "Please agree to the terms and codition to start using this application", Toast.LENGTH_LONG).show();
        }        
      }
    });
    
    String mystring = "Terms and Conditions";
    SpannableString content = new SpannableString(mystring);
    // Underlines the whole label, from index 0 to its length of 20, so it reads as a link.
    content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
    ((TextView) relativeLayout.findViewById(R.id.tncTV)).setText(content);
    ((TextView) relativeLayout.findViewById(R.id.tncTV)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent mainScreenIntent = new Intent(getActivity(),TermsAndCondition.class);
        mainScreenIntent.putExtra(WelrivikUtils.FROM_GETTING_STARTED,true);
        startActivity(mainScreenIntent);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        // Finishing the host activity removes it from the back stack, so leaving the terms screen
        // does not come back to this pager.
        getActivity().finish();
      }
    });
  }
  
  /**
   * Posts the device id, reads the XML reply, stores the user's details and opens the next screen
   * from doInBackground. Returns false on any exception and true otherwise. onPostExecute only
   * hides the loader and does not use the result.
   */
  private class CheckDeviceTask extends AsyncTask<String, Integer, Boolean>{

    @Override
    protected void onPreExecute() {
      // Title and message are empty because the loader layout replaces the dialog's content. It is
      // shown on the UI thread before the request starts.
      mProgress = ProgressDialog.show(getActivity(), "","");
      mProgress.setContentView(R.layout.loader);
      super.onPreExecute();
    }
    
    @Override
    protected Boolean doInBackground(final String... args) {
      StringBuilder url = new StringBuilder(WelrivikUtils.CHECK_DEVICEID_URL);

      try {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httppost;
        StringBuilder builder = new StringBuilder();
        InputStream content = null;
        httppost = new HttpPost(url.toString());

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        // The only form field is sDeviceId, holding the UUID from WelrivikUtils.
        nameValuePairs.add(new BasicNameValuePair("sDeviceId", WelrivikUtils
            .getUUID(getActivity())));

        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        HttpResponse response = httpClient.execute(httppost);

        content = response.getEntity().getContent();
        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
        String line;
        // readLine drops line breaks, so the body is joined into a single string before parsing.
        while ((line = reader.readLine()) != null) {
          builder.append(line);
        }
        // The reply is XML turned into JSON. Without a top-level result element, getJSONObject
        // throws and the catch returns false.
        JSONObject object = XML.toJSONObject(builder.toString());
        JSONObject rootObject = object.getJSONObject("result");
        Log.d(TAG, "Status recieved from server = " + rootObject.toString());
        
        // Only an sExist of "N", in any case, means an unknown device. A reply with no sExist is
        // treated as a known one.
        if(rootObject.has("sExist") && rootObject.getString("sExist").equalsIgnoreCase("N")){
          Intent signUpIntent = new Intent(getActivity(), SignUpActivity.class);
          startActivity(signUpIntent);
          getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
          getActivity().finish();          
        } else {
          
          EOTRSettings.getInstance(getActivity()).setUseWithoutReward(false);
          
          // getString throws if sType, sName, sEmail or sFacebookId is missing. The catch then
          // leaves the user on this page, and any settings already written stay written.
          EOTRSettings.getInstance(getActivity()).setMemberType(rootObject.getString("sType"));
                  EOTRSettings.getInstance(getActivity()).setUserName(rootObject.getString("sName"));
                  EOTRSettings.getInstance(getActivity()).setUserEmail(rootObject.getString("sEmail"));
                  EOTRSettings.getInstance(getActivity()).setUserFacebookId(rootObject.getString("sFacebookId"));
                  
                  // Stored only when non-empty, so an empty iDistance keeps any distance saved
                  // earlier.
                  if(rootObject.getString("iDistance") != null && rootObject.getString("iDistance").length()>0) {
                    EOTRSettings.getInstance(getActivity()).setUserDistance(rootObject.getString("iDistance"));
                  }
                  
                  // Both the stored name and email must be non-empty to go home; otherwise the
                  // sign-up screen opens instead.
                  if(EOTRSettings.getInstance(getActivity()).getUserName().length() > 0 
                      && EOTRSettings.getInstance(getActivity()).getUserEmail().length() > 0){

                    // Starts the location service only when getInstance reports no running
                    // instance, so it is not started twice.
                    if(LocationUpdateService.getInstance() == null) {
                      getActivity().startService(new Intent(getActivity(), LocationUpdateService.class));
                    }
                    Log.d(TAG,"Starting home activity ");
                    // With firstRun true and useWithoutReward false (set above), IntroActivity
                    // sends later launches straight to the home screen.
                    EOTRSettings.getInstance(getActivity()).setFirstRun(true);
                    EOTRSettings.getInstance(getActivity()).setUserLoggedIn(true);
                    Intent homeIntent = new Intent(getActivity(), ActivateDeactivateActivity.class);
                    startActivity(homeIntent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    getActivity().finish(); 
                  } else {
                    Intent signUpIntent = new Intent(getActivity(), SignUpActivity.class);
                    startActivity(signUpIntent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    getActivity().finish();
                  }
                }        
      } catch (Exception exception) {
        Log.e(TAG,"Error from server = " + exception.toString());
        return false;
      }
      return true;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
      // Runs on the UI thread after doInBackground, whatever the outcome, so the loader is
      // dismissed on failure too.
      if(mProgress != null && mProgress.isShowing()){
        mProgress.dismiss();
      }
      super.onPostExecute(result);
    }
    
  }

}
