/*
 * Start screen that picks a splash layout from the package name and app number. It runs a
 * swipeable, auto-advancing promotion carousel with page indicators and shows the year, the chart
 * date and the version. onCreate sets up shared singletons and may move an external data folder
 * into the app data path. It then builds the content and, when chart sets lie in weather regions,
 * may start the weather region task. The splash button calls continueToStatus, which counts runs
 * and opens StatusCheckActivityAccountNew either at once or after the rating dialog, whose buttons
 * each lead on to that screen. Request 14 rebuilds the content after a successful purchase in
 * IabActivity.
 */
package com.seltefen.wingps_marine_lite;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.seltefen.stwingpsmarinelibrary.IabActivity;
import com.seltefen.stwingpsmarinelibrary.PromoCodeActivity;
import com.seltefen.stwingpsmarinelibrary.StatusCheckActivityAccountNew;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.ixtatro.AppUtils;
import app.ixtatro.DatabaseFile;

import app.settings.AppSettings;

import rating.RatingHelper;

import licensing.ChartIndex;
import licensing.PackageIdentity;

import chart.AppContext;
import chart.DefaultSettings;

import storage.ServiceLocator;

public class SplashActivity extends Activity {

    /**
     * Carousel inflated in setupContent and replaced each time setupContent runs again.
     */
    private ViewFlipper adFlipper;
    /**
     * X position of the last ACTION_DOWN, compared at ACTION_UP to choose the swipe direction.
     */
    private float touchStartX;
    private Animation slideInRight, slideInLeft, slideOutLeft, slideOutRight;
    /**
     * One indicator per carousel child, in the same order, so a list position equals a child
     * index.
     */
    private ArrayList<ImageView> indicatorViews;
    private Drawable activeIndicator, inactiveIndicator;

    public boolean ratingShown = false;

    /**
     * Marks the indicator whose list position equals the displayed child as active and every other
     * one as inactive. With three children and child 1 showing, only the second image gets the
     * active drawable.
     */
    private void updateIndicators() {
        if (indicatorViews != null) {
            for (ImageView iv : indicatorViews) {
                if (indicatorViews.indexOf(iv) == adFlipper.getDisplayedChild()) {
                    iv.setImageDrawable(activeIndicator);
                } else {
                    iv.setImageDrawable(inactiveIndicator);
                }
            }
        }
    }

    /**
     * Builds the whole screen. onCreate calls it first, and onActivityResult calls it again after
     * a purchase, when the app number and so the chosen layout can change.
     */
    private void setupContent() {
        // add correct layout
        // check for hardcoded package names!
        int app_number = ChartIndex.getInstance().getAppNumber(getPackageName(),
                PackageIdentity.getIdentity(this),
                getResources().getInteger(R.integer.appid));

        // The marine package picks one of four layouts by app number, and the yacht navigator
        // package picks paid or lite. For any other package name no content view is set here.
        if (getPackageName().equals(getResources().getString(R.string.packagename_marine))) {
            if (app_number == 69633 || app_number == 102403) {
                setContentView(R.layout.activity_splash_marineplus);
            } else if (app_number == 69632 || app_number == 102402) {
                setContentView(R.layout.activity_splash_marine);
            } else if (app_number == getResources().getInteger(R.integer.YACHT_NAVIGATOR_PAID)) {
                setContentView(R.layout.splash_yachtnavigator);
            } else {
                setContentView(R.layout.activity_splash_marinelight);
            }
        } else if (getPackageName().equals(getResources().getString(R.string.packagename_yachtnavigator))) {
            if (app_number == getResources().getInteger(R.integer.YACHT_NAVIGATOR_PAID)) {
                setContentView(R.layout.splash_yachtnavigator);
            } else {
                setContentView(R.layout.splash_yachtnavigator_lite);
            }
        }
        // add current year to label
        TextView developer = (TextView) findViewById(R.id.tvDeveloper);
        if (developer != null) {
            // The year is put into the developer string through String.format, so that string
            // needs one placeholder for it.
            String currentYear = "" + Calendar.getInstance().get(Calendar.YEAR);
            developer.setText(String.format(getString(R.string.tv_developer), currentYear));
        }

        // create ad flipper
        RelativeLayout iabLayout = (RelativeLayout) findViewById(R.id.advertisement_features);
        LinearLayout indicatorsLayout = (LinearLayout) findViewById(R.id.advertisement_indicators);
        indicatorViews = new ArrayList<>();

        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false so it can be added below with the container's own
        // layout parameters.
        adFlipper = (ViewFlipper) li.inflate(R.layout.activity_splash_adflipper, iabLayout, false);

        // setup flipper
        if (adFlipper != null && iabLayout != null) {
            // Indicators, animations and auto-flipping are set up only when both the container and
            // the carousel exist. Otherwise indicatorViews stays empty and updateIndicators
            // changes nothing.
            iabLayout.addView(adFlipper, iabLayout.getLayoutParams());

            activeIndicator = getResources().getDrawable(R.drawable.ic_slide_indicator_on);
            inactiveIndicator = getResources().getDrawable(R.drawable.ic_slide_indicator_off);

            // One indicator per child. The padding puts 3 px above and to the right of each image
            // to space them.
            for (int i = 0; i < adFlipper.getChildCount(); ++i) {
                ImageView splashIndicator = new ImageView(this);
                splashIndicator.setPadding(0, 3, 3, 0);
                indicatorsLayout.addView(splashIndicator);
                indicatorViews.add(splashIndicator);
            }

            updateIndicators();

            slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
            slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_left);
            slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_left);
            slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right);

            // Shared by both slide-in animations. After any flip it restores the default
            // right-to-left pair, so a backward swipe does not leave the automatic flip running
            // backward.
            Animation.AnimationListener al = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    adFlipper.setInAnimation(slideInRight);
                    adFlipper.setOutAnimation(slideOutLeft);
                    updateIndicators();
                    // Update the indicators once more after the animation has completed
                    Handler h = new Handler();
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            updateIndicators();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            };
            // Only the in-animations carry the listener, so it fires once per flip.
            slideInRight.setAnimationListener(al);
            slideInLeft.setAnimationListener(al);

            adFlipper.setInAnimation(slideInRight);
            adFlipper.setOutAnimation(slideOutLeft);
            adFlipper.setOnTouchListener(new FlipTouchListener());
            // Advances every 5000 ms until a touch stops it; the touch listener restarts it on
            // release.
            adFlipper.setFlipInterval(5000);
            adFlipper.startFlipping();
        }

        // show chartdate
        TextView chartdate = (TextView) findViewById(R.id.Chartdate);
        // Read as milliseconds since the epoch and shown in the user's long date format.
        long lastUpdate = AppSettings.getInstance().getLastUpdate();
        // The date row is filled only when a positive chart date is stored and the layout has it.
        if (lastUpdate > 0 && chartdate != null) {
            Date updateDate = new Date(lastUpdate);
            java.text.DateFormat dateFormat = DateFormat.getLongDateFormat(this);
            chartdate.setText(dateFormat.format(updateDate));
        }

        TextView sub = (TextView) findViewById(R.id.tvDeveloper_sub);
        // The sub-developer label is always hidden when the layout contains it.
        if (sub != null) {
            sub.setVisibility(View.GONE);
        }

        // show versionname
        String versionName = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        // The build-date string is appended in parentheses. If the package lookup failed, the
        // label holds only the parenthesised build date after an empty version name.
        versionName = versionName + " (" + getResources().getString(R.string.versionbuilddate) + ")";

        TextView vn = (TextView) findViewById(R.id.tvAppVersionValue);
        if (vn != null) {
            vn.setText(versionName);
        }
    }

    /**
     * Each of the three buttons sets when to ask again, then leads on to the status screen. Rate
     * and no both push the run-count threshold to Integer.MAX_VALUE.
     */
    public void showRatingDialog(final Runnable statusRunnable) {
        // A rating status of 1 means the prompt is not shown at all: straight on to the status.
        if (RatingHelper.getInstance().getRatingStatus(this) == 1) {
            if (statusRunnable != null) {
                statusRunnable.run();
            }
            return;
        }

        AlertDialog.Builder mRateDialogBuilder = new AlertDialog.Builder(this);

        mRateDialogBuilder.setTitle(getResources().getString(R.string.main_rating_title));
        mRateDialogBuilder.setMessage(getResources().getString(R.string.main_rating_message));

        mRateDialogBuilder.setPositiveButton(R.string.main_rating_button_rate,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // set a high value so we can be sure it will never trigger again
                        AppSettings.getInstance().setRunCountToAskForRating(Integer.MAX_VALUE);
                        // send user to market page.
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=YOUR_APP_PACKAGE"));
                        // The status check starts from onActivityResult request 18 once the market
                        // page returns, or at once when no app store can show it.
                        try {
                            startActivityForResult(goToMarket, 18);
                        } catch (ActivityNotFoundException e) {
                            if (statusRunnable != null) {
                                statusRunnable.run();
                            }
                        }
                        dialog.dismiss();
                    }
                }
        );
        mRateDialogBuilder.setNeutralButton(
                R.string.main_rating_button_later,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Later moves both limits on: 10 more runs and 432000000 ms (5 × 86400000,
                        // five days), added to the stored values rather than to now. A threshold
                        // of 12 runs becomes 22. A stored time three days in the past becomes two
                        // days ahead.
                        AppSettings.getInstance().setRunCountToAskForRating(AppSettings.getInstance().getRunCountToAskForRating() + 10);
                        AppSettings.getInstance().setRunTimeToAskForRating(AppSettings.getInstance().getRunTimeToAskForRating() + 432000000); //+5 days in milliseconds

                        if (statusRunnable != null) {
                            statusRunnable.run();
                        }
                    }
                }
        );

        mRateDialogBuilder.setNegativeButton(R.string.main_rating_button_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // set a high value so we can be sure it will never trigger again
                        AppSettings.getInstance().setRunCountToAskForRating(Integer.MAX_VALUE);

                        if (statusRunnable != null) {
                            statusRunnable.run();
                        }
                    }
                }
        );

        // When the activity is already finishing, no dialog appears and statusRunnable does not
        // run.
        if (!isFinishing()) {
            mRateDialogBuilder.show();
        }
    }

    /**
     * Counts this run and decides whether the rating prompt comes before the status screen.
     */
    public void continueToStatus() {
        // increase and check if we should ask for rating

        int runCount = AppSettings.getInstance().getRunCount() + 1;
        AppSettings.getInstance().setRunCount(runCount);

        /*
        *  If it's the first time the user runs the app, remember this time
        * */

        if (runCount <= 1){
            // A count of 1 or less records the first run time and sets the earliest prompt time to
            // five days after now.
            AppSettings.getInstance().setFirstRunTimeInMillis(System.currentTimeMillis());
            AppSettings.getInstance().setRunTimeToAskForRating(System.currentTimeMillis() + 432000000L); // plus five days
        }

        // Opens the status screen and finishes the splash so that back does not return to it.
        final Runnable statusRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, StatusCheckActivityAccountNew.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        };

        // Both limits must be reached. With a threshold of 10 runs, run 12 still goes straight on
        // if the stored prompt time is a day away.
        if (runCount >= AppSettings.getInstance().getRunCountToAskForRating() && System.currentTimeMillis() >= AppSettings.getInstance().getRunTimeToAskForRating()) {
            showRatingDialog(statusRunnable);
        } else {
            statusRunnable.run();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 14:    // purchase
                finishActivity(14); // Finish IabActivity before proceeding
                // check if a purchase had been done
                if (resultCode == RESULT_OK) {
                    // The content is rebuilt only on RESULT_OK with "IABResult" equal to 1, so a
                    // purchase can switch the splash layout.
                    if (data.getIntExtra("IABResult", RESULT_CANCELED) == 1) {
                        setupContent();
                    }
                }
                break;
            case 18:
                // Reached when the store page opened by the rate button returns. It moves on to
                // the status screen whatever the resultCode.
                Intent intent = new Intent(this, StatusCheckActivityAccountNew.class);
                startActivity(intent);
                finish();
        }
    }

    /**
     * Opens the purchase screen; its result comes back to onActivityResult as request 14.
     */
    public void onAdvertisementButtonClick(View button) {
        Intent inAppOpen = new Intent(SplashActivity.this, IabActivity.class);
        startActivityForResult(inAppOpen, 14);
    }

    /**
     * Manual backward flip. The left-to-right pair is set first so the slide direction matches,
     * and the animation listener restores the default pair afterward.
     */
    public void onAdvertisementSlideLeftClick(View button) {
        adFlipper.setInAnimation(slideInLeft);
        adFlipper.setOutAnimation(slideOutRight);
        adFlipper.showPrevious();
    }

    public void onAdvertisementSlideRightClick(View button) {
        adFlipper.setInAnimation(slideInRight);
        adFlipper.setOutAnimation(slideOutLeft);
        adFlipper.showNext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set context
        AppUtils.appContext = this;

        // ChartIndex and AppSettings are initialised before setupContent, which reads the app
        // number and the last update date from them.
        ChartIndex chartIndex = ChartIndex.getInstance();
        chartIndex.init(this);

        if (!AppSettings.getInstance().isInitialized()) {
            AppSettings.getInstance().initialize(getApplicationContext());
        }

        // While the first-run folder check flag is set and external storage is available, a
        // seltefen folder at the storage root is copied into the app data path. The source is
        // deleted only if DatabaseFile.copy returns true.
        if (AppSettings.getInstance().isFirstRunVendorFolderCheck()) {
            File extstorage = Environment.getExternalStorageDirectory();
            if (AppUtils.isStorageAvailable(extstorage)) {
                // copy procedure
                // try to enter the database
                DatabaseFile f = new DatabaseFile(Environment.getExternalStorageDirectory() + "/seltefen/");
                if (f.exists() && f.isDirectory()) {
                    // database is there, copy all
                    DatabaseFile to = new DatabaseFile(AppUtils.getDataPath(this));
                    if (DatabaseFile.copy(f, to)) {
                        f.delete();
                    }
                }
            }
        }

        // setup service locator
        ServiceLocator.init(this);

        setupContent();

        /* If there are charts, collect the weather region flags of their positions */

        if (chartIndex.getChartSetCount() > 0) {
            // The weather flags of all chart set positions are OR-ed together. For example, flags
            // 1 and 4 give 5, and any positive total goes on to the loading check.
            boolean loadWWNetwork = false;
            int wwFlags = 0;
            ChartIndex.ChartCell cc = new ChartIndex.ChartCell();

            for (int i = 0; i < chartIndex.getChartSetCount(); ++i) {
                chartIndex.getChartSet(i, cc);
                wwFlags |= DefaultSettings.getWeatherFlags(cc.lat, cc.lon);
            }

            // continue if any weather folders are used

            if (wwFlags > 0) {
                loadWWNetwork = AppSettings.getInstance().isLoadWWNetwork();

                // check if there's enough memory
                ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
                // A device whose large memory class is under 300 (megabytes, per ActivityManager)
                // gets a toast and has the network load switched off, unless the ok flag was
                // already true.
                if (am.getLargeMemoryClass() < 300 && loadWWNetwork && !AppSettings.getInstance().isLoadWWNetworkOk()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_wwnetwork_memory), Toast.LENGTH_LONG).show();
                    AppSettings.getInstance().setLoadWWNetwork(false);
                    loadWWNetwork = false;
                }

                // The ok flag is cleared on every pass, so a true value spares only this one
                // launch from the memory check.
                AppSettings.getInstance().setLoadWWNetworkOk(false);

                // The weather region task starts only if loading is still enabled after the memory
                // check.
                if (loadWWNetwork) {
                    // then set weather regions
                    AppContext.execute(ChartIndex.getInstance().createWeatherRegionTask(this, true), null);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Leaves the splash through the run count and rating check rather than opening the status
     * screen directly.
     */
    public void onSplashButtonClick(View button) {
        continueToStatus();

    }

    public void onSplashButtonPromoClick(View button) {
        Intent promoOpen = new Intent(SplashActivity.this, PromoCodeActivity.class);
        startActivity(promoOpen);
    }

    public void onSplashUrlClick(View button) {
        // Opens the fixed web address with ACTION_VIEW in whichever app handles it.
        Uri uri = Uri.parse("http://www.chartvendor.example");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Swipe handling for the carousel. A press stops automatic flipping and stores x. A release
     * flips to the previous child for a rightward move, to the next for a leftward one and not at
     * all when x is unchanged, then restarts flipping. For example, a press at 300 and a release
     * at 120 shows the next child. Events on other views return false.
     */
    class FlipTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.performClick();
            if (v == adFlipper) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getX();
                        adFlipper.stopFlipping();
                        break;
                    case MotionEvent.ACTION_UP:
                        float currentX = event.getX();
                        if (touchStartX < currentX) {
                            adFlipper.setInAnimation(slideInLeft);
                            adFlipper.setOutAnimation(slideOutRight);
                            adFlipper.showPrevious();
                        }
                        if (touchStartX > currentX) {
                            adFlipper.setInAnimation(slideInRight);
                            adFlipper.setOutAnimation(slideOutLeft);
                            adFlipper.showNext();
                        }
                        adFlipper.startFlipping();
                        break;
                }
                return true;
            }
            return false;
        }
    }
}
