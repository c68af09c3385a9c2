/*
 * A RecyclerView adapter that shows a list of LastCars.Data devices, each with a status badge, an
 * icon and a name. It keeps two references: allData, the full list, and shownData, the list on
 * screen, which filterList swaps and redraws. bind picks the badge from the active flag and the
 * expiry time. A row tap reports the device to the optional ItemClickListener, with its index in
 * the full list and whether it has expired at that moment.
 */
package com.zenleno.www.web_panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zenleno.www.R;
import com.zenleno.www.model.LastCars;
import com.zenleno.www.utility.AppDrawableCompat;
import com.zenleno.www.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {
    /**
     * Both start as the same list; filterList replaces only shownData, so allData stays the full
     * list used for click positions.
     */
    private List<LastCars.Data> shownData, allData;
    private ItemClickListener clickListener;
    private Context context;

    public DeviceAdapter(Context context, List<LastCars.Data> data) {
        this.shownData = this.allData = data;
        this.context = context;
    }

    /**
     * getExpire is a string of epoch seconds compared with the current epoch seconds; null means
     * the device never expires. Example: expire "1000" with now 2000 gives true. A non-numeric
     * string makes parseLong throw NumberFormatException.
     */
    private boolean checkExpireTime(LastCars.Data model) {
        if (model.getExpire() == null) {
            return false;
        } else {
            long nowTime = (System.currentTimeMillis() / 1000);
            return Long.parseLong(model.getExpire()) < nowTime;
        }
    }

    /**
     * allData is untouched, so passing the full list back restores the unfiltered view.
     */
    public void filterList(ArrayList<LastCars.Data> filteredList) {
        this.shownData = filteredList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (shownData == null)
            return 0;
        else
            return shownData.size();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(DeviceAdapter.ViewHolder holder, int position) {
        if (shownData != null)
            holder.bind(shownData.get(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_device, parent, false);
        return new DeviceAdapter.ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgCar;
        TextView txtName, txtDeviceId, txtStatus;
        LinearLayout lDevice;

        public ViewHolder(View itemView) {
            super(itemView);
            lDevice = itemView.findViewById(R.id.l_device);
            imgCar = itemView.findViewById(R.id.img_car);
            txtName = itemView.findViewById(R.id.txt_name);
            txtStatus = itemView.findViewById(R.id.txt_status);
            txtDeviceId = itemView.findViewById(R.id.txt_device_id);
        }

        /**
         * There are three states: inactive gets a gray badge and shows the device ID; active and
         * expired gets a red badge and the ID; active and unexpired gets a green badge and hides
         * the ID. Every branch sets the ID view's visibility, because recycled holders would
         * otherwise keep the previous row's state.
         */
        public void bind(LastCars.Data data, int position) {
            if (data.isActive()) {
                if (checkExpireTime(data)) {
                    this.txtStatus.setBackground(AppDrawableCompat.getDrawable(context, R.drawable.list_round_right_red));
                    this.txtStatus.setText("منقضی");
                    this.txtDeviceId.setText("deviceID : " + data.getDeviceID());
                    this.txtDeviceId.setVisibility(View.VISIBLE);
                } else {
                    this.txtStatus.setBackground(AppDrawableCompat.getDrawable(context, R.drawable.list_round_right_green));
                    this.txtStatus.setText("فعال");
                    this.txtDeviceId.setVisibility(View.GONE);
                }

            } else {
                this.txtStatus.setBackground(AppDrawableCompat.getDrawable(context, R.drawable.list_round_right_gray));
                this.txtStatus.setText("غیر مجاز");
                this.txtDeviceId.setText("deviceID : " + data.getDeviceID());
                this.txtDeviceId.setVisibility(View.VISIBLE);
            }
            // The image source comes from Utils.getDeviceIcon using four device fields. Picasso
            // loads it into imgCar.
            Picasso.get().load(Utils.getDeviceIcon(data.getApplication(), data.getTime(), data.getSimDebitLastUpdate(),
                            data.getSwitchCar()))
                    .into(this.imgCar);

            // An empty name is set explicitly so a recycled row does not keep an old name.
            if (data.getName() != null && !data.getName().equals(""))
                this.txtName.setText(data.getName());
            else
                this.txtName.setText("");

            // Expiry is checked again at click time, so it can differ from the badge if the time
            // passed while the row was on screen. The position given is the device's index in the
            // full list, not in the filtered one.
            this.lDevice.setOnClickListener(v -> {
                // The listener is read at tap time, so setClickListener may be called after rows
                // are bound.
                if (clickListener != null) {
                    // indexOf uses equals, so it gives the first equal entry, or -1 if the device
                    // is not in allData.
                    clickListener.itemClick(data, allData.indexOf(data), checkExpireTime(data));
                }
            });
        }
    }

    /**
     * Receives the tapped device, its index in the full list and its expiry state at tap time.
     */
    public interface ItemClickListener {
        void itemClick(LastCars.Data data, int position, boolean isExpired);
    }
}
