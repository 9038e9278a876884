// Stand-in for the messaging library's CloudMessagingReceiver (its onReceive is final and its callbacks have
// other names, so the app's receiver cannot build on it): hands a dismiss or a message to the callbacks.
package com.google.android.gms.cloudmessaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class CloudMessagingReceiver extends BroadcastReceiver {
    private static final String NOTIFICATION_DISMISS = "com.google.firebase.messaging.NOTIFICATION_DISMISS";

    /** The message callback: answers the broadcast's result code. */
    protected abstract int MediaBrowserCompatCustomActionResultReceiver(Context context, CloudMessage message);

    /** A shown notification was dismissed. */
    protected abstract void write(Bundle bundle);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NOTIFICATION_DISMISS.equals(intent.getAction())) {
            write(intent.getExtras());
            return;
        }
        int resultCode = MediaBrowserCompatCustomActionResultReceiver(context, new CloudMessage(intent));
        if (isOrderedBroadcast()) {
            setResultCode(resultCode);
        }
    }
}
