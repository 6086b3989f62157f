/*
 * Logs a user in with a single PIN, stores the server bundle the login returns, and starts a VPN
 * to the chosen server. A server of type 1 uses an OpenVPN profile; any other type uses an
 * OpenConnect (AnyConnect) connection. The server is picked in VPNListActivity, which returns
 * through onActivityResult into startVpn. OpenConnect progress arrives through the VPNConnector
 * built in onResume, and OpenVPN progress through the VpnStatus listeners registered in onResume
 * and removed in onPause. Static flags on Application (isAuthenticated, isConnected,
 * isOpenConnect, isStopAll, isConnectAttempted) decide which engine's updates reach the views and
 * whether a disconnect falls back to the next server. The selected server index is kept in
 * UserDefaults, with -1 meaning none chosen.
 */
package com.garrilia.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import app.openconnect.VpnProfile;
import app.openconnect.core.OpenConnectManagementThread;
import app.openconnect.core.ProfileManager;
import app.openconnect.core.VPNConnector;
import app.utils.Connectivity;
import app.utils.UserDefaults;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.garrilia.Application;
import com.garrilia.model.Server;
import com.garrilia.pro.R;
import com.garrilia.requestHandler.ApiUtils;
import com.garrilia.service.OpenVpnService;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the VpnStatus state and byte-count listeners; both callbacks pass their work to the
 * UI thread with runOnUiThread before touching views.
 */
public class DemoActivity extends AutoUpdateActivity
        implements VpnStatus.ByteCountListener, VpnStatus.StateListener {
    /**
     * Device id sent with each login; filled from udid.txt, from UserDefaults, or from ANDROID_ID
     * in startLogin.
     */
    private String UDID;

    //VPN Variables
    private ArrayList<Server> allServers = new ArrayList<>();

    //AnyConnect Variables

    private VPNConnector mConn;

    //Config Variables
    private IOpenVPNServiceInternal mService;

    private TextView tvDownVolume;

    private TextView tvUpVolume;

    private LinearLayout bottomViewConnected;
    private TextView currentVpn;
    private LinearLayout loginViewDisconnected;
    private RelativeLayout middleViewConnected;
    private TextView newStatusTv;
    private AppCompatEditText etPin;
    private TextView tvSessionTime;
    private TextView tvStatus;
    private TextView tvTotalTime;
    private TextView tvRemainingDays;
    private ImageView ivVision;
    private LinearLayout loadingLl;
    /**
     * Set to the entered username at login; its bytes serve as the AES key in decrypt.
     */
    private String username_Key = "";

    /**
     * Clears the server selection to -1 and marks the session authenticated, then opens the server
     * list (request 402) and hides the login panel.
     */
    private void RedirectToVpnList() {
        UserDefaults userDefaults = new UserDefaults(this);
        userDefaults.setSelectedServerPosition(-1);
        Application.isAuthenticated = true;
        callVPNActivity();
        loginViewDisconnected.setVisibility(View.GONE);
    }

    /**
     * Builds a five-digit string from the last digit of five Build field lengths; a BOARD of
     * length 12 contributes '2'. That string's hash fills the high 64 bits of the UUID and devId's
     * hash fills the low bits. A null devId throws on hashCode, and the catch then uses a fixed
     * low value.
     */
    public static String UniqueDeviceId(String devId) {
        String m_szDevIDShort =
                String.valueOf(Build.BOARD.length() % 10)
                        + (Build.BRAND.length() % 10)
                        + (Build.DEVICE.length() % 10)
                        + (Build.MANUFACTURER.length() % 10)
                        + (Build.PRODUCT.length() % 10);

        try {
            return new UUID(m_szDevIDShort.hashCode(), devId.hashCode()).toString();
        } catch (Exception unused) {
            return new UUID(m_szDevIDShort.hashCode(), (-905839116)).toString();
        }
    }

    /**
     * The request code 402 is what onActivityResult matches to start or stop the VPN after the
     * user picks a server.
     */
    private void callVPNActivity() {
        Intent svrInt = new Intent(DemoActivity.this, VPNListActivity.class);
        startActivityForResult(svrInt, 402);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    private byte[] getRawKey(byte[] seed) throws NoSuchAlgorithmException {
        KeyGenerator kgen = KeyGenerator.getInstance("CBC");
        SecureRandom sr = SecureRandom.getInstance(username_Key);
        sr.setSeed(seed);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }


    /**
     * Prefills the PIN field. When UserDefaults holds no username, it asks for storage permission
     * and reads cred.txt and udid.txt. Otherwise it uses the stored username and UDID directly.
     */
    private void getSavedUsername() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        if (userDefaults.getUserName().isEmpty()) {
            Permissions.check(DemoActivity.this /*context*/, Manifest.permission.WRITE_EXTERNAL_STORAGE, null/*rationale*/, new PermissionHandler() {
                @Override
                public void onGranted() {
                    // cred.txt is read from the app's internal files directory, while
                    // readFileForUDID reads udid.txt from external storage.
                    String content = readFile();
                    UDID = readFileForUDID();
                    if (content != null && !content.isEmpty()) {
                        // Newlines are removed before splitting, so the '\n' readFile appends to
                        // each line does not end up in the username; "1234~~x\n" yields "1234".
                        content = content.replace("\n", "");
                        String cDatas[] = content.split("~~");
                        String username = cDatas[0];
                        etPin.setText(username);
                    }
                }

                @Override
                public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                    super.onDenied(context, deniedPermissions);
                    // This branch runs only when the stored username is empty, so the field
                    // receives that empty value.
                    etPin.setText(userDefaults.getUserName());
                    UDID = userDefaults.getUdid();
                }
            });
        } else {
            etPin.setText(userDefaults.getUserName());
            UDID = userDefaults.getUdid();
        }
    }

    /**
     * Any failure, such as position -1 or an index past the end of allServers, makes get throw,
     * and the placeholder "--" is shown instead.
     */
    private String getServerName() {
        try {
            UserDefaults userDefaults = new UserDefaults(getApplicationContext());
            int pos = userDefaults.getSelectedServerPosition();
            Server server = allServers.get(pos);
            return server.ipName;
        } catch (Exception e) {
            return "--";
        }
    }

    /**
     * Fetches the server list with version "1" on the io scheduler and handles the result on the
     * main thread. It stores the ip_bundle array as a JSON string, or an empty string when the
     * array is missing, empty or unparsable.
     */
    private void getVpnList() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        String url = userDefaults.getVpnListUrl();
        String v = "1";

        ApiUtils.getAPIService().getVpnList(url, v)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<String>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        setStatusText("Could not connect to server");
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String s) {
                        ApiUtils.showLog("IT_SAMPLE VPN", s);
                        try {
                            JSONObject responseJson = new JSONObject(s);
                            JSONArray ipBundleArray = responseJson.optJSONArray("ip_bundle");
                            if (ipBundleArray != null && ipBundleArray.length() > 0) {
                                String bundle = ipBundleArray.toString();
                                userDefaults.setBundle(bundle);

                            } else {
                                userDefaults.setBundle("");
                            }

                            userDefaults.save();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            userDefaults.setBundle("");
                            userDefaults.save();
                        }
                    }
                });
    }

    /**
     * Caches the views; it must run after setContentView, because findViewById returns null before
     * the layout is set.
     */
    private void init() {
        ivVision = findViewById(R.id.iv_vision);
        etPin = findViewById(R.id.et_pin);
        tvStatus = findViewById(R.id.tv_status);
        currentVpn = findViewById(R.id.current_vpn);
        newStatusTv = findViewById(R.id.new_tv_status);
        tvSessionTime = findViewById(R.id.tv_session_time);
        tvDownVolume = findViewById(R.id.tv_down_vol);
        tvUpVolume = findViewById(R.id.tv_up_vol);
        tvTotalTime = findViewById(R.id.tv_total_time);
        tvRemainingDays = findViewById(R.id.tv_remaining_days);

        loginViewDisconnected = findViewById(R.id.middle_view_disconnected);
        middleViewConnected = findViewById(R.id.middle_view_connected);
        bottomViewConnected = findViewById(R.id.bottom_view_connected);
        loadingLl = findViewById(R.id.loading);

        TextView version = findViewById(R.id.version);
        version.setText("1.0.6");
    }

    /**
     * Logs in to the given URL and resets the stop flag so a later disconnect may fall back to the
     * next server. On success it persists the account data and server bundle and opens the server
     * list; otherwise it shows the server's message or the error.
     */
    private void login(final String baseUrl, final String username, final String password, final String uuid) {
        username_Key = username;
        Application.isAuthenticated = false;
        Application.isStopAll = false;
        final UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        String enc_type = "base64";
        ApiUtils.getAPIService().login(baseUrl, username, password + "-44991221", uuid, enc_type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<String>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        setStatusText("Could not connect to server");
                        e.printStackTrace();

                    }

                    @Override
                    public void onNext(String s) {
                        ApiUtils.showLog("IT_SAMPLE", s);
                        if (s == null || s.equalsIgnoreCase(""))
                            setStatusText("Could not connect to server");
                        else {
                            try {

                                JSONObject json = new JSONObject(s);
                                // The reply wraps the real payload in its "data" field: the first
                                // two characters are dropped and the rest is Base64-decoded to
                                // UTF-8 JSON. For "ab" followed by Base64 text, only the Base64
                                // text is decoded.
                                String data = json.getString("data");
                                data = data.substring(2, data.length());
                                byte[] bytesToDecrypt = Base64.decode(data, Base64.DEFAULT);
                                data = new String(bytesToDecrypt, "UTF-8");
                                JSONObject jsonObject = new JSONObject(data);
                                String response_code = jsonObject.getString("response_code");
                                if (response_code.equals("1")) {
                                    String server_ip = jsonObject.getString("server_ip");
                                    String server_ip_du = jsonObject.getString("server_ip_du");
                                    String remaining_days = jsonObject.getString("expire_in_days");
                                    // getJSONArray and getString throw when a field is missing,
                                    // and the outer catch shows that message as the status.
                                    JSONArray ip_bundle = jsonObject.getJSONArray("ip_bundle");
                                    String validity_date = jsonObject.getString("validity_date");
                                    // Data is persisted and the server list opened only when the
                                    // bundle has at least one entry. A success code with an empty
                                    // bundle leaves the screen and status unchanged.
                                    if (ip_bundle != null && ip_bundle.length() > 0) {
                                        userDefaults.setUserName(username);
                                        userDefaults.setPassword(username);
                                        String bundle = ip_bundle.toString();
                                        userDefaults.setServerList(bundle);
                                        userDefaults.setServer(server_ip);
                                        userDefaults.setDuServer(server_ip_du);
                                        userDefaults.setRemainingDays(remaining_days);
                                        userDefaults.setValidity(validity_date);
                                        userDefaults.setLoggedIn(true);
                                        // Position -1 means no server is chosen yet, so the list
                                        // screen starts without a preselection.
                                        userDefaults.setSelectedServerPosition(-1);
                                        userDefaults.save();

                                        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                        // The credentials file is written only if storage
                                        // permission was already granted; no prompt is shown here.
                                        boolean result = Application.hasPermissions(getApplicationContext(), permissions);
                                        if (result) {
                                            Application.getInstance().writeToSDFile(username, password);
                                        }
                                        RedirectToVpnList();
                                    }
                                } else {
                                    // A non-"1" code clears the logged-in flag so the stored
                                    // session is not treated as valid.
                                    userDefaults.setLoggedIn(false);
                                    userDefaults.save();

                                    String message = jsonObject.getString("message");
                                    setStatusText(message);
                                    ApiUtils.showLog("Login : ", message);
                                }
                            } catch (Exception e) {
                                setStatusText(e.getLocalizedMessage());
                                ApiUtils.showLog("Login : ", e.getLocalizedMessage());
                            }
                        }
                    }
                });
    }

    private byte[] olddecrypt(byte[] bytesToDecrypt) throws
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skey = new SecretKeySpec(getRawKey(bytesToDecrypt), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skey);
        return cipher.doFinal();
    }

    /**
     * Accepts either a JSON array of server objects, detected by "[{", or a plain comma-separated
     * IP list. It appends to allServers, so callers reset the list first, and it returns that same
     * list.
     */
    private ArrayList<Server> parseServerArray(String ipjson) {
        // Runs of three spaces are removed first and then pairs, so "a   b" becomes "ab", while
        // four spaces collapse to one.
        ipjson = ipjson.replace("   ", "");
        ipjson = ipjson.replace("  ", "");

        if (ipjson.contains("[{")) {
            try {
                JSONArray array = new JSONArray(ipjson);
                for (int i = 0; i < array.length(); i++) {
                    // Each object needs all eight fields. A missing one throws, which ends parsing
                    // at that element, and the servers already added stay in the list.
                    JSONObject objItems = array.getJSONObject(i);
                    if (objItems != null) {
                        String ip = objItems.getString("ip");
                        String bundleName = objItems.getString("bundleName");
                        String ipName = objItems.getString("ipName");
                        String note = objItems.getString("note");
                        String typeTxt = objItems.getString("typeTxt");
                        String priority = objItems.getString("priority");
                        String config = objItems.getString("config");
                        int type = objItems.getInt("type");
                        Server server = new Server();
                        server.ip = ip;
                        server.bundleName = bundleName;
                        server.ipName = ipName;
                        server.note = note;
                        server.typeTxt = typeTxt;
                        server.priority = priority;
                        server.type = type;
                        server.config = config;
                        allServers.add(server);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String ip[] = ipjson.split(",");
            for (int i = 0; i < ip.length; i++) {
                Server server = new Server();
                server.ip = ip[i];
                server.bundleName = "Server " + i;
                server.ipName = "Server " + i;
                server.note = "";
                server.typeTxt = "";
                server.priority = "";
                server.type = 0;
                server.config = "";
                allServers.add(server);
            }
        }

        return allServers;
    }

    /**
     * Returns null when the app folder or cred.txt is missing. Otherwise it returns every line
     * followed by '\n'; an IO error returns whatever was read before it, possibly an empty string.
     */
    private String readFile() {
        File sdcard = new File(getFilesDir().getAbsolutePath() + "/" + getString(R.string.app));
        if (!sdcard.exists()) {
            return null;
        }
        //Get the text file
        File file = new File(sdcard, "cred.txt");

        if (!file.exists()) {
            return null;
        }

        //Read text from file
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    /**
     * Same as readFile, but reads udid.txt from external storage and strips all newlines, so a
     * multi-line file is joined into one string.
     */
    private String readFileForUDID() {
        File sdcard = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app));
        if (!sdcard.exists()) {
            return null;
        }
        //Get the text file
        File file = new File(sdcard, "udid.txt");

        if (!file.exists()) {
            return null;
        }

        //Read text from file
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString().replace("\n", "");
    }

    /**
     * Chooses the panels from the OpenConnect state. Connected shows the usage panels and hides
     * the loader. While authenticated and not stopped by the user, the current panels stay as they
     * are, and only a disconnect shows a toast. Every other case returns to the login panel.
     */
    private void setConnectedView(boolean isConnected, boolean isAuthed, int vpnLevel) {
        ApiUtils.showLog("BALENO : ", "setConnectedView " + isConnected + ": " + Application.isAuthenticated);
        if (isConnected) {
            loginViewDisconnected.setVisibility(View.GONE);
            loadingLl.setVisibility(View.GONE);
            middleViewConnected.setVisibility(View.VISIBLE);
            bottomViewConnected.setVisibility(View.VISIBLE);
            setUsageView();
        } else {
            if (isAuthed && !Application.isStopAll) {
                if (vpnLevel == OpenConnectManagementThread.STATE_DISCONNECTED) {
                    setNewStatusText("");
                    Toast.makeText(this, "Select different server..", Toast.LENGTH_SHORT).show();
                }
            } else {
                middleViewConnected.setVisibility(View.GONE);
                loginViewDisconnected.setVisibility(View.VISIBLE);
                bottomViewConnected.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Plain two-way panel toggle used by the OpenVPN paths; unlike the three-argument form it
     * never hides the loader.
     */
    private void setConnectedView(boolean isConnected) {
        if (isConnected) {
            loginViewDisconnected.setVisibility(View.GONE);
            middleViewConnected.setVisibility(View.VISIBLE);
            bottomViewConnected.setVisibility(View.VISIBLE);
            setUsageView();
        } else {
            middleViewConnected.setVisibility(View.GONE);
            loginViewDisconnected.setVisibility(View.VISIBLE);
            bottomViewConnected.setVisibility(View.GONE);
        }
    }

    /**
     * Last status text shown; setStatusText and setNewStatusText both write it, so a change
     * detected here can come from either.
     */
    private String newMessage = "";

    /**
     * When the status changes to the "connected" text, a clear is scheduled 300 ms later so the
     * message flashes briefly. The new text is set in every case.
     */
    private void setNewStatusText(String status) {
        if (!status.equalsIgnoreCase(newMessage)) {
            if (status.equalsIgnoreCase(getString(R.string.connected))) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        newStatusTv.setText("");
                    }
                }, 300);
            }
        }

        try {
            newStatusTv.setText(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        newMessage = status;
    }

    private void setServerName() {
        currentVpn.setText(getServerName());
    }

    /**
     * Also records the text in newMessage, so a following setNewStatusText with the same text
     * counts as unchanged.
     */
    private void setStatusText(String status) {
        newMessage = status;
        try {
            tvStatus.setText(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows remaining days and expiry exactly as stored at login.
     */
    private void setUsageView() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        try {
            tvRemainingDays.setText("Remaining Days : " + userDefaults.getRemainingDays());
            tvTotalTime.setText("Expiry : " + userDefaults.getValidity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the profile's UUID under the key "<package>.UUID" to GrantPermissionsActivity, which
     * is started to begin the OpenConnect connection.
     */
    private void startOpenConnectVPN(final VpnProfile profile) {
        Intent intent = new Intent(DemoActivity.this, GrantPermissionsActivity.class);
        intent.putExtra(getPackageName() + ".UUID", profile.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    /**
     * Maps the OpenConnect connection state to status text, panels and the Application flags. It
     * returns at once when OpenVPN is the active engine or the connector has no service yet.
     */
    private void updateOpenConnectUI(OpenVpnService service) {
        if (!Application.isOpenConnect) {
            return;
        }
        if (mConn != null
                && mConn.service != null) {
            int status = mConn.service.getConnectionState();
            ApiUtils.showLog("BALENO : ", "updateOpenConnectUI " + status);
            switch (status) {
                case OpenConnectManagementThread.STATE_CONNECTED:
                    setStatusText(getString(R.string.connected));
                    setNewStatusText("");
                    setServerName();
                    try {
                        setConnectedView(true, true, status);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Application.isConnected = true;
                    break;
                case OpenConnectManagementThread.STATE_AUTHENTICATED:
                    Application.isConnected = false;
                    Application.isAuthenticated = true;
                    setStatusText(getString(R.string.authenticated));
                    try {
                        setConnectedView(false, Application.isAuthenticated, status);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case OpenConnectManagementThread.STATE_DISCONNECTED:
                    Application.isConnected = false;
                    Application.isConnectAttempted = false;
                    try {
                        setNewStatusText("");
                        setConnectedView(false, Application.isAuthenticated, status);

                        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
                        int val = userDefaults.getSelectedServerPosition();
                        // With selection 0 and three servers, loop is 1, so position 1 is saved
                        // and startVpn retries. At position 2, loop is 3 and not below the size,
                        // so no retry happens and the screen resets. A selection of -1 never
                        // advances.
                        int loop = val + 1;
                        ApiUtils.showLog("BALENO : ", "val : " + val);
                        // Fall back to the next server in the list unless the user stopped the VPN
                        if (allServers.size() > loop && !Application.isStopAll) {
                            if (val != -1) {
                                ApiUtils.showLog("BALENOO : ", "Disconnected Slected Position Changed");
                                userDefaults.setSelectedServerPosition(loop);
                                userDefaults.save();
                                startVpn();
                                return;
                            }
                        }
                        // The stop flag is cleared here so the next disconnect is again eligible
                        // for fallback.
                        Application.isStopAll = false;
                        setStatusText(getString(R.string.demo_status));
                        setConnectedView(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case OpenConnectManagementThread.STATE_CONNECTING:
                    Application.isConnected = false;
                    setStatusText(getString(R.string.connecting));
                    setNewStatusText(getString(R.string.connecting) + " " + getServerName());
                    try {
                        setConnectedView(false, Application.isAuthenticated, status);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case OpenConnectManagementThread.STATE_AUTHENTICATING:
                    Application.isConnected = false;
                    setStatusText(getString(R.string.authenticating));
                    try {
                        setConnectedView(false, Application.isAuthenticated, status);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    }

    /**
     * OpenVPN traffic view: totals and session time are shown only while VpnStatus reports an
     * active VPN and isConnected is set; otherwise the login panel returns.
     */
    private void updateByteCountView(long inBytes, long outBytes) {
        if (VpnStatus.isVPNActive() && Application.isConnected) {
            try {
                setConnectedView(true);
                tvSessionTime.setText(OpenVpnService.formatElapsedTime(OpenVPNService.mConnecttime));
                tvDownVolume.setText(OpenVPNService.humanReadableByteCount(inBytes, false, getResources()));
                tvUpVolume.setText(OpenVPNService.humanReadableByteCount(outBytes, false, getResources()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                setConnectedView(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps VpnStatus.mLastLevel to a status string and panel state. Only auth-failed, connected
     * and not-connected change the isConnected and isConnectAttempted flags; levels not listed
     * leave the screen untouched.
     */
    private void updateVpnState() {
        ApiUtils.showLog("BALENO : ", "updateState " + VpnStatus.mLastLevel);
        if (VpnStatus.mLastLevel == ConnectionStatus.LEVEL_AUTH_FAILED) {
            Application.isConnected = false;
            setStatusText(getString(R.string.auth_failed));
            try {
                setConnectedView(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (VpnStatus.mLastLevel == ConnectionStatus.LEVEL_CONNECTED) {
            setStatusText(getString(R.string.connected));
            try {
                setConnectedView(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Application.isConnected = true;
        }
        if (VpnStatus.mLastLevel == ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET) {
            setStatusText(getString(R.string.no_reply_yet));
            try {
                setConnectedView(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (VpnStatus.mLastLevel == ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED) {
            setStatusText(getString(R.string.got_reply));
            try {
                setConnectedView(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (VpnStatus.mLastLevel == ConnectionStatus.LEVEL_NONETWORK) {
            setStatusText(getString(R.string.no_network));
            try {
                setConnectedView(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (VpnStatus.mLastLevel == ConnectionStatus.LEVEL_NOTCONNECTED) {
            setStatusText(getString(R.string.demo_status));
            Application.isConnected = false;
            Application.isConnectAttempted = false;
            try {
                setConnectedView(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (VpnStatus.mLastLevel == ConnectionStatus.LEVEL_VPNPAUSED) {
            setStatusText(getString(R.string.vpn_paused));
            try {
                setConnectedView(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (VpnStatus.mLastLevel == ConnectionStatus.LEVEL_START) {
            setStatusText(getString(R.string.connecting));
            try {
                setConnectedView(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records the chosen server in UserDefaults. It reuses the first stored OpenConnect profile,
     * creates one only when none exist, and then starts the connection flow.
     */
    void startAnyConnect(String server) {
        final UserDefaults userDefaults = new UserDefaults(this.getApplicationContext());
        userDefaults.setAnyConnectServer(server);
        userDefaults.save();

        VpnProfile vpnProfile;

        if (ProfileManager.getProfiles().size() > 0) {
            vpnProfile = ProfileManager.getProfiles().iterator().next();
        } else {
            vpnProfile = ProfileManager.create("1.1.1.1");
        }

        startOpenConnectVPN(vpnProfile);
    }

    /**
     * Replaces any earlier "sym-vpn" profile with one built from the server's Base64 config and
     * starts it. On any failure the loader is hidden and the error becomes the status.
     */
    void startConfigVpn(Server server) {
        try {
            de.blinkt.openvpn.core.ProfileManager vpnMgr = de.blinkt.openvpn.core.ProfileManager.getInstance(this);
            de.blinkt.openvpn.VpnProfile vpnProfile = vpnMgr.getProfileByName("sym-vpn");

            if (vpnProfile != null) {
                vpnMgr.removeProfile(this, vpnProfile);
            }

            byte[] decoded = Base64.decode(server.config, Base64.DEFAULT);
            String decoded_data = new String(decoded, "UTF-8");
            UserDefaults userDefaults = new UserDefaults(getApplicationContext());
            userDefaults.setOpenvpnServer(server.ip);
            userDefaults.save();

            String ip = server.ip;
            if (ip.contains(":")) {
                ip = ip.replace(":", " ");
            }

            decoded_data = decoded_data.replace("remoteIP", ip);
            StringReader strReader = new StringReader(decoded_data);
            BufferedReader config = new BufferedReader(strReader);
            ConfigParser cp = new ConfigParser();
            cp.parseConfig(config);
            vpnProfile = cp.convertProfile();

            // The fixed name is what the next call finds and removes, so only one such profile
            // exists at a time.
            vpnProfile.mName = "sym-vpn";
            vpnProfile.mUsername = userDefaults.getUserName();
            vpnProfile.mPassword = userDefaults.getPassword();
            // The profile is added, saved and the list saved before launch, so LaunchVPN can look
            // it up by UUID.
            vpnMgr.addProfile(vpnProfile);
            vpnMgr.saveProfile(this, vpnProfile);
            vpnMgr.saveProfileList(this);

            launchVpnProfile(vpnProfile);
        } catch (Exception e) {
            e.printStackTrace();
            loadingLl.setVisibility(View.GONE);
            setStatusText(e.getLocalizedMessage());
        }
    }

    /**
     * Starts LaunchVPN with the profile's UUID; the tunnel is brought up for the profile with that
     * id.
     */
    void launchVpnProfile(de.blinkt.openvpn.VpnProfile vpnProfile) {
        Intent intent = new Intent(getApplicationContext(), LaunchVPN.class);
        intent.putExtra(LaunchVPN.EXTRA_KEY, vpnProfile.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    /**
     * Needs connectivity. It rebuilds allServers from the saved list and resets a saved position
     * past the end to 0; for example, 5 with three servers becomes 0. The clamped value is saved
     * back. A type-1 server then goes to OpenVPN and any other type to AnyConnect, with
     * isOpenConnect set to match.
     */
    void startVpn() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        ApiUtils.showLog("BALENOO : ", "startVPN ON TOP : P: " + userDefaults.getSelectedServerPosition());
        if (Connectivity.isConnected(getApplicationContext())) {
            // A new list is needed because parseServerArray appends, and old entries would shift
            // the indices.
            allServers = new ArrayList<>();
            //Parse
            String bundle = userDefaults.getServerList();
            parseServerArray(bundle);

            int val = userDefaults.getSelectedServerPosition();
            if (val >= allServers.size())
                val = 0;

            ApiUtils.showLog("BALENOO : ", "VPNn  Slected Position Changed");
            userDefaults.setSelectedServerPosition(val);
            userDefaults.save();

            Server s = allServers.get(val);
            Application.isConnectAttempted = true;
            ApiUtils.showLog("BALENOO : ", "startVPN: P: " + val + "  _  " + s.bundleName + " : " + s.ipName);
            if (s.type == 1) {
                Application.isOpenConnect = false;
                startConfigVpn(s);
            } else {
                Application.isOpenConnect = true;
                startAnyConnect(s.ip);
            }
        } else {
            setStatusText("Please check your internet connection");
        }
    }

    /**
     * Sets isStopAll first, so the disconnect that follows does not trigger fallback to the next
     * server. It then stops whichever engine is running: OpenConnect through the connector,
     * OpenVPN through the bound service.
     */
    void stopVpn() {
        Application.isStopAll = true;
        ApiUtils.showLog("VPN : ", "Stopping");

        if (mConn != null && mConn.service != null) {
            mConn.service.stopVPN();
        }
        if (VpnStatus.isVPNActive()) {
            de.blinkt.openvpn.core.ProfileManager.setConntectedVpnProfileDisconnected(this);
            if (mService != null) {
                try {
                    mService.stopVPN(false);
                } catch (RemoteException e) {
                    VpnStatus.logException(e);
                }
            }
        }
    }

    /**
     * Shows OpenConnect session time and byte totals while connected with valid stats, and the
     * login panel otherwise. A null mConn or service throws here, and the catch logs it.
     */
    void updateOpenConnectStats(OpenVpnService service) {
        try {
            if (Application.isConnected && mConn.statsValid) {
                setConnectedView(true);
                tvSessionTime.setText(OpenVpnService.formatElapsedTime(service.startTime.getTime()));
                tvUpVolume.setText(OpenVpnService.humanReadableByteCount(mConn.newStats.txBytes, false));
                tvDownVolume.setText(OpenVpnService.humanReadableByteCount(mConn.newStats.rxBytes, true));
            } else {
                setConnectedView(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps the base context with ViewPump so this activity's view inflation passes through its
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * Click handler for the connect button: an empty PIN shows a toast, no network shows a status
     * message, and otherwise startLogin runs.
     */
    public void connectVPN(View view) {
        String userName = etPin.getText().toString().trim();
        if (!userName.isEmpty()) {
            if (Connectivity.isConnected(getApplicationContext())) {
                startLogin();
            } else {
                setStatusText("Please check your internet");
            }
        } else {
            Toast.makeText(getApplicationContext(), "Enter PIN", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * AES/CBC with PKCS5 padding, keyed by the bytes of username_Key. Any failure returns null;
     * for example, a 4-byte key such as "1234" is not a valid AES length and throws.
     */
    public byte[] decrypt(byte[] encrypted) {
        byte[] ivBytes = "1234567812345678".getBytes();
        byte[] keyBytes = username_Key.getBytes();
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            byte[] tmpIv = new byte[16];
            // Copies at most 16 IV bytes, so a longer source is cut and a shorter one leaves zero
            // bytes at the end.
            System.arraycopy(ivBytes, 0, tmpIv, 0, ivBytes.length > tmpIv.length ? tmpIv.length : ivBytes.length);
            IvParameterSpec ivSpec = new IvParameterSpec(tmpIv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * For request 402, RESULT_OK shows the loader and connects to the chosen server, and result
     * code 1 stops the VPN. Any other result goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        ApiUtils.showLog("BALENO : ", "resultCode :" + resultCode + " P: " + new UserDefaults(getApplicationContext()).getSelectedServerPosition());
        if (requestCode == 402 && resultCode == RESULT_OK) {
            loadingLl.setVisibility(View.VISIBLE);
            startVpn();
        } else if (requestCode == 402 && resultCode == 1) {
            stopVpn();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onChangeVPN(View view) {
        callVPNActivity();
    }

    /**
     * setContentView must come before init, and init before getSavedUsername, because the latter
     * writes to etPin.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        init();
        getSavedUsername();
    }

    /**
     * Undoes onResume: the OpenConnect connector is unbound, the VpnStatus listeners are removed
     * and the OpenVPN service is unbound, so no callbacks reach views while paused.
     */
    @Override
    protected void onPause() {
        mConn.stopActiveDialog();
        mConn.unbind();
        super.onPause();
        VpnStatus.removeStateListener(this);
        VpnStatus.removeByteCountListener(this);
        unbindService(mConnection);
    }

    /**
     * Each resume builds a new connector whose updates are handled on the UI thread. Stats refresh
     * only while OpenConnect is connected, and updateOpenConnectUI runs on every update. It then
     * binds the OpenVPN service to get mService and re-registers the VpnStatus listeners.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mConn = new VPNConnector(this, true) {
            private void handleUpdate(OpenVpnService service) {
                if (Application.isOpenConnect) {
                    if (mConn.service.getConnectionState() == OpenConnectManagementThread.STATE_CONNECTED)
                        updateOpenConnectStats(service);
                }
                updateOpenConnectUI(service);
            }

            @Override
            public void onUpdate(final OpenVpnService service) {
                runOnUiThread(() -> handleUpdate(service));
            }
        };

        Intent intent = new Intent(DemoActivity.this, OpenVPNService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        VpnStatus.addStateListener(this);
        VpnStatus.addByteCountListener(this);
    }

    /**
     * Holds the OpenVPN control binder only while bound; stopVpn relies on it to stop a running
     * OpenVPN tunnel.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    @Override
    public void setConnectedVPN(String uuid) {

    }

    /**
     * Toggles PIN masking and swaps the eye icon; the check compares against the shared
     * PasswordTransformationMethod instance.
     */
    public void showHidePassword(View view) {
        if (etPin.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
            ivVision.setImageResource(R.drawable.ic_vision_on);
            etPin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            ivVision.setImageResource(R.drawable.ic_vision_off);
            etPin.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    public void stopVPN(View view) {
        stopVpn();
    }

    /**
     * Ignored while OpenConnect is active. Only the cumulative totals are shown; the per-interval
     * differences are unused.
     */
    @Override
    public void updateByteCount(final long inBytes, final long outBytes, long diffIn, long diffOut) {
        if (!Application.isOpenConnect) {
            runOnUiThread(() -> updateByteCountView(inBytes, outBytes));
        }

    }

    /**
     * The arguments are ignored: updateVpnState reads VpnStatus.mLastLevel on the UI thread
     * instead.
     */
    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level) {
        ApiUtils.showLog("BALENO : ", "updateState");
        if (Application.isOpenConnect)
            return;

        runOnUiThread(() -> updateVpnState());
    }

    /**
     * Makes sure a UDID exists before logging in. With none loaded it takes ANDROID_ID, or the
     * UniqueDeviceId fallback when that is null, and saves it. It asks for storage permission,
     * writing udid.txt in the background if granted, and logs in whether permission is granted or
     * denied. The PIN is passed as both the username and the password argument.
     */
    void startLogin() {
        setStatusText("Getting User Info");
        final String userName = etPin.getText().toString().trim();
        if (UDID == null || UDID.length() == 0) {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                androidId = UniqueDeviceId(getString(R.string.app));
            }
            UDID = androidId;
            UserDefaults userDefaults = new UserDefaults(getApplicationContext());
            userDefaults.setUdid(UDID);
            userDefaults.save();
            Permissions.check(DemoActivity.this /*context*/, Manifest.permission.WRITE_EXTERNAL_STORAGE, null/*rationale*/, new PermissionHandler() {
                @Override
                public void onGranted() {
                    Application.getInstance().runInBackground(() -> writeUdidToSdFile());
                    UserDefaults userDefaults = new UserDefaults(getApplicationContext());
                    login(userDefaults.getConfigURL(), userName, userName, UDID);
                }

                @Override
                public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                    super.onDenied(context, deniedPermissions);
                    UserDefaults userDefaults = new UserDefaults(getApplicationContext());
                    login(userDefaults.getConfigURL(), userName, userName, UDID);
                }

                private void writeUdidToSdFile() {
                    Application.getInstance().writeUDIDToSDFile(UDID);
                }
            });
        } else {
            // An existing UDID is saved again so UserDefaults matches a value loaded from
            // udid.txt.
            UserDefaults userDefaults = new UserDefaults(getApplicationContext());
            userDefaults.setUdid(UDID);
            userDefaults.save();
            login(userDefaults.getConfigURL(), userName, userName, UDID);
        }
    }
}
