package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class UserAccountActivityTest {

    private static UserAccountActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAccountActivity.class);
        return Robolectric.buildActivity(UserAccountActivity.class, intent.putExtras(extras)).setup().get();
    }

    @Test
    public void okReturnsUserAndPasswordAndCancelIsOfferedOnlyWhenCancelable() {
        UserAccountActivity a = open(new Intent().putExtra("UACancelable", true)
                .putExtra("UADescription", "An account is needed for the charts."));
        assertEquals("An account is needed for the charts.",
                ((TextView) a.findViewById(ViewIds.accountDescription)).getText().toString());
        ((EditText) a.findViewById(ViewIds.accountUser)).setText("skipper");
        ((EditText) a.findViewById(ViewIds.accountPassword)).setText("secret");
        a.findViewById(com.seltefen.wingps_marine_lite.R.id.accountOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertArrayEquals(new String[]{"skipper", "secret"},
                shadowOf(a).getResultIntent().getStringArrayExtra("UAResult"));

        a = open(new Intent());
        assertEquals(View.GONE, a.findViewById(ViewIds.accountDescription).getVisibility());
        assertEquals(View.GONE, a.findViewById(ViewIds.accountCancel).getVisibility());

        a = open(new Intent().putExtra("UACancelable", true));
        a.findViewById(ViewIds.accountCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(true, a.isFinishing());
    }
}
