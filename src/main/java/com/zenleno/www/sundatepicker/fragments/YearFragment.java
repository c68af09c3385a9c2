/*
 * Shows a scrolling list of every year from the minimum to the maximum, inclusive, and passes year
 * picks to a DateInterface through YearAdapter. newInstance stores the callback and both bounds
 * straight into fields. onCreateView inflates the list layout. onViewCreated then builds the
 * adapter from getYears and scrolls to the adapter's selected year.
 */
package com.zenleno.www.sundatepicker.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenleno.www.R;
import com.zenleno.www.sundatepicker.adapters.YearAdapter;
import com.zenleno.www.sundatepicker.interfaces.DateInterface;

public class YearFragment extends Fragment {

    private DateInterface mCallback;
    private int mMinYear;
    private int mMaxYear;

    /**
     * Builds one entry per year in order: min 1390 and max 1400 give 11 entries, 1390 through
     * 1400. maxYear must be at least minYear - 1, or creating the array throws.
     */
    private int[] getYears() {
        int[] years = new int[mMaxYear - mMinYear + 1];
        int counter = 0;
        for (int i = mMinYear; i <= mMaxYear; i++)
            years[counter++] = i;
        return years;
    }

    public static YearFragment newInstance(DateInterface callback, int minYear, int maxYear) {

        YearFragment fragment = new YearFragment();
        fragment.mCallback = callback;
        fragment.mMinYear = minYear;
        fragment.mMaxYear = maxYear;
        return fragment;

    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        LayoutInflater localInflater = LayoutInflater.from(parent.getContext());
        // With a null parent, the layout root's XML layout params are not applied, which is why
        // the lint warning is suppressed.
        @SuppressLint("InflateParams") View view = localInflater.inflate(R.layout.layout_recycler_view, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        YearAdapter adapter = new YearAdapter(
                mCallback,
                getYears()
        );

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // The adapter's getSelectedYear value is used directly as the list position to show first.
        recyclerView.scrollToPosition(adapter.getSelectedYear());

    }

}
