/*
 * onCreateView sets up the list and at once starts a StatusCheckClient request for the chart sets.
 * The answer comes back as a Message to the handler, whose showAnswer refills two parallel lists:
 * setKeys holds "<productId>_<category>" and offeredSets the rows readRows hands to
 * ChartListFragment. A click returns the key at the clicked position. The request is cancelled
 * when the view is destroyed.
 */
package com.seltefen.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.seltefen.stwingpsmarinelibrary.StatusCheckActivityAccountNew;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.ixtatro.Base64DecoderException;
import app.resources.ResourceIds;

import licensing.ChartIndex;

import pages.ChartListFragment;

import t1.StatusCheckClient;

/**
 * The chart sets to choose from (AvailableChartSetsActivity, and the chart manager's first tab): the
 * status server is asked for the sets the account may choose, with the login the activity was given
 * ("User", "Pass"), else the one ChartIndex holds. When its activity was started for a result, picking
 * a set answers RESULT_OK with "CSResult" = "<productId>_<category>" and closes it.
 */
public class AvailableChartSetsFragment extends ChartListFragment {

    /**
     * Always filled together in showAnswer, so row i of offeredSets belongs to key i.
     */
    private final List<String> setKeys = new ArrayList<String>();
    private final List<String[]> offeredSets = new ArrayList<String[]>();
    /**
     * Created without a Looper, so it is bound to the looper of the thread that constructs the
     * fragment and showAnswer runs there.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            showAnswer(msg);
            return true;
        }
    });
    private StatusCheckClient serverClient;

    @Override
    protected int getEmptyText() {
        return ResourceIds.noChartSets;
    }

    @Override
    protected List<String[]> readRows() {
        return offeredSets;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                Activity activity = getActivity();
                // Without a calling activity, the activity was not started for a result and a
                // click does nothing.
                if (activity.getCallingActivity() == null)
                    return;
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("CSResult", setKeys.get(position)));
                activity.finish();
            }
        });
        askForChartSets();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelled so no answer arrives for a view that is gone.
        if (serverClient != null)
            serverClient.cancel();
        super.onDestroyView();
    }

    private void askForChartSets() {
        Intent intent = getActivity().getIntent();
        String user = intent.getStringExtra("User");
        String pass = intent.getStringExtra("Pass");
        ChartIndex index = ChartIndex.getInstance();
        try {
            serverClient = new StatusCheckClient(getActivity(), handler);
            // Each value falls back on its own: a given "User" with no "Pass" is sent with
            // ChartIndex's password.
            serverClient.listChartSets(user != null ? user : index.getUser(),
                    pass != null ? pass : index.getPassword());
        } catch (Base64DecoderException | IOException e) {
            // The list then stays empty and its empty view shows the general error.
            showEmptyText(getString(ResourceIds.errorGeneral));
        }
    }

    /**
     * Lists the sets of an answer (what 0, "CheckData": a count, then productId, category and name per
     * set); any other code is shown in the status check's words for it.
     */
    private void showAnswer(Message msg) {
        // Cleared before both branches, so an error answer also empties the list.
        offeredSets.clear();
        setKeys.clear();
        if (msg.what != 0)
            showEmptyText(getString(StatusCheckActivityAccountNew.errorText(msg.what, false))
                    + " (code: " + msg.what + ")");
        else {
            String[] params = msg.getData().getString("CheckData").split("\n");
            // For "2\n10\n1\nBaltic\n11\n4\nNorth", numSets is 2; i = 0 reads from pa = 1 key
            // "10_1" and name "Baltic", i = 1 reads from pa = 4 key "11_4" and name "North".
            int numSets = Integer.valueOf(params[0]);
            for (int i = 0, pa = 1; i < numSets; i++, pa += 3) {
                setKeys.add(params[pa] + "_" + params[pa + 1]);
                // Each row is the set name with an empty second column.
                offeredSets.add(new String[] { params[pa + 2], "" });
            }
        }
        showRows();
    }

    private void showEmptyText(String text) {
        // Guarded because an error can be shown when there is no list view.
        if (listView != null)
            ((TextView) listView.getEmptyView()).setText(text);
    }

    /** Shows the sets last offered again. */
    public void refreshChartSets() {
        // Shows the stored lists again without asking the server.
        showRows();
    }
}
