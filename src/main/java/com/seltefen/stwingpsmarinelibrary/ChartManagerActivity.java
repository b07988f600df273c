/*
 * Shows chart management as swipeable tabs: an overview tab, a charts tab and, on one
 * resource-configured layout, an available chart sets tab placed first. ChartPagerAdapter maps
 * positions to tab types through tabOrder and records each created fragment's tag, so the activity
 * can find a live fragment by tab type. onCreate passes the ChartGUID extra to the chart tab,
 * refreshes that tab when it is selected and hides the two-pane chart pane when the chart tab
 * comes to rest without a loaded chart. Its choice of first tab depends on the chart count and the
 * extra.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.seltefen.fragments.AvailableChartSetsFragment;

import java.util.HashMap;
import java.util.Map;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.resources.IntegerIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ThemeIds;
import app.resources.ViewIds;

import registry.MapRegistry;

import pages.ChartFragment;
import pages.OverviewFragment;

public class ChartManagerActivity extends FragmentActivity 
{
	public class ChartPagerAdapter extends FragmentPagerAdapter
	{
		private Context context;
		/**
		 * Maps each position to its fragment tag and is filled in instantiateItem;
		 * FragmentPagerAdapter assigns the tags, so this map is how getExistingFragment finds a
		 * fragment without creating one.
		 */
		private Map<Integer, String> fragmentTags;
		private Bundle fragmentArgs;
		private FragmentManager fragmentManager;
		private int[] tabOrder;
		private boolean hasThreeTabs;
		
		public ChartPagerAdapter(Context context, FragmentManager fragmentManager, Bundle fragmentArgs) 
		{
			super(fragmentManager);
			
			this.fragmentManager = fragmentManager;
			fragmentTags = new HashMap<Integer, String>();
			this.context = context;
			this.fragmentArgs = fragmentArgs;
			int tabLayoutTypeDetail = this.context.getResources().getInteger(IntegerIds.tabCountFlag);
			int tabLayoutType = this.context.getResources().getInteger(IntegerIds.tabLayoutFlag);
			
			// There are three tabs only when tabCountFlag is -1 and tabLayoutFlag is 999; any
			// other pair gives overview, then charts.
			hasThreeTabs = (tabLayoutTypeDetail == -1 && tabLayoutType == 999);
			
			//Tab types: 0 overview, 1 chart, 2 available chart sets
			if (hasThreeTabs)
			{
				tabOrder = new int[3];
				tabOrder[0] = 2;
				tabOrder[1] = 0;
				tabOrder[2] = 1;
			}
			else
			{
				tabOrder = new int[2];
				tabOrder[0] = 0;
				tabOrder[1] = 1;
			}
		}

		@Override
		public int getCount() 
		{
			// Agrees with the length of tabOrder, which the constructor sized from the same flag.
			return  hasThreeTabs ? 3 : 2;
		}

		@Override
		public CharSequence getPageTitle(int position) 
		{
		    Resources res = getResources();
		    int tabType = tabOrder[position];
		    
		    if (tabType == 0)
		    	return res.getString(ResourceIds.tabOverview);
		    else if (tabType == 2)
		    	return res.getString(ResourceIds.tabAvailableChartSets);
		    else
		    	return res.getString(ResourceIds.tabCharts);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) 
		{
		    // super returns either a fragment the manager restored under its tag or a new one from
		    // getItem, and recording the tag here covers both cases.
		    Object ret = super.instantiateItem(container, position);
		        
		    if (ret instanceof Fragment)
		    {
		    	String fragmentTag = ((Fragment) ret).getTag();
		        fragmentTags.put(position, fragmentTag);
		    }

		    return ret;
		}

		@Override
		public Fragment getItem(int position) 
		{
			// Only the ChartFragment gets the shared args bundle carrying ChartGUID; the other
			// tabs are created without arguments.
			int tabType = tabOrder[position];
			
			if (tabType == 2)
		    	return Fragment.instantiate(
		    			context, AvailableChartSetsFragment.class.getName(), null);
			else if (tabType == 0)
				return Fragment.instantiate(
		    			context, OverviewFragment.class.getName(), null);
			else
			{
				Fragment fragment = Fragment.instantiate(
						context, ChartFragment.class.getName(), null);
				
				fragment.setArguments(fragmentArgs);
				
				return fragment;
			}
		}
		
		public int getTabType(int position)
		{
			return tabOrder[position];
		}
		
		public int getPositionForTab(int tabType)
		{
			// tabOrder is not sorted, so it is searched in order; -1 when the tab is not shown.
			for (int position = 0; position < tabOrder.length; position++)
				if (tabOrder[position] == tabType)
					return position;
			return -1;
		}
		
		/**
		 * Returns null when the tab is not shown or its page has not been instantiated yet; a
		 * position of -1 simply finds no stored tag.
		 */
		public Fragment getExistingFragment(int tabType)
		{
			int position = getPositionForTab(tabType);
			String fragmentTag = fragmentTags.get(position);
			
			if (fragmentTag == null)
				return null;
			else
				return fragmentManager.findFragmentByTag(fragmentTag);
		}
	}
	
	private ViewPager viewPager;
	private ChartPagerAdapter pagerAdapter;
	private boolean twoPane;
	
	@TargetApi(11)
  	private void enableHomeUp()
  	{
  		// getActionBar exists from API 11, which the TargetApi annotation declares for lint.
  		getActionBar().setDisplayHomeAsUpEnabled(true);
  	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setTheme(ThemeIds.appTheme);
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activityChartManager);
		
		enableHomeUp();
		
		Intent intent = getIntent();
		String chartGUID = intent.getStringExtra("ChartGUID");
		
		//Does the app has a two pane layout?
		View twoPaneView = findViewById(ViewIds.chartFragmentPane);
		// Only the two-pane layout contains the chart pane view, so its presence decides twoPane.
		this.twoPane = (twoPaneView != null);
		
		FragmentManager fragmentManager = getSupportFragmentManager();		
		viewPager = ((ViewPager) findViewById(ViewIds.chartManagerPager));
		
        //***********************************************
        //* Set up the ViewPager
        //***********************************************
		Bundle args = new Bundle();
		args.putString("ChartGUID", chartGUID);
		pagerAdapter = new ChartPagerAdapter(this, fragmentManager, args);
        
        viewPager.setAdapter(pagerAdapter); 
        
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() 
    		{
    			@Override
    			public void onPageScrollStateChanged(int state) 
    			{
    				int pos = viewPager.getCurrentItem();

    				//In two pane mode hide the chart pane once scrolling has stopped
    				//on the chart tab while its chart is not loaded
    				if(twoPane && 
    						pagerAdapter.getTabType(pos) == 1
    						&& state == ViewPager.SCROLL_STATE_IDLE)
    				{
    					ChartFragment fragment = (ChartFragment)
    							pagerAdapter.getExistingFragment(1);
    					
    					if (!fragment.isLoaded())
    					{
	    					FrameLayout container = ((FrameLayout) findViewById(ViewIds.chartFragmentPane));
	    					
	    					if (container.getVisibility() == View.VISIBLE)
	    					{
    							container.setVisibility(View.GONE);
	    					}
    					}
    				}
    			}
    			
    			@Override
    			public void onPageSelected(int position) 
    			{
    				// Selecting the chart tab refreshes an existing ChartFragment; before its page
    				// is instantiated there is nothing to refresh.
    				if (pagerAdapter.getTabType(position) == 1)
    				{
    					//Handle the reloading of data in this data adapter
    				    ChartFragment fragment = (ChartFragment)
    				    		pagerAdapter.getExistingFragment(1);

    				    if (fragment != null)
    				    	fragment.refresh();
    				}
    			}
    		}
		);
        
        // With no registered charts the available sets tab is chosen; in the two-tab layout
        // getPositionForTab(2) is -1, which ViewPager clamps to item 0, the overview.
        if (MapRegistry.getInstance().getChartCount() == 0)
        	viewPager.setCurrentItem(pagerAdapter.getPositionForTab(2));
        else if (chartGUID != null)
        {
        	//The chart tab is selected instead of the overview if a chart GUID has been passed
        	viewPager.setCurrentItem(pagerAdapter.getPositionForTab(1));
        }
        else 
        	viewPager.setCurrentItem(pagerAdapter.getPositionForTab(0));
	}
}
