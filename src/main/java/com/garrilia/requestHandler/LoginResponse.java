/*
 * Holds a login reply decoded by Gson, which maps each JSON key named in @SerializedName onto its
 * field. Plain getters and setters expose the fields, and toString prints all of them for logging.
 * Keys absent from the JSON keep Java defaults: 0 for the int fields and null for the strings and
 * the server list.
 */
package com.garrilia.requestHandler;

import com.google.gson.annotations.SerializedName;
import com.garrilia.model.Server;

import java.util.ArrayList;

public class LoginResponse {

    /**
     * Must arrive as a JSON number or a numeric string, otherwise Gson fails to parse the whole
     * reply.
     */
    @SerializedName("response_code")
    private int responseCode;

    @SerializedName("message")
    private String message;

    @SerializedName("server_ip")
    private String serverIp;

    @SerializedName("server_ip_du")
    private String serverIPDu;

    /**
     * Kept as text, so whatever form the server sends is passed through unparsed.
     */
    @SerializedName("expire_in_days")
    private String expireDays;

    @SerializedName("validity_date")
    private String validityDate;

    @SerializedName("show_banner")
    private int show_banner;

    @SerializedName("show_full_screen")
    private int showFullScreen;

    /**
     * Filled from the "ip_bundle" array, with each element decoded into a Server.
     */
    @SerializedName("ip_bundle")
    private ArrayList<Server> servers;

    public String getExpireDays() {
        return expireDays;
    }

    public String getMessage() {
        return message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getServerIPDu() {
        return serverIPDu;
    }

    public String getServerIp() {
        return serverIp;
    }

    /**
     * Returns the stored list itself, so changes made by the caller also change this response.
     */
    public ArrayList<Server> getServers() {
        return servers;
    }

    public int getShowFullScreen() {
        return showFullScreen;
    }

    public int getShow_banner() {
        return show_banner;
    }

    public String getValidityDate() {
        return validityDate;
    }

    public void setExpireDays(String expireDays) {
        this.expireDays = expireDays;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setServerIPDu(String serverIPDu) {
        this.serverIPDu = serverIPDu;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setServers(ArrayList<Server> servers) {
        this.servers = servers;
    }

    public void setShowFullScreen(int showFullScreen) {
        this.showFullScreen = showFullScreen;
    }

    public void setShow_banner(int show_banner) {
        this.show_banner = show_banner;
    }

    public void setValidityDate(String validityDate) {
        this.validityDate = validityDate;
    }

    /**
     * Concatenates every field; servers prints through ArrayList.toString, which uses each
     * Server's own toString.
     */
    @Override
    public String toString() {
        return "LoginResponse{" +
                "responseCode=" + responseCode +
                ", message='" + message + '\'' +
                ", serverIp='" + serverIp + '\'' +
                ", serverIPDu='" + serverIPDu + '\'' +
                ", expireDays='" + expireDays + '\'' +
                ", validityDate='" + validityDate + '\'' +
                ", show_banner=" + show_banner +
                ", showFullScreen=" + showFullScreen +
                ", servers=" + servers +
                '}';
    }
}
