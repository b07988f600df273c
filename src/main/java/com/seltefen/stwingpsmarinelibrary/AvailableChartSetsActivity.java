/*
 * Hosts the available chart sets fragment declared in its layout and asks it to refresh its list
 * on every resume, so sets changed while another screen was in front appear on return.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.os.Bundle;

import com.seltefen.fragments.AvailableChartSetsFragment;

import androidx.fragment.app.FragmentActivity;

import app.resources.LayoutIds;
import app.resources.ThemeIds;
import app.resources.ViewIds;

public class AvailableChartSetsActivity extends FragmentActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setTheme(ThemeIds.appTheme);
		super.onCreate(savedInstanceState);		
		
		setContentView(LayoutIds.activityAvailableChartSets);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		((AvailableChartSetsFragment)(getSupportFragmentManager().findFragmentById(ViewIds.availableChartSets))).refreshChartSets();
	}
}
