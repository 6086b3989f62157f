// Stand-in for the OpenConnect engine's service connector (app.openconnect.core): binds to the
// app's OpenVpnService and calls onUpdate on each change that the service broadcasts. The service's
// engine opens a plain TCP connection instead of a tunnel.
package app.openconnect.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.garrilia.service.OpenVpnService;

public abstract class VPNConnector {
    public static class DeviceStats {
        public long rxBytes;
        public long txBytes;
    }

    public OpenVpnService service;
    public boolean statsValid;
    public DeviceStats newStats = new DeviceStats();

    private final Context mContext;
    private boolean mActive = true;
    private boolean mBound;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof OpenVpnService.LocalBinder) {
                service = ((OpenVpnService.LocalBinder) binder).getService();
                update();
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
        IntentFilter filter = new IntentFilter(OpenVpnService.getStatusAction(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mReceiver, filter);
        }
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
        mContext.unregisterReceiver(mReceiver);
        if (mBound) {
            mContext.unbindService(mConnection);
        }
    }

    private void update() {
        if (service == null || !mActive) {
            return;
        }
        statsValid = service.getConnectionState() == OpenConnectManagementThread.STATE_CONNECTED;
        newStats.rxBytes = service.getRxBytes();
        newStats.txBytes = service.getTxBytes();
        onUpdate(service);
    }
}
