// Stand-in for the messaging library's CloudMessagingReceiver (its onReceive is final, so the app's receiver,
// which checks the broadcast first, cannot build on it): hands a dismiss or a message to the callbacks.
package com.google.android.gms.cloudmessaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class CloudMessagingReceiver extends BroadcastReceiver {
    private static final String NOTIFICATION_DISMISS = "com.google.firebase.messaging.NOTIFICATION_DISMISS";

    /** The message callback: answers the broadcast's result code. */
    protected abstract int onMessageReceive(Context context, CloudMessage message);

    /** A shown notification was dismissed. */
    protected abstract void onNotificationDismissed(Bundle bundle);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NOTIFICATION_DISMISS.equals(intent.getAction())) {
            onNotificationDismissed(intent.getExtras());
            return;
        }
        int resultCode = onMessageReceive(context, new CloudMessage(intent));
        if (isOrderedBroadcast()) {
            setResultCode(resultCode);
        }
    }
}
