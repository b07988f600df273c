package com.seltefen.stwingpsmarinelibrary;

import android.os.Bundle;

import support.SupportActivity;
import support.SupportFragment;

import app.resources.LayoutIds;

import pages.ChartUpdatesFragment;

public class ChartUpdatesActivity extends SupportActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.activityChartUpdates);
		
		// After recreation the framework restores the fragment itself, so adding it again would
		// create a second copy. The intent extras become the fragment arguments.
		if (savedInstanceState == null) 
		{
			SupportFragment fragment = new ChartUpdatesFragment();
			fragment.setArguments(getIntent().getExtras());
			
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, fragment).commit();
		}
	}
}
