/*
 * Displays the static terms and conditions layout. It holds no state and wires no listeners, so
 * the inflated view is returned unchanged.
 */
package com.welrivik.samsung.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrivik.samsungdriving.R;

public class TermsAndConditionFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
		return inflator.inflate(R.layout.terms_condition_layout, null);
	}

}
