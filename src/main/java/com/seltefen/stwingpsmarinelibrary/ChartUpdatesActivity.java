/*
 * Shows a ChartUpdatesFragment in the content view and passes the launch intent's extras as its
 * arguments. The fragment is added only on a first create, because after recreation the fragment
 * manager restores it.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import app.resources.LayoutIds;

import pages.ChartUpdatesFragment;

public class ChartUpdatesActivity extends FragmentActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.activityChartUpdates);
		
		if (savedInstanceState == null) 
		{
			Fragment fragment = new ChartUpdatesFragment();
			fragment.setArguments(getIntent().getExtras());
			
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, fragment).commit();
		}
	}
}
