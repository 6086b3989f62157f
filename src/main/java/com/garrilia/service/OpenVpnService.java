/*
 * A bound service that drives at most one OpenConnect engine thread at a time. onStartCommand
 * reads the server and credentials from UserDefaults, stops the old engine and starts a new one.
 * Engine reports come back through onEngineStatus, and setStatus records each state and byte count
 * before notifying listeners. Clients bind to get LocalBinder, which lets them read the state,
 * register listeners and call stopVPN. A bind carrying the VpnService action gets the platform
 * binder instead.
 */
package com.garrilia.service;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.text.format.DateUtils;

import app.openconnect.core.OpenConnectManagementThread;
import app.utils.UserDefaults;

import com.garrilia.requestHandler.ApiUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The OpenConnect ("AnyConnect") connection. Each start connects to the server saved with
 * UserDefaults.setAnyConnectServer through the OpenConnect engine, replacing any earlier
 * connection. Every change of state or byte count is told to the status listeners.
 */
public class OpenVpnService extends VpnService {
    private static final String TAG = "OpenVpnService";

    /**
     * Set only when the state changes into connected. It is null before the first connection and
     * keeps the last connection's time after a disconnect.
     */
    public Date startTime;

    private final IBinder mBinder = new LocalBinder();
    private OpenConnectManagementThread mEngine;
    private int mState = OpenConnectManagementThread.STATE_DISCONNECTED;
    private long mRxBytes;

    /**
     * Copy-on-write, so a listener can add or remove listeners while being notified without
     * disturbing the loop.
     */
    private final List<StatusListener> mListeners = new CopyOnWriteArrayList<>();

    /** Told on the main thread of each change of state or byte count. */
    public interface StatusListener {
        void onStatusChanged(OpenVpnService service);
    }

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    public static String formatElapsedTime(long start) {
        // A start time in the future gives negative seconds, which are clamped to zero and shown
        // as "00:00".
        long seconds = (System.currentTimeMillis() - start) / 1000;
        return DateUtils.formatElapsedTime(Math.max(seconds, 0));
    }

    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        // exp is the largest power of unit that fits. For example, 1536 bytes in binary units:
        // log(1536)/log(1024) ≈ 1.06, so exp is 1 and the prefix is "Ki", and 1536/1024 = 1.5
        // gives "1.5 KiB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only a bind with the system's VpnService action gets the platform binder; every other
        // intent, including null, gets LocalBinder.
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // With no intent there is no profile to start, so nothing happens, and
            // START_NOT_STICKY keeps the system from restarting the service.
            return START_NOT_STICKY;
        }
        String uuid = intent.getStringExtra(getPackageName() + ".UUID");
        UserDefaults userDefaults = new UserDefaults(this);
        String server = userDefaults.getAnyConnectServer();
        ApiUtils.showLog(TAG, "start profile " + uuid + " server " + server);

        // The old engine is stopped first so that any reports it sends later fail the identity
        // check in onEngineStatus.
        stopEngine();
        mEngine = new OpenConnectManagementThread(server, userDefaults.getUserName(),
                userDefaults.getPassword(), this::onEngineStatus);
        // Listeners see authenticating with zero bytes before the thread runs, so the byte count
        // starts again from zero for each connection.
        setStatus(OpenConnectManagementThread.STATE_AUTHENTICATING, 0);
        mEngine.start();
        return START_NOT_STICKY;
    }

    public void addStatusListener(StatusListener listener) {
        mListeners.add(listener);
    }

    public void removeStatusListener(StatusListener listener) {
        mListeners.remove(listener);
    }

    public int getConnectionState() {
        return mState;
    }

    public long getRxBytes() {
        return mRxBytes;
    }

    public void stopVPN() {
        stopEngine();
        // Reports disconnected while keeping the last byte count, then stops the service.
        setStatus(OpenConnectManagementThread.STATE_DISCONNECTED, mRxBytes);
        stopSelf();
    }

    @Override
    public void onRevoke() {
        stopVPN();
    }

    @Override
    public void onDestroy() {
        stopEngine();
        super.onDestroy();
    }

    private void stopEngine() {
        if (mEngine != null) {
            mEngine.stop();
            mEngine = null;
        }
    }

    // Runs on the main thread; reports from an engine that was replaced or stopped are dropped.
    private void onEngineStatus(OpenConnectManagementThread engine, int state, long rxBytes) {
        if (engine != mEngine) {
            return;
        }
        if (state == OpenConnectManagementThread.STATE_DISCONNECTED) {
            // Clearing the reference lets a later stopEngine skip a thread that has already ended.
            mEngine = null;
        }
        setStatus(state, rxBytes);
    }

    private void setStatus(int state, long rxBytes) {
        // Only the change into connected resets startTime; later connected reports that carry new
        // byte counts leave it alone.
        if (state == OpenConnectManagementThread.STATE_CONNECTED && mState != state) {
            startTime = new Date();
        }
        mState = state;
        mRxBytes = rxBytes;
        for (StatusListener listener : mListeners) {
            listener.onStatusChanged(this);
        }
    }
}
