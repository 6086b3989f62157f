// Stand-in for the OpenVPN for Android engine (de.blinkt.openvpn): keeps the last connection level
// and tells listeners about state and byte-count changes of the stand-in service, which opens a
// plain TCP connection instead of a tunnel.
package de.blinkt.openvpn.core;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners run on whichever thread calls the update methods. The stored last totals let each byte
 * report carry the change since the previous one: totals of 4096 and then 6144 give a diff of
 * 2048.
 */
public class VpnStatus {
    private static final String TAG = "VpnStatus";

    public static ConnectionStatus mLastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    private static final CopyOnWriteArrayList<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    private static long lastIn = 0;
    private static long lastOut = 0;

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    public static void addStateListener(StateListener listener) {
        stateListeners.addIfAbsent(listener);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void addByteCountListener(ByteCountListener listener) {
        byteCountListeners.addIfAbsent(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static synchronized void updateStateString(String state, String msg, int resId, ConnectionStatus level) {
        Log.i(TAG, state + " " + level + (msg == null || msg.isEmpty() ? "" : ": " + msg));
        mLastLevel = level;
        if (level == ConnectionStatus.LEVEL_START) {
            // a new connection counts its bytes from zero
            lastIn = 0;
            lastOut = 0;
        }
        for (StateListener listener : stateListeners) {
            listener.updateState(state, msg, resId, level);
        }
    }

    // Tells state listeners which profile is connected (null when none).
    public static void setConnectedVPN(String uuid) {
        for (StateListener listener : stateListeners) {
            listener.setConnectedVPN(uuid);
        }
    }

    public static synchronized void updateByteCount(long in, long out) {
        long diffIn = in - lastIn;
        long diffOut = out - lastOut;
        lastIn = in;
        lastOut = out;
        for (ByteCountListener listener : byteCountListeners) {
            listener.updateByteCount(in, out, diffIn, diffOut);
        }
    }

    public static boolean isVPNActive() {
        return mLastLevel != ConnectionStatus.LEVEL_NOTCONNECTED
                && mLastLevel != ConnectionStatus.LEVEL_AUTH_FAILED
                && mLastLevel != ConnectionStatus.LEVEL_NONETWORK;
    }

    /**
     * This stub only writes the error to Logcat, while the library also adds it to its own VPN
     * log.
     */
    public static void logException(Exception e) {
        Log.e(TAG, "VPN error", e);
    }
}
