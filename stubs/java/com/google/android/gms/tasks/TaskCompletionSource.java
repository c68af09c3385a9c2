// Stand-in for Google Play services' TaskCompletionSource (com.google.android.gms.tasks, not served here):
// FirebaseMessagingService's supertype names it in a method, so the service class can only be loaded with
// it; the service's create and destroy never call into it.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
}
