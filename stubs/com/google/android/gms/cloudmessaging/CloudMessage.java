// Stand-in for the messaging library's CloudMessage: the message's intent, under the name its caller reads.
package com.google.android.gms.cloudmessaging;

import android.content.Intent;

public final class CloudMessage {
    public final Intent read;

    public CloudMessage(Intent intent) {
        this.read = intent;
    }
}
