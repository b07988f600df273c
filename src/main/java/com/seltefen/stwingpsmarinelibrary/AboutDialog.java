package com.seltefen.stwingpsmarinelibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import app.ixtatro.DatabaseFile;
import app.ixtatro.AppUtils;

import licensing.ChartIndex;
import licensing.PackageIdentity;

import app.resources.IntegerIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import storage.ServiceLocator;

public class AboutDialog extends Activity 
{
	/**
	 * Asset name of the bundled help PDF; it stays empty unless onCreate matched one of the four
	 * marine edition codes, and an empty name makes onSettingsHelpClick fall back to the help URL.
	 */
	private String helpFileName;
	private SharedPreferences preferences;
	
	/**
	 * Copies the asset named by helpFileName into a DatabaseFile under the service locator's data
	 * path, then opens it as a PDF, falling back first to a chooser and then to a toast giving the
	 * saved file's URI.
	 */
	private void openHelpFile()
    {
		AssetManager assManager = getAssets();
		
        try 
        {
        	//Lists the assets once before one of them is opened
            assManager.list("");
        }
        catch (IOException e) 
        {
            e.printStackTrace();
        }
        
        //Copy the asset to a file
        DatabaseFile targetFile = new DatabaseFile(ServiceLocator.getInstance().getDataPath(), helpFileName);
        // Try-with-resources closes both streams even when copyStream throws, so no handle is left
        // open before the viewer reads the target.
        try (InputStream sourceStream = assManager.open(helpFileName);
	        OutputStream targetStream = targetFile.openOutputStream(this, true))
        {
	        copyStream(sourceStream, targetStream);
	        targetStream.flush();
        }
        catch (Exception ex)
        {
        	//A failed copy is ignored, the viewer is started anyway
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        
        intent.setDataAndType(targetFile.getUri(), "application/pdf");
        // The flag lets the receiving viewer read the file URI; setFlags replaces any flags
        // already on the intent rather than adding to them.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try
        {
            // startActivity throws, for example ActivityNotFoundException, when no activity
            // handles the PDF type; the catch then retries through a chooser.
            startActivity(intent);
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        	try
        	{
        		Intent promtIntent = Intent.createChooser(intent, "Open helpfile");
        		startActivity(promtIntent);
        	}
        	catch (Exception ex0)
        	{
        		ex0.printStackTrace();
        		
        		Toast.makeText(this, 
        				"No PDF reader found. Help file saved at:\n" + 
        				 targetFile.getUri().toString(), Toast.LENGTH_LONG).show();
        	}
        }
    }
	
	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only the bytesRead bytes of each
	 * chunk, so a final partial read of 300 bytes writes exactly 300; neither stream is closed
	 * here.
	 */
	private void copyStream(InputStream input, OutputStream output)   throws IOException 
    {  
        byte[] buffer = new byte[1024]; // Adjust if you want  
        int bytesRead;  
        while ((bytesRead = input.read(buffer)) != -1)   
        {  
            output.write(buffer, 0, bytesRead);  
        }  
    }
	
	public void onAboutUrlClick(View v) 
    {
		
		Uri uri = Uri.parse("http://www.chartvendor.example");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);   
    }
	
	public void onButtonOKClick(View v)
	{
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		String versionName = "";
        String note;
        
        helpFileName = "";
		// The switch maps the resolved edition code to a layout, and only the two marine groups
		// also set a help file name.
		int editionIndex = ChartIndex.getInstance().findCode(getPackageName(), PackageIdentity.getIdentity(this), getResources().getInteger(IntegerIds.editionCode));
		switch (editionIndex)
		{
			case 69632:
			case 102402:
				setContentView(LayoutIds.aboutMarine);
				helpFileName = "helpfile-wingps-marine.pdf";
				break;
			case 69633:
			case 102403:
				setContentView(LayoutIds.aboutMarinePlus);
				helpFileName = "helpfile-wingps-marine-plus.pdf";
				break;
			default:
				// These codes come from resources or from an if-chain rather than case labels, and
				// any code that matches nothing gets the generic layout.
				if (editionIndex == getResources().getInteger(IntegerIds.appEditionCode))
					setContentView(LayoutIds.aboutStandard);
				else if (editionIndex == 899923)
					setContentView(LayoutIds.about899923);
				else if (editionIndex == 899924)
					setContentView(LayoutIds.aboutGeneric);
				else if (editionIndex == 899922)
				{
					// This code has separate full and trial layouts, chosen by AppUtils.isTrial().
					if (!AppUtils.isTrial())
						setContentView(LayoutIds.about899922);
					else 
						setContentView(LayoutIds.about899922Trial);
				}
				else if (editionIndex == getResources().getInteger(IntegerIds.platformCode))
					setContentView(LayoutIds.aboutPlatform);
				else
					setContentView(LayoutIds.aboutGeneric);
		}
        
        //Copyright
        TextView about_copyright = (TextView) findViewById(ViewIds.aboutCopyright);
        if (about_copyright != null)
        {
        	String pattern = getString(ResourceIds.copyrightFormat);
        	String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        	about_copyright.setText(String.format(pattern, year));
        }
        
        //Last update
        TextView lastUpdateView = (TextView) findViewById(ViewIds.lastUpdateValue);
        preferences = getSharedPreferences("Seltefen.DKW1800.Settings", MODE_PRIVATE);
        // lastUpdate is epoch milliseconds; the default 0 means no stored update, and the label
        // then keeps its layout text.
        long lastUpdate = preferences.getLong("lastUpdate", 0);
        if (lastUpdate > 0)
        {
        	Date updateDate = new Date(lastUpdate);
        	lastUpdateView.setText(DateFormat.getLongDateFormat(this).format(updateDate));
        }
        
        //App version
        try 
        {
            // If the package lookup fails, versionName stays empty and the view shows only the
            // parenthesised suffix.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
        }
        
        versionName += " (" + getResources().getString(ResourceIds.versionSuffix) + ")"; 
        
        TextView about_version = (TextView) findViewById(ViewIds.aboutVersion);
        about_version.setText(versionName);
        
        //Package identity
        TextView about_build = (TextView) findViewById(ViewIds.aboutBuild);
        about_build.setText(PackageIdentity.getIdentity(this));
        
        //note
        if (ChartIndex.getInstance().hasNote())
        {
            // When ChartIndex reports no note, the else branch hides the whole note container
            // instead of leaving an empty label.
            TextView about_note = (TextView) findViewById(ViewIds.aboutNote);
        	note = ChartIndex.getInstance().getNote();
            about_note.setText(note);
        }
        else
        	findViewById(ViewIds.aboutNoteContainer).setVisibility(View.GONE);
        
        //Show the update stamp of this edition
        int index = ChartIndex.getInstance().indexOf(editionIndex, 0);
        // indexOf returns -1 when the edition code has no entry, and then no update stamp is
        // shown.
        if (index > -1)
        {
	        ChartIndex.ChartCell cell = new ChartIndex.ChartCell();
	        ChartIndex.getInstance().fillCell(index, cell);
	        
			// An empty stamp or the literal "-1" means there is no stamp, and the container keeps
			// its layout visibility.
			if (cell.updateStamp.length() > 0 && !cell.updateStamp.equals("-1"))
	        {
				View updateInfoContainer = findViewById(ViewIds.aboutLastUpdateContainer);
				
				if (updateInfoContainer != null)
				{
					updateInfoContainer.setVisibility(View.VISIBLE);
	        	
		        	TextView about_lastupdate = (TextView) findViewById(ViewIds.aboutLastUpdate);
		        	
		        	// The stamp must hold two underscore-separated integers; their sum is taken as
		        	// seconds and multiplied by 1000 for milliseconds, so "1000_60" gives 1060 s,
		        	// which is 1,060,000 ms.
		        	String[] parts = cell.updateStamp.split("_");
		        	java.text.DateFormat dateFormat = DateFormat.getLongDateFormat(this);
		        	java.text.DateFormat timeFormat = DateFormat.getTimeFormat(this);
		        	
		        	Date date = new Date((Long.valueOf(parts[0]) + 
		        			Integer.valueOf(parts[1])) * 1000L);
		        	
		        	about_lastupdate.setText(
		        			getResources().getString(ResourceIds.lastUpdateLabel) + " " +
		        			dateFormat.format(date) + " " + timeFormat.format(date));
				}
	        }
        }
    }
	
	

	/**
	 * Opens the help URL resource, the same URL that onSettingsHelpClick uses when no help file is
	 * bundled.
	 */
	public void onSettingsFaqClick(View view) 
    {
		Uri uri = Uri.parse(getResources().getString(ResourceIds.helpUrl));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
    }
	
	/**
	 * Relies on onCreate having set helpFileName; a non-empty name opens the bundled PDF instead
	 * of the URL.
	 */
	public void onSettingsHelpClick(View view)
	{
		if (helpFileName.length() == 0)
		{
			//No help files has been integrated within this app
			//Use URL fallback instead:
			Uri uri = Uri.parse(getResources().getString(ResourceIds.helpUrl));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
		else
			openHelpFile();
	}
}
