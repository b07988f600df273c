/*
 * Robolectric tests of the screen that handles in-app billing and licences. The activity is driven
 * three ways: through results of the account screen it starts, through status codes sent to its
 * static handler, and through the licence checker's JSON response, which reply overwrites before
 * sending code 0. Private fields (billingHelper, licenseChecker, purchaseListener, handler) are
 * read by reflection with TestSupport.field. The ChartIndex singleton is shared with the activity;
 * it is reinitialised and its credentials cleared before each test. Most tests start from
 * openBehindCheck, which waits for the checker and drops the pending refusal.
 */
package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.alertMessage;
import static testsupport.TestSupport.field;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.press;
import static testsupport.TestSupport.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seltefen.billing.IabProductDetailsActivity;
import com.seltefen.wingps_marine_lite.R;
import com.seltefen.wingps_marine_lite.SplashActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Iterator;

import app.resources.ResourceIds;
import app.resources.ViewIds;
import iab.BillingHelper;
import iab.BillingResult;
import iab.Inventory;
import iab.Purchase;
import iab.PurchaseRecord;
import iab.Route;
import licensing.ChartIndex;
import licensing.PackageIdentity;

@RunWith(RobolectricTestRunner.class)
public class IabActivityTest {

    /**
     * The same singleton the activity reads and writes, so licences and credentials it stores can
     * be checked here.
     */
    private final ChartIndex index = ChartIndex.getInstance();

    @Before
    public void setUp() {
        index.init(RuntimeEnvironment.getApplication());
        // With no stored credentials, the screen first asks for an account, as the first two tests
        // expect.
        index.clearCredentials();
    }

    @Test
    public void advertisementButtonAsksForTheAccountThenEndsAtTheServiceRefusal() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.advertisement_button).performClick();
        // The button starts the billing screen for a result with request code 14.
        ShadowActivity.IntentForResult open = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(14, open.requestCode);
        // Built from the captured intent so its extras reach the activity.
        IabActivity activity = Robolectric.buildActivity(IabActivity.class, open.intent).setup().get();
        ShadowActivity screen = shadowOf(activity);
        // The account screen is started as cancelable, with the account-required text as its
        // description.
        ShadowActivity.IntentForResult account = screen.getNextStartedActivityForResult();
        assertEquals(UserAccountActivity.class.getName(), account.intent.getComponent().getClassName());
        assertTrue(account.intent.getBooleanExtra("UACancelable", false));
        assertEquals(text(ResourceIds.accountRequired), account.intent.getStringExtra("UADescription"));
        // An empty user name gives a toast, and the account screen is requested again with code 5.
        screen.receiveResult(account.intent, Activity.RESULT_OK, login(""));
        assertEquals(text(ResourceIds.invalidCredentials), ShadowToast.getTextOfLatestToast());
        account = screen.getNextStartedActivityForResult();
        assertEquals(5, account.requestCode);
        screen.receiveResult(account.intent, Activity.RESULT_OK, login("skipper"));
        // A non-empty login is stored in the index. idle then runs the check, whose refusal shows
        // the access-denied alert, and its positive button closes the screen.
        assertEquals("skipper", index.getUser());
        idle();
        assertEquals(text(ResourceIds.accessDenied), alertMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledAccountClosesTheScreen() {
        IabActivity activity = Robolectric.buildActivity(IabActivity.class).setup().get();
        ShadowActivity screen = shadowOf(activity);
        // A cancelled account result with no data closes the screen.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void productReplyFillsTheSortedListWithRowStatesAndDetails() throws Exception {
        IabActivity activity = openBehindCheck();
        // Product details and owned purchases go straight into the billing helper's inventory, and
        // the reply only names which of them to list.
        Inventory store = ((BillingHelper) field(IabActivity.class, activity, "billingHelper")).getInventory();
        store.addDetails(new Purchase("sub.plain", "Plain (App)", "Monthly", "2.00"));
        store.addDetails(new Purchase("sub.renew", "Renewing", "Yearly", "20.00"));
        store.addDetails(new Purchase("chart.a", "alpha", "Chart A", "5.00"));
        store.addDetails(new Purchase("chart.b", "Beta", "Chart B", "6.00"));
        // Marks sub.renew as an owned subscription, so its row shows the manage button and the
        // subscription note.
        store.addPurchase(new PurchaseRecord("subs", "sub.renew", true));
        // Rows follow SortOrder first: Plain (1), then Renewing (2). Products with no numeric
        // order come next, and alpha comes before Beta although chart.b is first in the reply.
        // "gone" has no details in the inventory and is not listed, so the 5 rows are four
        // products plus the licence key row.
        reply(activity, "{Uid:7, Pids:[" + product("chart.b", 0, 0, "null", ", SortOrder:null")
                + product("sub.renew", 1, 1, "null", ", SortOrder:2")
                + product("chart.a", 1, 0, "'https://example.com/a'", "")
                + product("sub.plain", 1, 1, "null", ", SortOrder:1")
                + product("gone", 0, 0, "null", ", SortOrder:0") + "]}");

        ListView list = activity.findViewById(ViewIds.productList);
        assertEquals(5, list.getAdapter().getCount());
        // The " (App)" part of the stored title is not shown. Unowned rows show their price in the
        // status column.
        assertEquals("Plain " + text(ResourceIds.subscribeButton) + " 2.00", row(list, 0));
        assertEquals("Renewing " + text(ResourceIds.manageSubscription) + " " + text(ResourceIds.subscriptionInfo), row(list, 1));
        // Owned:1 hides the action button and shows the already-purchased status.
        assertEquals("alpha - " + text(ResourceIds.alreadyPurchased), row(list, 2));
        assertEquals("Beta " + text(ResourceIds.buyButton) + " 6.00", row(list, 3));
        assertEquals(text(ResourceIds.addLicenseTitle) + " " + text(ResourceIds.addLicenseButton) + " -", row(list, 4));
        // Views are built fresh from the adapter, so clicks reach the listeners bound to those
        // rows.
        View buy = list.getAdapter().getView(3, null, list);
        View owned = list.getAdapter().getView(2, null, list);

        buy.findViewById(ViewIds.detailsButton).performClick();
        // Beta's link is null, so its details button starts nothing; alpha's link is loaded into a
        // WebView that is the first child of the content view.
        assertNull(shadowOf(activity).getNextStartedActivity());
        owned.findViewById(ViewIds.detailsButton).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        IabProductDetailsActivity page = Robolectric.buildActivity(IabProductDetailsActivity.class, details).setup().get();
        WebView web = (WebView) page.<android.view.ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        assertEquals("https://example.com/a", shadowOf(web).getLastLoadedUrl());

        buy.findViewById(ViewIds.actionButton).performClick();
        // The buy button leads, after the dialog's negative button, to the access-denied alert.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(text(ResourceIds.accessDenied), alertMessage());
    }

    @Test
    public void licenceKeyAndPurchaseRepliesStoreTheirRecordsAndAnswerTheCaller() throws Exception {
        IabActivity activity = openBehindCheck();
        EditText key = openLicenceDialog(activity);
        key.setText(" ab12-cd34 ");
        // Typed text is upper-cased as entered, and the surrounding spaces are kept.
        assertEquals(" AB12-CD34 ", key.getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(text(ResourceIds.accessDenied), alertMessage());

        // UPid and UMod are stored as licence 4242, module 3. The alert's positive button then
        // starts a status check whose CSResult is "UPid_UMod", "4242_3".
        reply(activity, "{UPid:4242, Act:'c1', UMod:3}");
        assertTrue(index.findLicense(4242, 3) != -1);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("4242_3", statusCheck(activity).getStringExtra("CSResult"));
        // Without UMod the licence is stored with module 0, and the demo-licence message is shown.
        reply(activity, "{UPid:65682, Act:'d1'}");
        assertEquals(text(ResourceIds.demoLicense), alertMessage());
        assertTrue(index.findLicense(65682, 0) != -1);

        BillingResult.PurchaseData data = new BillingResult.PurchaseData();
        data.response = 0;
        data.productId = 5151;
        data.module = 2;
        data.newFile = 1;
        purchase(activity).onIabPurchaseFinished(new BillingResult(0, "", data), null);
        assertTrue(index.findLicense(5151, 2) != -1);
        press(AlertDialog.BUTTON_POSITIVE);
        Intent check = statusCheck(activity);
        // A finished purchase gives CSResult productId_module_newFile, here 5151, 2 and 1.
        assertEquals("5151_2_1", check.getStringExtra("CSResult"));
        reply(activity, "{UPid:69632, Act:'p1'}");
        // The app id is Act and UPid joined by an underscore.
        assertEquals("p1_69632", index.getAppId(activity.getPackageName(), PackageIdentity.getId(activity)));
        assertEquals(text(ResourceIds.fullLicense), alertMessage());

        shadowOf(activity).receiveResult(check, Activity.RESULT_OK,
                new Intent().putExtra("Success", true).putExtra("Data", "5151_2_1"));
        // A successful status-check result sets IABResult 2 and passes its Data on as
        // chartManagerData. Confirming the full-licence alert then changes the result to 1 and
        // finishes the screen.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("IABResult", 0));
        assertEquals("5151_2_1", shadowOf(activity).getResultIntent().getStringExtra("chartManagerData"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("IABResult", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serviceAndBillingCodesShowTheirMessages() throws Exception {
        IabActivity activity = openBehindCheck();
        // Code 4 clears the stored credentials and asks for the account again with request code 5.
        handler().sendEmptyMessage(4);
        idle();
        assertEquals(text(ResourceIds.accountNotFound), ShadowToast.getTextOfLatestToast());
        assertFalse(index.hasCredentials());
        assertEquals(5, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Paired by index with shown: 11 and -5 both mean a failed connection here.
        int[] codes = {11, -5, 6, 13, 97, -7, 99};
        int[] shown = {ResourceIds.cannotConnect, ResourceIds.cannotConnect, ResourceIds.requestRejected,
                ResourceIds.accessDenied, ResourceIds.invalidChecksum, ResourceIds.expiredError, ResourceIds.serviceError};
        for (int i = 0; i < codes.length; i++) {
            handler().sendEmptyMessage(codes[i]);
            idle();
            assertEquals("code " + codes[i], text(shown[i]), alertMessage());
        }
        // A non-numeric Uid is treated as a service error.
        reply(activity, "{Uid:'x'}");
        assertEquals(text(ResourceIds.serviceError), alertMessage());

        openLicenceDialog(activity);
        press(AlertDialog.BUTTON_POSITIVE);
        // Right after a licence key is sent, -5 reports an invalid licence number, not a
        // connection failure.
        handler().sendEmptyMessage(-5);
        idle();
        assertEquals(text(ResourceIds.invalidLicenseNumber), alertMessage());
        // 'c1' without UMod is rejected with a service error, whereas 'd1' without UMod was
        // accepted above.
        reply(activity, "{UPid:4242, Act:'c1'}");
        assertEquals(text(ResourceIds.serviceError), alertMessage());

        String error = text(ResourceIds.purchaseError);
        String billing = text(ResourceIds.billingError);
        // -1001 and 5 append their code in brackets; code 2 shows the purchase error without one.
        Object[][] answers = {{-1001, billing + " (-1001)"}, {3, text(ResourceIds.billingUnavailable)},
                {4, text(ResourceIds.itemUnavailable)},
                {5, error + " (5)"}, {7, text(ResourceIds.itemAlreadyOwned)}, {8, text(ResourceIds.itemNotOwned)},
                {2, error}};
        for (Object[] answer : answers) {
            purchase(activity).onIabPurchaseFinished(new BillingResult((Integer) answer[0], ""), null);
            assertEquals(answer[1], alertMessage());
        }
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        purchase(activity).onIabPurchaseFinished(new BillingResult(1, ""), null);
        purchase(activity).onIabPurchaseFinished(new BillingResult(-1005, ""), null);
        // Codes 1 and -1005 show no new dialog, so the latest alert is still the same object.
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        BillingResult.PurchaseData refused = new BillingResult.PurchaseData();
        refused.response = 6;
        // An overall response of 0 is not enough; the purchase data's own response 6 is reported
        // as rejected.
        purchase(activity).onIabPurchaseFinished(new BillingResult(0, "", refused), null);
        assertEquals(text(ResourceIds.requestRejected), alertMessage());
    }

    /** Opens the screen with stored credentials; billing is set up and the service's refusal dropped. */
    private IabActivity openBehindCheck() throws Exception {
        index.setCredentials("skipper", "secret");
        IabActivity activity = Robolectric.buildActivity(IabActivity.class).setup().get();
        // Runs main-looper tasks one at a time until the activity has created its licence checker.
        // This never ends if the field is never set.
        while (field(IabActivity.class, activity, "licenseChecker") == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Code 13 is the access-denied code in the table above. Removing it keeps the service's
        // refusal from showing during the test.
        handler().removeMessages(13);
        return activity;
    }

    /** An empty product reply leaves the licence key row alone; its button opens the dialog. */
    private EditText openLicenceDialog(IabActivity activity) throws Exception {
        // An empty product list shows the no-products text while row 0 still holds the licence key
        // row.
        reply(activity, "{Uid:7, Pids:[]}");
        ListView list = activity.findViewById(ViewIds.productList);
        assertEquals(text(ResourceIds.noProducts), text(activity, ViewIds.emptyText));
        list.getAdapter().getView(0, null, list).findViewById(ViewIds.actionButton).performClick();
        idle();
        return ShadowDialog.getLatestDialog().findViewById(ViewIds.licenseKey);
    }

    /** Makes the licence service's answer the test's own JSON and sends the success code. */
    private void reply(IabActivity activity, String json) throws Exception {
        // The activity keeps this same JSONObject, so it is emptied and refilled in place instead
        // of replaced. The key iterator is fetched again after each removal, so the object is
        // never changed while being iterated.
        JSONObject response = ((Route) field(IabActivity.class, activity, "licenseChecker")).getResponse();
        while (response.keys().hasNext()) {
            response.remove(response.keys().next());
        }
        JSONObject made = new JSONObject(json);
        for (Iterator<String> keys = made.keys(); keys.hasNext(); ) {
            String key = keys.next();
            response.put(key, made.get(key));
        }
        // Code 0 makes the activity read the response; idle lets it finish handling.
        handler().sendEmptyMessage(0);
        idle();
    }

    /**
     * sort must start with its own comma when it is given. "gone" is written without a trailing
     * comma, so it has to be the last product in a reply.
     */
    private static String product(String playId, int owned, int subType, String link, String sort) {
        return "{PlayId:'" + playId + "', Owned:" + owned + ", Image1:null, Image2:null, Link:" + link
                + ", Artnr:'A" + playId + "', SubType:" + subType + sort + "}" + (playId.equals("gone") ? "" : ",");
    }

    private static Intent statusCheck(IabActivity activity) {
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        // Status checks are always started with request code 7.
        assertEquals(7, check.requestCode);
        return check.intent;
    }

    private static BillingHelper.PurchaseListener purchase(IabActivity activity) throws Exception {
        return (BillingHelper.PurchaseListener) field(IabActivity.class, activity, "purchaseListener");
    }

    private static Handler handler() throws Exception {
        // The handler is a static field, so no instance is passed.
        return (Handler) field(IabActivity.class, null, "handler");
    }

    private static Intent login(String user) {
        // UAResult holds user and password; an empty user also gets an empty password.
        return new Intent().putExtra("UAResult", new String[] {user, user.isEmpty() ? "" : "secret"});
    }

    /** Title, action button ("-" when hidden) and status ("note" for a subscription note, "-" when hidden). */
    private static String row(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        // The status column falls back to the status text when the subscription note is hidden.
        return textOf(row, ViewIds.productTitle) + " " + textOf(row, ViewIds.actionButton) + " "
                + textOf(row, row.findViewById(ViewIds.subscriptionNote).getVisibility() == View.VISIBLE
                ? ViewIds.subscriptionNote : ViewIds.statusText);
    }

    private static String textOf(View root, int id) {
        View view = root.findViewById(id);
        // Hidden views read as "-"; visible ones are read as TextView, which the buttons also are.
        return view.getVisibility() != View.VISIBLE ? "-" : ((TextView) view).getText().toString();
    }
}
