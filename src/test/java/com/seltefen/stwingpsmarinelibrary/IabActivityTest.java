package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seltefen.billing.IabProductDetailsActivity;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import app.resources.ResourceIds;
import app.resources.ViewIds;
import iab.BillingHelper;
import iab.BillingResult;
import iab.Inventory;
import iab.ProductItem;
import iab.Purchase;
import iab.PurchaseRecord;
import iab.Route;
import licensing.ChartIndex;

@RunWith(RobolectricTestRunner.class)
public class IabActivityTest {

    private ChartIndex index;

    @Before
    public void setUp() {
        index = ChartIndex.getInstance();
        index.init(RuntimeEnvironment.getApplication());
        index.clearCredentials();
    }

    @Test
    public void advertisementButtonAsksForTheAccountThenEndsAtTheServiceRefusal() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onAdvertisementButtonClick(null);
        ShadowActivity.IntentForResult open = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(14, open.requestCode);

        IabActivity activity = Robolectric.buildActivity(IabActivity.class, open.intent).setup().get();
        ShadowActivity screen = shadowOf(activity);
        ShadowActivity.IntentForResult account = screen.getNextStartedActivityForResult();
        assertEquals(UserAccountActivity.class.getName(), account.intent.getComponent().getClassName());
        assertEquals(5, account.requestCode);
        assertTrue(account.intent.getBooleanExtra("UACancelable", false));
        assertEquals(text(ResourceIds.accountRequired), account.intent.getStringExtra("UADescription"));

        screen.receiveResult(account.intent, Activity.RESULT_OK, login("", ""));
        assertEquals(text(ResourceIds.invalidCredentials), ShadowToast.getTextOfLatestToast());
        account = screen.getNextStartedActivityForResult();
        assertEquals(5, account.requestCode);

        screen.receiveResult(account.intent, Activity.RESULT_OK, login("skipper", "secret"));
        assertEquals("skipper", index.getUser());
        idle();
        assertEquals(text(ResourceIds.accessDenied), latestAlertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledAccountClosesTheScreen() {
        IabActivity activity = Robolectric.buildActivity(IabActivity.class).setup().get();
        ShadowActivity screen = shadowOf(activity);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void productReplyFillsTheSortedListWithRowStatesAndDetails() throws Exception {
        IabActivity activity = openBehindCheck();
        Inventory store = ((BillingHelper) field(activity, "billingHelper")).getInventory();
        store.addDetails(new Purchase("sub.plain", "Plain subscription (App)", "Monthly", "2.00"));
        store.addDetails(new Purchase("sub.renew", "Renewing", "Yearly", "20.00"));
        store.addDetails(new Purchase("chart.a", "alpha", "Chart A", "5.00"));
        store.addDetails(new Purchase("chart.b", "Beta", "Chart B", "6.00"));
        store.addPurchase(new PurchaseRecord("subs", "sub.renew", true));
        reply(activity, "{Uid:7, Pids:["
                + product("chart.b", 0, 0, "null", "SortOrder:null")
                + product("sub.renew", 1, 1, "null", "SortOrder:2")
                + product("chart.a", 1, 0, "'https://example.com/a'", "Owned2:0")
                + product("sub.plain", 1, 1, "null", "SortOrder:1")
                + product("gone", 0, 0, "null", "SortOrder:0").replaceAll(",$", "") + "]}");

        ListView list = activity.findViewById(ViewIds.productList);
        ListAdapter rows = list.getAdapter();
        assertEquals(5, rows.getCount());
        String[] titles = {"Plain subscription (App)", "Renewing", "alpha", "Beta", ""};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((ProductItem) rows.getItem(i)).getTitle());
        }
        View plain = rows.getView(0, null, list);
        assertEquals("Plain subscription", textOf(plain, ViewIds.productTitle));
        assertEquals(text(ResourceIds.subscribeButton), textOf(plain, ViewIds.actionButton));
        assertEquals("2.00", textOf(plain, ViewIds.statusText));
        View renew = rows.getView(1, null, list);
        assertEquals(text(ResourceIds.manageSubscription), textOf(renew, ViewIds.actionButton));
        assertEquals(View.VISIBLE, renew.findViewById(ViewIds.subscriptionNote).getVisibility());
        View owned = rows.getView(2, null, list);
        assertEquals(text(ResourceIds.alreadyPurchased), textOf(owned, ViewIds.statusText));
        assertEquals(View.INVISIBLE, owned.findViewById(ViewIds.actionButton).getVisibility());
        View buy = rows.getView(3, null, list);
        assertEquals(text(ResourceIds.buyButton), textOf(buy, ViewIds.actionButton));
        assertEquals(text(ResourceIds.addLicenseTitle), textOf(rows.getView(4, null, list), ViewIds.productTitle));

        buy.findViewById(ViewIds.detailsButton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        owned.findViewById(ViewIds.detailsButton).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(IabProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        IabProductDetailsActivity page = Robolectric.buildActivity(IabProductDetailsActivity.class, details).setup().get();
        View web = ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/a", shadowOf((android.webkit.WebView) web).getLastLoadedUrl());

        buy.findViewById(ViewIds.actionButton).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(text(ResourceIds.accessDenied), latestAlertMessage());
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        reply(activity, "{Nonce:'n1'}");
        assertSame(refusal, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void licenceKeyDialogSendsTheKeyAndTheRepliesStoreTheirRecords() throws Exception {
        IabActivity activity = openBehindCheck();
        reply(activity, "{Uid:7, Pids:[]}");
        ListView list = activity.findViewById(ViewIds.productList);
        assertEquals(text(ResourceIds.noProducts), textOf(activity.getWindow().getDecorView(), ViewIds.emptyText));
        rows(list).getView(0, null, list).findViewById(ViewIds.actionButton).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText key = dialog.findViewById(ViewIds.licenseKey);
        key.setText(" ab12-cd34 ");
        assertEquals(" AB12-CD34 ", key.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(text(ResourceIds.accessDenied), latestAlertMessage());

        reply(activity, "{UPid:4242, Act:'c1', UMod:3}");
        assertTrue(index.findLicense(4242, 3) != -1);
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, check.requestCode);
        assertEquals("4242_3", check.intent.getStringExtra("CSResult"));

        reply(activity, "{UPid:65682, Act:'d1'}");
        assertEquals(text(ResourceIds.demoLicense), latestAlertMessage());
        assertTrue(index.findLicense(65682, 0) != -1);
        reply(activity, "{UPid:69632, Act:'p1'}");
        assertEquals("p1_69632", index.getAppId(activity.getPackageName(), licensing.PackageIdentity.getId(activity)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("IABResult", 0));
    }

    @Test
    public void purchaseReplyStoresTheChartAndTheStatusCheckAnswerGoesBack() throws Exception {
        IabActivity activity = openBehindCheck();
        BillingResult.PurchaseData data = new BillingResult.PurchaseData();
        data.productId = 5151;
        data.module = 2;
        data.appId = "x";
        data.newFile = 1;
        purchase(activity).onIabPurchaseFinished(new BillingResult(0, "", data), null);
        assertTrue(index.findLicense(5151, 2) != -1);
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("5151_2_1", check.intent.getStringExtra("CSResult"));

        shadowOf(activity).receiveResult(check.intent, Activity.RESULT_OK,
                new Intent().putExtra("Success", true).putExtra("Data", "5151_2_1"));
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("IABResult", 0));
        assertEquals("5151_2_1", shadowOf(activity).getResultIntent().getStringExtra("chartManagerData"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serviceCodesShowTheirMessages() throws Exception {
        IabActivity activity = openBehindCheck();
        Object[][] codes = {{-10, ResourceIds.cannotConnect}, {11, ResourceIds.cannotConnect},
                {17, ResourceIds.cannotConnect}, {-5, ResourceIds.cannotConnect}, {-8, ResourceIds.cannotConnect},
                {6, ResourceIds.requestRejected}, {13, ResourceIds.accessDenied},
                {97, ResourceIds.invalidChecksum}, {-7, ResourceIds.expiredError}, {99, ResourceIds.serviceError}};
        for (Object[] code : codes) {
            handler().sendEmptyMessage((Integer) code[0]);
            idle();
            assertEquals("code " + code[0], text((Integer) code[1]), latestAlertMessage());
        }
        reply(activity, "{Uid:'x'}");
        assertEquals(text(ResourceIds.serviceError), latestAlertMessage());
        BillingResult.PurchaseData refused = new BillingResult.PurchaseData();
        refused.response = -5;
        purchase(activity).onIabPurchaseFinished(new BillingResult(0, "", refused), null);
        assertEquals(text(ResourceIds.cannotConnect), latestAlertMessage());

        handler().sendEmptyMessage(4);
        idle();
        assertEquals(text(ResourceIds.accountNotFound), ShadowToast.getTextOfLatestToast());
        assertFalse(index.hasCredentials());
        assertEquals(5, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void licenceCheckCodesAndBillingCodesShowTheirMessages() throws Exception {
        IabActivity activity = openBehindCheck();
        reply(activity, "{Uid:7, Pids:[]}");
        ListView list = activity.findViewById(ViewIds.productList);
        rows(list).getView(0, null, list).findViewById(ViewIds.actionButton).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        for (int code : new int[] {-5, -8}) {
            handler().sendEmptyMessage(code);
            idle();
            assertEquals(text(ResourceIds.invalidLicenseNumber), latestAlertMessage());
        }
        reply(activity, "{UPid:4242, Act:'c1'}");
        assertEquals(text(ResourceIds.serviceError), latestAlertMessage());

        String error = text(ResourceIds.purchaseError);
        Object[][] codes = {{-1001, text(ResourceIds.billingError) + " (-1001)"},
                {-1010, text(ResourceIds.billingError) + " (-1010)"}, {3, text(ResourceIds.billingUnavailable)},
                {4, text(ResourceIds.itemUnavailable)}, {5, error + " (5)"}, {6, error + " (6)"},
                {7, text(ResourceIds.itemAlreadyOwned)}, {8, text(ResourceIds.itemNotOwned)}, {2, error}};
        for (Object[] code : codes) {
            purchase(activity).onIabPurchaseFinished(new BillingResult((Integer) code[0], ""), null);
            assertEquals(code[1], latestAlertMessage());
        }
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        purchase(activity).onIabPurchaseFinished(new BillingResult(1, ""), null);
        purchase(activity).onIabPurchaseFinished(new BillingResult(-1005, ""), null);
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Opens the screen with stored credentials; billing is set up and the service's refusal dropped. */
    private IabActivity openBehindCheck() throws Exception {
        index.setCredentials("skipper", "secret");
        IabActivity activity = Robolectric.buildActivity(IabActivity.class).setup().get();
        while (field(activity, "licenseChecker") == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        handler().removeMessages(13);
        return activity;
    }

    /** Makes the licence service's answer the test's own JSON and sends the success code. */
    private void reply(IabActivity activity, String json) throws Exception {
        JSONObject response = ((Route) field(activity, "licenseChecker")).getResponse();
        ArrayList<String> old = new ArrayList<String>();
        response.keys().forEachRemaining(old::add);
        for (String key : old) {
            response.remove(key);
        }
        JSONObject made = new JSONObject(json);
        for (Iterator<String> keys = made.keys(); keys.hasNext(); ) {
            String key = keys.next();
            response.put(key, made.get(key));
        }
        handler().sendEmptyMessage(0);
        idle();
    }

    private static String product(String playId, int owned, int subType, String link, String sort) {
        return "{PlayId:'" + playId + "', Owned:" + owned + ", Image1:null, Image2:null, Link:" + link
                + ", Artnr:'A" + playId + "', SubType:" + subType + ", " + sort + "},";
    }

    private static BillingHelper.PurchaseListener purchase(IabActivity activity) throws Exception {
        return (BillingHelper.PurchaseListener) field(activity, "purchaseListener");
    }

    private static Handler handler() throws Exception {
        return (Handler) field(null, "handler");
    }

    private static Object field(IabActivity activity, String name) throws Exception {
        Field f = IabActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(activity);
    }

    private static ListAdapter rows(ListView list) {
        return list.getAdapter();
    }

    private static Intent login(String user, String password) {
        return new Intent().putExtra("UAResult", new String[] {user, password});
    }

    private static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String latestAlertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
