// Compile-time stand-in for the platform's hidden ITelephony: at run time the host's own class answers, and ending a call is the device's work.
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall() throws android.os.RemoteException;
}
