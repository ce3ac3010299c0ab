/*
 * Lists Wi-Fi scan results as rows showing each network's SSID and BSSID, and passes the tapped
 * ScanResult to a WifiClickListener. The adapter keeps the list reference it is given, so the
 * caller can change that list and must then notify the adapter.
 */
package com.telrevan.filetransfer.sharefiles.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.filetransfer.sharefiles.R;

import java.util.List;

public class WifiScanAdapter extends RecyclerView.Adapter<WifiScanAdapter.WifiItemHolder> {


    /**
     * The caller's list itself, not a copy; its size drives getItemCount.
     */
    public List<ScanResult> results;

    public WifiClickListener listener;


    public class WifiItemHolder extends RecyclerView.ViewHolder {
        protected TextView ssid;
        protected TextView mac;
        protected View container;

        public WifiItemHolder(View itemView) {
            super(itemView);
            ssid = itemView.findViewById(R.id.tv_name);
            mac = itemView.findViewById(R.id.tv_mac);
            container = itemView;

        }
    }


    public WifiScanAdapter(Context context, List<ScanResult> results) {
        this.results = results;

    }


    @Override
    public void onBindViewHolder(WifiItemHolder holder, int position) {

        // Final so the lambda below captures this row's result.
        final ScanResult result = results.get(position);

        holder.ssid.setText(result.SSID);
        holder.mac.setText(result.BSSID);

        // The handler is rebound on every bind so a recycled row reports its current network; the
        // listener field is read at tap time, so setListener may be called after binding.
        holder.container.setOnClickListener(v -> listener.onWifiSelected(result));
    }

    @Override
    public WifiItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_scan_devise, parent, false);

        return new WifiItemHolder(view);
    }


    public void setListener(WifiClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.results.size();
    }


    public interface WifiClickListener {
        void onWifiSelected(ScanResult scanResult);
    }
}
