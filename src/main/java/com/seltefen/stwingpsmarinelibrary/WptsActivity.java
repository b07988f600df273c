/*
 * Shows one waypoint, found by the UUID string in the "WptGUID" extra, and lets the user edit its
 * name, description and position on the same screen. onCreate reads the display format, the
 * current location and the distance units from the launching intent. It fills read-only text views
 * and computes bearing and distance from that location. The edit menu item calls showEditors,
 * which swaps those views for editors filled with the current values. The submit button calls
 * saveWaypoint, which parses the edits back, stores the waypoint through WaypointManager and swaps
 * the views back. The editing flag and the waypoint's lock state decide which menu items
 * onPrepareOptionsMenu enables.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import androidx.core.app.NavUtils;

import geo.GeoPoint;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.UUID;

import app.ixtatro.CoordinateFormat;
import app.ixtatro.DistanceFormatter;

import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.ResourceIds;
import app.resources.ThemeIds;
import app.resources.ViewIds;

import app.waypoint.WaypointManager;
import app.waypoint.Waypoint;

import parsing.ParsedCoordinate;

public class WptsActivity extends Activity {
    // wpt data
    private Waypoint waypoint;

    private Button submitButton;

    private TextView typeView;
    private EditText nameEdit;
    private TextView nameView;
    private EditText descriptionEdit;
    private TextView descriptionView;
    private TextView commentView;
    private EditText latitudeEdit;
    private TextView latitudeView;
    private EditText longitudeEdit;
    private TextView longitudeView;
    private TextView distanceView;
    private TextView bearingView;
    /**
     * Built from the "PosFormat" index. Its index also picks the precision from
     * CoordinateFormat.formatPrecision for every coordinate formatted here.
     */
    private CoordinateFormat.Format posFormat;
    /**
     * Current location in radians, like the waypoint's own coordinates. 10 is both the default
     * when the extra is missing and the value onCreate reads as "no known location".
     */
    private double locLat;
    private double locLon;
    private DistanceFormatter.DistanceUnit largeDistUnit;
    private DistanceFormatter.DistanceUnit smallDistUnit;
    /**
     * True between showEditors and saveWaypoint. The menu disables edit and lock while it is set.
     */
    private boolean editing;

    /**
     * Enters edit mode. It sets the flag and invalidates the menu so onPrepareOptionsMenu greys
     * out edit and lock, then hides the read-only views and shows the editors and the button bar.
     */
    private void showEditors() {
        editing = true;
        ActivityCompat.invalidateOptionsMenu(this);

        nameEdit.setVisibility(View.VISIBLE);
        descriptionEdit.setVisibility(View.VISIBLE);
        latitudeEdit.setVisibility(View.VISIBLE);
        longitudeEdit.setVisibility(View.VISIBLE);

        nameView.setVisibility(View.GONE);
        descriptionView.setVisibility(View.GONE);
        latitudeView.setVisibility(View.GONE);
        longitudeView.setVisibility(View.GONE);

        final LinearLayout buttonBar = findViewById(ViewIds.buttonBar);
        buttonBar.setVisibility(View.VISIBLE);

        // The latitude and longitude editors get the formatted text from the views, not the raw
        // values, so saveWaypoint must parse that same formatted text back.
        nameEdit.setText(waypoint.getName());
        descriptionEdit.setText(waypoint.getDescription());
        latitudeEdit.setText(latitudeView.getText());
        longitudeEdit.setText(longitudeView.getText());

    }

    /**
     * Leaves edit mode after writing the edits into the waypoint. Name and description are taken
     * as typed, but each coordinate is applied only if it parses.
     */
    private void saveWaypoint() {
        editing = false;
        ActivityCompat.invalidateOptionsMenu(this);

        waypoint.setName(nameEdit.getText().toString());
        waypoint.setDescription(descriptionEdit.getText().toString());

        nameView.setText(waypoint.getName());
        descriptionView.setText(waypoint.getDescription());

        // Both ',' and '.' become the locale's decimal separator, so either works as input. With
        // ',' as separator, "12.5" becomes "12,5"; with '.', "12,5" becomes "12.5".
        final char decimal = DecimalFormatSymbols.getInstance().getDecimalSeparator();

        String input = latitudeEdit.getText().toString()
                .replace(',', decimal).replace('.', decimal);

        final ParsedCoordinate pc = new ParsedCoordinate();
        // Latitude uses the N/S letters and the limit-at-90 wrap mode. On a failed parse the old
        // latitude stays. The current longitude is passed so that only latitude changes.
        if (CoordinateFormat.parse(pc, input, 'N', 'S', CoordinateFormat.AngleWrap.AWMLIMIT90)) {
            waypoint.setPosition(pc.getValue(), waypoint.getLongitude());
        }

        input = longitudeEdit.getText().toString()
                .replace(',', decimal).replace('.', decimal);

        final ParsedCoordinate lonPc = new ParsedCoordinate();
        // Runs after the latitude update, so getLatitude here returns the new latitude. Longitude
        // uses E/W and wraps at 180.
        if (CoordinateFormat.parse(lonPc, input, 'E', 'W', CoordinateFormat.AngleWrap.AWMWRAP180)) {
            waypoint.setPosition(waypoint.getLatitude(), lonPc.getValue());
        }

        // Saved even when neither coordinate parsed, which still stores the new name and
        // description.
        WaypointManager.getInstance().saveWaypoint(waypoint);

        // The views are reformatted from the stored values instead of copying the edit text. They
        // therefore show the normalised position, or the old one after a parse failure.
        latitudeView.setText(CoordinateFormat.format(
                waypoint.getLatitude(), CoordinateFormat.formatPrecision[posFormat.getIndex()], 'N', 'S', posFormat,
                CoordinateFormat.AngleWrap.AWMLIMIT90));
        longitudeView.setText(CoordinateFormat.format(
                waypoint.getLongitude(), CoordinateFormat.formatPrecision[posFormat.getIndex()], 'E', 'W', posFormat,
                CoordinateFormat.AngleWrap.AWMWRAP180));

        nameEdit.setVisibility(View.GONE);
        descriptionEdit.setVisibility(View.GONE);
        latitudeEdit.setVisibility(View.GONE);
        longitudeEdit.setVisibility(View.GONE);

        nameView.setVisibility(View.VISIBLE);
        descriptionView.setVisibility(View.VISIBLE);
        latitudeView.setVisibility(View.VISIBLE);
        longitudeView.setVisibility(View.VISIBLE);

        final LinearLayout buttonBar = findViewById(ViewIds.buttonBar);
        buttonBar.setVisibility(View.GONE);
    }

    /**
     * For an unlocked waypoint this locks it and closes the screen with RESULT_OK and an empty
     * intent. For a locked one it unlocks it and only refreshes the menu, so the title turns back
     * to lock and edit can be enabled again. It does nothing without a waypoint.
     */
    public void toggleLock() {
        if (waypoint != null) {
            if (waypoint.isLocked()) {
                waypoint.setLocked(false);
                ActivityCompat.invalidateOptionsMenu(this);
            } else {
                waypoint.setLocked(true);
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3 is handled. When the returned intent has "WptManagerResult" equal to
        // 1, that result and its "WptManagerWpt" string are passed on to this screen's caller and
        // the screen closes. Any other result, or a null intent, keeps it open.
        switch (requestCode) {
            case 3:
                if (data != null) {
                    final int result = data.getIntExtra("WptManagerResult", RESULT_CANCELED);
                    if (result == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("WptManagerResult", 1);
                        intent.putExtra("WptManagerWpt", data.getStringExtra("WptManagerWpt"));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views inflated below.
        setTheme(ThemeIds.appTheme);
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityWpts);
        final Resources r = getResources();

        editing = false;

        submitButton = findViewById(ViewIds.submitButton);
        typeView = findViewById(ViewIds.typeText);

        nameEdit = findViewById(ViewIds.nameEdit);
        nameView = findViewById(ViewIds.nameText);

        descriptionEdit = findViewById(ViewIds.descriptionEdit);
        descriptionView = findViewById(ViewIds.descriptionText);

        commentView = findViewById(ViewIds.commentText);

        latitudeEdit = findViewById(ViewIds.latitudeEdit);
        latitudeView = findViewById(ViewIds.latitudeText);

        longitudeEdit = findViewById(ViewIds.longitudeEdit);
        longitudeView = findViewById(ViewIds.longitudeText);

        distanceView = findViewById(ViewIds.distanceText);
        bearingView = findViewById(ViewIds.bearingText);

        // Submit is the only path into saveWaypoint.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWaypoint();
            }
        });

        final WaypointManager wptMgr = WaypointManager.getInstance();

        final Intent intent = getIntent();

        // Missing extras fall back to format index 0, location 10/10 (read as unknown), and km and
        // m for the units.
        posFormat = CoordinateFormat.Format.fromIndex(intent.getIntExtra("PosFormat", 0));
        locLat = intent.getDoubleExtra("LocLat", 10);
        locLon = intent.getDoubleExtra("LocLon", 10);

        largeDistUnit = DistanceFormatter.DistanceUnit.fromIndex(
                intent.getIntExtra("UnitDistLarge", DistanceFormatter.DistanceUnit.KM.getIndex()));
        smallDistUnit = DistanceFormatter.DistanceUnit.fromIndex(
                intent.getIntExtra("UnitDistSmall", DistanceFormatter.DistanceUnit.M.getIndex()));

        String wptGUID = intent.getStringExtra("WptGUID");
        // Everything below runs only when the GUID resolves to a waypoint; otherwise the views
        // stay as the layout defines them.
        waypoint = wptMgr.findWaypoint(UUID.fromString(wptGUID));
        if (waypoint != null) {

            final String latStr = CoordinateFormat.format(
                    waypoint.getLatitude(), CoordinateFormat.formatPrecision[posFormat.getIndex()], 'N', 'S', posFormat,
                    CoordinateFormat.AngleWrap.AWMLIMIT90);
            final String lonStr = CoordinateFormat.format(
                    waypoint.getLongitude(), CoordinateFormat.formatPrecision[posFormat.getIndex()], 'E', 'W', posFormat,
                    CoordinateFormat.AngleWrap.AWMWRAP180);

            // positions in micro degrees
            final GeoPoint toLocation = new GeoPoint((int) (waypoint.getLatitude() * (180 / Math.PI) * 1E6),
                    (int) (waypoint.getLongitude() * (180 / Math.PI) * 1E6));
            // Both points go from radians to degrees through 180/π, then to micro degrees through
            // 1E6, and the int cast truncates. For example, 0.5 rad is 28.647889… degrees, which
            // gives 28647889.
            final GeoPoint fromLocation = new GeoPoint((int) (locLat * (180 / Math.PI) * 1E6),
                    (int) (locLon * (180 / Math.PI) * 1E6));

            // The bearing and distance rows appear only when neither location coordinate equals
            // 10, the value used when the intent carried none.
            if (locLat != 10 && locLon != 10) {
                final double bearing = fromLocation.bearingTo(toLocation);
                // One decimal in the default locale plus a degree sign: 87.24 becomes "87.2°", or
                // "87,2°" in a locale that uses a comma.
                final String bearingStr = String.format(Locale.getDefault(), "%.1f", bearing) + "°";

                // The raw distanceTo result goes to DistanceFormatter together with both units,
                // and the formatter chooses how to show it.
                final double distance = fromLocation.distanceTo(toLocation);
                final String distanceStr = DistanceFormatter.format(
                        distance, largeDistUnit, smallDistUnit);

                LinearLayout ll = findViewById(ViewIds.bearingRow);
                ll.setVisibility(View.VISIBLE);
                ll = findViewById(ViewIds.distanceRow);
                ll.setVisibility(View.VISIBLE);

                bearingView.setText(bearingStr);
                distanceView.setText(distanceStr);
            } else {
                LinearLayout ll = findViewById(ViewIds.bearingRow);
                ll.setVisibility(View.GONE);
                ll = findViewById(ViewIds.distanceRow);
                ll.setVisibility(View.GONE);
            }

            latitudeView.setText(latStr);
            longitudeView.setText(lonStr);

            final LinearLayout comment = findViewById(ViewIds.commentRow);
            // The comment row appears for any non-null comment, including an empty one.
            if (waypoint.getComment() != null) {
                comment.setVisibility(View.VISIBLE);
                commentView.setText(waypoint.getComment());
            } else {
                comment.setVisibility(View.GONE);
            }

            // Name and description start in view mode. The latitude and longitude editors are left
            // as the layout sets them.
            nameEdit.setVisibility(View.GONE);
            descriptionEdit.setVisibility(View.GONE);

            nameView.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.VISIBLE);

            typeView.setText(waypoint.getType().getName());
            String wptName = waypoint.getName();
            // An empty name shows the no-name text in the view only. The stored name stays empty,
            // and showEditors fills the editor from that empty name.
            if (waypoint.getName().length() == 0) {
                wptName = r.getString(ResourceIds.noName);
            }
            nameView.setText(wptName);
            descriptionView.setText(waypoint.getDescription());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.wptsMenu, menu);

        // Same rules as onPrepareOptionsMenu: edit needs an existing, editable, unlocked waypoint
        // outside edit mode, and lock is disabled only while editing.
        final MenuItem edit = menu.findItem(ViewIds.menuEdit);
        edit.setEnabled(waypoint != null && waypoint.isEditable() && !waypoint.isLocked() && !editing);
        final MenuItem lock = menu.findItem(ViewIds.menuLock);
        lock.setEnabled(!editing);

        final Resources r = getResources();
        // The title names the action the item will perform: unlock for a locked waypoint, lock
        // otherwise, including when there is no waypoint.
        if (waypoint != null && waypoint.isLocked()) {
            lock.setTitle(r.getString(ResourceIds.unlockTitle));
        } else {
            lock.setTitle(r.getString(ResourceIds.lockTitle));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation returns to the parent activity without setting a result.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        } else if (item.getItemId() == ViewIds.menuEdit) {
            showEditors();
            return true;
        } else if (item.getItemId() == ViewIds.menuLock) {
            toggleLock();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu call from showEditors, saveWaypoint and
        // toggleLock, so the items follow the editing flag and the lock state.
        final MenuItem edit = menu.findItem(ViewIds.menuEdit);
        edit.setEnabled(waypoint != null && waypoint.isEditable() && !waypoint.isLocked() && !editing);

        final Resources r = getResources();
        final MenuItem lock = menu.findItem(ViewIds.menuLock);
        lock.setEnabled(!editing);
        if (waypoint != null && waypoint.isLocked()) {
            lock.setTitle(r.getString(ResourceIds.unlockTitle));
        } else {
            lock.setTitle(r.getString(ResourceIds.lockTitle));
        }
        return true;
    }

}
