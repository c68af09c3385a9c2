/*
 * Holds one bank entry read from JSON by Gson. It carries scalar fields and a list of nested
 * gallery items, each of which carries only a path, all exposed through getters with no setters.
 */
package com.zenleno.www.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BankList implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("order")
    private String order;
    /**
     * When reading, Gson fills this field from either "merchent_id" or "merchant_id". When
     * writing, it always uses "merchent_id".
     */
    @SerializedName(value = "merchent_id", alternate = "merchant_id")
    private String merchantId;
    @SerializedName("gallery")
    private List<GalleryBankList> gallery;

    public List<GalleryBankList> getGallery() {
        return this.gallery;
    }

    public int getId() {
        return this.id;
    }

    public String getMerchantId() {
        return this.merchantId;
    }

    public String getName() {
        return this.name;
    }

    public String getOrder() {
        return this.order;
    }

    public static class GalleryBankList implements Serializable {

        @SerializedName("path")
        private String path;

        public String getPath() {
            return this.path;
        }
    }
}
