/*
 * Wraps one private SharedPreferences file, named PREFS_PRIVATE, as typed getters and setters for
 * account, server and flag values. Getters read straight from the preferences and copy the result
 * into a matching field, which then serves as the fallback on later reads. Most setters only stage
 * a value on one shared Editor, so callers must call save() afterwards for the value to be
 * committed and seen by later reads; setKeyIntItem writes on its own. setConfigURL transforms its
 * input before storing, and getPassword alters what it returns.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrilia.Application;
import com.garrilia.requestHandler.ApiUtils;

public class UserDefaults {


    public static final String UPDATE_CHECK = "updateCheck";
    /**
     * Source of every read; reads see only committed data, not edits still staged on _editor.
     */
    private SharedPreferences _prefs = null;

    /**
     * Single editor created once in the constructor and reused by the setters, so edits from
     * different setters pile up until save() commits them together.
     */
    private SharedPreferences.Editor _editor = null;

    /**
     * Boolean fields only record the last value read; their getters use literal defaults instead
     * of these fields, true for autoConnect and false for the others.
     */
    private boolean autoConnect = true;
    private boolean loggedIn = false;
    private boolean tos = false;

    /**
     * Each String field caches the last value its getter read and is passed back as the fallback
     * when the key is missing, so an unset key reads as "" until something is stored and saved.
     */
    private String server = "";
    private String du_server = "";
    private String userName = "";
    private String password = "";
    private String udid = "";
    private String anyConnectServer = "";
    private String openvpnServer = "";
    private String remainingDays = "";

    private String validity = "";
    private String configURL = "";
    private String reseturl = "";
    private String vpnListUrl = "";
    private String serverList = "";
    private String Bundle = "";

    /**
     * Same caching role; with nothing stored, getSelectedServerPosition returns this initial 0.
     */
    private int selectedServerPosition = 0;


    private boolean DataSent = false;

    /**
     * Opens the file in MODE_PRIVATE and creates the shared editor at once, so setters can stage
     * edits right after construction.
     */
    public UserDefaults( Context context)
    {
        _prefs = context.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE);
        _editor = _prefs.edit();

    }


    /**
     * Commits everything staged by the setters synchronously with commit() rather than apply(), so
     * the data is written before this returns; without this call, values passed to the setters are
     * never stored.
     */
    public void save() {
        if (this._editor == null) {
            return;
        }
        this._editor.commit();
    }

    public String getAnyConnectServer() {
        if (this._prefs == null) {
            return "";
        }
        // Because the cached field is the default, once a value has been read it stays the
        // fallback if the key is later missing from the file.
        anyConnectServer = this._prefs.getString("anyConnectServer", anyConnectServer);

        return anyConnectServer;
    }

    public void setAnyConnectServer(String anyConnectServer) {
        if (this._editor == null) {
            return;
        }
        this._editor.putString("anyConnectServer", anyConnectServer);
    }

    public String getBundle() {
        if (this._prefs == null) {
            return "";
        }
        Bundle = this._prefs.getString("Bundle", Bundle);

        return Bundle;
    }

    public void setBundle(String Bundle) {
        if (this._editor == null) {
            return;
        }
        this._editor.putString("Bundle", Bundle);
    }

    public String getConfigURL() {
        if (this._prefs == null) {
            return "";
        }
        configURL = this._prefs.getString("configURL", configURL);

        return configURL;
    }

    // Takes a Base64 value and stores it after running it through EncryptOrDecrypt
    public void setConfigURL(String URL) {
        if (this._editor == null) {
            return;
        }

        // The input must be Base64 text; it is decoded to bytes and read as UTF-8 before the
        // transform, and malformed Base64 makes Base64.decode throw into the catch block.
        try {
            byte[] encodedBytes = Base64.decode(URL, Base64.DEFAULT);

            // Get the UTF-8 string from the byte array
            String decodedString = new String(encodedBytes, "UTF-8");

            // The decoded text goes through Encryption.EncryptOrDecrypt with the ssps value from
            // the Application instance, and only that result is staged; getConfigURL hands back
            // this stored form with no reverse step.
            String Dec_URL = Encryption.EncryptOrDecrypt(decodedString, Application.getInstance().ssps);

            this._editor.putString("configURL", Dec_URL);

        }
        catch (Exception e)
        {
            // On any failure the exception is only printed, nothing is staged, and any earlier
            // configURL stays in place.
            e.printStackTrace();
        }
    }

    public String getDuServer() {
        if (this._prefs == null) {
            return "";
        }
        du_server = this._prefs.getString("du_server", du_server);

        return du_server;
    }

    public void setDuServer(String du_server) {
        if (this._editor == null) {
            return;
        }
        this._editor.putString("du_server", du_server);
    }

    /**
     * Returns 0 for a missing key; unlike the other getters it has no null check on _prefs and
     * does not update any cached field.
     */
    @Nullable
    public int getKeyIntItem( String keyword)
    {
        // We need no commit() or apply() for read operations, so no need to call editmode
        return _prefs.getInt(keyword,0);
    }

    public String getOpenvpnServer() {
        if (this._prefs == null) {
            return "";
        }
        openvpnServer = this._prefs.getString("openvpnServer", openvpnServer);

        return openvpnServer;
    }

    public void setOpenvpnServer(String openvpnServer) {
        if (this._editor == null) {
            return;
        }
        this._editor.putString("openvpnServer", openvpnServer);
    }

    public String getPassword() {
        if (this._prefs == null) {
            return "";
        }
        password = this._prefs.getString("password", password);

        // The stored password is returned with a fixed suffix appended, so the value handed out
        // differs from what setPassword stored; for example a stored "abc" comes back as
        // "abc-44991221", and an unset key yields the suffix alone.
        return password+"-44991221";
    }

    public void setPassword(String password) {
        if (this._editor == null) {
            return;
        }
        this._editor.putString("password", password);
    }

    public String getRemainingDays() {
        if (this._prefs == null) {
            return "";
        }
        remainingDays = this._prefs.getString("remainingDays", remainingDays);

        return remainingDays;
    }

    public void setRemainingDays(String remainingDays) {
        if (this._editor == null) {
            return;
        }
        this._editor.putString("remainingDays", remainingDays);
    }

    public String getReseturl() {
        if (this._prefs == null) {
            return "";
        }
        reseturl = this._prefs.getString("reseturl", reseturl);

        return reseturl;
    }

    public void setReseturl(String reseturl) {
        if (this._editor == null) {
            return;
        }
        this._editor.putString("reseturl", reseturl);
    }

    public int getSelectedServerPosition() {
        if (this._prefs == null) {
            // -1 marks the case with no preferences, distinct from 0, which is what an unset key
            // yields.
            return -1;
        }
        selectedServerPosition = this._prefs.getInt("selectedServerPosition", selectedServerPosition);

        return selectedServerPosition;
    }

    public void setSelectedServerPosition(int selectedServerPosition) {
        if (this._editor == null) {
            return;
        }

        // Logs the position currently committed, not the new one, since reads do not see edits
        // staged on the editor but not yet saved.
        ApiUtils.showLog("setSelectedServerPosition :"+getSelectedServerPosition());

        this._editor.putInt("selectedServerPosition", selectedServerPosition);
    }

    public String getServer() {
        if (this._prefs == null) {
            return "";
        }
        server = this._prefs.getString("server", server);

        return server;
    }

    public void setServer(String server) {
        if (this._editor == null) {
            return;
        }
        this._editor.putString("server", server);
    }

    public String getServerList() {
        if (this._prefs == null) {
            return "";
        }
        serverList = this._prefs.getString("serverList", serverList);

        return serverList;
    }

    public void setServerList(String serverList) {
        if (this._editor == null) {
            return;
        }
        this._editor.putString("serverList", serverList);
    }

    public String getUdid() {
        if (this._prefs == null) {
            return "";
        }
        udid = this._prefs.getString("udid", udid);

        return udid;
    }

    public void setUdid(String udid) {
        if (this._editor == null) {
            return;
        }
        this._editor.putString("udid", udid);
    }

    public String getUserName() {
        if (this._prefs == null) {
            return "";
        }
        userName = this._prefs.getString("userName", userName);

        return userName;
    }

    public void setUserName(String userName) {
        if (this._editor == null) {
            return;
        }
        this._editor.putString("userName", userName);
    }

    public String getValidity() {
        if (this._prefs == null) {
            return "";
        }
        validity = this._prefs.getString("validity", validity);

        return validity;
    }

    public void setValidity(String validity) {
        if (this._editor == null) {
            return;
        }
        this._editor.putString("validity", validity);
    }

    public String getVpnListUrl() {
        if (this._prefs == null) {
            return "";
        }
        vpnListUrl = this._prefs.getString("vpnListUrl", vpnListUrl);

        return vpnListUrl;
    }

    public void setVpnListUrl(String vpnListUrl) {
        if (this._editor == null) {
            return;
        }
        this._editor.putString("vpnListUrl", vpnListUrl);
    }

    public boolean isAutoConnect() {
        if (this._prefs == null) {
            return false;
        }
        // Defaults to true when the key is absent, so auto-connect reads as on until false is
        // stored and saved.
        autoConnect = this._prefs.getBoolean("autoConnect", true);

        return autoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        if (this._editor == null) {
            return;
        }
        this._editor.putBoolean("autoConnect", autoConnect);
    }

    public boolean isLoggedIn() {
        if (this._prefs == null) {
            return false;
        }
        // Defaults to false, so a fresh install reads as logged out.
        loggedIn = this._prefs.getBoolean("loggedIn", false);

        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        if (this._editor == null) {
            return;
        }
        this._editor.putBoolean("loggedIn", loggedIn);
    }


    public boolean isTos() {
        if (this._prefs == null) {
            return false;
        }
        tos = this._prefs.getBoolean("tos", false);

        return tos;
    }

    public void setTos(boolean tos) {
        if (this._editor == null) {
            return;
        }
        this._editor.putBoolean("tos", tos);
    }

    /**
     * Unlike the other setters it takes a fresh editor and calls apply(), so the value lands in
     * memory at once and on disk in the background without save(), and edits staged on the shared
     * editor are not touched by it.
     */
    public void setKeyIntItem(@NonNull String keyname, @NonNull int value)
    {
        SharedPreferences.Editor editprefs = _prefs.edit();
        editprefs.putInt(keyname,value);
        editprefs.apply();
    }



    public boolean isUserDataSent() {
        if (this._prefs == null) {
            return false;
        }
        // Defaults to false, so the flag reads as not sent until true is stored and saved.
        DataSent = this._prefs.getBoolean("DataSent", false);

        return DataSent;
    }

    public void setUserDataSent(boolean DataSent) {
        if (this._editor == null) {
            return;
        }
        this._editor.putBoolean("DataSent", DataSent);
    }
}
