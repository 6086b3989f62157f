// Stand-in for the OpenConnect engine's profile (app.openconnect): only a name and a UUID. The
// stand-in engine opens a plain TCP connection instead of a tunnel and does not dial this profile.
package app.openconnect;

import java.util.UUID;

public class VpnProfile {
    private final String mName;
    private final UUID mUuid = UUID.randomUUID();

    public VpnProfile(String name) {
        mName = name;
    }

    public UUID getUUID() {
        return mUuid;
    }
}
