/*
 * Lists the files in the root folder of a Google Drive account through a GoogleApiClient, letting
 * the user pick or change that account first. setupViews reads the stored account name: with none
 * it shows the link-account card, otherwise it calls loadFiles. Picking an account goes through
 * the account picker (request 12), which stores the name and calls connectClient. Once connected,
 * onConnected swaps the card for the file list and, if connectPending is set, runs loadFiles,
 * whose DriveFilesCallback hands the result to a DriveFileAdapter. One progress dialog field is
 * shared by all these steps: showProgress replaces it and the callbacks dismiss it.
 */
package com.obdarix.healthlete.raldetra.fragment.importasrestore;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.bloodpressure.RaldeTraApp;
import app.pelrera.DriveFileAdapter;
import app.core.AppUtils;
import app.model.PersonRecord;

import com.obdarix.healthlete.raldetra.R;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;

public class PelreRaGoogleDriveNewFragment extends Fragment
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private ViewGroup rootView;
    /**
     * Null until the first connectClient; loadFiles uses null to decide that a client must be
     * built before anything can be listed.
     */
    private GoogleApiClient apiClient;
    /**
     * Empty means no account has been chosen; loadFiles will not reconnect while it is empty and
     * shows a toast instead.
     */
    private String accountName = "";
    /**
     * Set when a listing is wanted once the connection comes up; onConnected runs loadFiles for it
     * and then clears it.
     */
    private boolean connectPending = false;
    /**
     * Replaced by each showProgress call and dismissed by the connection, picker and listing
     * callbacks and by onStop.
     */
    private ProgressDialog progressDialog;
    private DriveFileAdapter fileListAdapter;

    /**
     * Runs from onCreateView; the current field is the preference default, so with nothing stored
     * the name stays empty and the link card is shown.
     */
    private void setupViews() {
        accountName = AppUtils.getPrefString("BP_GOOGLE_ACCOUNT_NAME", accountName);
        if (accountName.equals("")) {
            RelativeLayout relGoogleDriveFileList
                    = rootView.findViewById(R.id.relGoogleDriveFileList);
            relGoogleDriveFileList.setVisibility(View.GONE);

            CardView cardGoogleDriveSetting
                    = rootView.findViewById(R.id.cardLinkAccount);
            cardGoogleDriveSetting.setVisibility(View.VISIBLE);
        } else {
            // With a stored account, loadFiles finds no client yet, so it builds one for that
            // account and defers the listing to onConnected.
            loadFiles();
        }

        Button pickAccountButton = rootView.findViewById(R.id.btnPickGoogleAccount);
        Button refreshButton = rootView.findViewById(R.id.btnRefresh);
        Button changeAccountButton = rootView.findViewById(R.id.btnChangeAccount);

        pickAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickAccount();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is set back to "Refresh" at once; onConnected later shows "Files"
                // until showFileList restores "Refresh".
                loadFiles();
                Button button = (Button) v;
                button.setText("Refresh");
            }
        });

        changeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickAccount();
            }
        });
    }

    /**
     * The progress dialog shown here is dismissed in onActivityResult case 12 whether or not an
     * account was chosen. The picker offers only accounts of type com.google, and the true
     * argument makes it prompt even when only one such account exists.
     */
    private void pickAccount() {
        showProgress();
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
        startActivityForResult(intent, 12);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView =
                (ViewGroup) inflater.inflate(R.layout.fragment_bp_import_new_google_drive, container, false);
        // setupViews may already start a connection here, before the title is set below.
        setupViews();

        String title;
        Resources resources = requireActivity().getResources();

        PersonRecord currentRecord =
                RaldeTraApp.loadCurrentRecord(requireActivity().getApplicationContext());

        if (null != resources) {
            // The title is the drive menu label followed by the current record's nickname in
            // parentheses.
            title = resources.getString(R.string.bp_drawer_menu_share_google_drive)
                    + " ("
                    + currentRecord.getNickname()
                    + ")";

            requireActivity().setTitle(title);
        }

        return rootView;
    }

    @Override
    public void onStop() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Every call disconnects the previous client, builds a new one for the current accountName and
     * replaces the field. Callbacks come back to this fragment.
     */
    public void connectClient() {
        showProgress();
        if (apiClient != null) {
            apiClient.disconnect();
        }
        // The client asks for the file and app-folder scopes for the chosen account and reports
        // success and failure back to this fragment's callbacks.
        apiClient = new GoogleApiClient.Builder(requireActivity())
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addScope(Drive.SCOPE_APPFOLDER)
                .addConnectionCallbacks(this)
                .setAccountName(accountName)
                .addOnConnectionFailedListener(this)
                .build();
        apiClient.connect();
    }

    /**
     * There are three paths. With no client, build one and defer the listing. If it is connected,
     * request the listing. Otherwise connect again when an account is known, or show a toast when
     * none is.
     */
    public void loadFiles() {

        if (apiClient == null) {
            connectPending = true;
            connectClient();
            return;
        }

        if (apiClient.isConnected()) {

            // A sync with the server is requested first so that the root listing is fetched after
            // the local data is refreshed.
            Drive.DriveApi.requestSync(apiClient);
            ResultCallback<DriveApi.MetadataBufferResult> resultCallback = new DriveFilesCallback();
            Drive.DriveApi
                    .getRootFolder(apiClient)
                    .listChildren(apiClient).setResultCallback(resultCallback);

            // The dialog is shown after the request is queued; DriveFilesCallback dismisses it
            // when the result arrives.
            showProgress();
        } else {
            if (!accountName.equals("")) {
                connectPending = true;
                apiClient.connect();
            } else {
                Toast.makeText(requireActivity(), "Please select a account first", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The dialog cannot be cancelled by the user, so it stays until a callback or onStop dismisses
     * it.
     */
    public void showProgress() {
        progressDialog = new ProgressDialog(requireActivity());
        progressDialog.setMessage("Processing...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onConnected(Bundle connectionHint) {

        CardView cardGoogleDriveSetting
                = rootView.findViewById(R.id.cardLinkAccount);
        cardGoogleDriveSetting.setVisibility(View.GONE);

        RelativeLayout relGoogleDriveFileList
                = rootView.findViewById(R.id.relGoogleDriveFileList);
        TextView txtAccountVal = relGoogleDriveFileList.findViewById(R.id.txtAccountVal);
        txtAccountVal.setText(accountName);
        relGoogleDriveFileList.setVisibility(View.VISIBLE);

        Button refreshButton = relGoogleDriveFileList.findViewById(R.id.btnRefresh);
        refreshButton.setText("Files");

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // By this point the client exists and is connected, so loadFiles takes the
        // listing branch. Clearing the flag afterwards makes the listing run once.
        if (connectPending) {
            loadFiles();
            connectPending = false;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // The progress dialog goes, and the error dialog uses request code 11, so that a resolved
        // error connects again in onActivityResult.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), requireActivity(), 11).show();
    }

    // Request 12 returns the picked account; request 11 reconnects the client
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 12:
                // The picker has answered: the dialog pickAccount showed for it goes.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A cancelled pick leaves both the field and the stored account unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    accountName = data.getStringExtra(AccountManager
                            .KEY_ACCOUNT_NAME);
                    AppUtils.putPrefString("BP_GOOGLE_ACCOUNT_NAME", accountName);
                    connectClient();
                }
                return;
            case 11:
                if (resultCode == Activity.RESULT_OK && apiClient != null) {
                    apiClient.connect();
                }
        }
    }


    //Callback for getting list of files from Google Drive
    class DriveFilesCallback implements ResultCallback<DriveApi.MetadataBufferResult> {
        /**
         * A failed status dismisses the dialog and leaves the list showing whatever it showed
         * before.
         */
        @Override
        public void onResult(DriveApi.MetadataBufferResult result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result.getStatus().isSuccess()) {
                showFileList(result);
            }
        }
    }

    /**
     * Each successful listing builds a new adapter from the result buffer and the current client
     * and puts it on the list view.
     */
    private void showFileList(DriveApi.MetadataBufferResult result) {
        RelativeLayout relGoogleDriveFileList
                = rootView.findViewById(R.id.relGoogleDriveFileList);
        fileListAdapter = new DriveFileAdapter(result, requireActivity(), apiClient);
        ListView txtFileList
                = relGoogleDriveFileList.findViewById(R.id.txtFileList);
        txtFileList.setAdapter(fileListAdapter);

        Button refreshButton = rootView.findViewById(R.id.btnRefresh);
        refreshButton.setText("Refresh");
    }
}
