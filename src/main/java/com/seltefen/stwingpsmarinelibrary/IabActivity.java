package com.seltefen.stwingpsmarinelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.seltefen.billing.IabProductDetailsActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources.DrawableIds;
import app.resources.IntegerIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import licensing.ChartIndex;
import licensing.PackageIdentity;

import iab.BillingHelper;
import iab.BillingResult;
import iab.Inventory;
import iab.ProductItem;
import iab.Purchase;
import iab.PurchaseRecord;
import iab.PurchaseSecurity;
import iab.Route;

import app.ixtatro.Base64DecoderException;

/**
 * Lists the products offered by the license service, merged with Google Play details, and handles
 * purchases, license key entry and subscription management. The flow is: credentials, then billing
 * setup, then the license checker, then the product request, then the inventory query, then the
 * list. Results go back to the caller through setResult with an "IABResult" extra.
 */
public class IabActivity extends Activity
{
	private BillingHelper billingHelper;
	private Route licenseChecker;

	/**
	 * Every licenseChecker response arrives through the same handler, so this tells handleResult
	 * which request the next Message answers. It must be set before each request is sent.
	 */
	private PurchaseState purchaseState;
	/**
	 * Static so the static showProgress, called from LicenseDialogFragment, can store it. It is
	 * reset in onCreate and dismissed when the StCheckLicnr response arrives.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * products holds the service entries in server order. items is the adapter's backing list, so
	 * it is changed in place with clear and add and never replaced.
	 */
	private ArrayList<ProductEntry> products;
	private ArrayList<ProductItem> items;
	private ListView listView;
	/**
	 * Taken from "Uid" in the product response and put into the purchase payload. It stays 0 until
	 * a product response has been parsed.
	 */
	private int userId;

	private BillingHelper.InventoryListener inventoryListener;
	private BillingHelper.PurchaseListener purchaseListener;
	private static Handler handler;

	private enum PurchaseState
	{
		StCheckPem,
		StAvailProducts,
		StCheckLicnr,
		StNonce,
	}

	/**
	 * Routes each Message to handleResult on the thread that created the Handler.
	 */
	private class MessageCallback implements Handler.Callback
	{
		@Override
		public boolean handleMessage(Message message)
		{
			IabActivity.this.handleResult(message);
			return (true);
		}
	}

	// Called when the activity is first created
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.iabActivity);

		// Initialize variables
		progressDialog = null;

		// Find the ListView resource.
		listView = (ListView)findViewById(ViewIds.productList);
		listView.setEmptyView(findViewById(ViewIds.emptyText));
		listView.setCacheColorHint(0);

		// Create and set the list adapter.
		products = new ArrayList<ProductEntry>();
		items = new ArrayList<ProductItem>();
		ProductAdapter adapter = new ProductAdapter(this, LayoutIds.productRow, items);
		listView.setAdapter(adapter);

		// Create listener objects for the BillingHelper class.
		inventoryListener = new BillingHelper.InventoryListener()
		{
			@Override
			public void onQueryInventoryFinished(BillingResult result, Inventory inventory)
			{
				onInventoryLoaded(result, inventory);
			}
		};

		purchaseListener = new BillingHelper.PurchaseListener()
		{
			@Override
			public void onIabPurchaseFinished(BillingResult result, PurchaseRecord purchase)
			{
				onPurchaseFinished(result, purchase);
			}
		};

		// The singleton must be loaded before hasCredentials is consulted below.
		ChartIndex chartManager = ChartIndex.getInstance();

		// Load the chartManager if necessary.
		if (!chartManager.isLoaded())
			chartManager.load(getApplicationContext());

		// Ensure we have login credentials.
		if (!ChartIndex.getInstance().hasCredentials())
		{
			// The credentials are missing, so we start up the user account dialog.
			startUserAccount();
		}
		else
		{
			// Continue with loading the product information.
			setupBilling();
		}
	}
	
	/**
	 * The license checker is only created after billing setup succeeds. On failure nothing more is
	 * requested and the list keeps showing its empty view.
	 */
	private void setupBilling()
	{
		// Create the In-app Billing helper class.
		billingHelper = new BillingHelper(this);

		billingHelper.startSetup(new BillingHelper.SetupListener()
		{
			@Override
			public void onSetupFinished(BillingResult result)
			{
				if (!result.isSuccess())
				{
					// There was a problem setting up In-app Billing.
					new StringBuilder().append("Problem setting up In-app Billing: ").append(result);
				}
				else
				{
					// Continue by creating the license checker.
					initLicenseChecker();
				}
			}
		});
	}
	
	private void initLicenseChecker()
	{
		// The handler must exist before Route is built so responses have somewhere to go. It is
		// created here, on the UI thread, so handleResult runs there too.
		handler = new Handler(new MessageCallback());

		try
		{
			licenseChecker = new Route(this, handler);
		}
		catch (Base64DecoderException ex)
		{
			new StringBuilder().append("Base64DecoderException: ").append(ex.getMessage());
		}
		catch (IOException ex)
		{
			new StringBuilder().append("IOException: ").append(ex.getMessage());
		}

		// licenseChecker stays null when construction threw. From then on handleResult ignores
		// every message.
		if (licenseChecker == null)
		{
			// License checker instantiation failed.
			Toast.makeText(getApplicationContext(), this.getResources().getString(ResourceIds.serviceError), Toast.LENGTH_LONG).show();
		}
		else
		{
			// Request the list of available products.
			purchaseState = PurchaseState.StAvailProducts;
			// The answer comes back through handleResult in the StAvailProducts state.
			licenseChecker.requestProducts(ChartIndex.getInstance());
		}
	}

	/**
	 * Indeterminate and not cancelable, so the user waits until the license check response
	 * dismisses it.
	 */
	private static void showProgress(IabActivity activity)
	{
		progressDialog = ProgressDialog.show(activity, "",
				activity.getResources().getString(ResourceIds.checkingLicense), true, false);
	}

	/**
	 * message.what carries the result code, where 0 is success. Its meaning depends on
	 * purchaseState, and non-zero codes are passed to showErrorMessage.
	 */
	private void handleResult(Message message)
	{
		int result = message.what;

		// Ignore messages when the license checker is not available.
		if (licenseChecker == null)
			return;

		if (purchaseState == PurchaseState.StCheckPem)
		{
			// Check the result.
			if (result == 0)
			{
				// Refresh available products list.
				purchaseState = PurchaseState.StAvailProducts;
				licenseChecker.requestProducts(ChartIndex.getInstance());
			}
			else
				showErrorMessage(result, true);
		}
		else if (purchaseState == PurchaseState.StAvailProducts)
		{
			// Check the result.
			if (result == 0)
			{
				// billingHelper is nulled in onDestroy. A response arriving afterwards must not
				// start an inventory query.
				if (billingHelper == null)
					return;

				// Fill the list of products with the result.
				products.clear();
				try
				{
					// getInt and getJSONArray throw JSONException on a missing or mistyped field.
					// That is handled below as an incompatible service.
					userId = licenseChecker.getResponse().getInt("Uid");

					JSONArray pids = licenseChecker.getResponse().getJSONArray("Pids");
					for (int i = 0; i < pids.length(); i++)
					{
						JSONObject jsonProd = pids.getJSONObject(i);

						int sortOrder;
						// A missing or JSON-null SortOrder becomes 9999, because org.json's
						// getString returns "null" for a JSON null. So orders 1, null, 5 end up as
						// 1, 5, 9999.
						if (jsonProd.has("SortOrder"))
						{
							if (jsonProd.getString("SortOrder").equals("null"))
								sortOrder = 9999;
							else
								sortOrder = jsonProd.getInt("SortOrder");
						}
						else
							sortOrder = 9999;

						// Only Owned == 1 counts as owned. ProductEntry turns "null" image and
						// link strings into "".
						ProductEntry entry = new ProductEntry(jsonProd.getString("PlayId"), jsonProd.getInt("Owned") == 1, jsonProd.getString("Image1"), jsonProd.getString("Image2"), jsonProd.getString("Link"),
																jsonProd.getString("Artnr"), jsonProd.getInt("SubType"), sortOrder);
						products.add(entry);
					}
				}
				catch (JSONException e)
				{
					// Assume an incompatible version of the web service if a type mismatch occurs
					// in the JSON object.
					showErrorMessage(-1, true);
					return;
				}

				// If we don't have a PlayId then just show a generic warning.
				if (products.size() <= 0)
				{
					TextView tv = (TextView)listView.getEmptyView().findViewById(ViewIds.emptyText);
					tv.setText(getResources().getString(ResourceIds.noProducts));

					// Also add the license installation item to the list.
					if (this.getResources().getInteger(IntegerIds.EnableIAB) != this.getResources().getInteger(IntegerIds.DisableIAB))
					{
						ProductItem purchaseItem = new ProductItem("98765");
						items.add(purchaseItem);
					}

					refreshList();
					return;
				}

				// Fill two list of products (subscriptions and products separately) for the
				// call to be send to the billing helper.
				ArrayList<String> additionalSkuList = new ArrayList<String>();
				ArrayList<String> additionalSubsList = new ArrayList<String>();
				for (ProductEntry entry : products)
				{
					// subType 0 is a one-time product and any other value is a subscription. The
					// adapter and the nonce step use the same split.
					if (entry.subType == 0)
						additionalSkuList.add(entry.playId);
					else
						additionalSubsList.add(entry.playId);
				}

				// Retrieve details for all listed products.
				try
				{
					// The result arrives through inventoryListener in onInventoryLoaded.
					billingHelper.queryInventoryAsync(true, additionalSkuList, additionalSubsList, inventoryListener);
				}
				catch (BillingHelper.BillingException ex)
				{
					// Problem starting the inventory query. Display no details.
				}
			}
			else if (result == 4)
			{
				// Account not found.
				Toast.makeText(this, this.getResources().getString(ResourceIds.accountNotFound), Toast.LENGTH_LONG).show();

				// Clear the login credentials to avoid continuous loop of error messages.
				ChartIndex.getInstance().clearCredentials();

				// And restart the account dialog for new login credentials.
				startUserAccount();
			}
			else
			{
				// Show error message.
				showErrorMessage(result, true);
			}
		}
		else if (purchaseState == PurchaseState.StCheckLicnr)
		{
			// Closes the spinner shown by LicenseDialogFragment before any result dialog appears.
			if (progressDialog != null)
				progressDialog.dismiss();

			// Check the result.
			if (result == 0)
			{
				ChartIndex chartIndex = ChartIndex.getInstance();

				String psid = PackageIdentity.getId(this);

				// Store the license result if it is a new one.
				try
				{
					// Retrieve the required values from the JSON object.
					int pid = licenseChecker.getResponse().getInt("UPid");
					String appId = licenseChecker.getResponse().getString("Act");

					// Pro or trial license.
					if ((pid == 69632) || (pid == 69633))
					{
						String oldAppId = chartIndex.getAppId(getPackageName(), psid);
						// The stored id has the form appId + "_" + pid, for example "abc_69632".
						// It is rewritten only when it differs.
						if (!oldAppId.equals(appId + "_" + pid * 1))
						{
							// Changes in the license, store the new application id.
							chartIndex.setAppId(getPackageName(), psid, appId, pid * 1);
						}

						// Acknowledge the user has a Pro or trial license.
						showAlert(getResources().getString(ResourceIds.licenseTitle), getResources().getString(ResourceIds.fullLicense), true, 1);
					}
					// Demo license.
					else if (pid == 65682)
					{
						// The record uses module 0. It is added only when no record with the same
						// product and module exists, so repeated checks never duplicate it.
						ChartIndex.ChartCell cell = new ChartIndex.ChartCell();
						cell.productId = pid;
						cell.module = 0;
						cell.appId = appId;
						int index = chartIndex.findLicense(cell.productId, cell.module);
						if (index == -1)
						{
							// Add a new License Result record.
							cell.isNew = true;
							chartIndex.addLicense(cell);
						}

						// A result of -1 makes showAlert finish without calling setResult, so the
						// caller sees the activity's default RESULT_CANCELED.
						showAlert(getResources().getString(ResourceIds.licenseTitle), getResources().getString(ResourceIds.demoLicense), true, -1);
					}
					// Chart products.
					else if (ChartIndex.getInstance().isChartProduct(pid))
					{
						// Chart cell belongs to a new License Result.
						ChartIndex.ChartCell cell = new ChartIndex.ChartCell();
						cell.productId = pid;
						// UMod is read only for chart products. If it is absent, the JSONException
						// branch below runs.
						cell.module = licenseChecker.getResponse().getInt("UMod");
						cell.appId = appId;
						int index = chartIndex.findLicense(cell.productId, cell.module);
						if (index == -1)
						{
							// Add a new License Result record.
							cell.isNew = true;
							chartIndex.addLicense(cell);
						}

						// Display a purchase accepted dialog and optional install chart dialog.
						showLicenseResult(getResources().getString(ResourceIds.purchaseAcceptedTitle),
											getResources().getString(ResourceIds.purchaseAccepted), cell.productId, cell.module, (cell.newFile != 0));
					}
				}
				catch (JSONException e)
				{
					// Assume an incompatible version of the web service
					// if a type mismatch occurs in the JSON object.
					showErrorMessage(-1, true);
				}
			}
			else
			{
				// Display error message.
				showErrorMessage(result, false);
			}
		}
		else if (purchaseState == PurchaseState.StNonce)
		{
			// Check the result.
			if (result == 0)
			{
				try
				{
					PurchaseSecurity security = PurchaseSecurity.getInstance();
					String nonce = licenseChecker.getResponse().getString("Nonce");

					// The nonce is stored before the purchase flow starts. The SKU and subtype
					// were stored earlier by startPurchase.
					security.setNonce(nonce);

					// Products and subscriptions use different purchase flows.
					if (security.getSubType() == 0)
					{
						// One-time purchases carry an empty user name; subscriptions carry the
						// account name. Request code 9999 comes back through onActivityResult,
						// which passes it to billingHelper.handleActivityResult.
						String payload = ChartIndex.getInstance().createPayload(userId, "");
						billingHelper.launchPurchaseFlow(this, security.getSku(), 9999, purchaseListener, payload);
					}
					else
					{
						// Send the user account for the Purchase.
						String payload = ChartIndex.getInstance().createPayload(userId, ChartIndex.getInstance().getUserName());
						billingHelper.launchSubscriptionPurchaseFlow(this, security.getSku(), 9999, purchaseListener, payload);
					}
				}
				catch (BillingHelper.BillingException ex)
				{
					// Show error message.
					showErrorMessage(-1, true);
				}
				catch (JSONException e)
				{
					// Show error message.
					showErrorMessage(-1, true);
				}
			}
			else
			{
				// Show error message.
				showErrorMessage(result, false);
			}
		}
	}

	/**
	 * The dialog can be cancelled, and a cancel finishes this activity in onActivityResult under
	 * request code 5.
	 */
	private void startUserAccount()
	{
		// Account not found. Ask for the login credentials.
		Intent intent = new Intent(this, UserAccountActivity.class);
		intent.putExtra("UACancelable", true);
		intent.putExtra("UADescription", this.getResources().getString(ResourceIds.accountRequired));
		startActivityForResult(intent, 5);
	}

	/**
	 * csResult has the form "pid_mod" or "pid_mod_1"; see showLicenseResult. The answer comes back
	 * as request code 7.
	 */
	private void startStatusCheck(String csResult)
	{
		Intent intent = new Intent(this, StatusCheckActivityAccountNew.class);
		intent.putExtra("CSResult", csResult);
		startActivityForResult(intent, 7);
	}

	private void refreshList()
	{
		ProductAdapter adapter = (ProductAdapter)listView.getAdapter();
		if (adapter == null)
		{
			adapter = new ProductAdapter(this, LayoutIds.productRow, items);
			listView.setAdapter(adapter);
		}
		else
			adapter.notifyDataSetChanged();
	}

	/**
	 * The result is not examined. Entries without Play details are dropped, and the rest are
	 * sorted before display.
	 */
	private void onInventoryLoaded(BillingResult result, Inventory inventory)
	{
		// Clear old items and add new items in the prefered order.
		items.clear();
		for (ProductEntry entry : products)
		{
			if (inventory.hasDetails(entry.playId))
			{
				Purchase purchase = inventory.getDetails(entry.playId);

				// Check if a purchase is known for any of the subtypes.
				boolean purchased;
				// For one-time products, ownership reported by either the server or Play counts.
				// For subscriptions, server ownership only counts when Play also has a "subs"
				// purchase record.
				if (entry.subType == 0)
				{
					// Check if the item is purchased.
					boolean isPurchased = inventory.hasPurchase(entry.playId);
					purchased = entry.owned | isPurchased;
				}
				else
				{
					// Only subscription items use the owned state.
					if ((inventory.getPurchaseInfo(entry.playId) != null) && (inventory.getPurchaseInfo(entry.playId).getItemType().toString().equals("subs")))
						purchased = entry.owned;
					else
						purchased = false;
				}
				
				// Check if auto-renewal is active. Note: may return NULL.
				boolean renewing = false;
				if (inventory.getPurchaseInfo(entry.playId) != null)
					renewing = inventory.getPurchaseInfo(entry.playId).isAutoRenewing();

				ProductItem item = new ProductItem(purchase, entry.image1, entry.image2, entry.link, entry.artNr, entry.subType, entry.sortOrder, purchased, renewing);
				items.add(item);
			}
		}

		// Place the products with the lowest sort order at the top of our internal list.
		// Items with the same sort order are sorted alphabetically.
		Collections.sort(items, new Comparator<ProductItem>()
		{
			// Lower sortOrder comes first, and ties are ordered by title ignoring case. For
			// example (2,"b"), (1,"z"), (2,"A") become (1,"z"), (2,"A"), (2,"b").
			public int compare(ProductItem item1, ProductItem item2)
			{
				if (item1.getSortOrder() == item2.getSortOrder())
					return (item1.getTitle().compareToIgnoreCase(item2.getTitle()));
				else if (item1.getSortOrder() > item2.getSortOrder())
					return 1;
				else if (item1.getSortOrder() < item2.getSortOrder())
					return -1;
				else
					return 0;
			}
		});

		// Add the product for installing the license manager data file.
		if (this.getResources().getInteger(IntegerIds.EnableIAB) != this.getResources().getInteger(IntegerIds.DisableIAB))
		{
			ProductItem purchaseItem = new ProductItem("98765");
			items.add(purchaseItem);
		}
		refreshList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		new StringBuilder().append("onActivityResult(").append(requestCode).append(",").append(resultCode).append(",").append(data);

		// Decode the result of the user name and password dialog.
		if (requestCode == 5)
		{
			// Dismiss the dialog before restarting the users
			finishActivity(5);

			// Check for the cancel result of the user account dialog.
			if (resultCode != Activity.RESULT_OK)
			{
				finish();
				return;
			}

			// Decode the user name and password from the dialog.
			String[] userAccount = data.getStringArrayExtra("UAResult");
			// Both user name and password must be non-empty, otherwise the dialog is shown again.
			if ((userAccount.length == 2) && (userAccount[0].length() != 0) && (userAccount[1].length() != 0))
			{
				// Set the login details in the chart manager.
				ChartIndex.getInstance().setCredentials(userAccount[0],userAccount[1]);

				// Continue with loading the product information.
				setupBilling();
			}
			else
			{
				// Nope, problems ... so we try again.
				Toast.makeText(this, this.getResources().getString(ResourceIds.invalidCredentials), Toast.LENGTH_LONG).show();

				// Try the user account activity again.
				startActivityForResult(new Intent(this, UserAccountActivity.class), 5);
			}
		}

		// Get the result from the status check activity
		else if (requestCode == 7)
		{
			// Process purchases
			if (resultCode == Activity.RESULT_OK)
			{
				boolean success = data.getBooleanExtra("Success", false);
				// When Success is false, the activity stays open and no result is set.
				if (success)
				{
					// Return the result of the purchases to the calling application.
					String returnData = data.getStringExtra("Data");
					Intent result = new Intent();
					// Result 2 hands the status check's "Data" string back to the caller.
					result.putExtra("IABResult", 2);
					result.putExtra("chartManagerData", returnData);
					setResult(Activity.RESULT_OK, result);

					// Mark results as processed
					finish();
				}
			}
		}
		// Activity returned from the Google Play app or the online shop.
		else if (requestCode == 5678)
		{
			// The user has returned from the Google Play Store or from the shop.
			finish();
		}
		// Pass the result of the IAB library.
		else if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode,data);
	}

	/**
	 * Mirrors the StCheckLicnr handling, but takes its values from the purchase data, including
	 * newFile. Failures go to showPurchaseError, and a non-zero purchase response goes to
	 * showErrorMessage.
	 */
	private void onPurchaseFinished(BillingResult result, PurchaseRecord purchase)
	{
		if (result.isFailure())
		{
			new StringBuilder().append("Error purchasing: ").append(result);
			showPurchaseError(result);
			return;
		}

		BillingResult.PurchaseData purchaseData = result.getPurchaseData();
		if (purchaseData.response == 0)
		{
			ChartIndex chartIndex = ChartIndex.getInstance();

			String psid = PackageIdentity.getId(this);

			// Store the license result if it is a new one.

			// Pro or trial license.
			if ((purchaseData.productId == 69632) || (purchaseData.productId == 69633))
			{
				// Retrieve the AppId from the purchase data.
				String newAppId = purchaseData.appId;

				String oldAppId = chartIndex.getAppId(getPackageName(), psid);
				if (!oldAppId.equals(newAppId + "_" + purchaseData.productId))
				{
					// Changes in the license, store the new application id.
					chartIndex.setAppId(this.getPackageName(), psid, newAppId, purchaseData.productId);
				}

				// Acknowledge the user has a Pro or trial license.
				showAlert(getResources().getString(ResourceIds.licenseTitle), getResources().getString(ResourceIds.fullLicense), true, 1);
			}
			// Demo license.
			else if (purchaseData.productId == 65682)
			{
				ChartIndex.ChartCell cell = new ChartIndex.ChartCell();
				cell.productId = purchaseData.productId;
				cell.module = 0;
				cell.appId = purchaseData.appId;
				int index = chartIndex.findLicense(cell.productId, cell.module);
				if (index == -1)
				{
					// Add a new License Result record.
					cell.isNew = true;
					chartIndex.addLicense(cell);
				}

				showAlert(getResources().getString(ResourceIds.licenseTitle), getResources().getString(ResourceIds.demoLicense), true, -1);
			}
			// Chart products.
			else if (ChartIndex.getInstance().isChartProduct(purchaseData.productId))
			{
				// Chart cell belongs to a new License Result.
				ChartIndex.ChartCell cell = new ChartIndex.ChartCell();
				cell.productId = purchaseData.productId;
				cell.module = purchaseData.module;
				cell.appId = purchaseData.appId;
				cell.newFile = purchaseData.newFile;

				// Add a new chart cell object.
				int index = chartIndex.findLicense(cell.productId, cell.module);
				if (index == -1)
				{
					// Add a new License Result record.
					cell.isNew = true;
					chartIndex.addLicense(cell);
				}

				// Display a purchase accepted dialog and optional install chart dialog.
				showLicenseResult(getResources().getString(ResourceIds.purchaseAcceptedTitle),
									getResources().getString(ResourceIds.purchaseAccepted), cell.productId, cell.module, (cell.newFile != 0));
			}
		}
		else
		{
			// Show error message.
			showErrorMessage(purchaseData.response, false);
		}
	}

	/**
	 * Asks for a license key. The key is uppercased while typing and trimmed before it is sent.
	 */
	public static class LicenseDialogFragment extends DialogFragment
	{
		IabActivity activity;
		public LicenseDialogFragment(IabActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// Get the layout inflater.
			LayoutInflater inflater = activity.getLayoutInflater();

			// Inflate and set the layout for the dialog view.
			final View view = inflater.inflate(LayoutIds.licenseDialog, null);

			// Set the filter so the license key is shown in uppercase.
			((EditText)view.findViewById(ViewIds.licenseKey)).setFilters(new InputFilter[] { new InputFilter.AllCaps()});

			// Build the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setView(view);

			// Set the title.
			builder.setTitle(getResources().getString(ResourceIds.addLicenseTitle));

			// Add action buttons.
			builder.setPositiveButton(ResourceIds.okButton, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					String result = ((EditText)view.findViewById(ViewIds.licenseKey)).getText().toString().trim();

					// Check the license number.
					activity.purchaseState = PurchaseState.StCheckLicnr;
					activity.licenseChecker.checkLicenseNumber(ChartIndex.getInstance(), result);

					// Show waiting spinner.
					showProgress(activity);
				}
			});

			builder.setNegativeButton(ResourceIds.cancelButton, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
				}
			});

			// Create the dialog object and return it.
			return builder.create();
		}
	}

	/**
	 * When completed is true, OK closes the activity, and a result other than -1 is returned as
	 * RESULT_OK with "IABResult". Nothing is shown once the activity is finishing, so no dialog is
	 * attached to an activity that is going away.
	 */
	private void showAlert(String title, String message, boolean completed, final int result)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (completed)
				{
					if (result != -1)
					{
						Intent data = new Intent();
						data.putExtra("IABResult", result);
						setResult(RESULT_OK, data);
					}
					finish();
				}
			}
		});

		// Show alert
		if (!this.isFinishing())
			builder.show();
	}

	private void showLicenseResult(String title, String message, final int pid, final int mod, final boolean newFile)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);

		// Result data: product id, module and an optional new-file flag.
		final String resultData;
		// For example pid 123, module 4 and a new file give "123_4_1"; without the new file it is
		// "123_4".
		if (newFile == true)
			resultData = String.valueOf(pid) + "_" + String.valueOf(mod) + "_1";
		else
			resultData = String.valueOf(pid) + "_" + String.valueOf(mod);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				startStatusCheck(resultData);
			}
		});

		// Show alert.
		if (!this.isFinishing())
			builder.show();
	}

	private void showLicenseKeyDialog()
	{
		// Create an instance of the dialog fragment.
		DialogFragment dialogFragment = new LicenseDialogFragment(this);

		// Show the dialog.
		dialogFragment.show(getFragmentManager(), "LicDialog");
	}

	/**
	 * Codes 1 and -1005 are treated as cancellations and show nothing. The other negative codes in
	 * the list show a billing error with the code appended, and unlisted codes keep the generic
	 * purchase error. The alert never closes the activity.
	 */
	private void showPurchaseError(BillingResult result)
	{
		boolean showMessage = true;
		Resources res = getResources();

		String message = res.getString(ResourceIds.purchaseError); 

		switch (result.getResponse())
		{
			case 1:
				message = res.getString(ResourceIds.purchaseCanceled);
				showMessage = false;
				break;

			case -1010:
			case -1009:
			case -1008:
			case -1007:
			case -1006:
			case -1004:
			case -1003:
			case -1002:
			case -1001:
				message = res.getString(ResourceIds.billingError) + " (" + result.getResponse() + ")";
				break;

			case -1005:			
				message = res.getString(ResourceIds.purchaseCanceled);
				showMessage = false;
				break;

			case 3:
				message = res.getString(ResourceIds.billingUnavailable);
				break;

			case 4:
				message = res.getString(ResourceIds.itemUnavailable);
				break;

			case 5:
			case 6:
				message = res.getString(ResourceIds.purchaseError) + " (" + result.getResponse() + ")";
				break;

			case 7:
				message = res.getString(ResourceIds.itemAlreadyOwned);
				break;

			case 8:
				message = res.getString(ResourceIds.itemNotOwned);
				break;

			default:
				break;
		}

		if (showMessage == true)
		{
			// Show alert with error message.
			showAlert(res.getString(ResourceIds.errorTitle), message, false, -1);			
		}
	}

	/**
	 * -1 is used locally for JSON and billing exceptions and falls to the default service error.
	 */
	private void showErrorMessage(int errorCode, boolean completed)
	{
		Resources res = getResources();
		String message = res.getString(ResourceIds.purchaseError);

		switch (errorCode)
		{
			case -10:
			case 11:
			case -6:
			case -4:
			case 16:
			case 17:
				message = res.getString(ResourceIds.cannotConnect);
				break;

			case 4:
				message = res.getString(ResourceIds.accountNotFound);
				break;

			case 6:
				message = res.getString(ResourceIds.requestRejected);
				break;

			case 13:
				message = res.getString(ResourceIds.accessDenied);
				break;

			case 97:
				message = res.getString(ResourceIds.invalidChecksum);
				break;

			// These codes mean an invalid license number only while a license check is pending;
			// otherwise they are reported as a connection failure.
			case -8:
			case -5:
				if (purchaseState == PurchaseState.StCheckLicnr)
					message = res.getString(ResourceIds.invalidLicenseNumber);
				else
					message = res.getString(ResourceIds.cannotConnect);
				break;

			case -7:
				message = res.getString(ResourceIds.expiredError);
				break;

			default:
				message = res.getString(ResourceIds.serviceError);
		}

		showAlert(res.getString(ResourceIds.errorTitle), message, completed, -1);
	}

	private void showPurchaseChoice(final ProductItem item)
	{
		Resources res = getResources();

		// Build the dialogue box.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(res.getString(ResourceIds.purchaseChoiceTitle));
		builder.setMessage(res.getString(ResourceIds.purchaseChoice));

		// The negative button buys through Google Play and the positive button opens the online
		// shop.
		builder.setNegativeButton("Google Play", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				startPurchase(item);
			}
		});

		builder.setPositiveButton("Northwind online shop", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				openOnlineShop(item);
			}
		});

		// Show the dialogue.
		if (!this.isFinishing())
			builder.show();
	}

	/**
	 * No billing call happens here. A nonce is requested first, and the StNonce branch of
	 * handleResult launches the purchase flow. List rows only exist after a licenseChecker
	 * response, so licenseChecker is set when this runs.
	 */
	private void startPurchase(ProductItem item)
	{
		// Store the product and request a purchase nonce from the license service.
		PurchaseSecurity security = PurchaseSecurity.getInstance();
		security.setProduct(item.getSku(), item.getSubType());
		purchaseState = PurchaseState.StNonce;
		licenseChecker.requestNonce();
	}

	private void openOnlineShop(ProductItem item)
	{
		// Open the online shop page for this article.
		Uri link = Uri.parse("http://www.northwind.example/?option=com_onlineshop&l=" + item.getArtNr().trim().substring(0, 4) + ".html");
		startActivityForResult(new Intent(Intent.ACTION_VIEW, link), 5678);
	}

	private class ViewHolder
	{
		ImageView icon;
		ImageView badge;
		Button actionButton;
		Button detailsButton;
		TextView title;
		TextView subtitle;
		TextView statusText;
	}

	/**
	 * The click listeners are attached once per inflated row and read their product from the
	 * button tag. getView must therefore set the tags on every bind.
	 */
	private class ProductAdapter extends ArrayAdapter<ProductItem>
	{
		private Context context;

		public ProductAdapter(Context context, int textViewResourceId, ArrayList<ProductItem> list)
		{
			super(context, textViewResourceId, list);
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			// If we don't have a view, inflate one.
			if (convertView== null)
			{
				 // Inflate a new view for this row.
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(LayoutIds.productRow, null);

				// Create a holder object.
				holder = new ViewHolder();

				// Create the references for more efficient access.
				holder.icon = (ImageView)convertView.findViewById(ViewIds.productImage);
				holder.badge = (ImageView)convertView.findViewById(ViewIds.productBadge);
				holder.title = (TextView)convertView.findViewById(ViewIds.productTitle);
				holder.subtitle = (TextView)convertView.findViewById(ViewIds.productDescription);
				holder.detailsButton = (Button)convertView.findViewById(ViewIds.detailsButton);
				holder.detailsButton.setOnClickListener(new Button.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ProductItem product = (ProductItem)v.getTag();
						// Links that arrived as "null" were turned into "" in ProductEntry, so
						// those products open nothing.
						if (!product.getLink().isEmpty())
						{
							Intent intent = new Intent(context, IabProductDetailsActivity.class);
							ArrayList<String> details = new ArrayList<String>();
							details.add(0, product.getLink());
							intent.putExtra("ProductDetailsURL", details);
							startActivity(intent);
						}
					}
				});
				holder.actionButton = (Button)convertView.findViewById(ViewIds.actionButton);
				holder.actionButton.setOnClickListener(new Button.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ProductItem item = (ProductItem)v.getTag();

						// Subscriptions go straight to Google Play; the license key item opens the
						// license key dialog; other products offer a choice of shop.
						if (item.getSubType() != 0)
						{
							// Skip the option dialogue box and start Google Play.
							startPurchase(item);
						}
						else
						{
							// Check if the user is offered the Add Product option.
							if (item.getArtNr().equals("98765"))
								showLicenseKeyDialog();
							else
								showPurchaseChoice(item);
						}
					}
				});
				holder.statusText = (TextView)convertView.findViewById(ViewIds.statusText);

				// Store the holder with the view.
				convertView.setTag(holder);
			}
			else
			{
				// Recycle an existing view.
				holder = (ViewHolder)convertView.getTag();
			}

			// Image loader for this row.
			AQuery drawMgr = new AQuery(convertView);
			ProductItem item = this.getItem(position);
			// The license key row has no Play details, so it gets fixed texts and no price or
			// details button.
			if (item.getArtNr().equals("98765"))
			{
				// License key item.
				holder.title.setText(IabActivity.this.getResources().getString(ResourceIds.addLicenseTitle));
				holder.subtitle.setText(IabActivity.this.getResources().getString(ResourceIds.addLicenseDescription));
				holder.detailsButton.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.GONE);
				holder.actionButton.setTag(item);
				holder.actionButton.setText(IabActivity.this.getResources().getString(ResourceIds.addLicenseButton));
				holder.actionButton.setEnabled(true);

				// Show the install instructions.
				holder.icon.setImageDrawable(null);
				holder.badge.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), DrawableIds.noPurchaseIcon));
			}
			else
			{
				// Show the product image or a default icon.
				if (!item.getImageUrl().isEmpty())
				{
					drawMgr.id(holder.icon).image(item.getImageUrl(), false, false);
				}
				else
				{
					holder.icon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), DrawableIds.defaultIcon));
				}

				// Get the caption or title. Truncate if necessary.
				String caption = item.getTitle();
				// The title is cut only when both '(' and ')' occur, keeping the trimmed text
				// before '('. For example "Chart (Extra)" becomes "Chart".
				int first = caption.indexOf('(');
				int last = caption.indexOf(')');
				if ((first != -1) && (last != -1))
					caption = caption.substring(0, first).trim();

				// Set all text elements.
				holder.title.setText(caption);
				holder.subtitle.setText(item.getDescription());
				holder.detailsButton.setTag(item);

				holder.actionButton.setTag(item);

				if (item.getSubType() != 0)
				{
					// Setup and enable the purchase button.
					holder.actionButton.setText(context.getResources().getString(ResourceIds.subscribeButton));

					// Show status and extra information for purchased subscriptions.
					if (item.isPurchased() == true)
					{
						// Auto-renewing subscriptions can be managed in the Google Play Store.
						if (item.isRenewing())
						{
							holder.statusText.setVisibility(View.INVISIBLE);

							// Change the button into a manage subscription button.
							holder.actionButton.setTypeface(holder.actionButton.getTypeface(), Typeface.NORMAL);
							holder.actionButton.setText(context.getResources().getString(ResourceIds.manageSubscription));
							holder.actionButton.setTextColor(Color.BLACK);
							holder.actionButton.setBackgroundResource(DrawableIds.actionButtonBackground);
							holder.actionButton.setEnabled(true);

							TextView subscriptionNote = (TextView)convertView.findViewById(ViewIds.subscriptionNote);
							subscriptionNote.setVisibility(View.VISIBLE);

							// Open the subscriptions page of the Google Play Store.
							holder.actionButton.setOnClickListener(new Button.OnClickListener()
							{
								public void onClick(View v)
								{
									IabActivity.this.startActivityForResult(
											new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")), 5678);
								}
							});
						}
						else
						{
							// Display the status text without an option to cancel.
							holder.statusText.setText(item.getPrice());
							holder.statusText.setTextColor(Color.GRAY);
							holder.statusText.setVisibility(View.VISIBLE);
							holder.actionButton.setEnabled(true);

							// Display end of subscription information.
							TextView subscriptionNote = (TextView)convertView.findViewById(ViewIds.subscriptionNote);
							subscriptionNote.setVisibility(View.VISIBLE);
							subscriptionNote.setText(ResourceIds.subscriptionInfo);
						}
					}
					else
					{
						// Display the status text without an option to cancel.
						holder.statusText.setText(item.getPrice());
						holder.statusText.setTextColor(Color.GRAY);
						holder.statusText.setVisibility(View.VISIBLE);
						holder.actionButton.setEnabled(true);
					}
				}
				else
				{
					// Single purchase products: hide the button once purchased.
					holder.actionButton.setText(context.getResources().getString(ResourceIds.buyButton));
					// A purchased one-time product cannot be bought again, so its button is
					// disabled and hidden.
					if (item.isPurchased() == true)
					{
						// Add text that explains the product is already purchased.
						holder.statusText.setText(context.getResources().getString(ResourceIds.alreadyPurchased));
						holder.actionButton.setEnabled(false);
						holder.actionButton.setVisibility(View.INVISIBLE);
					}
					else
					{
						holder.statusText.setText(item.getPrice());
						holder.actionButton.setEnabled(true);
						holder.actionButton.setVisibility(View.VISIBLE);
					}
					holder.statusText.setVisibility(View.VISIBLE);					
				}

				holder.detailsButton.setVisibility(View.VISIBLE);
			}
			holder.statusText.setClickable(false);
			holder.statusText.setFocusable(false);
			return (convertView);
		}
	}

	private class ProductEntry
	{
		String playId;
		boolean owned;
		String image1;
		String image2;
		String link;
		String artNr;
		int subType;
		int sortOrder;

		/**
		 * "null" strings become "" so the adapter's isEmpty checks treat them as absent. artNr is
		 * kept exactly as given.
		 */
		public ProductEntry(String playId, boolean owned, String image1, String image2, String link, String artNr, int subType, int sortOrder)
		{
			this.playId = playId;
			this.owned = owned;
			this.image1 = image1.equals("null") ? "" : image1;
			this.image2 = image2.equals("null") ? "" : image2;
			this.link = link.equals("null") ? "" : link;
			this.artNr= artNr;
			this.subType = subType;
			this.sortOrder = sortOrder;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if (licenseChecker != null)
			licenseChecker.close();

		// Nulling the helper makes late product responses stop at the check in handleResult.
		if (billingHelper != null)
		{
			billingHelper.dispose();
			billingHelper = null;
		}
	}
}
