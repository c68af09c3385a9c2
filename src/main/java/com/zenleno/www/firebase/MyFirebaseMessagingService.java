/*
 * Receives Firebase Cloud Messaging token refreshes and leaves each new token unused.
 */
package com.zenleno.www.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {

    }
}
