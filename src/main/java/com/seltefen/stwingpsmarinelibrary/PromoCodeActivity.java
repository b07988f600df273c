/*
 * Activates a promo code against a remote service and records the chart licence it unlocks.
 * onCreate first makes sure account credentials exist; when they don't, it sends the user to
 * UserAccountActivity with request 5, and onActivityResult stores the result. setupActivation then
 * builds the three-field code form and an ActivationClient that reports back through a Handler.
 * Replies arrive in handleResponse, whose behaviour depends on the shared state field: StCheckPem
 * leads into an activation call, and StCheckCharts parses the returned chart data, adds it to
 * ChartIndex, saves it as the chart to show and shows a success or error dialog.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import app.ixtatro.Base64DecoderException;
import app.ixtatro.AppUtils;

import licensing.ChartIndex;
import activation.ActivationClient;
import licensing.PackageIdentity;

import app.resources.ViewIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

public class PromoCodeActivity extends Activity {

	/**
	 * Tells handleResponse whether a reply should start activation or carries chart data.
	 */
	private enum ActivationState {
		StCheckPem,
		StCheckCharts
	}

	// Handles incoming raw response messages from the service.
	private class MessageCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			handleResponse(msg);
			return true;
		}
	}

	private Context appContext;		// Application context.
	private Resources resources;

	private EditText codePart1;
	private EditText codePart2;
	private EditText codePart3;

	private PackageIdentity settingsStore;
	private boolean sending;

	/**
	 * Built in setupActivation without an explicit Looper, so it delivers client messages on the
	 * thread that ran onCreate or onActivityResult, which is the UI thread.
	 */
	private static Handler handler;
	private ActivationState state;

	private ActivationClient activationClient;

	private ChartIndex accountManager;

	/**
	 * Message code 0 means success in both states, and any other code goes to an error path. In
	 * StCheckPem a success switches to StCheckCharts and sends the three fields joined with
	 * dashes, e.g. "1234-5678-9ABC".
	 */
	private void handleResponse(Message resp) {
		if (state == ActivationState.StCheckPem) {
			if (resp.what == 0) {
				state = ActivationState.StCheckCharts;

				if (!sending) {
					String licenseCode = codePart1.getText()+"-"+codePart2.getText()+"-"+codePart3.getText();
					activationClient.activate(accountManager, licenseCode);
				}
			} else {
				// Handle error!
				showErrorDialog(resp.what);
			}
		} else
		if (state == ActivationState.StCheckCharts) {
			if (resp.what == 0) {
				Bundle b= resp.getData();
				// CheckData is expected to hold at least three lines: a file name, the expiry text
				// and an underscore-separated licence line.
				String chartData= b.getString("CheckData");

				String[] tokens= new String[0];		// Empty.
				if (chartData != null) {
					tokens= chartData.split("\n");
				}

				if (tokens.length == 0) {
					String errorMessage = resources.getString(ResourceIds.promoChartDataError);
					Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
					findViewById(ViewIds.promoActivateButton).setEnabled(true);

				}
				else {
					String filename= tokens[0];
					String consumerName= tokens[1];
					// The licence line is pid_mod or pid_mod_showPid. For "12_3_15" the cell gets
					// pid 12 and mod 3, and 15 becomes both showPid and the pid saved for display.
					// For "12_3" the pid saved for display stays 12.
					String[] licenses = tokens[2].split("_");

					ChartIndex.ChartCell cell = new ChartIndex.ChartCell();
					cell.pid = Integer.valueOf(licenses[0]);
					cell.mod = Integer.valueOf(licenses[1]);

					int pidToShow = cell.pid;
					if (licenses.length == 3) {
						pidToShow = Integer.valueOf(licenses[2]);
						cell.showPid = pidToShow;
					}

					cell.fileName = filename;
					cell.expiry = consumerName;

					// Only add the cell when it is not found in the index.
					if (accountManager.indexOf(cell.pid, cell.mod) == -1) {
						// isNew is set only on cells added here. When the pid and mod are already
						// indexed, the existing entry stays and this cell is only used for the
						// dialog and preferences.
						cell.isNew = true;
						accountManager.add(cell);
					}

					// Set the current maps.
					SharedPreferences sharedPref = getSharedPreferences("Seltefen.Navigation.ChartManager", 0);
					// commit() writes synchronously, so the chosen pid and mod are stored before
					// the success dialog appears.
					sharedPref.edit()
					.putInt("CHARTMANAGER_PIDTOSHOW", pidToShow)
					.putInt("CHARTMANAGER_MODTOSHOW", cell.mod)
					.commit();

					showSuccessDialog(cell);
				}
			} else {
				// Code -1 gets a toast instead of a dialog, and the button is re-enabled at once
				// so the user can retry.
				if (resp.what == -1) {
					String errorMessage= resources.getString(ResourceIds.promoErrorCodeMinus1);
					errorMessage+= " "+resources.getString(ResourceIds.promoErrorCodeMinus1Detail);
					Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
					findViewById(ViewIds.promoActivateButton).setEnabled(true);
				} else {
					// Handle error!
					showErrorDialog(resp.what);
				}
			}
		}
	}

	/**
	 * When there is no network, shows a toast and returns false without inflating the form.
	 * Otherwise it builds the form, resets state to StCheckPem and creates the client, and returns
	 * false if the client could not be built.
	 */
	private boolean setupActivation() {
		boolean result= true;

		// Requires an internet connection.
		if (!AppUtils.isNetworkConnected(this)) {
			String noInternetMessage= resources.getString(ResourceIds.noInternetConnection);
			Toast.makeText(getApplicationContext(), noInternetMessage, Toast.LENGTH_LONG).show();
			result= false;
		} else {
			setContentView(LayoutIds.promoCode);

			codePart1=(EditText)findViewById(ViewIds.promoCodePart1);
			codePart2=(EditText)findViewById(ViewIds.promoCodePart2);
			codePart3=(EditText)findViewById(ViewIds.promoCodePart3);

			codePart1.setNextFocusRightId(ViewIds.promoCodePart2);
			// Each field moves focus on once it holds four characters. The last field instead
			// drops focus and hides the soft keyboard.
			codePart1.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					if (codePart1.getText().length()==4)
						codePart2.requestFocus();
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after){ }
				public void onTextChanged(CharSequence s, int start, int before, int count){ }
			});

			codePart2.setNextFocusLeftId(ViewIds.promoCodePart1);
			codePart2.setNextFocusRightId(ViewIds.promoCodePart3);
			codePart2.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					if (codePart2.getText().length()==4)
						codePart3.requestFocus();
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after){ }
				public void onTextChanged(CharSequence s, int start, int before, int count){ }
			});	
			codePart3.setNextFocusLeftId(ViewIds.promoCodePart2);
			codePart3.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					if (codePart3.getText().length()==4) {
						codePart3.clearFocus();
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(codePart3.getWindowToken(), 0);
					}
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after){ }
				public void onTextChanged(CharSequence s, int start, int before, int count){ }
			});	

			// Initialize new activation client.
			handler = new Handler(new MessageCallback());
			// A fresh client starts in StCheckPem, so a successful reply that arrives before the
			// button is pressed makes handleResponse send the activation itself.
			state= ActivationState.StCheckPem;
			activationClient=null;

			boolean pkcks12= true;
			try {
				activationClient= new ActivationClient(this,pkcks12, handler);
			} catch (Base64DecoderException e) {
				String error= "Base64DecoderException: "+e.getMessage();
			} catch (IOException e) {
				String error= "IOException: "+e.getMessage();
			}

			// Either caught exception leaves activationClient null, and this check turns that into
			// a general error toast.
			if (activationClient == null) {
				String errorMessage= resources.getString(ResourceIds.promoGeneralError);
				Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
				result= false;
			}
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5) {
			this.finishActivity(5);

			if (resultCode == Activity.RESULT_OK) {
				String[] result= data.getStringArrayExtra("UAResult");
				// A valid result is exactly two non-empty strings, stored as the credentials.
				// Anything else shows a toast and reopens the account screen; this repeats until a
				// valid result arrives, and a cancel finishes this activity.
				if (result.length == 2 && result[0].length() != 0 && result[1].length() != 0) {
					// Store credentials.
					accountManager.setCredentials(result[0], result[1]);
					// Set up the original activation.
					setupActivation();
				} else {
					// Invalid result: ask for the account again.
					Toast.makeText(this, resources.getString(ResourceIds.accountResultInvalid), Toast.LENGTH_LONG).show();
					Intent intent = new Intent(this, UserAccountActivity.class);
					startActivityForResult(intent, 5);
				}
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sending= false;
		appContext= this.getApplicationContext();
		resources= this.getResources();
		settingsStore= new PackageIdentity(appContext);

		accountManager= ChartIndex.getInstance();
		accountManager.init(appContext);

		// Account credentials.
		if (!accountManager.hasCredentials()) {
			// Initiate user account association.
			Intent intent = new Intent(this, UserAccountActivity.class);
			intent.putExtra("UACancelable", true);
			startActivityForResult(intent, 5);
		} else {
			setupActivation();
		}
	}

	/**
	 * Disables the button until an error path re-enables it, and jumps straight to StCheckCharts
	 * so the reply is parsed as chart data.
	 */
	public void buttonActivateClick(View v) {
		v.setEnabled(false);
		state = ActivationState.StCheckCharts;

		String licenseCode = codePart1.getText()+"-"+codePart2.getText()+"-"+codePart3.getText();
		activationClient.activate(accountManager, licenseCode);
	}

	/**
	 * Codes -8, -6, -4 and 11 share the chart-data message, and any unlisted code gets the general
	 * error. OK re-enables the activate button.
	 */
	private void showErrorDialog(int code) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(resources.getString(ResourceIds.promoErrorTitle));

		String message;
		if (code == -8) {
			message= resources.getString(ResourceIds.promoChartDataError);
		} else if (code == -7) {
			message= resources.getString(ResourceIds.promoErrorCodeMinus7);
		} else if (code == -6) {
			message= resources.getString(ResourceIds.promoChartDataError);
		} else if (code == -5) {
			message= resources.getString(ResourceIds.promoErrorCodeMinus5);
		} else if (code == -4) {
			message= resources.getString(ResourceIds.promoChartDataError);
		} else if (code == 1) {
			message= resources.getString(ResourceIds.promoErrorCode1);
		} else if (code == 4) {
			message= resources.getString(ResourceIds.promoErrorCode4);
		} else if (code == 97) {
			message= resources.getString(ResourceIds.promoErrorCode97);
		} else if (code == 6) {
			message= resources.getString(ResourceIds.promoErrorCode6);
		} else if (code == 7) {
			message= resources.getString(ResourceIds.promoErrorCode7);
		} else if (code == 10) {
			message= resources.getString(ResourceIds.promoErrorCode10);
		} else if (code == 11) {
			message= resources.getString(ResourceIds.promoChartDataError);
		} else if (code == 12) {
			message= resources.getString(ResourceIds.promoErrorCode12);
		} else if (code == 13) {
			message= resources.getString(ResourceIds.promoErrorCode13);
		} else {
			message= resources.getString(ResourceIds.promoGeneralError);
		}
		alert.setMessage(message);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				findViewById(ViewIds.promoActivateButton).setEnabled(true);
			}
		});

		// Skips the dialog when the activity is finishing, since its window may already be going
		// away.
		if (!isFinishing()) alert.show();
	}

	private void showSuccessDialog(ChartIndex.ChartCell cell) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(resources.getString(ResourceIds.promoSuccessTitle));

		// Determine expiry date.
		String message= resources.getString(ResourceIds.promoSuccessMessage);
		// An empty expiry or "-1" leaves just the base success message.
		if (cell.expiry.length() > 0 && !cell.expiry.equals("-1")) {
			String expiryItems[] = cell.expiry.split("_");
			java.text.DateFormat fullDateFormatter= android.text.format.DateFormat.getLongDateFormat(this);
			java.text.DateFormat timeFormatter= android.text.format.DateFormat.getTimeFormat(this);
			// Adds the two expiry numbers and scales seconds to milliseconds: "1000_500" gives
			// (1000+500)*1000 = 1,500,000 ms.
			long validTimestamp= (Long.valueOf(expiryItems[0])+Integer.valueOf(expiryItems[1]))*1000;
			Date validDate= new Date(validTimestamp);
			message=message+"\n\n"+resources.getString(ResourceIds.promoValidUntil)+" "+
					fullDateFormatter.format(validDate)+" "+
					timeFormatter.format(validDate);
		}

		alert.setMessage(message);

		// OK closes the activity, which ends the activation flow.
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});

		if (!isFinishing()) alert.show();
	}
}
