// Stand-in for the OpenVPN for Android engine (de.blinkt.openvpn): keeps VPN profiles in memory and
// stores them as JSON (Gson) in a private SharedPreferences file. The stand-in service opens a plain
// TCP connection to a profile's server instead of a tunnel.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static final String PREFS_NAME = "openvpn_profiles";
    private static final String KEY_LIST = "vpnlist";
    private static final String KEY_CONNECTED = "lastConnectedProfile";
    private static final Gson gson = new Gson();

    private static ProfileManager instance;

    private final Context appContext;
    private final LinkedHashMap<String, VpnProfile> profiles = new LinkedHashMap<>();

    private ProfileManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized ProfileManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // a new application (e.g. a fresh test) gets a fresh manager loaded from its own preferences
        if (instance == null || instance.appContext != app) {
            instance = new ProfileManager(app);
            instance.load();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void load() {
        SharedPreferences sp = prefs(appContext);
        try {
            List<String> uuids = gson.fromJson(sp.getString(KEY_LIST, "[]"), new TypeToken<List<String>>() {}.getType());
            for (String uuid : uuids) {
                String json = sp.getString(uuid, null);
                if (json != null) {
                    profiles.put(uuid, gson.fromJson(json, VpnProfile.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : profiles.values()) {
            if (profile.mName != null && profile.mName.equals(name)) {
                return profile;
            }
        }
        return null;
    }

    public synchronized VpnProfile getProfileByUUID(String uuid) {
        return uuid == null ? null : profiles.get(uuid);
    }

    // Looks a profile up by its UUID string; null when unknown.
    public static VpnProfile get(Context context, String uuid) {
        return getInstance(context).getProfileByUUID(uuid);
    }

    public synchronized void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUIDString(), profile);
    }

    public synchronized void removeProfile(Context context, VpnProfile profile) {
        profiles.remove(profile.getUUIDString());
        prefs(context).edit().remove(profile.getUUIDString()).commit();
        saveProfileList(context);
    }

    public void saveProfile(Context context, VpnProfile profile) {
        prefs(context).edit().putString(profile.getUUIDString(), gson.toJson(profile)).commit();
    }

    public synchronized void saveProfileList(Context context) {
        List<String> uuids = new ArrayList<>(profiles.keySet());
        prefs(context).edit().putString(KEY_LIST, gson.toJson(uuids)).commit();
    }

    // Remembers the profile the service is connected with.
    public static void setConnectedVpnProfile(Context context, VpnProfile profile) {
        prefs(context).edit().putString(KEY_CONNECTED, profile.getUUIDString()).commit();
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        prefs(context).edit().remove(KEY_CONNECTED).commit();
    }
}
