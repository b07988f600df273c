/*
 * Collects a login on a form. onCreate shows the optional description and offers the cancel button
 * only when the intent asks for it. The two click methods, which take the pressed view, each end
 * the screen with a result.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import licensing.ChartIndex;

/**
 * Account entry: user name and password with OK and, when "UACancelable" is true, cancel. OK
 * returns RESULT_OK with "UAResult" = {user, password}; the callers check the two strings. A
 * login with both filled is kept in ChartIndex, for the callers that do not read the result.
 * "UADescription", when given, is shown above the fields.
 */
public class UserAccountActivity extends Activity {

    private EditText userEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.user_account);

        userEdit = (EditText) findViewById(ViewIds.accountUser);
        passwordEdit = (EditText) findViewById(ViewIds.accountPassword);

        TextView description = (TextView) findViewById(ViewIds.accountDescription);
        String text = getIntent().getStringExtra("UADescription");
        // An absent or empty description hides the view entirely (GONE) instead of leaving an
        // empty text line above the fields.
        if (text != null && text.length() > 0) {
            description.setText(text);
        } else {
            description.setVisibility(View.GONE);
        }

        // The extra defaults to false, so without it no cancel button is offered.
        boolean cancelable = getIntent().getBooleanExtra("UACancelable", false);
        findViewById(ViewIds.accountCancel).setVisibility(cancelable ? View.VISIBLE : View.GONE);
    }

    public void onAccountOkClick(View button) {
        // The user name is trimmed, so a name of only spaces becomes empty. The password is taken
        // exactly as typed, including any spaces.
        String user = userEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // Only a login with both parts non-empty replaces the stored credentials. An incomplete
        // one leaves the stored login as it was, yet it is still returned in UAResult so the
        // caller can see what was entered.
        if (user.length() != 0 && password.length() != 0) {
            ChartIndex.getInstance().setCredentials(user, password);
        }
        Intent result = new Intent();
        result.putExtra("UAResult", new String[]{user, password});
        setResult(RESULT_OK, result);
        finish();
    }

    public void onAccountCancelClick(View button) {
        // No result intent is set, so the caller gets RESULT_CANCELED with no data.
        setResult(RESULT_CANCELED);
        finish();
    }
}
