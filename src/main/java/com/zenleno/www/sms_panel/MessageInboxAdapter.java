/*
 * Feeds a RecyclerView with inbox rows built from a message list; each row shows the sender's
 * contact name when the phone-to-name map has a non-blank one, and otherwise the raw number,
 * beside the message text. The list and map are held as given, so later changes to them appear
 * only after the owner notifies the adapter. A click on a row goes to the listener set through
 * setClickListener, along with the message and the position the row was bound at.
 */
package com.zenleno.www.sms_panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenleno.www.R;
import com.zenleno.www.database.Message;

import java.util.List;
import java.util.Map;

public class MessageInboxAdapter extends RecyclerView.Adapter<MessageInboxAdapter.ViewHolder> {
    private final List<Message> items;
    private final Map<String, String> phoneToName;
    private ItemClickListener clickListener;


    public MessageInboxAdapter(List<Message> items, Map<String, String> phoneToName) {
        this.items = items;
        this.phoneToName = phoneToName;
        // With stable ids turned on, each row's id comes from getItemId, which returns the
        // position itself.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound from it.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_message_inbox, parent, false);
        return new ViewHolder(view);
    }

    public interface ItemClickListener {
        void itemClick(Message item, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final View root;
        final TextView txtMobile;
        final TextView txtData;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            txtMobile = root.findViewById(R.id.txt_mobile);
            txtData = root.findViewById(R.id.txt_data);


        }

        public void bind(final Message item, final int position) {
            String phone = item.getPhone();
            // A missing, empty or blank (Db_handler's " ") name falls back to the phone number itself.
            String name = (phoneToName == null) ? null : phoneToName.get(phone);

            if (name == null || name.trim().isEmpty()) {
                txtMobile.setText(phone);
            } else {
                txtMobile.setText(name);
            }


            // Any message text containing "Kmh" is shown as a fixed label instead of its content,
            // and a null text shows as empty.
            if (item.getMessage()!=null && item.getMessage().contains("Kmh")){
                txtData.setText(" نمایش روی نقشه");
            }else {
                txtData.setText(item.getMessage() == null ? "" : item.getMessage());
            }

            // The listener is read at click time, so setting it after binding still takes effect;
            // the position is the one captured when this row was bound.
            root.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.itemClick(item, position);
                }
            });

        }
    }
}
