/*
 * Holds one code string from JSON; a numeric code such as 200 is read as "200".
 */
package com.zenleno.www.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Chat implements Serializable {

    @SerializedName("code")
    private String code;

    public Chat() {
    }

    public String getCode() {
        return code;
    }
}
