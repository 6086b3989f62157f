// Stand-in for the OpenVPN for Android engine (de.blinkt.openvpn): reads the `remote host [port]`
// line of an OpenVPN config; the stand-in service then opens a plain TCP connection instead of a tunnel.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import de.blinkt.openvpn.VpnProfile;

public class ConfigParser {
    private String host;
    private String port;

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String msg) {
            super(msg);
        }
    }

    public void parseConfig(Reader reader) throws IOException {
        BufferedReader br = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            String[] parts = line.split("\\s+");
            // only the first remote is used; other directives are ignored
            if (parts[0].equals("remote") && parts.length >= 2 && host == null) {
                host = parts[1];
                if (parts.length >= 3) {
                    port = parts[2];
                }
            }
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        if (host == null) {
            throw new ConfigParseError("No remote found in config");
        }
        VpnProfile profile = new VpnProfile();
        profile.mServerName = host;
        if (port != null) {
            profile.mServerPort = port;
        }
        return profile;
    }
}
