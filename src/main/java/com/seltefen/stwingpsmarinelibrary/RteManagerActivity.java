/*
 * Hosts the route manager fragment and passes it the launching intent's route GUID, large and
 * small distance units, position format and position-valid flag. When an extra is absent the
 * defaults are KM, M, 0 and true. twoPane records whether the inflated layout contains a detail
 * pane.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.content.Intent;
import android.os.Bundle;

import app.ixtatro.DistanceFormatter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.LayoutIds;
import app.resources.ThemeIds;
import app.resources.ViewIds;

import routes.RteMgrFragment;

public class RteManagerActivity extends FragmentActivity {
	private boolean twoPane;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the window and views created
		// from then on.
		setTheme(ThemeIds.rteManagerTheme);
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.rteManager);
		
		twoPane= (findViewById(ViewIds.rteDetailPane) != null);
		
		Intent intent=getIntent();
		String guid=intent.getStringExtra("RteGUID");
		int unitDistLarge=intent.getIntExtra("UnitDistLarge", DistanceFormatter.DistanceUnit.KM.getId());
		int unitDistSmall=intent.getIntExtra("UnitDistSmall", DistanceFormatter.DistanceUnit.M.getId());
		int posFormat=intent.getIntExtra("PosFormat", 0);
		boolean posValid=intent.getBooleanExtra("PosValid", true);
		
		Bundle args = new Bundle();
		args.putString("RteGUID", guid);
		args.putInt("UnitDistLarge", unitDistLarge);
		args.putInt("UnitDistSmall", unitDistSmall);
		args.putInt("PosFormat", posFormat);
		args.putBoolean("PosValid", posValid);				

		FragmentManager fm= getSupportFragmentManager(); 
		Fragment fr = fm.findFragmentByTag("rteMgrFragment");
		
		// A fragment with this tag is restored when the activity is recreated, so one is added
		// only when missing. A restored fragment keeps its earlier arguments.
		if (fr == null) {
			fr = new RteMgrFragment();
			fr.setArguments(args);

			FragmentTransaction transaction = fm.beginTransaction();			
			transaction.add(ViewIds.rteFragmentContainer, fr,"rteMgrFragment");
			transaction.commit();
		}	
	}
}
