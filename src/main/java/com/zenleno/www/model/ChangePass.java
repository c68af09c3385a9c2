/*
 * Holds one public success string that Gson, or any caller, can set directly.
 */
package com.zenleno.www.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChangePass implements Serializable {
    public ChangePass() {
    }

    @SerializedName("success")
    public String success;
}
