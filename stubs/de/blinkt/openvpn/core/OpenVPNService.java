// Stand-in for the OpenVPN for Android engine (de.blinkt.openvpn): the VPN service. Instead of a
// tunnel it opens a plain TCP connection to the profile's server, reports connected when it answers,
// counts the bytes read on that socket and reports disconnected when it fails, closes or is stopped.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Locale;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;

/**
 * Each start closes any earlier socket and makes a new one the current mSocket, then connects and
 * reads on a worker thread. Every state and byte report is posted to the main thread and applied
 * only while that socket is still current, so a replaced or stopped connection cannot report over
 * a newer one. stopVPN, onRevoke and onDestroy clear mSocket before closing it, which silences the
 * worker's final report.
 */
public class OpenVPNService extends VpnService {
    private static final String TAG = "OpenVPNService";
    private static final int CONNECT_TIMEOUT_MS = 3000;

    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";

    public static long mConnecttime;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Socket mSocket;

    private final IOpenVPNServiceInternal.Stub mBinder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return OpenVPNService.this.stopVPN();
        }
    };

    /**
     * The Resources argument is ignored here and the unit suffixes are fixed English text, whereas
     * the library looks its unit names up in those resources.
     */
    public static String humanReadableByteCount(long bytes, boolean speed, Resources res) {
        if (speed) {
            bytes = bytes * 8;
        }
        int unit = speed ? 1000 : 1024;
        String suffix = speed ? "bit/s" : "B";
        if (bytes < unit) {
            return bytes + " " + suffix;
        }
        int exp = Math.min((int) (Math.log(bytes) / Math.log(unit)), 6);
        char prefix = "kMGTPE".charAt(exp - 1);
        return String.format(Locale.US, "%.1f %s%s", bytes / Math.pow(unit, exp), prefix, suffix);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) {
            return mBinder;
        }
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent == null ? null : intent.getStringExtra(LaunchVPN.EXTRA_KEY);
        VpnProfile profile = ProfileManager.get(this, uuid);
        if (profile == null) {
            Log.w(TAG, "No profile for " + uuid);
            report(ConnectionStatus.LEVEL_NOTCONNECTED, "no profile");
            stopSelf();
            return START_NOT_STICKY;
        }
        closeSocket();
        Socket socket = new Socket();
        mSocket = socket;
        report(ConnectionStatus.LEVEL_START, profile.mName);
        ProfileManager.setConnectedVpnProfile(this, profile);
        mainHandler.post(() -> VpnStatus.setConnectedVPN(profile.getUUIDString()));
        new Thread(() -> runConnection(socket, profile), "OpenVPNService-tcp").start();
        return START_NOT_STICKY;
    }

    private void runConnection(Socket socket, VpnProfile profile) {
        try {
            int port = Integer.parseInt(profile.mServerPort.trim());
            socket.connect(new InetSocketAddress(profile.mServerName, port), CONNECT_TIMEOUT_MS);
            mainHandler.post(() -> {
                if (mSocket == socket) {
                    mConnecttime = System.currentTimeMillis();
                    VpnStatus.updateStateString("CONNECTED", profile.mServerName + ":" + port, 0,
                            ConnectionStatus.LEVEL_CONNECTED);
                }
            });
            // nothing is written on this plain connection, so only bytes read are counted; they
            // are reported on each read and, like the engine's byte count, at least once a second
            socket.setSoTimeout(1000);
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[4096];
            long total = 0;
            int n;
            while (true) {
                try {
                    n = in.read(buf);
                } catch (SocketTimeoutException idle) {
                    n = 0;
                }
                if (n == -1) {
                    break;
                }
                total += n;
                final long totalIn = total;
                mainHandler.post(() -> {
                    if (mSocket == socket) {
                        VpnStatus.updateByteCount(totalIn, 0);
                    }
                });
            }
            Log.i(TAG, "Server closed the connection");
        } catch (Exception e) {
            Log.i(TAG, "Connection ended: " + e);
        }
        mainHandler.post(() -> {
            // when stopVPN closed this socket it has already reported
            if (mSocket == socket) {
                mSocket = null;
                closeQuietly(socket);
                VpnStatus.updateStateString("NOPROCESS", "connection closed", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
            }
        });
    }

    private boolean stopVPN() {
        boolean wasOpen = mSocket != null;
        closeSocket();
        report(ConnectionStatus.LEVEL_NOTCONNECTED, "stopped");
        stopSelf();
        return wasOpen;
    }

    private void closeSocket() {
        Socket socket = mSocket;
        mSocket = null;
        closeQuietly(socket);
    }

    private static void closeQuietly(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Reports a state at once on the main thread, otherwise posts it there.
    private void report(ConnectionStatus level, String msg) {
        Runnable r = () -> VpnStatus.updateStateString(level.name(), msg, 0, level);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    @Override
    public void onRevoke() {
        stopVPN();
    }

    @Override
    public void onDestroy() {
        if (mSocket != null) {
            closeSocket();
            report(ConnectionStatus.LEVEL_NOTCONNECTED, "service destroyed");
        }
        super.onDestroy();
    }
}
