/*
 * Handles incoming SMS broadcasts only while LocationUpdateService reports that the user is
 * driving. It decodes each PDU, joins one "SMS from <address> :<body>" line per PDU into the
 * static SMSMESSAGE, and, when auto-reply is on, sends a single reply to the last sender. The
 * reply text is the selected message if non-empty, else the custom message, else a fixed default.
 */
package com.welrivik.samsung.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.welrivik.samsung.utils.WelrivikUtils;

public class SMSReceiver extends BroadcastReceiver
{
    private static final String TAG = "SMSReceiver";
    /**
     * Replaced, not appended, by each SMS received while driving.
     */
    public static String SMSMESSAGE ="";
    private Context mSMSReceiverContext;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        mSMSReceiverContext = context;
        // Retrieves a map of extended data from the intent.
        if(LocationUpdateService.isUserAlreadyDirving(mSMSReceiverContext)) {
        // Reached only while driving; otherwise the SMS is ignored and SMSMESSAGE is left
        // unchanged.
        final Bundle bundle = intent.getExtras();
        String smsText = "";
            if (bundle != null)
            {
                // "pdus" is the standard SMS broadcast extra, an array of byte-array PDUs; a long
                // message can arrive as several of them.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");
                SmsMessage[] message = new SmsMessage[pdusObj.length];
                // Stays "Unknown" only if there are no PDUs; otherwise it ends as the address of
                // the last PDU.
                String phoneNumber = "Unknown";
                for (int i = 0; i < message.length; i++)
                {
                    message[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    String phoneNumberStr = "SMS from " + message[i].getOriginatingAddress();
                    phoneNumber = message[i].getOriginatingAddress();
                    phoneNumberStr += " :";
                    phoneNumberStr += message[i].getMessageBody();
                    phoneNumberStr += "\n";
                    smsText += phoneNumberStr;
                }
                SMSMESSAGE = smsText;
                /**
                 * Automatically sending selected/custom message to the other person.
                 */
                boolean autoReplyOn = WelrivikUtils.getAutoReplyStatus(mSMSReceiverContext);
                // A null or unknown sender gets no reply; e.g. two PDUs from one sender produce
                // two text lines but one reply.
                if(autoReplyOn && phoneNumber != null && !phoneNumber.equalsIgnoreCase("Unknown")) {
                    String selectedMessage = WelrivikUtils.getSelectedMessage(mSMSReceiverContext);
                    String customMessage = WelrivikUtils.getCustomMessage(mSMSReceiverContext);
                    String regularMessage="";
                    // Example: an empty selected message and a custom "On my way" give "On my
                    // way".
                    if(selectedMessage != null && selectedMessage.length()>0){regularMessage=selectedMessage;}
                    else if(customMessage != null && customMessage.length()>0){regularMessage=customMessage;}
                    else {regularMessage="I am driving, knock me later";}
                    WelrivikUtils.sendTextSMS(phoneNumber, regularMessage, mSMSReceiverContext);
                }
            }
    }
    }
}
