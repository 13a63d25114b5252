/*
 * Shows Google Drive file metadata in a list and lets each row's import button pull that file in.
 * The constructor builds a Drive REST service from an OAuth2 credential for the account name
 * stored in preferences; deleteFile uses that service, while importFile reads contents through
 * googleClient. getView binds each row's Metadata and resource id as view tags that the click
 * listeners read back. Both actions run on their own threads; an import first calls showProgress,
 * and importFile's final UI step dismisses the dialog that call stored in progressDialog.
 */
package app.pelrera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.obdarix.healthlete.raldetra.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.Metadata;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import app.core.AppUtils;
import bp.data.BpFileImporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class DriveFileAdapter extends BaseAdapter{

    /**
     * Query result whose metadata buffer backs the list; when it is null, getCount returns 0 and
     * getItem returns null.
     */
    private DriveApi.MetadataBufferResult importSource;
    private Context context;
    private ProgressDialog progressDialog;

    private GoogleApiClient googleClient;

    /**
     * Static, so it is shared by all instances and replaced by each constructor call.
     */
    private static GoogleAccountCredential driveCredential;
    private Drive driveService;

    public DriveFileAdapter(DriveApi.MetadataBufferResult importSource, Context context, GoogleApiClient googleClient){
        this.importSource = importSource;
        this.context = context;
        this.googleClient = googleClient;

        // Requests the full Drive scope; the account is set right after from preferences, and only
        // then is the service built on this credential.
        driveCredential = GoogleAccountCredential.usingOAuth2(this.context, Arrays.asList(new String[]{"https://www.googleapis.com/auth/drive"}));

        // get account identifier
        String accountID = AppUtils.getPrefString("BP_GOOGLE_ACCOUNT_NAME", "");
        this.driveCredential.setSelectedAccountName(accountID);
        this.driveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), driveCredential).build();
    }

    @Override
    public int getCount() {
        if(importSource != null){
            return importSource.getMetadataBuffer().getCount();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(importSource != null){
            return importSource.getMetadataBuffer().get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, matching the index into the metadata buffer.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_import_file_detail, parent, false);
        }
        // get file details from import source
        Metadata nextFile = importSource.getMetadataBuffer().get(position);

        // show selected files
        if(nextFile.isStarred()){
            convertView.setBackgroundResource(android.R.color.holo_blue_bright);
        }else{
            // Resource 0 clears the background, so a recycled row drops a previous row's tint.
            convertView.setBackgroundResource(0);
        }

        // The row's Metadata is stored on the row and on the import button; the import listener
        // reads it from the clicked button, so it follows whichever row a recycled view now shows.
        convertView.setTag(nextFile);

        TextView txtFileName = convertView.findViewById(R.id.txtFileName);
        txtFileName.setText(nextFile.getTitle());

        TextView txtFileDesc = convertView.findViewById(R.id.txtFileDescription);

        StringBuilder builder = new StringBuilder()
                .append("Create:").append(nextFile.getCreatedDate()).append(" ")
                .append("Size:");
        // Integer division drops the remainder: 2500 bytes shows as "2kb", while 1023 bytes stays
        // "1023b".
        if(nextFile.getFileSize() >= 1024){
            builder.append(nextFile.getFileSize() /1024).append("kb");
        }else{
            builder.append(nextFile.getFileSize()).append("b");
        }

        txtFileDesc.setText(builder.toString());

        Button btnDelete = convertView.findViewById(R.id.btnDelete);
        Button btnImport = convertView.findViewById(R.id.btnImport);

        // The delete button is hidden on every row, although its tag and listener are still bound
        // below.
        btnDelete.setVisibility(View.GONE);

        btnImport.setTag(nextFile);
        View.OnClickListener importClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showProgress must run first, because importFile later dismisses whatever dialog
                // the field holds.
                showProgress();
                importFile((Metadata)v.getTag());
            }
        };

        View.OnClickListener deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String driveFileId = (String)view.getTag();
                deleteFile(driveFileId);
            }
        };

        // The delete listener reads this resource id back from the view tag and passes it to
        // deleteFile.
        btnDelete.setTag(nextFile.getDriveId().getResourceId());

        btnDelete.setOnClickListener(deleteClickListener);

        btnImport.setOnClickListener(importClickListener);

        return convertView;
    }

    /**
     * Deletes the Drive file with the given id and then syncs googleClient.
     * It runs on a new thread because both calls block. A recoverable auth failure launches its
     * intent with request code 1, which requires context to be a FragmentActivity.
     */
    private void deleteFile(final String fileId){
        if(driveService != null){

            Thread worker = new Thread() {
                @Override
                public void run() {
                    // This Thread has no Runnable target, so super.run() does nothing.
                    super.run();
                    try {
                        driveService.files().delete(fileId).execute();
                        // The sync follows the delete and is skipped if the delete throws.
                        com.google.android.gms.drive.Drive.DriveApi.requestSync(googleClient);
                    }catch (UserRecoverableAuthIOException re){
                        ((FragmentActivity)context).startActivityForResult(re.getIntent(), 1);
                    }catch (IOException e){
                        // Other I/O failures are only printed and the list is left unchanged.
                        e.printStackTrace();
                    }
                }
            };
            worker.start();
        }
    }

    public void showProgress(){
        // A new non-cancelable dialog replaces the field on each call, so it stays up until
        // importFile's UI step dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Reads the file through Drive into the cache on a new thread, imports its readings into the
     * current profile with the CSV import, then closes the dialog and tells the count.
     */
    private void importFile(final Metadata file){
        new Thread() {
            @Override
            public void run() {
                int count = 0;
                // The cached copy is named after the Drive title, so importing a second file with
                // the same title overwrites it.
                File local = new File(context.getCacheDir(), file.getTitle());
                DriveApi.DriveContentsResult result =
                        file.getDriveId().asDriveFile().open(googleClient, DriveFile.MODE_READ_ONLY, null).await();
                if (result.getStatus().isSuccess()) {
                    try (InputStream in = result.getDriveContents().getInputStream();
                         OutputStream out = new FileOutputStream(local)) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8192-byte chunks until read returns -1 at end of stream; a
                        // copy failure is printed and the partial file is still imported.
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The cache file's URI is handed to the importer as an Intent's data; the
                    // returned cursor's row count becomes the reported count and the cursor is
                    // closed.
                    Cursor imported = new BpFileImporter(context, new Intent().setData(Uri.fromFile(local))).loadInBackground();
                    count = imported.getCount();
                    imported.close();
                }
                // A failed open leaves count at 0, so it gets the same "nothing" message as a file
                // with no readings.
                final String message = (count > 0)
                        ? context.getString(R.string.bp_import_file_done, count, file.getTitle())
                        : context.getString(R.string.bp_import_file_nothing, file.getTitle());
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the UI thread through runOnUiThread, which needs context to
                        // be an Activity.
                        progressDialog.dismiss();
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }.start();
    }
}
