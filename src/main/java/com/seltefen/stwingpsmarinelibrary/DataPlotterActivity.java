/*
 * Sets up the data plotter screen. onCreate rebuilds two static trees: one of data sources from
 * the chart set catalog, sorted by name, and one of six parameter categories from string
 * resources. It then installs a DataPlotterFragment. Because the trees are static, every instance
 * shares them, and each onCreate clears and refills them. The menu reloads data, opens a date
 * picker whose result onDateSet passes to the fragment, or opens DataPlotterSettings with the
 * isMeteogram flag. prefKey, loadSelections and saveSelections store each leaf's selected flag
 * under a key built from three titles.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.TextView;

import com.seltefen.dataplotter.DataPlotterSettings;

import catalog.ChartSetCatalog;

import java.util.ArrayList;
import java.util.Collections;

import app.ixtatro.AppUtils;

import androidx.core.app.NavUtils;

import androidx.fragment.app.FragmentActivity;

import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.ResourceIds;
import app.resources.ThemeIds;
import app.resources.ViewIds;

import plotter.DataPlotterFragment;
import plotter.DatePickerFragment;

public class DataPlotterActivity extends FragmentActivity implements DatePickerDialog.OnDateSetListener
{
	/**
	 * This screen's plot; a recreated screen takes the one the fragment manager restored. onDateSet
	 * and the menu handlers depend on onCreate having set it.
	 */
	private DataPlotterFragment dataFragment;
	
	/**
	 * A node with a title, a level and children; nodes order by title, which Collections.sort uses
	 * for the data source list.
	 */
	public static class TreeNode implements Comparable<TreeNode>
	{
		public boolean selected = false;
		public int level = 0;
		public String title;
		public ArrayList<TreeNode> children = new ArrayList<TreeNode>();
		public TextView labelView;
		
		public void addChild(TreeNode node)
		{
			// clearNode sets children to null, so addChild recreates the list on first use.
			if (children == null)
				children = new ArrayList<TreeNode>();
			
			children.add(node);
		}
		
		@Override
		public int compareTo(TreeNode  treeNode)
		{
			// String.compareTo orders case-sensitively by UTF-16 value, so uppercase titles sort
			// before lowercase ones.
			return this.title.compareTo(treeNode.title);
		}
		
		/**
		 * Resets a node for reuse; because children becomes null, a cleared node needs addChild
		 * before any code iterates its children.
		 */
		public void clearNode()
		{
			title = "";
			selected = false;
			level = 0;
			children = null;
			labelView = null;
		}
		
		@Override
		public String toString()
		{
			return this.title;
		}
	}
	
	/**
	 * Joins the parent, category and treatment titles with underscores, so titles Params, Wind and
	 * Speed give the key Params_Wind_Speed.
	 */
	public static String prefKey(TreeNode node, int categoryIndex, int treatmentIndex)
	{
		return node.title + "_" + node.children.get(categoryIndex).title + "_" +
		       node.children.get(categoryIndex).children.get(treatmentIndex).title;
	}
	
	/**
	 * Walks only the second level below parentNode; each grandchild's selected flag is read,
	 * defaulting to false when no key is stored.
	 */
	public static void loadSelections(SharedPreferences prefs, TreeNode parentNode)
	{
		for (int i = 0; i < parentNode.children.size(); i++)
		{
			for (int j = 0; j < parentNode.children.get(i).children.size(); j++)
			{
				parentNode.children.get(i).children.get(j).selected = prefs.getBoolean(
						prefKey(parentNode, i, j), false);
			}
		}
	}
	
	/**
	 * Writes every grandchild flag through one editor; commit stores them synchronously before
	 * returning.
	 */
	public static void saveSelections(SharedPreferences prefs, TreeNode parentNode)
	{
		SharedPreferences.Editor editor = prefs.edit();
		
		for (int i = 0; i < parentNode.children.size(); i++)
		{
			for (int j = 0; j < parentNode.children.get(i).children.size(); j++)
			{
				editor.putBoolean(prefKey(parentNode, i, j), 
						parentNode.children.get(i).children.get(j).selected);
			}
		}
		
		editor.commit();
	}
	
	//Tree models
	public static TreeNode parameterTree;
	/**
	 * Both trees are static, so they are shared across activity instances and rebuilt in place by
	 * onCreate.
	 */
	public static TreeNode dataSourceTree;
	
	//Caches
	public ChartSetCatalog chartSets = null;
	
	public String[] categoryNames = null;
	public String[][] categoryItems = null;
	public boolean isMeteogram;
	
	/**
	 * Creates the static roots only once per process, and later instances reuse them.
	 */
	public DataPlotterActivity()
	{
		if (parameterTree == null)
			parameterTree = new TreeNode();
		
		if (dataSourceTree == null)
			dataSourceTree = new TreeNode();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setTheme(ThemeIds.appTheme);
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activityDataPlotter);
		
		Bundle extras = getIntent().getExtras();
		// The launch intent must carry extras, because extras is dereferenced directly; a missing
		// isMeteogram key reads as false.
		isMeteogram = extras.getBoolean("isMeteogram");
		
		if (isMeteogram)
			this.setTitle(getResources().getString(ResourceIds.meteogramTitle));
		
		//Clear old tree elements
		parameterTree.clearNode();
		dataSourceTree.clearNode();

		//Nested categories and treatments with static param names
		Resources res = this.getResources();
		// The six category names index categoryItems row for row: rows 0 to 3 reuse the same
		// parameter strings, with only four in row 0, and rows 4 and 5 pair a measure with a
		// variant, such as first measure - second variant.
		categoryNames = new String[]{
			res.getString(ResourceIds.firstCategory),
			res.getString(ResourceIds.secondCategory),
			res.getString(ResourceIds.thirdCategory),
			res.getString(ResourceIds.fourthCategory),
			res.getString(ResourceIds.fifthCategory),
			res.getString(ResourceIds.sixthCategory)};

		categoryItems = new String[][]{
			new String[]{
					res.getString(ResourceIds.firstParameter),
					res.getString(ResourceIds.secondParameter),
					res.getString(ResourceIds.thirdParameter),
					res.getString(ResourceIds.fourthParameter)},
			
			new String[]{	
					res.getString(ResourceIds.firstParameter),
					res.getString(ResourceIds.secondParameter),
					res.getString(ResourceIds.thirdParameter),
					res.getString(ResourceIds.fourthParameter),
					res.getString(ResourceIds.fifthParameter)},
					
			new String[]{					
					res.getString(ResourceIds.firstParameter),
					res.getString(ResourceIds.secondParameter),
					res.getString(ResourceIds.thirdParameter),
					res.getString(ResourceIds.fourthParameter),
					res.getString(ResourceIds.fifthParameter)},
			
			new String[]{					
					res.getString(ResourceIds.firstParameter),
					res.getString(ResourceIds.secondParameter),
					res.getString(ResourceIds.thirdParameter),
					res.getString(ResourceIds.fourthParameter),
					res.getString(ResourceIds.fifthParameter)},
		
			new String[]{				
					res.getString(ResourceIds.firstMeasure) + " - " + res.getString(ResourceIds.firstVariant),
					res.getString(ResourceIds.firstMeasure) + " - " + res.getString(ResourceIds.secondVariant),
					
					res.getString(ResourceIds.secondMeasure) + " - " + res.getString(ResourceIds.firstVariant),
					res.getString(ResourceIds.secondMeasure) + " - " + res.getString(ResourceIds.secondVariant),
					
					res.getString(ResourceIds.thirdMeasure) + " - " + res.getString(ResourceIds.firstVariant),
					res.getString(ResourceIds.thirdMeasure) + " - " + res.getString(ResourceIds.secondVariant),
					
					res.getString(ResourceIds.fourthMeasure) + " - " + res.getString(ResourceIds.firstVariant),
					res.getString(ResourceIds.fourthMeasure) + " - " + res.getString(ResourceIds.secondVariant)},
					
			new String[]{
					res.getString(ResourceIds.secondMeasure) + " - " + res.getString(ResourceIds.firstVariant),
					res.getString(ResourceIds.secondMeasure) + " - " + res.getString(ResourceIds.secondVariant),
					
					res.getString(ResourceIds.fifthMeasure) + " - " + res.getString(ResourceIds.firstVariant),
					res.getString(ResourceIds.fifthMeasure) + " - " + res.getString(ResourceIds.secondVariant)}
		};
		
		dataSourceTree.title = res.getString(ResourceIds.dataSourceTreeTitle);
		dataSourceTree.level = 1;
		
		// One group node holds a child per catalog entry; its level is set after addChild, which
		// does not read it.
		TreeNode potentialSource = new TreeNode();
		potentialSource.title = res.getString(ResourceIds.dataSourceGroupTitle);
		dataSourceTree.addChild(potentialSource);
		
		// chartSets is an instance field, so each new activity builds its own ChartSetCatalog.
		if (chartSets == null)
        	chartSets = new ChartSetCatalog();
        
		potentialSource.level = 1;
		
        for (int i = 0; i < chartSets.entries.size(); i++)
        {
        	TreeNode child = new TreeNode();
        	child.title = chartSets.entries.get(i).name;
        	potentialSource.addChild(child);
        }
        
        // Sorts by title through TreeNode.compareTo.
        Collections.sort(potentialSource.children);
        
        parameterTree.title = res.getString(ResourceIds.parameterTreeTitle);
        parameterTree.level = 1;
		
		for (int i = 0; i < categoryNames.length; i++)
		{
			TreeNode category = new TreeNode();
			category.title = categoryNames[i];
			category.level = 1;
			
			for (int j = 0; j < categoryItems[i].length; j++)
			{
				TreeNode item = new TreeNode();
				item.title = categoryItems[i][j];
				// Leaves sit at level 2, one below their category, while the root and the
				// categories are at level 1.
				item.level = category.level + 1;
				category.addChild(item);
			}
			
			parameterTree.addChild(category);
		}
		
		// Reuses a fragment the manager restored into the container after recreation instead of
		// creating a second one, and replace then installs whichever is held.
		dataFragment = (DataPlotterFragment) getSupportFragmentManager().findFragmentById(ViewIds.dataPlotterFragment);
		if (dataFragment == null)
			dataFragment = new DataPlotterFragment();
		
		getSupportFragmentManager()
			.beginTransaction()
			.replace(ViewIds.dataPlotterFragment, dataFragment)
			.commit();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuIds.dataPlotter, menu);
		return true;
	}
	
	private void showDatePicker()
	{
	    DatePickerFragment fragment = new DatePickerFragment();
	    fragment.show(getSupportFragmentManager(), "Date Picker");
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		// Passes the month as DatePickerDialog delivers it, zero-based, so January is 0.
		dataFragment.setDate(year, monthOfYear, dayOfMonth);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The download branch has no return of its own, so it reaches the super call and returns
		// the superclass result.
		if (item.getItemId() == android.R.id.home)
		{
	        NavUtils.navigateUpFromSameTask(this);
		    return true;
		}
        else if ( item.getItemId() == ViewIds.cloudDataDownload)
        	dataFragment.reloadData();
        else if ( item.getItemId() == ViewIds.cloudDataDate)
		{
			showDatePicker();
		    return true;
		}
        else if (item.getItemId() == ViewIds.cloudDataSettings)
        {
        	openSettings();
        	return true;
        }
		
		return super.onOptionsItemSelected(item);
    }
	
	public void openSettings()
	{
        // Calls AppUtils.prepareForSettings before starting the settings screen, and forwards
        // isMeteogram so the settings match this screen's mode.
        AppUtils.prepareForSettings();
        
        Intent settingsIntent = new Intent(this, 
        		DataPlotterSettings.class);
        settingsIntent.putExtra("isMeteogram", isMeteogram);
        
        startActivity(settingsIntent);
	}
}
