/*
 * Runs the account status check that comes before the main screen. It first gets the location
 * permission, then checks the account and license with the server. Next it gathers tide, chart and
 * network files that are missing or older than the server's copy, offers to download them, and
 * then opens MainActivity or returns a result to the caller. Server replies arrive as Messages on
 * messageHandler, and handleResult reads each one by the current step, which usually moves GPlay,
 * StCheck, StCheckTides (for two edition ids), StCheckCharts, StCheckNetwork (when a chart set
 * needs it) and StGetFile. Each phase is a runNextStep request followed by a handleResult reply,
 * and downloadQueue, queueIndex, existingFiles and totalSize are shared across the phases and
 * filled in that order. UserAccountActivity, AvailableChartSetsActivity and IabActivity run as
 * sub-activities whose results re-enter the flow in onActivityResult.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.settings.AppSettings;

import app.ixtatro.AppUtils;
import app.ixtatro.Base64DecoderException;
import app.ixtatro.DatabaseFile;

import licensing.ChartIndex;
import t1.GPlayChecker;
import licensing.PackageIdentity;
import t1.StatusCheckClient;

import app.resources.IntegerIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import chart.AppContext;

import storage.ServiceLocator;

/**
 * Implements the permission result callback so that the answers to requestLocationPermission come
 * back to onRequestPermissionsResult in this activity.
 */
public class StatusCheckActivityAccountNew extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Shared service object: it keeps the permission-denied flags across launches, gives the chart
     * directory used for chart files and stale cleanup, and posts the download dialog and the
     * per-file download step.
     */
    private ServiceLocator appManager;
    private DownloadManager downloadManager;

    private Context appContext;
    private Resources resources;
    /**
     * Created only in the GPlay step; handleResult reads its result code when a message arrives
     * while step is GPlay.
     */
    private GPlayChecker gPlayClient;
    /**
     * Client for every server check and download, created in initViews; it stays null if its
     * constructor throws, and then the activity finishes with failure.
     */
    private StatusCheckClient serverClient;
    /**
     * Gives the device id that, together with the package name, keys the stored license.
     */
    private PackageIdentity deviceInfo;
    /**
     * Singleton store of credentials, account id, license and the chart set list; init must run in
     * startCheck before any of its reads.
     */
    private ChartIndex accountStore;
    /**
     * Set when the launching intent carries a non-empty CSResult; then the flow starts at the
     * chart check, stale files are never deleted, and finishWithResult returns a result instead of
     * opening MainActivity.
     */
    private boolean hasCsResult;
    /**
     * The CSResult text sent back as Data by finishWithResult; it is set only on the CSResult path
     * of startCheck, so it is null otherwise.
     */
    private String csResult;
    /**
     * Current phase; handleResult reads it to know what a message answers, and cancelCheck and
     * showError finish with success only once it has moved past GPlay and StCheck.
     */
    private CheckStep step;

    private TextView statusText;
    private TextView detailText;
    private ProgressBar mainProgress;
    private ProgressBar fileProgress;
    private Button cancelButton;

    /**
     * Static, so each initViews call replaces the handler for every instance; its callback
     * forwards all messages to handleResult.
     */
    private static Handler messageHandler;

    // true while the permission is denied
    private boolean storagePermission;
    /**
     * Same sense as storagePermission, for fine location; both start from the values saved in
     * appManager.
     */
    private boolean locationPermission;
    /**
     * Set by cancelCheck; the GPlay, StCheck and download steps read it before moving on, so a
     * cancel stops the chain at the next message.
     */
    private boolean userCancelled;

    /**
     * File names that deleteStaleFiles keeps, compared without case; the chart step fills it with
     * each set's listed files and with .tmp copies that will be resumed.
     */
    ArrayList<String> existingFiles;
    /**
     * Files to fetch, in the order the tide, chart and network steps add them; StGetFile walks it
     * by queueIndex.
     */
    ArrayList<DownloadItem> downloadQueue;
    /**
     * Index of the file being downloaded; it only grows, so a skipped or failed file is not
     * retried in this run.
     */
    private int queueIndex;
    /**
     * Count of file entries the server listed (tides, charts and the network file), not bytes;
     * showDownloadDialog compares it with the queue length.
     */
    private int totalSize;
    /**
     * Code from the latest showError call; the dialog's OK handler reads it, so with several error
     * dialogs open each OK sees the last code.
     */
    private int errorCode;
    /**
     * Set from the GPlay reply, the login screen or checkLogin; sent with password when a chart
     * set selection comes back under request 6.
     */
    private String userName;
    private String password;
    /**
     * Account id sent with the status check; read from accountStore on the first check and reused
     * after that.
     */
    private String serverKey;

    private boolean loginSkipped = false;
    private Runnable pendingAction = null;

    /**
     * Records whether this is a fresh start, loads the saved permission flags and starts the
     * permission gate; on a recreated activity startCheck still runs, but its action starts no
     * GPlay or login request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userCancelled = false;

        appContext = getApplicationContext();
        resources = getResources();
        hasCsResult = false;
        // A saved state means the activity is being recreated.
        boolean isFirstLaunch = true;
        if (savedInstanceState != null) {
            isFirstLaunch = false;
        }
        this.firstLaunch = isFirstLaunch;

        // initialize permissions preferences
        appManager = ServiceLocator.getInstance(this);
        storagePermission = appManager.isStoragePermissionDenied();
        locationPermission = appManager.isLocationPermissionDenied();

        // checks if the location permission needs requesting
        // if so, shows the permission dialog
        // else starts the status check
        ensurePermissions();
        if (AppSettings.getInstance().isPreventSleep()) {
            // prevent app from switching to sleep mode
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * False after recreation; only the action built in startCheck reads it.
     */
    private boolean firstLaunch;

    /**
     * Runs again after every permission answer: it shows the location dialog again while fine
     * location is not granted, and runs startCheck once it is.
     */
    private void ensurePermissions() {
        runWithLocationPermission(
                StatusCheckActivityAccountNew.this,
                new Runnable() {
                    @Override
                    public void run() {
                        startCheck();
                    }
                },
                storagePermission, locationPermission);
    }

    /**
     * Prepares the shared state and, once initViews succeeds, takes one of three paths: a chart
     * set selection sent by the caller, the GPlay check, or the login.
     */
    private void startCheck() {
        deviceInfo = new PackageIdentity(appContext);
        accountStore = ChartIndex.getInstance();
        // init must come before the getUser, getPassword and license reads made by the action and
        // by initViews.
        accountStore.init(appContext);

        // Fresh lists and counters, so a rerun after a permission answer does not keep an earlier
        // queue.
        existingFiles = new ArrayList<>();
        downloadQueue = new ArrayList<>();
        queueIndex = 0;
        totalSize = 0;

        downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);

        // A non-empty CSResult extra makes this run act for a caller: it skips GPlay and login and
        // sends the selection straight to the server.
        final String csResultExtra = getIntent().getStringExtra("CSResult");

        if (csResultExtra != null && csResultExtra.length() > 0)
            hasCsResult = true;

        // Built before initViews but run after it, because initViews creates messageHandler and
        // serverClient, which GPlayChecker and selectChartSets both need.
        Runnable action = new Runnable() {
            public void run() {
                if (hasCsResult) {
                    String user = accountStore.getUser();
                    String pass = accountStore.getPassword();

                    csResult = csResultExtra;
                    step = CheckStep.StCheckCharts;
                    // The reply arrives in handleResult under StCheckCharts, the same as a normal
                    // chart check.
                    serverClient.selectChartSets(user, pass, csResultExtra);
                } else if (firstLaunch) {
                    if (!loginSkipped) {
                        step = CheckStep.GPlay;
                        // The checker reports through messageHandler; a result of 1001 leads on to
                        // checkLogin in handleResult.
                        gPlayClient = new GPlayChecker(appContext, deviceInfo, messageHandler);
                    } else {
                        checkLogin(true);
                    }
                }
            }
        };
        runAfterSetup(action);
    }

    /**
     * Sums the bytes still to fetch and picks a message for no space, all files, some files or
     * updates; the user can then start or skip the download, and every way out except Yes finishes
     * with success.
     */
    private void showDownloadDialog(final int totalSize) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(resources.getString(ResourceIds.downloadTitle));

        long totalDownloadSize = 0;
        boolean proceed = true;
        boolean newFilesOnly = true;

        // Example: a new 1000-byte file and an incomplete 500-byte file with 200 bytes saved give
        // 1000 + 500 - 200 = 1300 bytes to fetch.
        for (DownloadItem item : downloadQueue) {
            totalDownloadSize += item.fileSize;
            if (item.state == FileState.FILEINCOMPLETE)
                totalDownloadSize -= item.partialBytes;
            if (item.state == FileState.FILEUPDATE)
                newFilesOnly = false;
        }

        String dialogMessage;

        long sd_space = AppUtils.getAvailableStorageBytes(StatusCheckActivityAccountNew.this);

        // Not enough free space: proceed stays true, so the dialog has only OK, which opens the
        // main screen without downloading.
        if (totalDownloadSize >= sd_space) {
            dialogMessage = String.format(
                    resources.getString(ResourceIds.downloadNoSpace),
                    AppUtils.formatBytes(totalDownloadSize),
                    AppUtils.formatBytes(sd_space));

        } else {
            if (newFilesOnly) {
                // Equal counts mean every listed file is queued; with 8 listed and 3 queued, the
                // some-files text is shown with the count 3.
                if (downloadQueue.size() == totalSize)
                    dialogMessage = String.format(
                            resources.getString(ResourceIds.downloadAllFiles),
                            AppUtils.formatBytes(totalDownloadSize));
                else
                    dialogMessage = String.format(
                            resources.getString(ResourceIds.downloadSomeFiles),
                            String.valueOf(downloadQueue.size()),
                            AppUtils.formatBytes(totalDownloadSize));
            } else {
                dialogMessage = String.format(
                        resources.getString(ResourceIds.downloadUpdates),
                        String.valueOf(downloadQueue.size()),
                        AppUtils.formatBytes(totalDownloadSize));
            }

            // Enough space: the dialog asks yes or no instead of offering only OK.
            proceed = false;
        }

        dialogBuilder.setMessage(dialogMessage);

        if (proceed) {
            dialogBuilder.setPositiveButton(
                    resources.getString(ResourceIds.buttonOk),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finishWithResult(true);
                        }
                    });
        } else {
            dialogBuilder.setPositiveButton(
                    resources.getString(ResourceIds.buttonYes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startFileDownload();
                        }
                    });
            dialogBuilder.setNegativeButton(
                    resources.getString(ResourceIds.buttonNo),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finishWithResult(true);
                        }
                    });
        }
        // Back or a tap outside counts as No: the download is skipped and the check ends with
        // success.
        dialogBuilder.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface di) {
                        di.dismiss();
                        finishWithResult(true);
                    }
                });

        final AlertDialog dialog = dialogBuilder.create();
        // The check may already be finishing when this runs, so the dialog is shown only while the
        // activity is not finishing.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Runs showDownloadDialog through appManager's post instead of directly, so the byte sum and
     * the dialog are built when the posted task runs.
     */
    private void postDownloadDialog(final int totalSize) {
        ServiceLocator appCtrl = ServiceLocator.getInstance(this);
        appCtrl.post(
                new Runnable() {
                    public void run() {
                        showDownloadDialog(totalSize);
                    }
                });
    }

    /**
     * Stops the server client and finishes; success, and so the main screen, comes only once the
     * check has passed GPlay and StCheck. During downloads the flag also stops the queue at the
     * next file.
     */
    private void cancelCheck() {
        if (serverClient != null)
            serverClient.cancel();

        userCancelled = true;

        finishWithResult(
                step != CheckStep.StCheck &&
                        step != CheckStep.GPlay);
    }

    /**
     * Sends the request for the current step; replies come back to handleResult through
     * messageHandler.
     */
    private void runNextStep() {
        int result = -1;

        if (step == CheckStep.StCheck) {
            // The account id is read only once; a missing id ends the check with failure before
            // the server is contacted.
            if (serverKey == null) {
                if (accountStore.getAccountId().length() <= 0) {
                    Toast.makeText(
                            getApplicationContext(),
                            resources.getString(ResourceIds.errorAccount),
                            Toast.LENGTH_LONG).show();
                    finishWithResult(false);
                    return;
                }

                serverKey = accountStore.getAccountId();
            }

            result = serverClient.checkStatus(serverKey, accountStore);
        } else if (step == CheckStep.StCheckTides) {
            // Tide and network folders are created before their checks so the later downloads have
            // a folder to write to.
            File dir = new File(AppUtils.getExternalStoragePath() + "/seltefen/tides/");
            dir.mkdirs();
            result = serverClient.checkTides();
        } else if (step == CheckStep.StCheckNetwork) {
            File dir = new File(ChartIndex.getInstance().getNetworkPath(appContext, false));
            dir.mkdirs();
            result = serverClient.checkNetwork();
        } else if (step == CheckStep.StCheckCharts) {
            // With no chart sets stored, no chart check is sent: the user picks sets (request 6)
            // if allowed, else any tide or network files already queued are offered, else the
            // check ends with success.
            if (accountStore.getChartSetCount() > 0)
                result = serverClient.checkCharts(accountStore);
            else {
                if (accountStore.canSelectChartSets()) {
                    Intent intent =
                            new Intent(this, AvailableChartSetsActivity.class);
                    intent.putExtra("User", accountStore.getUser());
                    intent.putExtra("Pass", accountStore.getPassword());

                    startActivityForResult(intent, 6);
                } else if (downloadQueue.size() > 0) {
                    postDownloadDialog(totalSize);
                } else
                    finishWithResult(true);

                // 0 marks this branch as handled, so the generic failure toast below is not shown.
                result = 0;
            }
        } else if (step == CheckStep.StGetFile) {
            // The download step runs posted through appManager and returns early, so the result
            // check at the end of this method does not apply to it.
            ServiceLocator appCtrl = ServiceLocator.getInstance(this);
            appCtrl.post(
                    new Runnable() {
                        public void run() {
                            long sd_space = AppUtils.getAvailableStorageBytes(StatusCheckActivityAccountNew.this);
                            DownloadItem item = downloadQueue.get(queueIndex);
                            long fileSize = item.fileSize;
                            if (item.state == FileState.FILEINCOMPLETE)
                                fileSize -= item.partialBytes;

                            // go to next file until current file fits on sd card
                            while (fileSize >= sd_space) {
                                queueIndex++;

                                if (!userCancelled &&
                                        queueIndex < downloadQueue.size()) {
                                    item = downloadQueue.get(queueIndex);
                                    fileSize = item.fileSize;
                                    if (item.state == FileState.FILEINCOMPLETE)
                                        fileSize -= item.partialBytes;
                                } else {
                                    if (userCancelled)
                                        statusText.setText(resources.getString(ResourceIds.downloadCancelled));
                                    else
                                        statusText.setText(resources.getString(ResourceIds.downloadComplete));

                                    detailText.setText(resources.getString(ResourceIds.downloadDetailDone));

                                    finishWithResult(true);

                                    return;
                                }
                            }

                            fileProgress.setProgress(0);
                            // Overall progress is the share of files already handled: queueIndex 2
                            // of 8 gives 25.
                            mainProgress.setProgress(Math.round((float) queueIndex / downloadQueue.size() * 100.0f));

                            // Shows the file number out of the total, such as 3 / 8, plus the
                            // bytes of this file and all later ones.
                            String statusTextMessage =
                                    resources.getString(ResourceIds.downloadFileCount) + ": " +
                                            String.valueOf(queueIndex + 1) + " / " +
                                            String.valueOf(downloadQueue.size());

                            long totalFileSize = 0;
                            for (int i = queueIndex; i < downloadQueue.size(); i++)
                                totalFileSize += downloadQueue.get(i).fileSize;

                            statusTextMessage +=
                                    " (" + AppUtils.formatBytes(totalFileSize) + ")";

                            statusText.setText(statusTextMessage);
                            detailText.setVisibility(View.VISIBLE);
                            detailText.setText(
                                    resources.getString(ResourceIds.downloadProgress) + ":");

                            cancelButton.setVisibility(View.VISIBLE);

                            DatabaseFile tmpFile = new DatabaseFile(appManager.getChartDirectory(), item.fileName + ".tmp");

                            long startBytes = 0;

                            // A .tmp copy whose length differs from the full size is resumed from
                            // that length; a full-size copy restarts from 0.
                            if (tmpFile.exists()) {
                                if (tmpFile.length() != item.fileSize)
                                    startBytes = tmpFile.length();
                            }
                            int downloadResult = -1;
                            // The network file (899000, category 2) goes through downloadFile;
                            // every other item, tide files included, goes through
                            // downloadChartFile with the account and the item's source.
                            if (item.productId == 899000 &&
                                    item.category == 2)
                                downloadResult = serverClient.downloadFile(
                                        item.productId, item.category, item.fileName, startBytes);
                            else
                                downloadResult = serverClient.downloadChartFile(
                                        accountStore, item.productId, item.category, item.source, item.fileName, startBytes);

                            // A request that fails to start ends the check with failure; progress
                            // and completion arrive later as messages under StGetFile.
                            if (downloadResult != 0) {
                                Toast.makeText(
                                        getApplicationContext(),
                                        resources.getString(ResourceIds.errorGeneral),
                                        Toast.LENGTH_LONG).show();
                                finishWithResult(false);
                            }
                        }
                    });
            return;
        }

        // Shared by the StCheck, StCheckTides, StCheckNetwork and StCheckCharts branches: any
        // non-zero start result ends the check with failure.
        if (result != 0) {
            Toast.makeText(
                    getApplicationContext(),
                    resources.getString(ResourceIds.errorGeneral),
                    Toast.LENGTH_LONG).show();
            finishWithResult(false);
        }
    }

    /**
     * Reads one message according to step and moves the flow on; in the server steps msg.what is
     * the result code and CheckData holds fields separated by newlines.
     */
    private void handleResult(Message msg) {
        if (step == CheckStep.GPlay) {
            int gPlayResult = gPlayClient.getResult();

            // 1001 is the only GPlay result that goes on; the name in the reply fills an empty
            // account id before the login check.
            if (gPlayResult == 1001) {
                userName = msg.getData().getString("Gebruiker");

                if (accountStore.getAccountId().length() == 0)
                    if (userName != null)
                        accountStore.setAccountId(userName);

                if (!userCancelled)
                    checkLogin(true);
            } else {
                showError(gPlayResult);
            }
        } else if (step == CheckStep.StCheck) {
            int result = msg.what;

            // CheckData for the status step holds the edition, the serial, then a set count
            // followed by id and name pairs. Example: 102402, S1, 2, 10, SetA, 11, SetB registers
            // sets 10 and 11 under category 0 and goes on to the chart step.
            if (result == 0) {
                String checkData = null;
                checkData = msg.getData().getString("CheckData");

                String[] params;

                if (checkData != null)
                    params = checkData.split("\n");
                else
                    params = new String[0];

                if (params.length == 0) {
                    Toast.makeText(
                            getApplicationContext(),
                            resources.getString(ResourceIds.errorInvalidData),
                            Toast.LENGTH_LONG).show();
                    finishWithResult(false);

                    return;
                }

                // An edition that does not parse falls back to the default edition from resources.
                int targetBase64Value =
                        getResources().getInteger(IntegerIds.defaultEdition);

                int targetPackage;
                try {
                    targetPackage =
                            Integer.valueOf(params[0]);
                } catch (NumberFormatException e) {
                    targetPackage = targetBase64Value;
                }

                String serialNumber = "";
                if (params.length >= 2)
                    serialNumber = params[1];

                // The stored key has the form serial_edition, for example S1_102402; it is
                // rewritten only when the server's pair differs.
                String currentServerKey = accountStore.getLicenseKey(
                        getPackageName(),
                        deviceInfo.getId());
                if (!currentServerKey.equals(
                        serialNumber + "_" + targetPackage))
                    accountStore.setLicense(
                            getPackageName(),
                            deviceInfo.getId(),
                            serialNumber,
                            targetPackage);

                updateTitle();

                if (params.length > 2) {
                    // Each set takes two fields, so pa moves by 2 per set starting at index 3;
                    // sets already in the store are left as they are.
                    int numSetIds = Integer.valueOf(params[2]);
                    int pa = 3;

                    for (int i = 0; i < numSetIds; i++) {
                        ChartIndex.ChartCell cell = new ChartIndex.ChartCell();
                        cell.productId = Integer.valueOf(params[pa++]);
                        cell.category = 0;
                        cell.name = params[pa++];

                        if (accountStore.indexOf(cell.productId, cell.category) ==
                                -1) {
                            cell.isNew = true;
                            accountStore.addChartSet(cell);
                        }
                    }
                }

                // Only these two editions include the tide step; the others go straight to the
                // chart check.
                boolean handledProduct = targetPackage == 69633 ||
                        targetPackage == 102403;
                if (handledProduct)
                    step = CheckStep.StCheckTides;
                else
                    step = CheckStep.StCheckCharts;

                if (!userCancelled)
                    runNextStep();
                else
                    finishWithResult(true);
            } else
                showError(result);
        } else if (step == CheckStep.StCheckTides) {
            int result = msg.what;

            // Tide data holds a count, then three fields per file: name, size in bytes, and server
            // time in seconds.
            if (result == 0) {
                String checkData = msg.getData().getString("CheckData");
                String[] params;

                if (checkData != null)
                    params = checkData.split("\n");
                else
                    params = new String[0];

                // Empty tide data is reported but does not stop the check; charts are still
                // checked.
                if (params.length == 0) {
                    Toast.makeText(
                            getApplicationContext(),
                            resources.getString(ResourceIds.errorInvalidData),
                            Toast.LENGTH_LONG).show();
                    step = CheckStep.StCheckCharts;
                    runNextStep();

                    return;
                }

                int numTides = Integer.valueOf(params[0]);
                totalSize += numTides;

                int pa = 1;

                for (int i = 0; i < numTides; i++) {
                    String tideFileName = params[pa];

                    // Rejected names are skipped but still use up their three fields, so later
                    // entries stay aligned.
                    if (!isContainedName(tideFileName)) {
                        pa += 3;
                        continue;
                    }

                    File tideFileHandle = new File(AppUtils.getDataPath(this) + "/seltefen/tides/", tideFileName);

                    boolean existsTideFile = tideFileHandle.exists();
                    long localFileTime = tideFileHandle.lastModified();
                    // Server time is in seconds and lastModified is in milliseconds, hence the
                    // factor 1000: 1000 s compares with 1,000,000 ms.
                    long serverFileTime =
                            Long.valueOf(params[pa + 2]) * 1000;

                    // Queued when the file is missing or older than the server's copy; local files
                    // that are newer or equal are left alone.
                    if (!existsTideFile || (existsTideFile && localFileTime < serverFileTime)) {
                        DownloadItem newDI = new DownloadItem();
                        newDI.source = "";
                        newDI.productId = 899000;
                        newDI.category = 1;
                        newDI.fileName = tideFileName;
                        newDI.fileSize = Long.valueOf(params[pa + 1]);

                        File tmpFile = new File(AppUtils.getExternalStoragePath() + "/seltefen/tides/", newDI.fileName + ".tmp");

                        // State defaults to update, meaning an existing file is replaced. A .tmp
                        // larger than the listed size is deleted and the file counts as new; a
                        // smaller or equal one is resumed from its length; no .tmp and no file
                        // also means new.
                        newDI.partialBytes = 0L;
                        newDI.state = FileState.FILEUPDATE;

                        if (tmpFile.exists()) {
                            if (tmpFile.length() > newDI.fileSize) {
                                tmpFile.delete();
                                newDI.state = FileState.FILENEW;
                            } else {
                                newDI.state = FileState.FILEINCOMPLETE;
                                newDI.partialBytes = tmpFile.length();
                            }
                        } else if (!existsTideFile)
                            newDI.state = FileState.FILENEW;

                        downloadQueue.add(newDI);
                    }

                    pa += 3;
                }
            }

            // Reached on success and on any non-zero tide result, so a failed tide check still
            // moves on to charts.
            step = CheckStep.StCheckCharts;
            runNextStep();
        } else if (step == CheckStep.StCheckCharts) {
            int result = msg.what;

            // Chart data starts with a set count. Each set has id, category, description, source
            // and a result; a set with result 0 adds its name, a chart count and three fields per
            // chart, so pa moves 7 plus 3 per chart, and a failed set moves 5.
            if (result == 0) {
                String checkData = msg.getData().getString("CheckData");
                String[] params;

                if (checkData != null)
                    params = checkData.split("\n");
                else
                    params = new String[0];

                if (params.length == 0) {
                    Toast.makeText(
                            getApplicationContext(),
                            resources.getString(ResourceIds.errorInvalidData),
                            Toast.LENGTH_LONG).show();
                    finishWithResult(false);

                    return;
                }

                // Example: 1, 10, 0, D, S, 0, SetA, 1, a.db, 500, 1000 lists set 10 with one
                // 500-byte chart whose server time is 1000 s.
                int numSets = Integer.valueOf(params[0]);
                ChartIndex.ChartCell cell =
                        new ChartIndex.ChartCell();
                ArrayList<String> chartFiles =
                        new ArrayList<String>();

                int pa = 1;
                boolean errorOccurred = false;

                for (int i = 0; i < numSets; i++) {
                    // Holds only this set's accepted names; setChartFiles stores the list per set,
                    // and existingFiles collects it so those files are not deleted.
                    chartFiles.clear();

                    int productId = Integer.valueOf(params[pa]);
                    int category = Integer.valueOf(params[pa + 1]);
                    String productDescription = params[pa + 2];
                    String source = params[pa + 3];

                    int serverResult = Integer.valueOf(params[pa + 4]);

                    if (serverResult == 0) {
                        String productName = params[pa + 5];

                        cell.productId = productId;
                        cell.category = category;
                        cell.name = productName;

                        // Sets that the server lists but the store lacks are added and marked new.
                        if (accountStore.indexOf(productId, category) ==
                                -1) {
                            cell.isNew = true;
                            accountStore.addChartSet(cell);
                        }

                        int numCharts = Integer.valueOf(params[pa + 6]);
                        totalSize += numCharts;
                        pa += 7;

                        for (int c = 0; c < numCharts; c++) {
                            String chartFileName = params[pa];

                            if (!isContainedName(chartFileName)) {
                                pa += 3;
                                continue;
                            }

                            chartFiles.add(chartFileName);

                            DatabaseFile saveFile =
                                    new DatabaseFile(appManager.getChartDirectory(), chartFileName);
                            boolean existsChartFile = saveFile.exists();
                            long localFileTime = saveFile.lastModified();
                            long serverFileTime =
                                    Long.valueOf(params[pa + 2]) * 1000;

                            // Same queue rules as the tide step, but the files live in the chart
                            // directory and each item carries the set name as its source, along
                            // with the set's id and category.
                            if (!existsChartFile || (existsChartFile && localFileTime < serverFileTime)) {
                                DownloadItem newDI = new DownloadItem();
                                newDI.source = cell.name;
                                newDI.productId = cell.productId;
                                newDI.category = cell.category;
                                newDI.fileName = chartFileName;
                                newDI.fileSize = Long.valueOf(params[pa + 1]);
                                newDI.partialBytes = 0L;
                                newDI.state = FileState.FILEUPDATE;

                                DatabaseFile tmpFile = new DatabaseFile(appManager.getChartDirectory(), newDI.fileName + ".tmp");

                                if (tmpFile.exists()) {
                                    if (tmpFile.length() > newDI.fileSize) {
                                        tmpFile.delete();
                                        newDI.state = FileState.FILENEW;
                                    } else {
                                        newDI.state = FileState.FILEINCOMPLETE;
                                        newDI.partialBytes = tmpFile.length();
                                        // the partial copy is resumed, so the stale-file removal keeps it
                                        existingFiles.add(newDI.fileName + ".tmp");
                                    }
                                } else if (!existsChartFile)
                                    newDI.state = FileState.FILENEW;

                                downloadQueue.add(newDI);
                            }

                            pa += 3;
                        }

                        accountStore.setChartFiles(
                                productId,
                                category,
                                chartFiles);

                        existingFiles.addAll(chartFiles);
                    } else {
                        // A rejected set gets an empty file list and is removed from the store;
                        // these two ids get the Lite or upgrade choice, and any other id gets an
                        // error dialog.
                        accountStore.setChartFiles(
                                productId,
                                category,
                                chartFiles);

                        if (accountStore.indexOf(productId, category) >= -1)
                            accountStore.removeChartSet(
                                    productId,
                                    category);

                        if (productId == 102402 || productId == 102403) {
                            showLiteDialog();
                        } else {
                            showError(serverResult);
                        }

                        // A dialog is already open, so the check must not finish on its own below;
                        // the dialog's buttons decide what happens next.
                        errorOccurred = true;
                        pa += 5;
                    }
                }

                // The network check runs only if some stored set has network flags and the setting
                // asks for it; otherwise stale files are removed and the download offer or the
                // finish follows now.
                boolean checkNetwork = needsNetworkCheck();

                if (checkNetwork) {
                    step = CheckStep.StCheckNetwork;
                    runNextStep();
                } else {
                    // Done only after a successful chart list, so existingFiles holds every listed
                    // chart; any other plain file in the chart directory is deleted.
                    deleteStaleFiles();

                    if (downloadQueue.size() > 0)
                        postDownloadDialog(totalSize);
                    else if (!errorOccurred)
                        finishWithResult(true);
                }
            } else {
                // -1 ends the check with a toast; it counts as success, and opens the main screen,
                // only if chart sets are already stored to fall back on.
                if (result == -1) {
                    boolean hasCharts = accountStore.getChartSetCount() != 0;
                    String errorMessage = resources.getString(ResourceIds.errorChartCheck);
                    if (!hasCharts)
                        errorMessage += " " +
                                resources.getString(ResourceIds.errorNoChartSets);
                    else
                        errorMessage += " " +
                                resources.getString(ResourceIds.errorUseExistingCharts);
                    Toast.makeText(
                            getApplicationContext(),
                            errorMessage,
                            Toast.LENGTH_LONG).show();
                    finishWithResult(hasCharts);
                } else
                    showError(result);
            }
        } else if (step == CheckStep.StCheckNetwork) {
            int result = msg.what;

            // Network data holds a count, then the name, server time in seconds and size, so time
            // comes before size, unlike tides and charts. Only a count of exactly 1 is handled.
            if (result == 0) {
                String checkData = msg.getData().getString("CheckData");
                String[] params;

                if (checkData != null)
                    params = checkData.split("\n");
                else
                    params = new String[0];

                if (params.length == 0) {
                    Toast.makeText(
                            getApplicationContext(),
                            resources.getString(ResourceIds.errorInvalidData),
                            Toast.LENGTH_LONG).show();
                } else {
                    int numNetworks = Integer.valueOf(params[0]);
                    if (numNetworks == 1) {
                        totalSize += numNetworks;

                        int pa = 1;

                        String networkFileName = params[pa];

                        File networkFileHandle = new File(ChartIndex.getInstance().getNetworkPath(appContext, false), networkFileName);

                        boolean existsNetworkFile = networkFileHandle.exists();
                        long localFileTime = networkFileHandle.lastModified();
                        long serverFileTime =
                                Long.valueOf(params[pa + 1]) * 1000;

                        // A rejected name is not queued even when the file looks outdated.
                        if (isContainedName(networkFileName) &&
                                (!existsNetworkFile || (existsNetworkFile && localFileTime < serverFileTime))) {
                            DownloadItem newDI = new DownloadItem();
                            newDI.source = "";
                            newDI.productId = 899000;
                            newDI.category = 2;
                            newDI.fileName = networkFileName;
                            newDI.fileSize = Long.valueOf(params[pa + 2]);
                            newDI.partialBytes = 0L;
                            newDI.state = FileState.FILEUPDATE;

                            File networkFile = new File(ChartIndex.getInstance().getNetworkPath(appContext, false), newDI.fileName + ".tmp");

                            if (networkFile.exists()) {
                                if (networkFile.length() > newDI.fileSize) {
                                    networkFile.delete();
                                    newDI.state = FileState.FILENEW;
                                } else {
                                    newDI.state = FileState.FILEINCOMPLETE;
                                    newDI.partialBytes = networkFile.length();
                                }
                            } else if (!existsNetworkFile) {
                                newDI.state = FileState.FILENEW;
                            }

                            downloadQueue.add(newDI);

                            // A loaded network is unloaded so the queued file can replace it; it
                            // is loaded again once the download completes.
                            if (AppContext.getInstance(this).isNetworkLoaded())
                                AppContext.getInstance(this).unloadNetwork();
                        }
                    }
                }
            }

            // Runs whatever the network result, so a failed network check still cleans up and
            // offers the tide and chart files already queued.
            deleteStaleFiles();
            if (downloadQueue.size() > 0)
                postDownloadDialog(totalSize);
            else
                finishWithResult(true);
        } else if (step == CheckStep.StGetFile) {
            int result = msg.what;

            // Every StGetFile message is about the file at queueIndex, which moves on only with a
            // completion message.
            DownloadItem item = downloadQueue.get(queueIndex);

            // 99: download progress report
            if (result == 99) {
                int shownProgress =
                        this.fileProgress.getProgress();
                BaseBundle bundle = msg.getData();
                String downloadDetailText =
                        resources.getString(ResourceIds.downloadProgress) + ":";
                int downloadProgress = 0;

                if (bundle != null) {
                    long receivedBytes = bundle.getLong("total");
                    // Progress counts the bytes saved before this run: 200 resumed plus 300
                    // received out of 1000 gives 50. The bar and text only move forward.
                    downloadProgress =
                            Math.round((float) (receivedBytes + item.partialBytes) / item.fileSize * 100.0f);
                    if (downloadProgress > shownProgress)
                        downloadDetailText += " " + AppUtils.formatBytes((receivedBytes + item.partialBytes)) + " / " + AppUtils.formatBytes(item.fileSize);
                } else
                    downloadDetailText += " " + AppUtils.formatBytes(item.fileSize);

                if (downloadProgress > shownProgress) {
                    this.fileProgress.setProgress(downloadProgress);
                    detailText.setText(downloadDetailText);
                }
            } else {
                // The .tmp copy is looked for in the folder this item type uses: tides, network,
                // or the chart directory.
                DatabaseFile dir;

                if (item.productId == 899000) {
                    if (item.category == 1)
                        dir = new DatabaseFile(new File(AppUtils.getExternalStoragePath() + "/seltefen/tides/"));
                    else
                        dir = new DatabaseFile(new File(ChartIndex.getInstance().getNetworkPath(appContext, false)));
                } else
                    dir = appManager.getChartDirectory();

                DatabaseFile tmpFile =
                        new DatabaseFile(dir, item.fileName + ".tmp");

                // A download counts as complete only when the .tmp reaches the listed size; a
                // shorter copy stays for resuming next time, and a failed rename deletes it.
                if (result == 0) {
                    DatabaseFile regFile = new DatabaseFile(dir, item.fileName);

                    if (tmpFile.exists() &&
                            tmpFile.length() == item.fileSize) {
                        if (!tmpFile.renameWithinSameDirectory(regFile)) {
                            tmpFile.delete();
                        }
                    }

                    if (item.productId == 899000 && item.category == 2) {
                        AppContext.loadNetwork(ChartIndex.getInstance().getNetworkPath(this, true), null);
                    }
                }

                // Any other code also moves on, so a failed file is skipped rather than ending the
                // downloads.
                queueIndex++;

                if (!userCancelled && queueIndex < downloadQueue.size())
                    runNextStep();
                else {
                    if (userCancelled)
                        statusText.setText(resources.getString(ResourceIds.downloadCancelled));
                    else
                        statusText.setText(resources.getString(ResourceIds.downloadComplete));

                    detailText.setText(resources.getString(ResourceIds.downloadDetailDone));

                    finishWithResult(true);
                }
            }
        }
    }

    /**
     * With autoLogin, the stored user and password must both be present, else UserAccountActivity
     * opens (request 5) and the check waits for its result; without autoLogin the status check
     * starts at once.
     */
    private void checkLogin(boolean autoLogin) {
        if (autoLogin) {
            String username = accountStore.getUser();
            String password = accountStore.getPassword();

            if (username.length() == 0 || password.length() == 0) {
                Intent intent = new Intent(this, UserAccountActivity.class);
                intent.putExtra("UACancelable", true);
                startActivityForResult(intent, 5);

                return;
            }

            userName = username;
            this.password = password;
        }

        // Both paths end in StCheck; the status request sends the account id, not the credentials.
        step = CheckStep.StCheck;
        runNextStep();
    }

    // runs the callback and returns true if the location permission is granted,
    // else asks for the permission and returns false
    public static boolean runWithLocationPermission(final Activity activity, final Runnable proceedCallback, Boolean storagePermission, Boolean locationPermission) {
        // Any value other than granted (0) counts as not granted; OK asks the system and Cancel
        // closes the activity.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getResources().getString(ResourceIds.locationPermissionTitle));
            builder.setMessage(activity.getResources().getString(ResourceIds.locationPermissionMessage));
            builder.setPositiveButton(activity.getResources().getString(ResourceIds.buttonOk),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            requestLocationPermission(activity);
                        }
                    });
            builder.setNegativeButton(activity.getResources().getString(ResourceIds.buttonCancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            closeActivity(activity);
                        }
                    });
            if (!activity.isFinishing()) {
                builder.show();
            }
            return false;
        }

        proceedCallback.run();
        return true;
    }

    private static void closeActivity(Activity context) {
        context.finish();
    }

    /**
     * Every request this class makes uses PERMISSION_REQUEST_ALL, so its answer reaches the first
     * case of onRequestPermissionsResult.
     */
    private static void requestLocationPermission(Activity activity) {
        if (activity.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.Q) {
            // apps targeting API 29 or lower also ask for storage access in the same dialog
            ActivityCompat.requestPermissions(activity,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    StatusCheckActivityAccountNew.PERMISSION_REQUEST_ALL);
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    StatusCheckActivityAccountNew.PERMISSION_REQUEST_ALL);
        }
    }

    /**
     * Request codes matched in onRequestPermissionsResult; onActivityResult ignores 114.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 114;
    private static final int PERMISSION_REQUEST_LOCATION = 115;
    private static final int PERMISSION_REQUEST_ALL = 120;

    /**
     * Records each answer both in the fields and in appManager, then calls ensurePermissions,
     * which asks again while location is denied or starts the check once it is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_ALL: {
                if (grantResults.length > 0) {
                    // Both storage permissions share one flag, so the later entry wins: READ
                    // granted and then WRITE denied leaves it marked denied.
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                storagePermission = false;
                                appManager.setStoragePermissionDenied(false);
                            } else {
                                storagePermission = true;
                                appManager.setStoragePermissionDenied(true);
                            }
                        } else if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                locationPermission = false;
                                appManager.setLocationPermissionDenied(locationPermission);
                            } else {
                                locationPermission = true;
                                appManager.setLocationPermissionDenied(locationPermission);
                            }
                        }
                    }

                    // ensure permissions again to check if we are done with requesting permissions
                    ensurePermissions();
                } else {
                    // ensure permissions again to check if we are done with requesting permissions
                    ensurePermissions();
                }
            }
            break;
            // This case and the next handle answers for a single permission; each sets its one
            // flag and runs ensurePermissions again.
            case PERMISSION_REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    storagePermission = false;
                    appManager.setStoragePermissionDenied(storagePermission);

                    ensurePermissions();
                } else {
                    storagePermission = true;
                    appManager.setStoragePermissionDenied(storagePermission);

                    ensurePermissions();
                }
            }
            break;
            case PERMISSION_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationPermission = false;
                    appManager.setLocationPermissionDenied(false);

                    ensurePermissions();
                } else {
                    locationPermission = true;
                    appManager.setLocationPermissionDenied(true);

                    ensurePermissions();
                }
            }
            break;
        }
    }

    /**
     * Deletes every plain file in the chart directory whose name is not in existingFiles, compared
     * without case; folders stay. It does nothing when acting for a CSResult caller.
     */
    private void deleteStaleFiles() {
        if (hasCsResult)
            return;

        ArrayList<DatabaseFile> fileList =
                appManager.getChartDirectory().listFiles();

        // Example: with existingFiles holding A.db, a.db is kept and b.db is deleted.
        for (DatabaseFile file : fileList) {
            if (file.isDirectory()) {
            } else {
                String fileName = file.getName().toLowerCase();
                boolean usedFile = false;

                for (String keptName : existingFiles) {
                    if (fileName.equals(keptName.toLowerCase())) {
                        usedFile = true;
                        break;
                    }
                }

                if (!usedFile)
                    file.delete();
            }
        }
    }

    // a relative file name that does not step out of its base folder
    private static boolean isContainedName(String name) {
        // Example: charts/a.db passes, while a/../b.db, ..\b.db, null and the empty name all fail.
        if (name == null || name.length() == 0)
            return false;
        for (String part : name.split("[/\\\\]")) {
            if (part.equals(".."))
                return false;
        }
        return true;
    }

    /**
     * Example: set flags 1 and 2 combine to 3; any non-zero result together with the load setting
     * calls for the network check. With no stored sets there is no check.
     */
    private boolean needsNetworkCheck() {
        boolean checkNetwork = false;

        if (accountStore.getChartSetCount() > 0) {
            ChartIndex.ChartCell cell =
                    new ChartIndex.ChartCell();
            int networkFlags = 0;

            for (int i = 0; i < accountStore.getChartSetCount(); i++) {
                accountStore.getChartSet(i, cell);

                networkFlags |= chart.DefaultSettings.getNetworkFlags(
                        cell.productId,
                        cell.category);
            }

            boolean loadWW = AppSettings.getInstance().isLoadWWNetwork();
            if (networkFlags > 0 && loadWW)
                checkNetwork = true;
        }

        return checkNetwork;
    }

    /**
     * Picks the title from the edition stored for this package and device, falling back to the
     * default edition; other editions use the brand's app title, and with neither brand the title
     * stays unchanged.
     */
    private void updateTitle() {
        TextView title = (TextView) findViewById(ViewIds.titleText);

        int serverProductId =
                accountStore.getEdition(
                        getPackageName(),
                        PackageIdentity.getDeviceId(this),
                        getResources().getInteger(IntegerIds.defaultEdition));

        if (serverProductId == 69633 ||
                serverProductId == 102403)
            title.setText("WinGPS Marine+");
        else if (serverProductId == 69632 ||
                serverProductId == 102402)
            title.setText("WinGPS Marine");
        else {
            if (AppUtils.isPrimaryBrand())
                title.setText(ResourceIds.appTitle);
            else if (AppUtils.isSecondaryBrand())
                title.setText(ResourceIds.appTitleAlt);
        }
    }

    /**
     * The action runs only if initViews succeeded; on failure initViews has already finished the
     * activity.
     */
    private void runAfterSetup(Runnable action) {
        if (initViews())
            action.run();
    }

    private boolean initViews() {
        new DatabaseFile(appManager.getChartDirectory(), "User").mkdirs();

        boolean networkConnected = AppUtils.isNetworkConnected(this);
        // Offline, the check cannot run: it finishes, with success and the main screen when login
        // was skipped or a license key is stored.
        if (!networkConnected) {
            boolean result = loginSkipped ||
                    !accountStore.getLicenseKey(getPackageName(), deviceInfo.getId()).equals("");
            Toast.makeText(
                    getApplicationContext(),
                    resources.getString(ResourceIds.errorNoNetwork),
                    Toast.LENGTH_LONG).show();
            finishWithResult(result);

            return false;
        }

        // The views are set up only after the network test, so an offline start never shows this
        // layout.
        setContentView(LayoutIds.statusCheck);

        ImageView companyLogo =
                (ImageView) findViewById(ViewIds.logoImage);

        updateTitle();

        mainProgress =
                (ProgressBar) findViewById(ViewIds.mainProgress);
        mainProgress.setVisibility(View.GONE);

        fileProgress =
                (ProgressBar) findViewById(ViewIds.fileProgress);
        fileProgress.setVisibility(View.GONE);

        statusText =
                (TextView) findViewById(ViewIds.statusText);
        detailText =
                (TextView) findViewById(ViewIds.detailText);
        detailText.setVisibility(View.GONE);

        cancelButton =
                (Button) findViewById(ViewIds.cancelButton);
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelCheck();
                    }
                });
        cancelButton.setVisibility(View.GONE);

        // The handler is created before the clients that post to it; step starts at StCheck here,
        // and startCheck changes it for GPlay or CSResult.
        messageHandler = new Handler(new MessageHandler());
        step = CheckStep.StCheck;
        gPlayClient = null;
        serverClient = null;

        // Either exception leaves serverClient null, and the check below turns that into a failure
        // finish.
        try {
            serverClient =
                    new StatusCheckClient(this, messageHandler);
        } catch (Base64DecoderException e) {
        } catch (IOException e) {
        }

        if (serverClient == null) {
            Toast.makeText(
                    getApplicationContext(),
                    resources.getString(ResourceIds.errorGeneral),
                    Toast.LENGTH_LONG).show();
            finishWithResult(false);
            return false;
        }

        // Paired with endSession in finishWithResult.
        AppUtils.startSession(this);

        return true;
    }

    /**
     * The words the status check shows for a server or check code (the string resource), errorGeneral
     * for a code it does not list. statusStep: the code answers the status request.
     */
    public static int errorText(int errorCode, boolean statusStep) {
        // Codes 1 and 6 have their own text when the status request raised them.
        if (errorCode == -8 || errorCode == -6 || errorCode == -5 || errorCode == -4 || errorCode == 11)
            return ResourceIds.errorInvalidData;
        else if (errorCode == -7 || errorCode == 2111 || errorCode == 2112)
            return ResourceIds.errorAccount;
        else if (errorCode == 1)
            return statusStep ? ResourceIds.errorCode1Status : ResourceIds.errorCode1;
        else if (errorCode == 4)
            return ResourceIds.errorLogin;
        else if (errorCode == 19)
            return ResourceIds.errorCode19;
        else if (errorCode == 97 || errorCode == 3257)
            return ResourceIds.errorLicense;
        else if (errorCode == 6)
            return statusStep ? ResourceIds.errorCode6Status : ResourceIds.errorCode6;
        else if (errorCode == 7)
            return ResourceIds.errorCode7;
        else if (errorCode == 10)
            return ResourceIds.errorCode10;
        else if (errorCode == 12)
            return ResourceIds.errorCode12;
        else if (errorCode == 13)
            return ResourceIds.errorCode13;
        return ResourceIds.errorGeneral;
    }

    /**
     * Shows the text for a code and may first clear the license or move step, which changes what
     * OK does: it reopens the login for 4, else finishes with success only past GPlay and StCheck.
     */
    private void showError(int errorCode) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        Resources resources = getResources();
        dialogBuilder.setTitle(
                resources.getString(ResourceIds.errorTitle));

        this.errorCode = errorCode;

        // The text is chosen with step as it was when the error arrived, before the branches below
        // move it.
        int text = errorText(errorCode, step == CheckStep.StCheck);
        boolean unlisted = text == ResourceIds.errorGeneral;

        // 2111, 2112 and unlisted codes of 3000 and above clear the license.
        if (errorCode == 2111 || errorCode == 2112 || (unlisted && errorCode >= 3000))
            accountStore.clearLicense(getPackageName());
        else if (errorCode == 3257) {
            // With a stored key, 3257 puts step back to StCheck so OK finishes with failure; with
            // none it shows the no-license text and leaves step as it is.
            String currentServerKey = accountStore.getLicenseKey(
                    getPackageName(),
                    deviceInfo.getId());
            if (currentServerKey.equals("")) {
                text = ResourceIds.errorNoLicense;
            } else
                step = CheckStep.StCheck;
        } else if ((errorCode == 97 || unlisted) && step == CheckStep.StCheck &&
                !accountStore.getLicenseKey(getPackageName(), deviceInfo.getId()).equals("")) {
            // For 97 and lower unlisted codes during StCheck with a stored license, step moves past
            // StCheck, so OK finishes with success and the existing license keeps working.
            int serverProductId =
                    ChartIndex.getInstance().getEdition(
                            getPackageName(),
                            PackageIdentity.getDeviceId(this),
                            getResources().getInteger(IntegerIds.defaultEdition));

            // Uses the stored edition to choose the same next step that a successful status check
            // would.
            boolean handledProduct = serverProductId == 69633 ||
                    serverProductId == 102403;
            if (handledProduct)
                step = CheckStep.StCheckTides;
            else
                step = CheckStep.StCheckCharts;
        }

        // Example: code 19 shows its text followed by (code: 19).
        String message = resources.getString(text) + " (code: " + errorCode + ")";

        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 4: login rejected, ask for the account again
                        if (StatusCheckActivityAccountNew.this.errorCode == 4) {
                            // Clearing the stored credentials makes the next checkLogin open the
                            // login screen again.
                            accountStore.invalidateCredentials();

                            Intent intent = new Intent(appContext, UserAccountActivity.class);
                            intent.putExtra("UACancelable", true);
                            startActivityForResult(intent, 5);
                        } else
                            finishWithResult(step != CheckStep.StCheck && step != CheckStep.GPlay);
                    }
                });

        final AlertDialog alert = dialogBuilder.create();
        if (!isFinishing()) {
            alert.show();
        }
    }

    /**
     * Offered for the two set ids in the chart step: Lite goes on with success, and the upgrade
     * button opens IabActivity (request 14).
     */
    private void showLiteDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        Resources resources = getResources();
        dialogBuilder.setTitle(resources.getString(ResourceIds.liteTitle));
        dialogBuilder.setMessage(resources.getString(ResourceIds.liteMessage));

        dialogBuilder.setPositiveButton(
                "Lite",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithResult(true);
                    }
                });

        dialogBuilder.setNegativeButton(
                resources.getString(ResourceIds.buttonUpgrade),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openIabActivity();
                    }
                });

        final AlertDialog alert = dialogBuilder.create();
        if (!isFinishing()) {
            alert.show();
        }
    }

    /**
     * Makes both bars visible and starts the StGetFile chain at the current queueIndex; an empty
     * queue does nothing.
     */
    private void startFileDownload() {
        if (downloadQueue.size() > 0) {
            mainProgress.setVisibility(View.VISIBLE);

            fileProgress.setVisibility(View.VISIBLE);

            step = CheckStep.StGetFile;
            runNextStep();
        }
    }

    private void openIabActivity() {
        Intent intent = new Intent(this, IabActivity.class);
        startActivityForResult(intent, 14);
    }

    /**
     * Sub-activity results: 5 for UserAccountActivity, 6 for AvailableChartSetsActivity, 14 for
     * IabActivity, and 16 forwarded to appManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PERMISSION_REQUEST_STORAGE) {
        } else {
            if (requestCode == 5) {
                finishActivity(5);

                if (resultCode == RESULT_OK) {
                    // A valid answer holds exactly two non-empty strings, user and password;
                    // anything else shows a toast and reopens the screen.
                    String[] result = data.getStringArrayExtra("UAResult");

                    if (result.length != 2 ||
                            result[0].length() == 0 || result[1].length() == 0) {
                        Toast.makeText(
                                this,
                                resources.getString(ResourceIds.errorInvalidLogin),
                                Toast.LENGTH_LONG).show();
                        startActivityForResult(new Intent(this, UserAccountActivity.class), 5);
                    } else {
                        userName = result[0];
                        password = result[1];

                        accountStore.setCredentials(userName, password);

                        checkLogin(true);
                    }
                } else {
                    // Cancelling clears the stored credentials and starts the status check without
                    // them.
                    accountStore.clearCredentials();
                    checkLogin(false);
                }
            } else if (requestCode == 6) {
                finishActivity(6);

                if (resultCode == RESULT_OK) {
                    String csResult = data.getStringExtra("CSResult");

                    // A null or empty selection closes through finish, without a result and
                    // without opening the main screen.
                    if (csResult != null && csResult.length() == 0 || csResult == null)
                        finish();
                    else {
                        step = CheckStep.StCheckCharts;
                        // Uses the userName and password fields set during GPlay and login.
                        serverClient.selectChartSets(userName, password, csResult);
                    }
                } else
                    finishWithResult(true);
            } else if (requestCode == 14) {
                finishActivity(14);

                if (resultCode == RESULT_OK) {
                    int iabResult = data.getIntExtra("IABResult", 0);

                    // Only 1 relaunches the app from its launch intent; any other OK result leaves
                    // this screen open.
                    if (iabResult == 1) {
                        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                        startActivity(intent);
                        finish();
                    }
                } else
                    finishWithResult(true);
            } else if (requestCode == 16) {
                ServiceLocator appCtrl = ServiceLocator.getInstance(this);
                appCtrl.handleActivityResult(resultCode, data);
            }
        }
    }

    /**
     * Back never closes the screen directly: it asks first, and Yes cancels the same way the
     * cancel button does.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle(resources.getString(ResourceIds.cancelTitle));
        dialogBuilder.setMessage(resources.getString(ResourceIds.cancelMessage));

        dialogBuilder.setPositiveButton(
                resources.getString(ResourceIds.buttonYes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cancelCheck();
                    }
                });

        dialogBuilder.setNegativeButton(
                resources.getString(ResourceIds.buttonNo),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        final AlertDialog alert = dialogBuilder.create();
        if (!isFinishing()) {
            alert.show();
        }
    }

    /**
     * Every way the check ends goes through here. For a CSResult caller the result is always
     * RESULT_OK carrying Success and Data; otherwise only success opens MainActivity. The activity
     * finishes in all cases.
     */
    protected void finishWithResult(boolean success) {
        AppUtils.endSession(this);

        if (hasCsResult) {
            Intent intent = new Intent();
            intent.putExtra("Success", success);
            intent.putExtra("Data", csResult);

            setResult(Activity.RESULT_OK, intent);
        } else if (success) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }

        finish();
    }

    /**
     * Connects messageHandler to handleResult; returning true marks each message as handled.
     */
    private class MessageHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            StatusCheckActivityAccountNew.this.handleResult(msg);
            return true;
        }
    }

    /**
     * Listed in flow order; cancelCheck and showError treat GPlay and StCheck as the steps where
     * ending means failure.
     */
    private enum CheckStep {
        GPlay, StCheck, StCheckTides, StCheckNetwork, StCheckCharts,
        StGetFile
    }

    /**
     * New means nothing is stored locally, incomplete means a .tmp can be resumed, and update
     * means an older local file will be replaced; the dialog uses these to choose the updates text
     * and to subtract resumed bytes.
     */
    private enum FileState {
        FILENEW, FILEINCOMPLETE, FILEUPDATE
    }

    /**
     * One queued file: productId 899000 with category 1 or 2 marks tide and network files, which
     * live outside the chart directory; partialBytes is the length of a resumable .tmp.
     */
    private class DownloadItem {
        String source;
        int productId;
        int category;
        String fileName;
        long fileSize;
        long partialBytes;
        FileState state;
    }
}
