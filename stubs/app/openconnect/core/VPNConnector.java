// Stand-in for the OpenConnect engine's service connector (app.openconnect.core): binds to the
// app's OpenVpnService and calls onUpdate on each change that the service reports to its listeners.
// The service's engine opens a plain TCP connection instead of a tunnel.
package app.openconnect.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garrilia.service.OpenVpnService;

public abstract class VPNConnector {
    public static class DeviceStats {
        public long rxBytes;
        // the stand-in engine sends nothing, so this stays 0
        public long txBytes;
    }

    public OpenVpnService service;
    public boolean statsValid;
    public DeviceStats newStats = new DeviceStats();

    private final Context mContext;
    private boolean mActive = true;
    private boolean mBound;

    private final OpenVpnService.StatusListener mListener = this::update;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof OpenVpnService.LocalBinder) {
                service = ((OpenVpnService.LocalBinder) binder).getService();
                service.addStatusListener(mListener);
                update(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    // activityConnection only tells the real engine who is bound; it changes nothing here.
    public VPNConnector(Context context, boolean activityConnection) {
        mContext = context;
        mBound = context.bindService(new Intent(context, OpenVpnService.class), mConnection,
                Context.BIND_AUTO_CREATE);
    }

    public abstract void onUpdate(OpenVpnService service);

    /** The stand-in shows no dialogs, so there is nothing to dismiss. */
    public void stopActiveDialog() {
    }

    /**
     * Stops listening and unbinds. The service field keeps the last bound service so that a caller
     * can still stop it while its activity is paused (DemoActivity.onActivityResult does).
     */
    public void unbind() {
        if (!mActive) {
            return;
        }
        mActive = false;
        if (service != null) {
            service.removeStatusListener(mListener);
        }
        if (mBound) {
            mContext.unbindService(mConnection);
        }
    }

    private void update(OpenVpnService service) {
        if (!mActive) {
            return;
        }
        statsValid = service.getConnectionState() == OpenConnectManagementThread.STATE_CONNECTED;
        newStats.rxBytes = service.getRxBytes();
        onUpdate(service);
    }
}
