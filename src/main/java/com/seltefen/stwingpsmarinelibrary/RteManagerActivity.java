package com.seltefen.stwingpsmarinelibrary;

import android.content.Intent;
import android.os.Bundle;

import utils.DistanceFormatter;

import support.BaseFragment;
import support.BaseActivity;
import support.FragmentRegistry;
import support.FragmentEdit;

import app.resources.LayoutIds;
import app.resources.ThemeIds;
import app.resources.ViewIds;

import routes.RteMgrFragment;

public class RteManagerActivity extends BaseActivity {
	private boolean twoPane;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the layout is inflated with
		// it.
		setTheme(ThemeIds.rteManagerTheme);
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.rteManager);
		
		// True only when the layout variant contains the detail pane.
		twoPane= (findViewById(ViewIds.rteDetailPane) != null);
		
		Intent x=getIntent();
		String guid=x.getStringExtra("RteGUID");
		// Distances default to kilometres and metres when the caller passes no units.
		int unitDistLarge=x.getIntExtra("UnitDistLarge", DistanceFormatter.DistanceUnit.KM.getId());
		int unitDistSmall=x.getIntExtra("UnitDistSmall", DistanceFormatter.DistanceUnit.M.getId());
		int posFormat=x.getIntExtra("PosFormat", 0);
		boolean posValid=x.getBooleanExtra("PosValid", true);
		
		Bundle args = new Bundle();
		args.putString("RteGUID", guid);
		args.putInt("UnitDistLarge", unitDistLarge);
		args.putInt("UnitDistSmall", unitDistSmall);
		args.putInt("PosFormat", posFormat);
		args.putBoolean("PosValid", posValid);				

		FragmentRegistry fm= getFragmentRegistry(); 
		BaseFragment fr;
		fr = fm.findByTag("rteMgrFragment");
		
		// The fragment is added only when none exists under the tag. After recreation the existing
		// fragment keeps its earlier arguments, not this intent's.
		if (fr == null) {
			fr = new RteMgrFragment();
			fr.putArguments(args);

			FragmentEdit transaction = fm.beginEdit();			
			transaction.add(ViewIds.rteFragmentContainer, fr,"rteMgrFragment");
			transaction.commit();
		}	
	}
}
