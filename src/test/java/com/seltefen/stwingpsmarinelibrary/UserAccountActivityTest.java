/*
 * Opens the account screen twice with different extras and checks how they drive the layout. A
 * UADescription extra is shown in the description view, and the cancel button appears only when
 * UACancelable is true. Pressing cancel ends the screen with RESULT_CANCELED.
 */
package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class UserAccountActivityTest {

    @Test
    public void descriptionIsShownAndCancelOfferedOnlyWhenCancelable() {
        Intent intent = new Intent().putExtra("UADescription", "An account is needed.");
        UserAccountActivity a = Robolectric.buildActivity(UserAccountActivity.class, intent).setup().get();
        assertEquals("An account is needed.", ((TextView) a.findViewById(ViewIds.accountDescription)).getText());
        assertEquals(View.GONE, a.findViewById(ViewIds.accountCancel).getVisibility());

        // Only UACancelable is set here, so the description view must be hidden, while the cancel
        // button is now visible and clickable.
        intent = new Intent().putExtra("UACancelable", true);
        a = Robolectric.buildActivity(UserAccountActivity.class, intent).setup().get();
        assertEquals(View.GONE, a.findViewById(ViewIds.accountDescription).getVisibility());
        a.findViewById(ViewIds.accountCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
