// Stand-in for Google Play services' GoogleCloudMessaging (removed upstream and not served): device
// messaging is not rebuilt, so registering answers as a device without the messaging service does.
// Called only by com.soldanor.ls_client.MpnGCMRegistrar.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /** Blocks in the real service; here the service is never available. */
    public String register(String... senderIds) throws IOException {
        // Ignores senderIds; the real call returns a registration ID for them.
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
