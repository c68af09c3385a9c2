/*
 * Holds a single boolean status; a missing or null JSON value leaves it false.
 */
package com.zenleno.www.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Score implements Serializable {
    public Score() {
    }

    @SerializedName("status")
    public boolean status;

    public boolean isStatus() {
        return status;
    }
}
