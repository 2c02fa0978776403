/*
 * Shows the share layout, whose single button asks the current host ShareActivity to get the
 * user's message and post it to Facebook. The fragment keeps no state of its own; both
 * constructors only enable instance retention, and the ShareActivity argument is not stored.
 */
package com.welrivik.samsung.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welrivik.samsungdriving.R;
import com.welrivik.samsungdriving.ShareActivity;

@SuppressLint("ValidFragment")
public class ShareFragment extends Fragment{

	protected static final String TAG = "ShareFragment";

	// Used by the system when it rebuilds the fragment.
	public ShareFragment() {
		this.setRetainInstance(true);
	}

	// The share tap goes to the activity that hosts the fragment at that time.
	@SuppressLint("ValidFragment")
	public ShareFragment(ShareActivity mShareActvity) {
		this.setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
		View view = inflator.inflate(R.layout.share_layout, null);
		init(view);
		return view;
	}

	private void init(View view) {
		Button shareButton = (Button) view.findViewById(R.id.share_layout_share_button);
		// The cast requires the host at tap time to be a ShareActivity; any other host fails with
		// a ClassCastException.
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ShareActivity) getActivity()).getUserMessageAndPostToFB();
			}
		});
		
	}
}
