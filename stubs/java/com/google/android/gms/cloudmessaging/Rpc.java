// Stand-in for Google Play services' cloud-messaging Rpc (not served here): FirebaseMessagingService names
// it in a field and two methods, so the service class can only be loaded with it; the service's create and
// destroy never call into it.
package com.google.android.gms.cloudmessaging;

public class Rpc {
}
