// Stand-in for the OpenConnect engine (app.openconnect.core): instead of a tunnel it opens a plain
// TCP connection to "host:port" (port 443 when absent), reports its state on the main thread and
// counts the bytes read on that socket. It writes nothing (there is no tunnel device feeding it), so
// no bytes are sent.
package app.openconnect.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class OpenConnectManagementThread implements Runnable {
    public static final int STATE_AUTHENTICATING = 1;
    public static final int STATE_AUTHENTICATED = 3;
    public static final int STATE_CONNECTING = 4;
    public static final int STATE_CONNECTED = 5;
    public static final int STATE_DISCONNECTED = 6;

    private static final String TAG = "OpenConnect";
    private static final int CONNECT_TIMEOUT_MS = 3000;

    /** Called on the main thread with a snapshot of the engine after each state or byte change. */
    public interface Callback {
        void onStatus(OpenConnectManagementThread engine, int state, long rxBytes);
    }

    private final String mServer;
    private final String mUserName;
    private final Callback mCallback;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mStopped;
    private volatile Socket mSocket;
    private volatile long mRxBytes;

    // The password is accepted for the engine's signature; the plain TCP stand-in sends no login.
    public OpenConnectManagementThread(String server, String userName, String password, Callback callback) {
        mServer = server == null ? "" : server.trim();
        mUserName = userName;
        mCallback = callback;
    }

    public void start() {
        new Thread(this, "OpenConnectManagementThread").start();
    }

    /** Closes the connection; the engine then reports DISCONNECTED. */
    public void stop() {
        mStopped = true;
        closeSocket();
    }

    @Override
    public void run() {
        report(STATE_AUTHENTICATING);
        String host = mServer;
        int port = 443;
        int colon = mServer.lastIndexOf(':');
        if (colon > 0 && mServer.indexOf(':') == colon) {
            host = mServer.substring(0, colon);
            try {
                port = Integer.parseInt(mServer.substring(colon + 1));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "connecting " + mUserName + " to " + host + ":" + port);
        Socket socket = new Socket();
        mSocket = socket;
        try {
            if (!mStopped && !host.isEmpty()) {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                report(STATE_AUTHENTICATED);
                report(STATE_CONNECTING);
                report(STATE_CONNECTED);
                // the byte counts are reported on each read and at least once a second
                socket.setSoTimeout(1000);
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[4096];
                int n;
                while (!mStopped) {
                    try {
                        n = in.read(buffer);
                    } catch (SocketTimeoutException idle) {
                        n = 0;
                    }
                    if (n == -1) {
                        break;
                    }
                    mRxBytes += n;
                    report(STATE_CONNECTED);
                }
            }
        } catch (Exception e) {
            if (!mStopped) {
                Log.d(TAG, "connection to " + mServer + " ended: " + e);
            }
        } finally {
            closeSocket();
            report(STATE_DISCONNECTED);
        }
    }

    private void closeSocket() {
        Socket socket = mSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void report(final int state) {
        final long rx = mRxBytes;
        mMainHandler.post(() -> mCallback.onStatus(this, state, rx));
    }
}
