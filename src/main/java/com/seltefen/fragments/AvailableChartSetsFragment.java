package com.seltefen.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds;

import licensing.ChartIndex;

import pages.ChartListFragment;

/**
 * The chart sets to choose from (AvailableChartSetsActivity, and the chart manager's first tab). When its
 * activity was started for a result, picking a set answers RESULT_OK with "CSResult" =
 * "<productId>_<category>" and closes it.
 */
public class AvailableChartSetsFragment extends ChartListFragment {

    private final List<String> setKeys = new ArrayList<String>();

    @Override
    protected int getEmptyText() {
        return ResourceIds.noChartSets;
    }

    @Override
    protected List<String[]> readRows() {
        ChartIndex index = ChartIndex.getInstance();
        ChartIndex.ChartCell cell = new ChartIndex.ChartCell();
        List<String[]> rows = new ArrayList<String[]>();
        setKeys.clear();
        for (int i = 0; i < index.getChartSetCount(); i++) {
            index.getChartSet(i, cell);
            setKeys.add(cell.productId + "_" + cell.category);
            rows.add(new String[] { cell.name, cell.isNew ? getString(ResourceIds.chartSetNew) : "" });
        }
        return rows;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                Activity activity = getActivity();
                if (activity.getCallingActivity() == null)
                    return;
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("CSResult", setKeys.get(position)));
                activity.finish();
            }
        });
        return view;
    }

    /** Re-reads the chart sets from ChartIndex. */
    public void refreshChartSets() {
        showRows();
    }
}
