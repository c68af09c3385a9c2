// Stand-in for Google Play services' AbstractSafeParcelable (play-services-basement, not served here):
// firebase-messaging's RemoteMessage extends it, and FirebaseMessagingService names RemoteMessage.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

public abstract class AbstractSafeParcelable implements Parcelable {
}
