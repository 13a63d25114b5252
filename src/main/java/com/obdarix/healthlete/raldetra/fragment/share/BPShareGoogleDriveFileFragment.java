/*
 * Exports the current person's blood pressure readings as a CSV file into the Google Drive root
 * folder of a chosen account. The options menu item checks that an account name is stored, sets
 * createFileCallback and calls startExport, which either asks for Drive contents at once or
 * connects first and leaves onConnected to do it. createFileCallback creates a file named from the
 * current time, and exportCallback then opens it on a background thread, writes rows through
 * exportRecords and commits it. Dismissing the progress dialog leads to onDismiss, which joins the
 * start-up thread and shows a completion toast. The list adapter holds the date range and the
 * all-records choice that both the status text and the query read.
 */
package com.obdarix.healthlete.raldetra.fragment.share;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obdarix.healthlete.raldetra.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import app.bloodpressure.RaldeTraApp;
import app.bloodpressure.CsvExporter;
import app.bloodpressure.DataAccess;
import app.core.AppUtils;
import app.core.RecordEntity;
import app.db.EntryQuery;
import app.model.BloodPressureRecord;
import app.model.PersonRecord;
import raldetra.share.BpShareDriveAdapter;

/**
 * Acts as its own connection and failure listener for the Drive client and as the dismiss listener
 * for the export progress dialog, so all of these callbacks share the fields below.
 */
public class BPShareGoogleDriveFileFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, DialogInterface.OnDismissListener {
    /**
     * Copies of the adapter's range, refreshed by the data set observer; the export itself reads
     * the adapter's getters rather than these fields.
     */
    Date startDate;
    Date endDate;
    // Google API
    GoogleApiClient googleApiClient;

    BpShareDriveAdapter recordsAdapter;

    // Ui
    TextView uploadStatusView;

    // Prompt Dialog
    ProgressDialog progressDialog;

    // Callback
    ResultCallback<DriveApi.DriveContentsResult> createFileCallback;

    /**
     * Runs only the connect-or-request step of an export; onDismiss joins it if it is still alive.
     */
    Thread uploadThread;

    /**
     * Set when an export is asked for while disconnected and cleared by onConnected, so one
     * pending export is continued and a plain reconnect does nothing.
     */
    boolean waitingForConnection = false;

    /**
     * Called when google api could not connect.
     * Resolving error pops a gplay dialog
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // An unresolvable error has occurred and a connection to Google APIs
        // could not be established.
        if (!result.hasResolution()
        ) {

            // Display the error.
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), requireActivity(), 0).show();
            return;
        }
        // The failure has a resolution. Resolve it.
        // Called typically when the app is not yet authorized, and an
        // authorization
        // dialog is displayed to the user.
        try {
            // Request code 11 ties the resolution result to the second case in onActivityResult,
            // which reconnects on success.
            result.startResolutionForResult(requireActivity(), 11);
        } catch (IntentSender.SendIntentException e) {
            // There was an error with the resolution intent.

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Allow options menu
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * This function is called when google api is connected.
     * Create the actual file
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        if (waitingForConnection) {
            waitingForConnection = false;
            // Resumes the export that startExport deferred; the contents request leads to
            // createFileCallback, which onOptionsItemSelected must already have set.
            Drive.DriveApi.newDriveContents(googleApiClient).setResultCallback(createFileCallback);
        }
    }

    /*
        Setup the menu items
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bp_share_google_drive, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Change view layout

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_bp_share_google_drive, container, false);
        ListView gDriveList = rootView.findViewById(R.id.lstGoogleDriveExport);
        // The adapter is kept in recordsAdapter; exportRecords and the menu callbacks read its
        // range and all-records flag, so they rely on this view having been created.
        gDriveList.setAdapter(recordsAdapter = new BpShareDriveAdapter(requireActivity(), this));

        uploadStatusView = rootView.findViewById(R.id.txtUploadStatus);

        PersonRecord record = RaldeTraApp.loadCurrentRecord(requireActivity().getApplicationContext());

        Resources res = requireActivity().getResources();
        if(res != null){
            // The title pairs the share screen name with the current person's nickname in
            // parentheses.
            String title = res.getString(R.string.bp_drawer_menu_share_google_drive) + " (" + record.getNickname() + ")";
            requireActivity().setTitle(title);
        }


        // Each adapter change copies its range into startDate and endDate and rewrites the status
        // line; onInvalidated only copies the range.
        recordsAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                endDate = recordsAdapter.getEndDate();
                startDate = recordsAdapter.getStartDate();
                // The pattern comes from preferences and falls back to MM/dd/yy, so the status
                // text follows the app's chosen date format.
                String datePattern = AppUtils.getPrefString("APP_DATE_FORMAT", "MM/dd/yy");

                CharSequence startString = DateFormat.format(datePattern, startDate);
                CharSequence endString = DateFormat.format(datePattern, endDate);
                String status = "Click export to download data from " + startString + " to " + endString;
                // With all records selected the range text is replaced by a fixed description,
                // since the query then ignores the dates.
                if(recordsAdapter.isAllRecords()){
                    Resources res = requireActivity().getResources();
                    status = res.getString(R.string.bp_share_all_records_desc);
                }

                uploadStatusView.setText(status);

            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                endDate = recordsAdapter.getEndDate();
                startDate = recordsAdapter.getStartDate();
            }
        });

        String accountName =
                AppUtils.getPrefString("BP_GOOGLE_ACCOUNT_NAME", "");
        // An empty stored name means no account has been chosen, so no client is built here; the
        // menu handler then shows an error toast instead of exporting.
        if (!accountName.equals("")) {
            // setup google api
            googleApiClient = new GoogleApiClient.Builder(requireActivity())
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .setAccountName(accountName)
                    .build();
            // Connect on startup
            googleApiClient.connect();
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Built on every menu selection but reached only through createFileCallback, after the
        // Drive file has been created.
        ResultCallback<DriveFolder.DriveFileResult> exportCallback = new ResultCallback<DriveFolder.DriveFileResult>() {

            @Override
            public void onResult(final DriveFolder.DriveFileResult result) {
                if (!result.getStatus().isSuccess()) {
                    return;
                }
                // await blocks, so opening and writing run on a new thread rather than on the
                // thread that delivers the callback.
                Thread sendDataThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // open the file write-only
                        DriveApi.DriveContentsResult driveContentsResult = result.getDriveFile().open(googleApiClient, DriveFile.MODE_WRITE_ONLY, null).await();
                        if (!driveContentsResult.getStatus().isSuccess()) {
                            return;
                        }
                        // Rows go straight into the Drive contents stream, and the commit that
                        // follows uploads what was written.
                        OutputStream outputStream = driveContentsResult.getDriveContents().getOutputStream();
                        exportRecords(recordsAdapter.getStartDate(), recordsAdapter.getEndDate(), outputStream);
                        driveContentsResult.getDriveContents().commit(googleApiClient, null);
                        // Dismissing the dialog triggers onDismiss and its completion toast.
                        progressDialog.dismiss();
                    }
                });
                sendDataThread.start();
            }
        };

        int id = item.getItemId();
        if (id == R.id.menu_import_icon) {
            String accountName = AppUtils.getPrefString("BP_GOOGLE_ACCOUNT_NAME", "");
            if(accountName.equals("")){
                Resources res = getResources();
                String message = res.getString(R.string.bp_share_google_drive_connect_error);
                Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show();

                return super.onOptionsItemSelected(item);
            }
            // Assigned before startExport because both the start-up thread and onConnected pass it
            // to newDriveContents.
            createFileCallback = new ResultCallback<DriveApi.DriveContentsResult>() {
                @Override
                public void onResult(DriveApi.DriveContentsResult result) {
                    if (!result.getStatus().isSuccess()) {
                        return;
                    }

                    // The name comes from the current epoch milliseconds, e.g. 1700000000000 gives
                    // RALDETRA_1700000000000.csv.
                    String title =
                            "RALDETRA_" + Long.valueOf(Calendar.getInstance().getTimeInMillis()).toString() + ".csv";

                    // The file is marked text/plain and titled with the time-based name; its
                    // contents are the new empty contents just obtained.
                    MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                            .setTitle(title)
                            .setMimeType("text/plain")
                            .build();

                    // Creating the file in the root folder hands the result to exportCallback,
                    // which fills it.
                    Drive.DriveApi.getRootFolder(googleApiClient)
                            .createFile(googleApiClient, changeSet, result.getDriveContents())
                            .setResultCallback(exportCallback);
                }
            };

            startExport(requireActivity());

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A suspension is ignored; waitingForConnection keeps its value, so a later onConnected can
     * still continue a pending export.
     */
    @Override
    public void onConnectionSuspended(int cause) {

    }

    public void exportRecords(Date start, Date end, OutputStream outputStream) {
        // Widens the range to whole days, 00:00:00.000 on the first and 23:59:59.999 on the last.
        // This changes the Date objects passed in.
        start.setHours(0);
        start.setMinutes(0);
        // For a time of 14:37:42.300, the two setters give 00:00:42.300, and removing the
        // remainder of 60000 ms, 42300, leaves 00:00:00.000.
        start.setTime(start.getTime() - start.getTime() % 60000);

        end.setHours(23);
        end.setMinutes(59);
        // Likewise 08:10:05.120 becomes 23:59:05.120, loses its 5120 ms remainder and gains 59999
        // to reach 23:59:59.999.
        end.setTime(end.getTime() - end.getTime() % 60000 + 59999);

        RecordEntity currentRecord = RaldeTraApp.loadCurrentRecord(requireActivity().getApplicationContext());
        Cursor results = null;
        // With all records selected the range is ignored and every reading of the current person
        // is fetched; otherwise only readings whose ONSETDATE lies between the widened millisecond
        // bounds, both newest first.
        if(recordsAdapter.isAllRecords()){
            results = DataAccess.queryByCriteria(EntryQuery.forPersonOrdered(currentRecord.getId(), new BloodPressureRecord(), "ONSETDATE", "desc"));
        } else {
            results = DataAccess.queryByCriteria(
                    EntryQuery.between(currentRecord.getId(), new BloodPressureRecord(), "ONSETDATE", start.getTime(), end.getTime(), "desc")
            );
        }
        // An empty result writes nothing, so the committed file is left empty.
        if (results != null && results.getCount() > 0) {
            new CsvExporter().writeRows(results, outputStream);
        }
        // The cursor is closed whenever one was returned, whether or not rows were written.
        if (results != null) {
            results.close();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 9 returns an account name in KEY_ACCOUNT_NAME; it is stored and a fresh
            // client is built for it, after disconnecting a connected one.
            case 9:
                if (resultCode == Activity.RESULT_OK) {
                    String email = data
                            .getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                    // disconnect api if it is connected
                    if (googleApiClient != null && googleApiClient.isConnected()) {
                        googleApiClient.disconnect();
                    }
                    AppUtils.putPrefString("BP_GOOGLE_ACCOUNT_NAME", email);
                    googleApiClient = new GoogleApiClient.Builder(requireActivity())
                            .addApi(Drive.API)
                            .addScope(Drive.SCOPE_FILE)
                            .addScope(Drive.SCOPE_APPFOLDER)
                            .setAccountName(email)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .build();
                    googleApiClient.connect();
                    // Notifying the adapter runs the observer, which refreshes the range fields
                    // and the status text.
                    recordsAdapter.notifyDataSetChanged();

                }
                break;
            // Follows the resolution started in onConnectionFailed; on success the existing client
            // connects again.
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    // Connect again after the resolution succeeded
                    googleApiClient.connect();
                }
                break;
        }
    }

    /**
     * Shows a spinner dialog and hands the connect-or-request step to uploadThread; the file work
     * continues in the Drive callbacks.
     */
    public void startExport(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Export");
        progressDialog.setMessage("Creating file csv file");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Setup
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        // Dismissal, once exportCallback has written the file, leads to onDismiss and its toast.
        progressDialog.setOnDismissListener(this);

        // Start upload
        uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // When disconnected, the flag makes onConnected issue the contents request
                    // once the connection is up.
                    if (!googleApiClient.isConnected()) {
                        waitingForConnection = true;
                        googleApiClient.connect();
                    } else {
                        Drive.DriveApi.newDriveContents(googleApiClient).setResultCallback(createFileCallback);
                    }
                } catch (Exception e) {

                }
            }
        });
        uploadThread.start();

        progressDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Join the thread
        if (uploadThread != null && uploadThread.isAlive()) {
            try {
                // Waits for the start-up thread, which only connects or issues the contents
                // request, before the toast is shown.
                uploadThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // show done toast
        Toast.makeText(requireActivity(), "File upload complete", Toast.LENGTH_LONG).show();
    }
}
