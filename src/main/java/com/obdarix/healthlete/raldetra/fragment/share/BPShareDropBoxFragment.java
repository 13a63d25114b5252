package com.obdarix.healthlete.raldetra.fragment.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.common.CursorFilter;
import com.obdarix.healthlete.raldetra.common.storage.FileUtils;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;

import app.bloodpressure.CsvExporter;
import app.bloodpressure.DataAccess;
import app.bloodpressure.RaldeTraApp;
import app.core.AppUtils;
import app.db.EntryQuery;
import app.model.BloodPressureRecord;
import app.model.PersonRecord;
import raldetra.share.BpShareCsvAdapter;

/**
 * Share my data to drop box by each users.
 */

public class BPShareDropBoxFragment extends Fragment implements DialogInterface.OnDismissListener {

    BpShareCsvAdapter exportAdapter;

    Date startDate;
    Date endDate;
    TextView statusText;

    // Loading progress dialog.
    ProgressDialog progressDialog;
    Handler handler;

    // Data transfer pipe line.
    Thread uploadThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_bp_share_drop_box, container, false);
        ListView list = rootView.findViewById(R.id.lstDropBoxExport);

        this.exportAdapter = new BpShareCsvAdapter(this.requireActivity());
        list.setAdapter(this.exportAdapter);

        this.statusText = rootView.findViewById(R.id.txtUploadStatus);

        PersonRecord user = RaldeTraApp.loadCurrentRecord(this.requireActivity().getApplicationContext());
        android.content.res.Resources res = this.requireActivity().getResources();
        if (res != null) {

            String title = res.getString(R.string.bp_drawer_menu_share_drop_box) +" ("+ user.getNickname() + ")";
            this.requireActivity().setTitle(title);
        }

        // A fresh observer is registered on each newly created adapter whenever the view is
        // rebuilt.
        DataSetObserver observer = new ExportListObserver(this);
        this.exportAdapter.registerDataSetObserver(observer);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        this.setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Only request code 2 is handled here. On RESULT_OK, FileUtils is set up again and the
            // list rebuilds (an invalidated list would stay empty). Every other code goes to super.
            case 2:
                if (resultCode == Activity.RESULT_OK) {

                    FileUtils.init();
                    this.exportAdapter.notifyDataSetChanged();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void startUpload(Context context) {

        // To execute upload data by progress bar.

        this.progressDialog = new ProgressDialog(context);
        this.handler = new Handler();

        this.progressDialog.setTitle("Export");
        this.progressDialog.setMessage("Uploading file to drop box");
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setProgress(0);
        this.progressDialog.setMax(100);
        // Only ExportRunnable dismisses it, once the upload is done.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setOnDismissListener(this);

        // The thread is assigned before the dialog is shown, so onDismiss always finds it set.
        this.uploadThread = new Thread(new ExportRunnable(this));
        this.progressDialog.show();
        this.uploadThread.start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.bp_share_drop_box, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The passed Date objects are changed in place, using the local time zone. The start moves to
     * 00:00:00.000 of its day and the end to 23:59:59.999.
     */
    public void exportCsv(Date startDate, Date endDate) {

        // To prepare csv file.
        startDate.setHours(0);
        startDate.setMinutes(0);
        startDate.setTime(startDate.getTime() - startDate.getTime() % 60000);
        endDate.setHours(23);
        endDate.setMinutes(59);
        endDate.setTime(endDate.getTime() - endDate.getTime() % 60000 + 59999);

        PersonRecord user = RaldeTraApp.loadCurrentRecord(this.requireActivity().getApplicationContext());

        Cursor cursor;
        // When everything is selected, the dates are ignored and all of the user's rows are taken,
        // newest ONSETDATE first.
        if (this.exportAdapter.isAllRecords()) {

            cursor = CursorFilter.filter(DataAccess.queryByCriteria(EntryQuery.forPersonOrdered(Long.valueOf(user.getId()), new BloodPressureRecord(), "ONSETDATE", "desc")));
        } else {

            cursor = CursorFilter.filter(DataAccess.queryByCriteria(EntryQuery.between(user.getId(), new BloodPressureRecord(), "ONSETDATE",
                    Long.valueOf(startDate.getTime()), Long.valueOf(endDate.getTime()), "desc")));
        }

        if (cursor != null) {

            // A null or empty cursor writes no file and shows nothing.
            if (cursor.getCount() > 0) {


                ByteArrayOutputStream content = new ByteArrayOutputStream();
                new CsvExporter().writeRows(cursor, content);
                // The name carries the current epoch milliseconds, e.g. RALDETRA_1234567890123.csv,
                // so repeated exports do not share a name.
                String fileName = FileUtils.writeFile("RALDETRA_" + Long.valueOf(Calendar.getInstance().getTimeInMillis()).toString() + ".csv", content);

                // A null name means the write produced no file. That case is dropped silently.
                if (fileName != null) {

                    this.requireActivity().runOnUiThread(new ExportFileRunnable(this, fileName));
                }
            }
            cursor.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret;
        switch (item.getItemId()) {

            case R.id.menu_import_icon:
                // Without a stored account name, the menu item uploads nothing: it opens the
                // account link (request 2) instead.
                String dropBoxAccountName = AppUtils.getPrefString("BP_DROP_BOX_ACCOUNT_NAME", "");
                if (dropBoxAccountName.equals("")) {

                    this.startActivityForResult(FileUtils.linkIntent(this.requireActivity()), 2);
                    ret = super.onOptionsItemSelected(item);
                    break;
                }

                // An upload starts only when FileUtils reports a status other than STATUS_NOT_LINKED.
                // It is initialised again first.
                if (FileUtils.getStatus(this.requireActivity()) != FileUtils.STATUS_NOT_LINKED) {

                    FileUtils.init();
                    this.startUpload(this.requireActivity());
                }
                ret = super.onOptionsItemSelected(item);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismiss listeners run on the UI thread. The dialog cannot be cancelled, so it is dismissed
        // only at the end of the upload thread and this join waits no longer than its last step. An
        // interrupt only prints the trace.
        if ((uploadThread != null) && (uploadThread.isAlive())) {
            try {
                this.uploadThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }




}
