// Stand-in for Google Play services' OnSuccessListener (com.google.android.gms.tasks), part of the fused location provider's API.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
