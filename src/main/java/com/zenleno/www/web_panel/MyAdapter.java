package com.zenleno.www.web_panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenleno.www.R;
import com.zenleno.www.model.StateVO;

import java.util.ArrayList;

/**
 * Spinner adapter that selects several devices: each row has a check box, except row 0, the
 * "choose" title. Ticking a box sets the row's selected flag and tells the listener.
 */
public class MyAdapter extends ArrayAdapter<StateVO> {
    private final ArrayList<StateVO> listState;
    private ItemClickListener clickListener;

    public MyAdapter(Context context, int resource, ArrayList<StateVO> objects) {
        super(context, resource, objects);
        this.listState = objects;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_my_adapter, parent, false);
        TextView title = convertView.findViewById(R.id.row_title);
        CheckBox check = convertView.findViewById(R.id.row_check);
        title.setText(listState.get(position).getTitle());
        // A recycled row keeps its old listener: drop it before setting the box from the data.
        check.setOnCheckedChangeListener(null);
        check.setChecked(listState.get(position).isSelected());
        check.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        check.setOnCheckedChangeListener((buttonView, isChecked) -> {
            listState.get(position).setSelected(isChecked);
            clickListener.itemClick(listState, position);
        });
        return convertView;
    }

    public interface ItemClickListener {
        void itemClick(ArrayList<StateVO> list, int pos);
    }
}
