/*
 * Lets the user pick one auto-reply text from a list of six fixed messages plus the stored custom
 * message, shown as radio-button rows. The current choice lives in mMessage and mStates. Both are
 * seeded from the stored position and updated by the adapter's radio clicks. Apply stores both and
 * closes, Cancel just closes, and Back is ignored. "Create your own" opens a dialog activity for a
 * result; on OK the screen relaunches itself, so the list is rebuilt and the custom message is
 * read again.
 */
package com.welrivik.samsungdriving;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welrivik.samsung.utils.WelrivikUtils;

import java.util.ArrayList;

public class SetUpAutoMessageActivity extends Activity {

    private static final String TAG = "SetUpAutoMessageActivity";

    private ListView mListView;

    private ArrayList<String> mArrayList;

    private String mMessage;

    private LayoutInflater inflator;

    /**
     * mPreStates is the position stored before this screen opened. mStates is the position picked
     * here, starting as mPreStates, and is written on Apply.
     */
    private int mPreStates, mStates;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.setup_message_layout);

        // The stored position is used as an index into mArrayList further down, so it must lie in
        // 0 to 6 or the get call throws IndexOutOfBoundsException.
        mPreStates = WelrivikUtils.getSelectedMessagePostion(getApplicationContext());
        Log.d(TAG, "Previous stored position was = " + mPreStates);

        mListView = (ListView) findViewById(R.id.select_message_list);

        mArrayList = new ArrayList<String>();
        mArrayList.add("Hey I'm driving. The road comes first. Let me get back to you when I'm off the wheel. ");
        mArrayList.add("I'm driving. Need to keep my eyes on the road. Will get back to you later!");
        mArrayList.add("Let's be responsible road users. No calls, no texts and no social media while driving.");
        mArrayList.add("The road comes first. When I drive, I don't text.");
        mArrayList.add("I'm using Eyes on the Road, an app that keeps mobile distractions at bay.");
        mArrayList.add("I'm currently driving and cannot come to the phone. This is an automated reply from Eyes on the Road app. Be safe.");

        // The custom message is always added last, at index 6. Positions are stored as indexes, so
        // reordering or inserting messages changes which text an already stored position selects.
        mArrayList.add(WelrivikUtils.getCustomMessage(getApplicationContext()));

        // The row shown checked is the choice until another row is clicked, so Apply with no
        // change keeps it.
        mStates = mPreStates;
        mMessage = mArrayList.get(mPreStates);

        mListView.setAdapter(new CustomAdapter(getApplicationContext()));

        Button applyButton = (Button) findViewById(R.id.apply_button);

        Button cancelButton = (Button) findViewById(R.id.cancel_button);

        TextView createYouOwnMessage = (TextView) findViewById(R.id.create_your_own_text_view);

        applyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.d(TAG, "Apply button  States = " + mStates);
                Log.d(TAG, "Selected message is = " + mMessage);
                // Both the text and its index are stored: the index lets the next visit re-check
                // the same row, and the text is stored as chosen.
                WelrivikUtils.storeSelectedMessageAndPosition(getApplicationContext(), mMessage, mStates);

                finish();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        createYouOwnMessage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent dialogIntent = new Intent(getApplicationContext(), DialogActivity.class);
                // Request code 1 must match the check in onActivityResult.
                startActivityForResult(dialogIntent, 1);
            }
        });
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        if (reqCode == 1) {

            if (resultCode == Activity.RESULT_OK) {

                // The dialog must return a "message" extra; a missing extra yields null and the
                // trim call throws. The trimmed text is only logged here.
                String message = data.getStringExtra("message").trim();

                Log.d(TAG, "returned message from activity= " + message);

                // Finishing and then starting the same intent relaunches this screen, so onCreate
                // re-reads the stored position and custom message, and any radio choice not yet
                // applied is dropped.
                finish();

                startActivity(getIntent());
            }
        }
    }

    /**
     * Each row has its own RadioButton outside any RadioGroup, so single selection is kept by
     * hand. The adapter tracks the checked row by position and the checked button by reference,
     * and unchecks the old button when another is clicked.
     */
    private class CustomAdapter extends BaseAdapter {

        private RadioButton mSelectedRB;

        private int mSelectedPosition = -1;// no button is checked by default

        private final Context mContext;

        public CustomAdapter(Context context) {

            mContext = context;
            
            mSelectedPosition = mPreStates;
        }

        @Override
        public int getCount() {

            return mArrayList.size();
        }

        @Override
        public String getItem(int position) {

            return mArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {

                inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflator.inflate(R.layout.list_row_layout, null);

                viewHolder = new ViewHolder();
                viewHolder.mText = (TextView) convertView.findViewById(R.id.list_row_text_view);
                viewHolder.mRadioButton = (RadioButton) convertView.findViewById(R.id.list_row_radio_button);

                convertView.setTag(viewHolder);
            } else {

                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A new listener is set on every bind because a recycled row view must capture its
            // current position, not the one it was first built for.
            viewHolder.mRadioButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Example: stored position 2, user clicks row 4. Row 2's button is unchecked,
                    // and mMessage and mStates take row 4's text and index 4. Clicking the already
                    // selected row changes neither. The message and index are updated only when
                    // the click moves to a new row while a previously checked button is held.
                    if (position != mSelectedPosition && mSelectedRB != null) {

                        mSelectedRB.setChecked(false);
                        mMessage = getItem(position);
                        mStates = position;
                    }

                    mSelectedPosition = position;

                    mSelectedRB = (RadioButton) v;
                }
            });

            // Check state is always set from mSelectedPosition, so a recycled view does not carry
            // the previous row's check; the bound checked button becomes mSelectedRB.
            if (mSelectedPosition != position) {

                viewHolder.mRadioButton.setChecked(false);
            } else {

                viewHolder.mRadioButton.setChecked(true);
                mSelectedRB = viewHolder.mRadioButton;
            }

            viewHolder.mText.setText(getItem(position));

            return convertView;
        }

    }

    class ViewHolder {

        TextView mText;
        RadioButton mRadioButton;
    }

    /**
     * Back is ignored, so only Apply or Cancel leave the screen.
     */
    @Override
    public void onBackPressed() {

    }
}
