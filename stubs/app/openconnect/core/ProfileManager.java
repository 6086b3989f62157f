// Stand-in for the OpenConnect engine's profile store (app.openconnect.core): profiles kept in
// memory, in creation order. The stand-in engine opens a plain TCP connection instead of a tunnel.
package app.openconnect.core;

import app.openconnect.VpnProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProfileManager {
    private static final List<VpnProfile> profiles = new ArrayList<>();

    public static synchronized Collection<VpnProfile> getProfiles() {
        return new ArrayList<>(profiles);
    }

    public static synchronized VpnProfile create(String name) {
        VpnProfile profile = new VpnProfile(name);
        profiles.add(profile);
        return profile;
    }
}
