/*
 * Displays Server entries in a RecyclerView, each row showing the bundle name and ip name with a
 * start/stop button. The row whose position equals the selected position stored in UserDefaults
 * gets a green "Stop" button, and every other row gets "Start". Taps are not handled here. They go
 * to the OnServerClick callback given at construction, with connect true for Start and false for
 * Stop. The list arrives later through setList, and until then the adapter reports zero rows.
 */
package com.garrilia.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.UserDefaults;

import com.garrilia.model.Server;
import com.garrilia.pro.R;
import com.garrilia.requestHandler.ApiUtils;

import java.util.ArrayList;

public class VPNAdapter extends RecyclerView.Adapter<VPNAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Server> serverList;
    private OnServerClick onServerClick;

    /**
     * Receives the row's server, whether the tap asks to connect (Start) or disconnect (Stop), and
     * the position the row had when it was last bound.
     */
    public interface OnServerClick {
        void onServerClicked(Server server, boolean connect, int position);
    }

    public VPNAdapter(Context mContext, OnServerClick onServerClick) {
        this.mContext = mContext;
        this.onServerClick = onServerClick;
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first setList call, counts as zero rows, so onBindViewHolder
        // is not reached before data arrives.
        return (serverList == null) ? 0 : serverList.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Server server = serverList.get(position);
        // The stored selection is read afresh on every bind, so rows follow the saved position
        // whenever they are rebound; with a stored position of 2, only row 2 shows Stop.
        UserDefaults userDefaults = new UserDefaults(mContext);

        holder.mTextTv.setText(server.bundleName);
        holder.mSubTextTv.setText(server.ipName);

        ApiUtils.showLog("BALENO : ", "Po: " + position + " S: " + userDefaults.getSelectedServerPosition());

        if (position == userDefaults.getSelectedServerPosition()) {
            holder.mVpnStatusBtn.setText("Stop");

            holder.mVpnStatusBtn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.green_button_background));

            // The listener is replaced on each bind because recycled holders move between rows in
            // different states.
            holder.mVpnStatusBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VPNAdapter.this.onServerClick.onServerClicked(server, false, position);
                }
            });
        } else {
            holder.mVpnStatusBtn.setText("Start");
            holder.mVpnStatusBtn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.login_button_background));

            holder.mVpnStatusBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VPNAdapter.this.onServerClick.onServerClicked(server, true, position);
                }
            });

        }
    }

    @Override
    public VPNAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View listItemView = inflater.inflate(R.layout.item_list, viewGroup, false);
        return new ViewHolder(listItemView);
    }

    /**
     * Stores the given list reference itself and redraws every row.
     */
    public void setList(ArrayList<Server> servers) {
        serverList = servers;
        notifyDataSetChanged();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private final View view;
        public TextView mSubTextTv, mTextTv;
        public AppCompatButton mVpnStatusBtn;


        public ViewHolder(View v) {
            super(v);
            view = v;
            mSubTextTv = v.findViewById(R.id.subtext);
            mTextTv = v.findViewById(R.id.text);
            mVpnStatusBtn = v.findViewById(R.id.vpn_status_btn);
        }
    }
}
