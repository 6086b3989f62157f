/*
 * Plain holder for one VPN server entry; each SerializedName maps a field to the same-named JSON
 * key for Gson.
 */
package com.garrilia.model;

import com.google.gson.annotations.SerializedName;

public class Server {

    @SerializedName("ip")
    public String ip;

    @SerializedName("bundleName")
    public String bundleName;

    @SerializedName("ipName")
    public String ipName;

    @SerializedName("note")
    public String note;

    @SerializedName("typeTxt")
    public String typeTxt;

    @SerializedName("priority")
    public String priority;

    /**
     * VPNListActivity sets 1 for entries read from JSON and 0 for comma-split addresses.
     */
    @SerializedName("type")
    public int type;

    public boolean isConnected;

    @SerializedName("config")
    public String config;

}
