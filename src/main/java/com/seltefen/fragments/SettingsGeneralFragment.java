/*
 * Inflates the General settings page and binds the load-waterway-network switch to AppSettings,
 * giving it the current value and setLoadWWNetwork as the method to call on a change. The storage
 * information is refreshed in onResume, so it is updated again each time the page returns to the
 * front.
 */
package com.seltefen.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.seltefen.settings.SettingsFragmentsAdaptiveActivity;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.settings.AppSettings;
import pages.SettingControls;

/**
 * Settings page "General": the storage section (its button calls onChartsMoveClick) and the
 * load-waterway-network switch.
 */
public class SettingsGeneralFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.pageGeneral, container, false);
        AppSettings settings = SettingControls.settings(inflater.getContext());
        SettingControls.bindSwitch(view, ViewIds.loadWWNetworkSwitch, settings.isLoadWWNetwork(),
                settings::setLoadWWNetwork);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        SettingsFragmentsAdaptiveActivity.updateStorageInfo(getActivity(), this);
    }
}
