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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.adapter.share.DropBoxExportAdapter;
import com.obdarix.healthlete.raldetra.common.CsvBuilder;
import com.obdarix.healthlete.raldetra.common.CursorFilter;
import com.obdarix.healthlete.raldetra.common.UserProfileHelper;
import com.obdarix.healthlete.raldetra.common.storage.FileUtils;
import com.nm2m.healthlete.appcore.AppPreferences;
import com.nm2m.healthlete.appcore.data.QueryHelper;
import com.nm2m.healthlete.appcore.model.BloodPressureEntity;
import com.nm2m.healthlete.appcore.model.UserProfile;

import java.util.Calendar;
import java.util.Date;

/**
 * Share my data to drop box by each users.
 */

public class BPShareDropBoxFragment extends Fragment implements DialogInterface.OnDismissListener {

    DropBoxExportAdapter exportAdapter;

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
        ListView list = (ListView)rootView.findViewById(R.id.lstDropBoxExport);

        this.exportAdapter = new DropBoxExportAdapter(this.h());
        list.setAdapter(this.exportAdapter);

        this.statusText = (TextView)rootView.findViewById(R.id.txtUploadStatus);

        UserProfile user = UserProfileHelper.getActiveProfile(this.h().getApplicationContext());
        android.content.res.Resources res = this.h().getResources();
        if (res != null) {

            String title = res.getString(R.string.bp_drawer_menu_share_drop_box) +" ("+ user.getName() + ")";
            this.h().setTitle(title);
        }

        // A fresh observer is registered on each newly created adapter whenever the view is
        // rebuilt.
        DataSetObserver observer = new ExportListObserver(this);
        this.exportAdapter.registerDataSetObserver(observer);

        return rootView;
    }

    @Override
    public void a(Bundle savedInstanceState) {

        this.d(true);
        super.a(savedInstanceState);
    }

    @Override
    public void r() {
        super.r();
    }

    @Override
    public void s() {
        super.s();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Only request code 2 is handled here. On RESULT_OK, FileUtils is set up again and the
            // list is invalidated so it rebuilds. Every other code goes to super.
            case 2:
                if (resultCode == Activity.RESULT_OK) {

                    FileUtils.init();
                    this.exportAdapter.notifyDataSetInvalidated();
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
     * 00:00 of its day and the end to 23:59. Seconds and milliseconds are left as given.
     */
    public void exportCsv(Date startDate, Date endDate) {

        // To prepare csv file.
        startDate.setHours(0);
        startDate.setMinutes(0);
        endDate.setHours(23);
        endDate.setMinutes(59);

        UserProfile user = UserProfileHelper.getActiveProfile(this.h().getApplicationContext());

        Cursor cursor;
        // When everything is selected, the dates are ignored and all of the user's rows are taken,
        // newest ONSETDATE first.
        if (this.exportAdapter.isAllSelected()) {

            cursor = CursorFilter.filter(QueryHelper.queryAll(Long.valueOf(user.getId()), new BloodPressureEntity(), "ONSETDATE", "desc"));
        } else {

            cursor = CursorFilter.filter(QueryHelper.queryBetween(user.getId(), new BloodPressureEntity(), "ONSETDATE",
                    Long.valueOf(startDate.getTime()), Long.valueOf(endDate.getTime()), "desc"));
        }

        if (cursor != null) {

            // A null or empty cursor writes no file and shows nothing.
            if (cursor.getCount() > 0) {


                StringBuilder content = new CsvBuilder().build(cursor);
                // The name carries the current epoch milliseconds, e.g. RALDETRA_1234567890123.csv,
                // so repeated exports do not share a name.
                String fileName = FileUtils.writeFile("RALDETRA_" + Long.valueOf(Calendar.getInstance().getTimeInMillis()).toString() + ".csv", content);

                // A null name means the write produced no file. That case is dropped silently.
                if (fileName != null) {

                    this.h().runOnUiThread(new ExportFileRunnable(this, fileName));
                }
            }
        }
    }

    @Override
    public boolean a(MenuItem item) {

        boolean ret;
        switch (item.getItemId()) {

            case R.id.menu_import_icon:
                // Without a stored account name, the menu item uploads nothing.
                String dropBoxActName = AppPreferences.getString("BP_DROP_BOX_ACCOUNT_NAME", "");
                if (dropBoxActName.equals("")) {

                    ret = super.a(item);
                    break;
                }

                // An upload starts only when FileUtils reports a status other than 1. It is
                // initialised again first.
                if (FileUtils.getStatus(this.h()) != 1) {

                    FileUtils.init();
                    this.startUpload(this.h());
                }
                ret = super.a(item);
                break;
            default:
                ret = super.a(item);
                break;
        }

        return ret;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismiss listeners run on the UI thread, so this join blocks until the upload thread
        // ends. An interrupt only prints the trace.
        if ((uploadThread != null) && (uploadThread.isAlive())) {
            try {
                this.uploadThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }




}
