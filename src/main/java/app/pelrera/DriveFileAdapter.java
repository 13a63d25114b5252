package app.pelrera;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obdarix.healthlete.raldetra.R;
import com.google.android.gms.common.api.d_2;

import auth.AccountCredential;
import auth.RecoverableAuthException;
import app.core.AppUtils;
import drive.DriveService;
import http.HttpTransports;
import importer.ImportActions;
import importer.ImportFragment;
import importer.ImportableFile;
import json.JsonFactories;

import java.io.IOException;
import java.util.Arrays;

/**
 * List adapter over importSource's file buffer. Each row has an import button, plus a hidden
 * delete button that removes the file from Drive.
 */
public class DriveFileAdapter extends BaseAdapter{

    private ImportFragment.ImportFileSource importSource;
    private Context context;
    private ProgressDialog progressDialog;

    private d_2 googleClient;

    /**
     * Static, so every instance shares one credential, and each new adapter replaces it. The scope
     * grants full Drive access. An unset account preference yields an empty account name.
     */
    private static AccountCredential driveCredential;
    private DriveService driveService;

    public DriveFileAdapter(ImportFragment.ImportFileSource importSource, Context context, d_2 googleClient){
        this.importSource = importSource;
        this.context = context;
        this.googleClient = googleClient;

        driveCredential = AccountCredential.create(this.context, Arrays.asList(new String[]{"https://www.googleapis.com/auth/drive"}));

        // get account identifier
        String accountID = AppUtils.getPrefString("BP_GOOGLE_ACCOUNT_NAME", "");
        this.driveCredential.setAccountName(accountID);
        this.driveService = new DriveService.DriveServiceBuilder(HttpTransports.newTransport(), new JsonFactories(), driveCredential).build();
    }

    @Override
    public int getCount() {
        if(importSource != null){
            return importSource.getFileBuffer().getCount();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(importSource != null){
            return importSource.getFileBuffer().get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_import_file_detail, parent, false);
        }
        // get file details from import source
        ImportableFile nextFile = importSource.getFileBuffer().get(position);

        // show selected files
        if(nextFile.isSelected()){
            convertView.setBackgroundResource(android.R.color.holo_blue_bright);
        }

        convertView.setTag(nextFile);

        TextView txtFileName = (TextView) convertView.findViewById(R.id.txtFileName);
        txtFileName.setText(nextFile.getName());

        TextView txtFileDesc = (TextView) convertView.findViewById(R.id.txtFileDescription);

        StringBuilder builder = new StringBuilder()
                .append("Create:").append(nextFile.getCreatedDate()).append(" ")
                .append("Size:");
        // Sizes of 1024 bytes or more are shown as whole kilobytes by integer division. For
        // example, 1536 shows "1kb" and 1000 shows "1000b".
        if(nextFile.getSize() >= 1024){
            builder.append(nextFile.getSize() /1024).append("kb");
        }else{
            builder.append(nextFile.getSize()).append("b");
        }

        txtFileDesc.setText(builder.toString());

        Button btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
        Button btnImport = (Button) convertView.findViewById(R.id.btnImport);

        btnDelete.setVisibility(View.GONE);

        btnImport.setTag(nextFile);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                importFile((ImportableFile)v.getTag());
            }
        };

        View.OnClickListener deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String driveFileId = (String)view.getTag();
                uploadFile(driveFileId);
            }
        };

        // The delete listener reads this resource id back from the view tag and passes it to
        // uploadFile.
        btnDelete.setTag(nextFile.getDriveId().getResourceId());

        btnDelete.setOnClickListener(deleteClickListener);

        btnImport.setOnClickListener(clickListener);

        return convertView;
    }

    /**
     * Despite its name, this deletes the Drive file with the given id and then syncs googleClient.
     * It runs on a new thread because both calls block. A recoverable auth failure launches its
     * intent with request code 1, which requires context to be a FragmentActivity.
     */
    private void uploadFile(final String item){
        if(driveService != null){

            Thread worker = new Thread() {
                @Override
                public void run() {
                    super.run();
                    final String fileId = item;
                    try {
                        driveService.files().delete(fileId).execute();
                        ImportActions.driveApi.sync(googleClient);
                    }catch (RecoverableAuthException re){
                        ((FragmentActivity)context).startActivityForResult(re.getIntent(), 1);
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            };
            worker.start();
        }
    }

    /**
     * The dialog cannot be cancelled by the user. Each call replaces the stored reference with a
     * new dialog.
     */
    public void showProgress(){
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Processing...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void importFile(ImportableFile file){

    }
}
