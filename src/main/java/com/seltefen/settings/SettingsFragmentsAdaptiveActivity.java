/*
 * Shows the settings either as a swipeable ViewPager or, when the layout has no pager, as buttons
 * that each swap one fragment into a container. There are two page orders: six pages when
 * wideLayout is set or a license is active, and nine pages otherwise. The adapters,
 * getButtonIdForPage, getPageForButtonId and createFragment must give each page the same index.
 * The static currentPage and the field currentFragment are shared by onCreate, the pager listener
 * and the button handlers, and the static currentPage keeps the selected page for later instances
 * in the same process. The static storage helpers ask to move data between internal storage and
 * the SD card through ServiceLocator, then refresh a fragment's storage views.
 */
package com.seltefen.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ThemeIds;
import app.resources.ViewIds;

import com.seltefen.connection.ConnectionSettingsActivity;
import com.seltefen.fragments.SettingsGeneralFragment;
import com.seltefen.instruments.InstrumentSettingsActivity;
import com.seltefen.stwingpsmarinelibrary.UserAccountActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import pages.AboutFragment;
import pages.AlarmFragment;
import pages.ChartFragment;
import pages.ConnectionFragment;
import pages.DisplayFragment;
import pages.InstrumentFragment;
import pages.MapFragment;
import pages.NavigationFragment;

import storage.ServiceLocator;

import app.ixtatro.AppUtils;

public class SettingsFragmentsAdaptiveActivity extends FragmentActivity {

	/**
	 * Set once in onCreate from AppUtils.checkLicense; when true, the six-page order is used
	 * whatever AppUtils.isLicenseActive returns.
	 */
	private boolean wideLayout;

	/**
	 * Remembers the tag the FragmentManager gave each page, so the live fragment at a position can
	 * be found later. Its own getCount of 0 and null getItem leave the subclasses to supply the
	 * pages.
	 */
	public class SettingsPagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * Maps each position to its fragment tag, filled only as pages are instantiated, so a page
		 * never built yet has no entry.
		 */
		protected Map<Integer, String> pageTags;
		protected FragmentManager fragmentManager;
		protected Context context;

		public SettingsPagerAdapter(Context aContext, FragmentManager fm) {
			super(fm);
			this.fragmentManager = fm;
			this.pageTags = new HashMap<>();
			this.context = aContext;
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Fragment getItem(int position) {
			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super runs first so the fragment already carries the tag FragmentPagerAdapter
			// assigned; rebuilding a page overwrites its entry.
			Object item = super.instantiateItem(container, position);
			if (item instanceof Fragment) {
				Fragment f = (Fragment)item;
				String tag = f.getTag();
				this.pageTags.put(position, tag);
			}
			return item;
		}

		/**
		 * Returns null when the page has not been instantiated, or when the FragmentManager no
		 * longer holds a fragment with the stored tag.
		 */
		public Fragment getFragmentAt(int aPosition)
		{
			String thetag = pageTags.get(aPosition);
			if (thetag == null)
				return null;
			return this.fragmentManager.findFragmentByTag(thetag);
		}
	}
	/**
	 * Six-page order: 0 General, 1 Display, 2 Connection, 3 Instrument, 4 Alarm, 5 About.
	 */
	public class SixPagerAdapter extends SettingsPagerAdapter
	{
     public SixPagerAdapter(Context context, FragmentManager fm) {
         super(context, fm);
     }

     @Override
     public int getCount() {
         return 6;
     }

     @Override
     public CharSequence getPageTitle(int position) {
         // getResources comes from the enclosing activity because the adapter is an inner class;
         // any position other than 0 to 4 gets the About title.
         Resources res = getResources();
         if (position == 0){
             return res.getString(ResourceIds.titleGeneral);
         } else if (position == 1) {
             return res.getString(ResourceIds.titleDisplay);
         } else if (position == 3) {
             return res.getString(ResourceIds.titleInstrument);
         } else if (position == 2) {
             return res.getString(ResourceIds.titleConnection);
         } else if (position == 4) {
             return res.getString(ResourceIds.titleAlarm);
         } else {
             return res.getString(ResourceIds.titleAbout);
         }
     }

     @Override
     public Fragment getItem(int position) {
         if (position == 0) {
             // Each call builds a new fragment without arguments; FragmentPagerAdapter calls
             // getItem only when no fragment with the page's tag exists yet.
             return Fragment.instantiate(this.context,
                     SettingsGeneralFragment.class.getName(), null);
         } else if (position == 1) {
             return Fragment.instantiate(this.context,
                     DisplayFragment.class.getName(), null);
         } else if (position == 2) {
             return Fragment.instantiate(this.context,
                     ConnectionFragment.class.getName(), null);
         } else if (position == 3) {
             return Fragment.instantiate(this.context,
                     InstrumentFragment.class.getName(), null);
         } else if (position == 4) {
             return Fragment.instantiate(this.context,
                     AlarmFragment.class.getName(), null);
         } else {
             return Fragment.instantiate(this.context,
                     AboutFragment.class.getName(), null);
         }
     }

 }

	/**
	 * Nine-page order: 0 General, 1 Display, 2 Charts, 3 Navigation, 4 Map, 5 Alarm, 6 Connection,
	 * 7 Instrument, 8 About. Connection and Instrument are at 6 and 7 here, but at 2 and 3 in the
	 * six-page order.
	 */
	public class NinePagerAdapter extends SettingsPagerAdapter
	{
		public NinePagerAdapter(Context context, FragmentManager fm) {
			super(context, fm);
		}


		@Override
		public int getCount() {
			return 9;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Resources res = getResources();
			if (position == 0)
				return res.getString(ResourceIds.titleGeneral);
			if (position == 1)
				return res.getString(ResourceIds.titleDisplay);
			if (position == 2)
				return res.getString(ResourceIds.titleCharts);
			if (position == 3)
				return res.getString(ResourceIds.titleNavigation);
			if (position == 4)
				return res.getString(ResourceIds.titleMap);
			if (position == 5)
				return res.getString(ResourceIds.titleAlarm);
			// 7 is tested before 6, but the tests exclude each other, so the order has no effect;
			// 8 and every other unmatched position get About.
			if (position == 7)
				return res.getString(ResourceIds.titleInstrument);
			if (position == 6)
				return res.getString(ResourceIds.titleConnection);
			return res.getString(ResourceIds.titleAbout);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return Fragment.instantiate(this.context,
						SettingsGeneralFragment.class.getName(), null);
			}
			if (position == 1) {
				return Fragment.instantiate(this.context,
						DisplayFragment.class.getName(), null);
			}
			if (position == 2) {
				return Fragment.instantiate(this.context,
						ChartFragment.class.getName(), null);
			}
			if (position == 3) {
				return Fragment.instantiate(this.context,
						NavigationFragment.class.getName(), null);
			}
			if (position == 4) {
				return Fragment.instantiate(this.context,
						MapFragment.class.getName(), null);
			}
			if (position == 5) {
				return Fragment.instantiate(this.context,
						AlarmFragment.class.getName(), null);
			}
			if (position == 6) {
				return Fragment.instantiate(this.context,
						ConnectionFragment.class.getName(), null);
			}
			if (position == 7) {
				return Fragment.instantiate(this.context,
						InstrumentFragment.class.getName(), null);
			}
			return Fragment.instantiate(this.context,
					AboutFragment.class.getName(), null);
		}
}
	/**
	 * Null when the inflated layout has no pager view, which makes onCreate use the button layout.
	 */
	private ViewPager pager;
	/**
	 * True only in the button layout; highlightCurrentButton acts only then.
	 */
	private boolean pagerMissing = false;
	int fragmentContainerId = ViewIds.fragmentContainer;

	/**
	 * Starts at 0, which is General in both orders. Its meaning depends on the order in use: for
	 * example, 6 is Connection under nine pages but has no page under six.
	 */
	protected static int currentPage;

	/**
	 * Returns the button view id for a page index, or -1 for an index outside the order. The wide
	 * branch and the active-license branch give the same ids; only when neither holds is the
	 * nine-page numbering used. For example, page 6 gives buttonConnection there but -1 in the
	 * six-page numbering.
	 */
	public static int getButtonIdForPage(int aCurrentPage, boolean wide) {
		if (wide) {
			if (aCurrentPage == 0)
				return ViewIds.buttonGeneral;
			if (aCurrentPage == 1)
				return ViewIds.buttonDisplay;
			if (aCurrentPage == 3)
				return ViewIds.buttonInstrument;
			if (aCurrentPage == 2)
				return ViewIds.buttonConnection;
			if (aCurrentPage == 5)
				return ViewIds.buttonAbout;
			if (aCurrentPage == 4)
				return ViewIds.buttonAlarm;
			return -1;
		}
		if (AppUtils.isLicenseActive()) {
			if (aCurrentPage == 0)
				return ViewIds.buttonGeneral;
			if (aCurrentPage == 1)
				return ViewIds.buttonDisplay;
			if (aCurrentPage == 3)
				return ViewIds.buttonInstrument;
			if (aCurrentPage == 2)
				return ViewIds.buttonConnection;
			if (aCurrentPage == 5)
				return ViewIds.buttonAbout;
			if (aCurrentPage == 4)
				return ViewIds.buttonAlarm;
			return -1;
		}
		if (aCurrentPage == 0)
			return ViewIds.buttonGeneral;
		if (aCurrentPage == 1)
			return ViewIds.buttonDisplay;
		if (aCurrentPage == 2)
			return ViewIds.buttonCharts;
		if (aCurrentPage == 3)
			return ViewIds.buttonNavigation;
		if (aCurrentPage == 4)
			return ViewIds.buttonMap;
		if (aCurrentPage == 5)
			return ViewIds.buttonAlarm;
		if (aCurrentPage == 7)
			return ViewIds.buttonInstrument;
		if (aCurrentPage == 6)
			return ViewIds.buttonConnection;
		if (aCurrentPage == 8)
			return ViewIds.buttonAbout;
		return -1;
	}
	/**
	 * Inverse of getButtonIdForPage and returns -1 for an unknown id. An active license uses the
	 * six-page numbering, as the pager and getButtonIdForPage do.
	 */
	public static int getPageForButtonId(int aButtonId, boolean wide) {
		// When wide is true, AppUtils.isLicenseActive is not consulted.
		if (wide || AppUtils.isLicenseActive()) {
			if (aButtonId == ViewIds.buttonGeneral)
				return 0;
			if (aButtonId == ViewIds.buttonDisplay)
				return 1;
			if (aButtonId == ViewIds.buttonInstrument)
				return 3;
			if (aButtonId == ViewIds.buttonConnection)
				return 2;
			if (aButtonId == ViewIds.buttonAbout)
				return 5;
			if (aButtonId == ViewIds.buttonAlarm)
				return 4;
			return -1;
		}
		if (aButtonId == ViewIds.buttonGeneral)
			return 0;
		if (aButtonId == ViewIds.buttonDisplay)
			return 1;
		if (aButtonId == ViewIds.buttonCharts)
			return 2;
		if (aButtonId == ViewIds.buttonNavigation)
			return 3;
		if (aButtonId == ViewIds.buttonMap)
			return 4;
		if (aButtonId == ViewIds.buttonAlarm)
			return 5;
		if (aButtonId == ViewIds.buttonInstrument)
			return 7;
		if (aButtonId == ViewIds.buttonConnection)
			return 6;

		if (aButtonId == ViewIds.buttonAbout)
			return 8;

		return -1;
	}
	/**
	 * Builds a new fragment for the index in the order chosen as in getButtonIdForPage, or returns
	 * null for an index outside it, such as 6 in the six-page order.
	 */
	public static Fragment createFragment(int aCurrentPage, boolean wide) {
		if (wide || AppUtils.isLicenseActive()) {
			switch (aCurrentPage)
			{
				case 0:
					return new SettingsGeneralFragment();
				case 1:
					return new DisplayFragment();
				case 2:
					return new ConnectionFragment();
				case 3:
					return new InstrumentFragment();
				case 4:
					return new AlarmFragment();
				case 5:
					return new AboutFragment();
			}
			return null;
		}
		switch (aCurrentPage)
		{
			case 0:
				return new SettingsGeneralFragment();
			case 1:
				return new DisplayFragment();
			case 2:
				return new ChartFragment();
			case 3:
				return new NavigationFragment();
			case 4:
				return new MapFragment();
			case 5:
				return new AlarmFragment();
			case 6:
				return new ConnectionFragment();
			case 7:
				return new InstrumentFragment();
			case 8:
				return new AboutFragment();
		}
		return null;
	}

	// Storage moving

	public static void runAfterStorageCheck(final Context context, final Runnable runnable) {
		// A null fragment makes the confirm button call moveToSdCard instead of
		// moveToSdCardWithFragment.
		final Fragment dummyFragment = null;
		askUseSdCardThen(context, runnable, dummyFragment);
	}

	/**
	 * context must be an Activity, since it is cast to one for the finishing check and for the
	 * result set after the move.
	 */
	public static void askUseSdCardThen(final Context context, final Runnable runnable, final Fragment fragment) {
		// Runs the caller's runnable first, then sets an OK result carrying chartManagerResult 2,
		// which whatever started this activity receives when it finishes.
		final Runnable afterMove = new Runnable()
		{
			@Override
			public void run() {
				runnable.run();
				Intent returnIntent = new Intent();
				returnIntent.putExtra("chartManagerResult", 2);
				((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
			}
		};
		// The flag is written before any dialog, so it is set even if the user cancels or the
		// dialog is never shown; commit writes synchronously.
		context.getSharedPreferences("com.seltefen.dkw2.settings", Context.MODE_PRIVATE)
				.edit().putBoolean("SP_ASKED_USE_SDCARD", true).commit();

		final ServiceLocator locator = ServiceLocator.getInstance(context);

		// The dialog offers the opposite of where the data is now: to the SD card when it is not
		// there, and back to internal storage otherwise. The same value picks the move on confirm.
		boolean shouldChange = !locator.isOnSdCard();
		String message;
		if (shouldChange) {
			message = context.getString(ResourceIds.messageMoveToSdCard);


		}
		else {
			message = context.getString(ResourceIds.messageMoveToInternal);
		}


		AlertDialog.Builder builder = new AlertDialog.Builder(context, ThemeIds.dialogTheme)
				.setMessage(message)
				.setPositiveButton(ResourceIds.dialogConfirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (shouldChange) {
							if (fragment == null)
								locator.moveToSdCard(afterMove);
							else {
								locator.moveToSdCardWithFragment(afterMove, fragment);
							}
						}
						else {
							// The move back to internal storage passes false and never receives
							// the fragment.
							locator.moveStorage(false, afterMove);
						}
					}
				})
				.setNegativeButton(ResourceIds.dialogCancel, new DialogInterface.OnClickListener() {
					// Nothing is moved and afterMove never runs, so no result is set.
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
					}
				});

		// While the activity is finishing, no dialog appears, but the flag above has already been
		// written.
		if (!((Activity) context).isFinishing())
				builder.create().show();
	}

	/**
	 * Fills the storage views in a fragment's layout; if any of the four views is missing, the
	 * fragment is left unchanged, so any current page can be passed.
	 */
	public static void updateStorageInfo(final Context context, Fragment fragment) {

		if (fragment == null) {
			return;
		}

		View containerView = fragment.getView();
		final TextView mainText = (TextView) containerView.findViewById(ViewIds.storageMainText);
		final TextView labelText = (TextView) containerView.findViewById(ViewIds.storageLabelText);
		final TextView subText = (TextView) containerView.findViewById(ViewIds.storageSubText);
		final Button actionButton = (Button) containerView.findViewById(ViewIds.storageActionButton);
		if (mainText== null || labelText==null || subText == null || actionButton == null)
			return;

		ServiceLocator locator = ServiceLocator.getInstance(context);
		boolean usingSd = locator.isUsingSdCard();
		boolean onSdCard = locator.isOnSdCard();
		// Filled with the available and then the total bytes of the locator's storage path, each
		// passed through AppUtils.formatBytes.
		String primary = String.format(
				context.getResources().getString(ResourceIds.storageInternalFormat),
				AppUtils.formatBytes(AppUtils.getAvailableBytes(locator.getStorageInfo().path)),
				AppUtils.formatBytes(AppUtils.getTotalBytes(locator.getStorageInfo().path)));
		if (usingSd) {
			subText.setVisibility(View.VISIBLE);
			labelText.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			// The name shown for the secondary location comes from the fourth parent of this
			// directory, so the directory must lie at least four levels below a named one.
			File secondaryRoot = AppUtils.getSecondaryDir();
				String secondary = String.format(context.getResources().getString(ResourceIds.storageExternalFormat),
						secondaryRoot.getParentFile().getParentFile().getParentFile().getParentFile().getName(),
						AppUtils.formatBytes(AppUtils.getAvailableBytes(secondaryRoot)),
						AppUtils.formatBytes(AppUtils.getTotalBytes(secondaryRoot)));

				// Whichever location holds the data goes in mainText and the other in subText; the
				// button offers the move to the other one.
				if (onSdCard) {
					mainText.setText(secondary);
					subText.setText(primary);
					actionButton.setText(ResourceIds.storageMoveToInternal);
				}
				else {
					mainText.setText(primary);
					subText.setText(secondary);
					actionButton.setText(ResourceIds.storageMoveToSdCard);
				}
		}
		else {
				// Without SD card use, only the primary line stays; the label, the sub line and
				// the button are hidden.
				mainText.setText(primary);
			subText.setVisibility(View.GONE);
			labelText.setVisibility(View.GONE);
			actionButton.setVisibility(View.GONE);
		}
		containerView.invalidate();
	}


	// Events

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 16 is passed to ServiceLocator; other results are ignored here.
		if (requestCode == 16) {
			ServiceLocator locator = ServiceLocator.getInstance(this);
			locator.handleActivityResult(resultCode, data);
		}
	}

	public void onButtonConnectAccountClick(View view) {
		startActivity(new Intent(this, UserAccountActivity.class));
	}

	public void onChartsMoveClick(View view) {
		final Context activity = this;
		// The pager sets currentFragment only on a swipe, so the page shown is looked up here.
		if (pager != null)
			currentFragment = ((SettingsPagerAdapter) pager.getAdapter()).getFragmentAt(pager.getCurrentItem());
		// The runnable reads currentFragment when the move finishes, not at click time, so it
		// refreshes whichever page is current then.
		runAfterStorageCheck(this, new Runnable()
		{
			@Override
			public  void run() {
				updateStorageInfo(activity, currentFragment);
			}
		});
	}

	public void onConnectionSettingsButtonClick(View view) {
		startActivity(new Intent(this, ConnectionSettingsActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the views inflated from the
		// layout.
		setTheme(ThemeIds.settingsTheme);
		super.onCreate(savedInstanceState);
		// If inflating the layout throws, the activity leaves through onBackPressed and skips the
		// rest of setup.
		try
		{
			setContentView(LayoutIds.layoutSettings);
		} catch (Exception ex)
		{
			onBackPressed();
			return;
		}

		this.wideLayout = AppUtils.checkLicense(this);

		// Any non-negative settingsDirectToPage opens Connection, which is index 2 with six pages
		// and 6 with nine; the value is never used as an index. Without the extra, the previous
		// currentPage is kept.
		int aPage = getIntent().getIntExtra("settingsDirectToPage", -1);
		if (aPage >= 0) {
			SettingsFragmentsAdaptiveActivity.currentPage = (wideLayout || AppUtils.isLicenseActive()) ? 2 : 6;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		pager = (ViewPager) findViewById(ViewIds.pagerView);

		if (this.pager != null)
		{
			// The wide layout and an active license both take six pages, matching the numbering of
			// the static helpers.
			if (wideLayout)
			{
				this.pager.setAdapter(new SixPagerAdapter(this, fragmentManager));
			} else if (AppUtils.isLicenseActive()) {
				this.pager.setAdapter(new SixPagerAdapter(this, fragmentManager));
			} else {
				this.pager.setAdapter(new NinePagerAdapter(this, fragmentManager));
			}
			// currentPage and currentFragment follow the pager. The fragment's onResume is called
			// directly and its view redrawn, so it refreshes on coming into view. currentFragment
			// is null while the page's tag is unrecorded.
			this.pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					currentPage = position;
					currentFragment = ((SettingsPagerAdapter)pager.getAdapter()).getFragmentAt(position);
					if (currentFragment != null) {
						currentFragment.onResume();
						currentFragment.getView().invalidate();
					}
				}
			});
			// Opens the page in currentPage, which the direct-to-page extra may just have set.
			if (currentPage >= 0) {
				this.pager.setCurrentItem(currentPage);
			}
		}
		else {
			// Button layout without a pager: buttons for pages absent from the six-page order are
			// hidden. An active license has the six-page order too.
			pagerMissing = true;
			if (wideLayout || AppUtils.isLicenseActive())
			{
				((Button)findViewById(ViewIds.buttonCharts)).setVisibility(View.GONE);
				((Button)findViewById(ViewIds.buttonMap)).setVisibility(View.GONE);
				((Button)findViewById(ViewIds.buttonNavigation)).setVisibility(View.GONE);
			}
			// getButtonIdForPage must map currentPage to a button present in this layout, because
			// that button is pressed before the page's fragment replaces the container contents.
			if (currentPage >= 0) {

				((Button)findViewById(getButtonIdForPage(currentPage, wideLayout))).setPressed(true);
				currentFragment = createFragment(currentPage, wideLayout);
				getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, currentFragment).commit();
			}
		}

	}

	/**
	 * Called by each page button: it releases the old button, derives the new page from the
	 * clicked view's id in the current order, and puts a fresh fragment in the container. The view
	 * must be a page button, or the page becomes -1 and createFragment returns null.
	 */
	public void onMenuButtonClick(View view) {
		findViewById(getButtonIdForPage(currentPage, wideLayout)).setPressed(false);

		SettingsFragmentsAdaptiveActivity.currentPage = getPageForButtonId(view.getId(), wideLayout);

		currentFragment = createFragment(SettingsFragmentsAdaptiveActivity.currentPage, wideLayout);
		getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, currentFragment).commit();
	}

	public void onNewscenterSettingsButtonClick(View view) {
		// Finishes with an OK result whose SettingsResultNewscenter extra is true, leaving the
		// calling activity to act on it.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("SettingsResultNewscenter", true);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home case is empty and falls out of the switch, so only Up reaches
		// navigateUpFromSameTask; every other item goes to the superclass.
		switch (item.getItemId())
		{
			default:
				return super.onOptionsItemSelected(item);
			case android.R.id.home:
		}
		NavUtils.navigateUpFromSameTask(this);
		return true;
	}

	public void onSettingsButtonClick(View view) {
		startActivity(new Intent(this, InstrumentSettingsActivity.class));
	}


	public void onSettingsHelpClick(View view) {
		// The help address is opened through an ACTION_VIEW intent.
		Uri uri = Uri.parse("http://www.chartvendor.example/apps");
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}


	/**
	 * The page fragment as last recorded by the pager listener, onChartsMoveClick, onCreate or
	 * onMenuButtonClick; it stays null until one of them sets it.
	 */
	private Fragment currentFragment = null;
	public void highlightCurrentButton() {
		// In the button layout the pressed state marks the selected page, so the button for
		// currentPage is pressed again, and a missing button is skipped.
		if (pagerMissing) {
			Button b = (Button)findViewById(getButtonIdForPage(currentPage, wideLayout));
			if (b != null)
				b.setPressed(true);
		}
		// highlight current page button if not showing pager layout
	}
}
