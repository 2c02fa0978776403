/*
 * Collects the user's name, email, licence plate, mailing address, postal code and mobile number,
 * prefilling each field from EOTRSettings. On submit, the plate is checked against a pattern, then
 * network access, then stored terms consent; only when all three pass does SendUserDetailToServer
 * post the form to WelrivikUtils.UPDATE_DETAIL_URL. The XML reply's sMsg value picks the next
 * screen: reward congratulations, one of two no-reward screens, or a duplicate-plate toast.
 * onCreateView must set mContext and tncAgreed before init, because the submit listener and the
 * task both read them.
 */
package com.welrivik.samsung.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welrivik.samsung.utils.WelrivikUtils;
import com.welrivik.samsung.utils.EOTRSettings;
import com.welrivik.samsungdriving.NoRewardActivity;
import com.welrivik.samsungdriving.R;
import com.welrivik.samsungdriving.RewardCongratsActivity;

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

@SuppressLint("ValidFragment")
public class GetUserDetailFragment extends Fragment {
	
	/**
	 * The host activity, captured in onCreateView and used for settings, toasts and intents.
	 */
	private Context mContext;
	/**
	 * Read once when the view is created. Consent given later is seen only when the view is
	 * created again.
	 */
	private boolean tncAgreed;
	public static final String TAG = "GetUserDetailFragment";
	/**
	 * Shown in onPreExecute and dismissed in onPostExecute of the task.
	 */
	private ProgressDialog mProgress;
	/**
	 * Forwarded to RewardCongratsActivity as "reward_value". It is 0 when the no-argument
	 * constructor is used.
	 */
	private int mRewardValue;
	
	// Used by the system when it rebuilds the fragment.
	public GetUserDetailFragment() {
		setRetainInstance(true);
	}

	@SuppressLint("ValidFragment")
	public	GetUserDetailFragment(int rewardValue){
		setRetainInstance(true);
		mRewardValue = rewardValue;
	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		LinearLayout linear = (LinearLayout) inflator.inflate(R.layout.activity_get_user_details, null);
		 tncAgreed = EOTRSettings.getInstance(mContext).getTNCAgreed();
		init(linear);
		return linear;
	}

	private void init(LinearLayout linearLayout) {
		final Button submitButton = (Button) linearLayout.findViewById(R.id.submit_user_details_button);

		final EditText edtvUsename = (EditText) linearLayout.findViewById(R.id.edtvUsename);
		final EditText edtvUseremail = (EditText) linearLayout.findViewById(R.id.edtvUseremail);
		final EditText edtvLicensePlate = (EditText) linearLayout.findViewById(R.id.edtvLicensePlate);
		final EditText mailing_address = (EditText) linearLayout.findViewById(R.id.mailing_address);
		final EditText postalCodeText = (EditText) linearLayout.findViewById(R.id.postal_code_text);
		final EditText mobileNumText = (EditText) linearLayout.findViewById(R.id.mobile_num_text);
		
		// Retrieve the saved value 
		if (EOTRSettings.getInstance(mContext).getUserName() != null && EOTRSettings.getInstance(mContext).getUserName().length() > 0 )
		{
			edtvUsename.setText(EOTRSettings.getInstance(mContext).getUserName());
		}
		
		// Each field is filled only when a non-empty value is stored; otherwise the layout's own
		// content stays.
		if (EOTRSettings.getInstance(mContext).getUserEmail() != null && EOTRSettings.getInstance(mContext).getUserEmail().length() > 0 )
		{
			edtvUseremail.setText(EOTRSettings.getInstance(mContext).getUserEmail());
		}
		
		if (EOTRSettings.getInstance(mContext).getCarNo() != null && EOTRSettings.getInstance(mContext).getCarNo().length() > 0 )
		{
			edtvLicensePlate.setText(EOTRSettings.getInstance(mContext).getCarNo());
		}
		
		if (EOTRSettings.getInstance(mContext).getMailingAddress() != null && EOTRSettings.getInstance(mContext).getMailingAddress().length() > 0 ){
			mailing_address.setText(EOTRSettings.getInstance(mContext).getMailingAddress());
		}
		if (EOTRSettings.getInstance(mContext).getPostalCode() != null && EOTRSettings.getInstance(mContext).getPostalCode().length() > 0 ){
			postalCodeText.setText(EOTRSettings.getInstance(mContext).getPostalCode());
		}
		if (EOTRSettings.getInstance(mContext).getMobileNo() != null && EOTRSettings.getInstance(mContext).getMobileNo().length() > 0 ){
			mobileNumText.setText(EOTRSettings.getInstance(mContext).getMobileNo());
		}
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Address, postal code and mobile number are trimmed, but name, email and plate
				// are not, so a plate with surrounding spaces fails the pattern below.
				String mailing_addresstxt = mailing_address.getText().toString().trim();
				String postalCode = postalCodeText.getText().toString().trim();
				String mobNum = mobileNumText.getText().toString().trim();
				String mName  = edtvUsename.getText().toString();
				String mEmail  = edtvUseremail.getText().toString();
				String mCarNo = edtvLicensePlate.getText().toString();
				
				// Requires a leading S or s, then 3 to 6 letters or digits, then one final letter,
				// so 5 to 8 characters in total. For example "S1234X" passes, while a plate with 7
				// middle characters fails. Only the plate is validated.
				if(mCarNo.matches("^[sS]{1}[0-9a-zA-Z]{3,6}[a-zA-Z]{1}$")){
						// Each failed check shows its own toast and nothing is sent.
						if(WelrivikUtils.isNetworkConnected(mContext)){
							if(tncAgreed){
								SendUserDetailToServer sendUserDetail = new SendUserDetailToServer(mName, mEmail, mCarNo, mailing_addresstxt, postalCode, mobNum);
								sendUserDetail.execute("ServerValidationAsyncTask");
							}else{
								Toast.makeText(mContext, "You need to agree with current terms and condition please see settings menu for Terms & Condition", Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(mContext, "Network not available", Toast.LENGTH_LONG).show();
						}
					
				}else {
					Toast.makeText(mContext, "Please enter a valid car number ", Toast.LENGTH_LONG).show();
				}

						
				
			}
		});
	}
	
	/**
	 * Holds a snapshot of the entered values. mResponse is written in the background and read on
	 * the UI thread in onPostExecute.
	 */
	private class SendUserDetailToServer extends AsyncTask<String, Integer, Boolean>{
		private String mResponse;
		private String name;
		private String email;
		private String carno;
		
		private String mMailing_addr;
		private String mPostalCode;
		private String mMobNum;
		public SendUserDetailToServer(String _name, String _email, String _carno, String mailing_addr, String postalCode, String mobNum) {
			mMobNum = mobNum;
			name = _name;
			email = _email;
			carno = _carno;
			mMailing_addr = mailing_addr;
			mPostalCode = postalCode;
		}
		
		@Override
		protected void onPreExecute() {
			// Shows a dialog with empty title and message, then replaces its content with the
			// loader layout.
			mProgress = ProgressDialog.show(getActivity(),"","");
			mProgress.setContentView(R.layout.loader);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			StringBuilder updateuserDetailUrl = new StringBuilder(WelrivikUtils.UPDATE_DETAIL_URL);
			try{
				DefaultHttpClient httpClient = new DefaultHttpClient();
				StringBuilder serverResponse = new StringBuilder();
				HttpPost httppost = new HttpPost(updateuserDetailUrl.toString());
				Log.e("carNoInformUrl",""+updateuserDetailUrl.toString());
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The device id and membership flag come from the device and settings, not from
				// the form. Flags are sent as "Y" or "N".
				nameValuePairs.add(new BasicNameValuePair("sDeviceId",WelrivikUtils.getUUID(mContext)));
				nameValuePairs.add(new BasicNameValuePair("sMember",EOTRSettings.getInstance(mContext).isMember() ? "Y" : "N"));
				nameValuePairs.add(new BasicNameValuePair("sName",name));
				nameValuePairs.add(new BasicNameValuePair("sEmail",email));
				nameValuePairs.add(new BasicNameValuePair("sLicensePlate",carno));
				// Address and postal code go out as one value: the address, then " Postal Code: ",
				// then the code.
				nameValuePairs.add(new BasicNameValuePair("sAddress",(mMailing_addr+" Postal Code: "+mPostalCode)));
				nameValuePairs.add(new BasicNameValuePair("sMobile",mMobNum));
				// The task is only started when tncAgreed is true, so this normally sends "Y".
				nameValuePairs.add(new BasicNameValuePair("sTNC",(tncAgreed) ? "Y" : "N"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpClient.execute(httppost);
				
				Log.e("response.getStatusLine().toString();", ""+response.getStatusLine().toString());
				InputStream content = response.getEntity().getContent();
				BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
				
				// Lines are joined with no separator, which XML parsing tolerates.
				String s = "";
				while ((s = buffer.readLine()) != null) {
					serverResponse.append(s);
				}
				
				// The reply must be XML with a root "result" element. Without one, getJSONObject
				// throws and the catch below returns false.
				JSONObject jsonObj=XML.toJSONObject(serverResponse.toString());
				JSONObject rootObject=jsonObj.getJSONObject("result");
				Log.d(TAG, "Status recieved from server = "+rootObject.toString());
				// A missing or empty sMsg is treated as "NOMORE", so the user sees the
				// no-more-rewards screen.
				if (rootObject.has("sMsg") && rootObject.getString("sMsg").length() > 0) {
					mResponse = rootObject.getString("sMsg");
				}else
				{
					mResponse= "NOMORE";  
				}
				
				
			}catch(Exception e)
			{
				// Any failure, whether network, stream, XML or JSON, ends here. The UI then shows
				// the "Update failed" toast and saves nothing.
				return false;
			}
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Guards against the dialog being absent or already closed.
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			if(result){
				// The details are saved whenever the request and parsing succeeded, whatever sMsg
				// says, including DUPPLATE.
				EOTRSettings.getInstance(getActivity()).setUserName(name);
				EOTRSettings.getInstance(getActivity()).setUserEmail(email);
				EOTRSettings.getInstance(getActivity()).setCarNo(carno);
				EOTRSettings.getInstance(getActivity()).setMailingAddress(mMailing_addr);
				EOTRSettings.getInstance(getActivity()).setPostalCode(mPostalCode);
				EOTRSettings.getInstance(getActivity()).setMobileNo(mMobNum);
				
				// Compared ignoring case. OK leads to congratulations, FAIL to NoRewardActivity
				// with type 2, NOMORE to type 1, and DUPPLATE keeps the form open with a toast.
				// Any other value only dismisses the dialog.
				if (mResponse.equalsIgnoreCase("OK")) {
					getActivity().finish();
					Intent companyLogoIntent = new Intent(mContext, RewardCongratsActivity.class);
					companyLogoIntent.putExtra("reward_value", mRewardValue);
					// Sends an empty string as "type" here, while the no-reward paths send an int.
					companyLogoIntent.putExtra("type", "");
					startActivity(companyLogoIntent);
					getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}else if (mResponse.equalsIgnoreCase("FAIL")) {
					getActivity().finish();
					Intent  noRewardIntent =  new Intent();
					noRewardIntent.setClass(getActivity(), NoRewardActivity.class);
					noRewardIntent.putExtra("type", 2);
					getActivity().startActivity(noRewardIntent);
					getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}else if (mResponse.equalsIgnoreCase("NOMORE")) {
					getActivity().finish();
					Intent  noRewardIntent =  new Intent();
					noRewardIntent.setClass(getActivity(), NoRewardActivity.class);
					noRewardIntent.putExtra("type", 1);
					getActivity().startActivity(noRewardIntent);
					getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}else if (mResponse.equalsIgnoreCase("DUPPLATE")) {
					Toast.makeText(mContext, "Duplicate license plate number please try again", Toast.LENGTH_LONG).show();
				}
				
				
			}else{
				Toast.makeText(mContext, "Update failed please try again later", Toast.LENGTH_LONG).show();
			}
		}
		
	}
}
