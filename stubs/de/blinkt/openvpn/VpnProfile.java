// Stand-in for the OpenVPN for Android engine (de.blinkt.openvpn): a connection profile naming the
// server that the stand-in service reaches with a plain TCP connection instead of a tunnel.
package de.blinkt.openvpn;

import java.util.UUID;

public class VpnProfile {
    public static final String DEFAULT_PORT = "1194";

    public String mName = "";
    public String mUsername = "";
    public String mPassword = "";
    public String mServerName = "";
    public String mServerPort = DEFAULT_PORT;

    // kept as a string so Gson stores it plainly
    private String mUuid = UUID.randomUUID().toString();

    public UUID getUUID() {
        return UUID.fromString(mUuid);
    }

    public String getUUIDString() {
        return mUuid;
    }
}
