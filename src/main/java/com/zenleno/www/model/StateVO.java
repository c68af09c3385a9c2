/*
 * Holds its values only through setters and getters, with no checks. A new row reads a null title
 * and id, zero prices and not selected until a caller sets them.
 */
package com.zenleno.www.model;

import java.io.Serializable;

/**
 * One row of the renewal dialog's device list; id is the device ID.
 */
public class StateVO implements Serializable {

    private String title;
    private String id;
    /**
     * Prices are whole numbers in a long, so no fractional amount can be kept.
     */
    private long price;
    private long vipPrice;
    private long guaranteePrice;
    /**
     * Nothing here resets the flag, so a reused row keeps its last choice.
     */
    private boolean selected;

    public long getGuaranteePrice() {
        return this.guaranteePrice;
    }

    public String getId() {
        return this.id;
    }

    public long getPrice() {
        return this.price;
    }

    public String getTitle() {
        return this.title;
    }

    public long getVipPrice() {
        return this.vipPrice;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setGuaranteePrice(long guaranteePrice) {
        this.guaranteePrice = guaranteePrice;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVipPrice(long vipPrice) {
        this.vipPrice = vipPrice;
    }
}
