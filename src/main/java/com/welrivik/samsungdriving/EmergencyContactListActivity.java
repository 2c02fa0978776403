/*
 * Stores up to five emergency contact numbers in SamsungDatabase and lists them by name, with
 * pick-to-add and per-row remove. onCreate copies the stored rows into mContactList, which the
 * inner adapter reads for its count and rows. A picked contact goes through onActivityResult,
 * which starts one add task per phone number of that contact; each task writes in the background
 * and appends to mContactList on the main thread. A remove click drops the row from mContactList
 * at once and deletes it from the database by number in a background task. Each database step
 * opens and closes mSamsungDatabase itself.
 */
package com.welrivik.samsungdriving;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrivik.samsung.database.SamsungDatabase;
import com.welrivik.samsung.utils.ContactData;
import com.welrivik.samsung.utils.WelrivikUtils;

import java.util.ArrayList;

/**
 * Screen listing the stored emergency contacts. Adding picks from the system contacts, and the add
 * task refuses to store more once five numbers are stored.
 */
public class EmergencyContactListActivity extends Activity {

	private static final String TAG = "EmergencyContactListActivity";
	private SamsungDatabase mSamsungDatabase;
	/**
	 * Backing list for the adapter. It is filled from the database in onCreate, grows after a
	 * successful add and shrinks on removal, always on the main thread.
	 */
	private ArrayList<ContactData> mContactList;
	private ListView mListView;
	private Context mContext;
	private Cursor mCursor;
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.emergency_contact_list_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mContext = getApplicationContext();
		ImageView addContact = (ImageView) findViewById(R.id.plus_button);
		Button applyButton = (Button) findViewById(R.id.emergency_apply_button);
		Button cancelButton = (Button) findViewById(R.id.emergency_cancel_button);
		// Apply and Cancel both just close the screen, because each add or removal has already
		// been written to the database by its own task.
		applyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EmergencyContactListActivity.this.finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EmergencyContactListActivity.this.finish();
			}
		});
		RelativeLayout addNoLayout = (RelativeLayout) findViewById(R.id.add_no_layout);
		addNoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				// PICK_CONTACT is the request code onActivityResult matches. The plus button starts
				// the same pick.
				startActivityForResult(openContact, WelrivikUtils.PICK_CONTACT);
			}
		});
		addContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Intent openContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(openContact, WelrivikUtils.PICK_CONTACT);
			}
		});
		// The list is filled before the adapter is set, so the first layout shows the stored
		// contacts without needing a refresh.
		mContactList = new ArrayList<ContactData>();
		mListView = (ListView) findViewById(R.id.emergency_contact_list);
		mSamsungDatabase = new SamsungDatabase(mContext);
		fetchDataFromDatabase();
		mListView.setAdapter(new SamsungListAdapter(mContext));
	}
	
	
	/**
	 * Column 0 becomes the name and column 1 the number, in the order ContactData's constructor
	 * takes them. An empty result leaves the loop unrun and the list empty.
	 */
	private void fetchDataFromDatabase(){
		mSamsungDatabase.open();
		mCursor = mSamsungDatabase.getNameNContactNo();
		mCursor.moveToFirst();
		while(mCursor.isAfterLast() == false){
			mContactList.add(new ContactData(mCursor.getString(0), mCursor.getString(1)));
			mCursor.moveToNext();
		}
		mCursor.close();
		mSamsungDatabase.close();
	}

	/**
	 * Left empty, so the back key does nothing here and the screen closes only through Apply or
	 * Cancel.
	 */
	@Override
	public void onBackPressed() {
	}
	
	private void openDialog(){
	}
	
	
	/**
	 * Only a PICK_CONTACT result with RESULT_OK is handled. The picked contact is read for its
	 * display name, _ID and has-phone flag, and then each of its phone rows starts its own add
	 * task. For example, a contact with three numbers gives three tasks and up to three new rows.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case WelrivikUtils.PICK_CONTACT: if(resultCode == RESULT_OK){
			Uri contactData = data.getData();
			Cursor c =  getContentResolver().query(contactData, null, null, null, null);
			if (c.moveToFirst()) {	     
			    String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			    String id = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
			    Log.d(TAG, "Selected contact name is = "+name);
			    Log.d(TAG, "Id is = "+id);
			    String hasPhone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
			    // HAS_PHONE_NUMBER arrives as a string and is parsed. A value of 0 skips the phone
			    // lookup entirely.
			    if(Integer.parseInt(hasPhone) >0){
			    	// Selects only the phone rows whose CONTACT_ID equals the picked contact's
			    	// _ID.
			    	Cursor pCur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
			               null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = ?", new String[]{id}, null);
			    	while(pCur.moveToNext()){
			    		String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			    		Log.d(TAG, "Respective phone number is = "+phoneNo);
			    		// A fresh task is built for each number, since an AsyncTask instance can
			    		// be executed only once. The string passed to execute is not read by
			    		// doInBackground.
			    		SyncTaskToaddData addData = new SyncTaskToaddData(name, phoneNo);
						addData.execute("SyncTaskToaddData");

			    	}
			    	pCur.close();
			    }	    
			}
			c.close();
		}
		break;
		default:
		}
	}
	
	
	/**
	 * Adapter over mContactList whose item ids are simply the list positions.
	 */
	private class SamsungListAdapter extends BaseAdapter{
		private Context samsungContext;
		private String number;

		public SamsungListAdapter (Context context){
			samsungContext = context;
		}
		public int getCount() {
			return mContactList.size();
		}

		public ContactData getItem(int position) {
			return mContactList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is given and otherwise inflates the row layout. Both remove
		 * targets do the same thing: they drop the item, refresh the list and delete the number
		 * from the database in the background.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater) samsungContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.emergency_contact_list_row_layout, null);
			}
			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.emergency_name_text_view);
			holder.removeImage = (ImageView) convertView.findViewById(R.id.remove_button);
			holder.removeRow =(LinearLayout) convertView.findViewById(R.id.remove_row);
			// Captured as final so that the delete uses the number of the item bound to this row.
			final ContactData myContactData = getItem(position);
			String name = myContactData.getName();
			number = myContactData.getNumber();
			holder.name.setText(name);
			holder.removeRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContactList.remove(position);
					notifyDataSetChanged();
					DeleteDataAsyncTask deleteData = new DeleteDataAsyncTask(myContactData.getNumber());
					deleteData.execute("DeleteDataAsyncTask");
					Log.e(TAG, "removeRow button clicked");
				}
			});
			holder.removeImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContactList.remove(position);
					notifyDataSetChanged();
					DeleteDataAsyncTask deleteData = new DeleteDataAsyncTask(myContactData.getNumber());
					deleteData.execute("DeleteDataAsyncTask");
					Log.d(TAG, "remove button clicked");
				}
			});
			return convertView;
		}	
	}
	class ViewHolder{
		TextView name;
		ImageView removeImage;
		LinearLayout removeRow;
	}
	
	/**
	 * Deletes one number by opening the database, calling deleteData and closing it again. It
	 * returns true whatever deleteData does.
	 */
	class DeleteDataAsyncTask extends AsyncTask<String , Integer, Boolean>{
		private String num;
		public DeleteDataAsyncTask(String num){
			this.num = num; 
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			mSamsungDatabase.open();
			mSamsungDatabase.deleteData(num);
			mSamsungDatabase.close();
			return true;
		}
		
	}
	
	/**
	 * Adds one picked number in the background and, when result is true, updates the list on the
	 * main thread.
	 */
	class SyncTaskToaddData extends AsyncTask<String, Integer, Boolean> {
		private String mUserName;
		private String mMobileNum;
		public SyncTaskToaddData(String name, String num){
			mUserName = name;
			mMobileNum = num;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			try {
				// The limit is checked against the numbers stored in the database, as mContactList
				// grows only in onPostExecute, after the next number's task may have run. Here true
				// means the limit was reached, not that a row was inserted.
				mSamsungDatabase.open();
				Cursor stored = mSamsungDatabase.getContactNo();
				int storedCount = stored.getCount();
				stored.close();
				if(storedCount>=5){
					result = true;
				}else{
					// Keeps only digits and '+'. For example, "+1 (555) 010-2030" becomes
					// "+15550102030", and this cleaned value is also what onPostExecute adds to
					// the list.
					mMobileNum = mMobileNum.replaceAll("[^0-9+]", "");
					Log.d(TAG, "Mobile number is = "+mMobileNum);
					result = mSamsungDatabase.insertDataIntoContactTable(mUserName, mMobileNum);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mSamsungDatabase.close();
			}
			return result;
		}
		@Override
		protected void onPostExecute(Boolean result){
			if(result){
				if(mContactList.size()>=5){
					Toast.makeText(EmergencyContactListActivity.this, "You can not add more than 5 number please delete some to proceed", Toast.LENGTH_LONG).show();
				}else{
					mContactList.add(new ContactData(mUserName, mMobileNum));
					// Redraws the visible rows, which now read the longer list through getCount.
					mListView.invalidateViews();
				}
			}
		}
	}

}
