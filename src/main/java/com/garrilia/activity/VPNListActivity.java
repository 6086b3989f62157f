/*
 * Lists the VPN servers saved in UserDefaults and lets the user start one or stop the running one.
 * onCreate calls init, setUsageView, getList and setAdapter in that order. Views must be found
 * before the remaining-days text is set, and allServers must be filled before the adapter receives
 * it. The stored server string is parsed either as a JSON array of objects or as a comma-separated
 * list of addresses. A row tap stores the selected position, or -1 to stop, sets a result code and
 * finishes, so the caller reads the choice from UserDefaults.
 */
package com.garrilia.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.UserDefaults;

import com.garrilia.model.Server;
import com.garrilia.pro.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VPNListActivity extends AppCompatActivity {
    private RecyclerView vpnRecyclerView;
    private ArrayList<Server> allServers = new ArrayList<>();
    private TextView expiry;

    private void getList() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        String serverString = userDefaults.getServerList();
        // Starts from an empty list so repeated calls do not append duplicates. parseServerArray
        // fills this field directly, and its return value is not used here.
        allServers = new ArrayList<>();

        parseServerArray(serverString);
    }

    private void init() {
        vpnRecyclerView = findViewById(R.id.vpnRecyclerView);
        vpnRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        vpnRecyclerView.setItemAnimator(new DefaultItemAnimator());
        expiry = findViewById(R.id.expiry);
    }

    private ArrayList<Server> parseServerArray(String serverString) {

        // Runs of three spaces and then two spaces are removed before either parse; for example
        // "a,  b" becomes "a,b", while single spaces remain.
        String newServerString = serverString.replace("   ", "");
        newServerString = newServerString.replace("  ", "");

        // Only text containing "[{" is treated as a JSON array of objects; anything else goes to
        // the comma split.
        if (newServerString.contains("[{")) {
            try {
                JSONArray jsonArray = new JSONArray(newServerString);
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    if (jsonObject != null) {
                        // getString throws when a key is missing, and the catch below then ends
                        // the loop, so servers parsed before the bad entry are kept and later ones
                        // are dropped.
                        String ip = jsonObject.getString("ip");
                        String bundle = jsonObject.getString("bundleName");
                        String ipName = jsonObject.getString("ipName");
                        String note = jsonObject.getString("note");
                        String typeTxt = jsonObject.getString("typeTxt");
                        String priority = jsonObject.getString("priority");
                        String config = jsonObject.getString("config");
                        // read only to require the field; JSON entries are always type 1
                        jsonObject.getInt("type");

                        Server server = new Server();
                        server.ip = ip;
                        server.bundleName = bundle;
                        server.ipName = ipName;
                        server.note = note;
                        server.typeTxt = typeTxt;
                        server.priority = priority;
                        server.type = 1;
                        server.config = config;

                        allServers.add(server);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Each comma-separated piece becomes one server labelled by its index; "a,b" yields
            // "Server 0" and "Server 1", both with type 0 and empty text fields.
            String[] serverArray = newServerString.split(",");

            for (int i = 0; i < serverArray.length; i++) {
                Server server = new Server();
                server.ip = serverArray[i];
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

    private void setAdapter() {

        VPNAdapter vpnAdapter = new VPNAdapter(this, new VPNAdapter.OnServerClick() {
            @Override
            public void onServerClicked(Server server, boolean connect, int position) {
                UserDefaults userDefaults = new UserDefaults(VPNListActivity.this);
                if (connect) {
                    // Start stores the tapped position so the adapter shows that row as running
                    // next time. Stop clears it with -1 and returns result code 1 instead of
                    // RESULT_OK.
                    userDefaults.setSelectedServerPosition(position);
                    setResult(RESULT_OK);
                } else {
                    userDefaults.setSelectedServerPosition(-1);
                    setResult(1);
                }
                // The position is saved before finish, so the caller sees the new value when this
                // screen's result is delivered.
                userDefaults.save();
                finish();
            }

        });

        vpnRecyclerView.setAdapter(vpnAdapter);
        vpnAdapter.setList(allServers);

    }

    private void setUsageView() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        try {
            // Any exception while reading the remaining days is printed and leaves the label
            // unchanged.
            expiry.setText("Remaining Days : " + userDefaults.getRemainingDays());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns 0, which is RESULT_CANCELED, so the caller can tell it apart from Start
        // (RESULT_OK) and Stop (1).
        setResult(0);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        init();
        setUsageView();
        getList();
        setAdapter();

    }
}
