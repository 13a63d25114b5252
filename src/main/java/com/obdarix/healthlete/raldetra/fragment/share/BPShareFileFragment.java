/*
 * Writes the current person's readings for the range chosen in BpShareCsvAdapter to a new CSV
 * file. The menu action calls exportFile, and on success passes the file to onExported, which
 * subclasses override along with titleId. A failed write shows the exception's message in a toast
 * instead.
 */
package com.obdarix.healthlete.raldetra.fragment.share;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obdarix.healthlete.raldetra.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import app.bloodpressure.CsvExporter;
import app.bloodpressure.DataAccess;
import app.bloodpressure.RaldeTraApp;
import app.db.EntryQuery;
import app.model.BloodPressureRecord;
import app.model.PersonRecord;
import raldetra.share.BpShareCsvAdapter;

/**
 * Exports the current person's readings in the range chosen in BpShareCsvAdapter as a CSV file in
 * the app's documents folder RaldeTra/, the folder the file import lists. BPShareEmailFragment
 * sends the same file by email.
 */
public class BPShareFileFragment extends Fragment {

    /**
     * Set in onCreateView, so exportFile needs the view to have been created.
     */
    BpShareCsvAdapter recordsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Allow options menu
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_bp_share_csv_file, container, false);
        ListView rangeList = rootView.findViewById(R.id.lstCsvFileExport);
        rangeList.setAdapter(recordsAdapter = new BpShareCsvAdapter(requireActivity()));

        PersonRecord record = RaldeTraApp.loadCurrentRecord(requireActivity().getApplicationContext());
        requireActivity().setTitle(getString(titleId()) + " (" + record.getNickname() + ")");
        return rootView;
    }

    /**
     * Title of the screen; subclasses return their own string.
     */
    int titleId() {
        return R.string.bp_drawer_menu_share_file;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bp_share_csv_file, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu's menu_import_icon item is the export action here.
        if (item.getItemId() == R.id.menu_import_icon) {
            try {
                onExported(exportFile());
            } catch (IOException e) {
                Toast.makeText(requireActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes RaldeTra/RALDETRA_<millis>.csv with the readings of the chosen range, widened to whole
     * days (00:00:00.000 on the first, 23:59:59.999 on the last) as the Google Drive export does.
     */
    public File exportFile() throws IOException {
        // Copies are made so that setting the hours below does not change the adapter's dates.
        Date start = new Date(recordsAdapter.getStartDate().getTime());
        Date end = new Date(recordsAdapter.getEndDate().getTime());
        start.setHours(0);
        start.setMinutes(0);
        // Truncates to the minute: 09:41:27.350 becomes 00:00:27.350 after the two setters, and
        // subtracting 27350, the milliseconds past the minute, gives 00:00:00.000.
        start.setTime(start.getTime() - start.getTime() % 60000);
        end.setHours(23);
        end.setMinutes(59);
        // Likewise 23:59:27.350 loses 27350 ms and gains 59999, giving 23:59:59.999, so the whole
        // last day is included.
        end.setTime(end.getTime() - end.getTime() % 60000 + 59999);

        long personId = RaldeTraApp.loadCurrentRecord(requireActivity().getApplicationContext()).getId();
        Cursor results;
        // With all records chosen, the range is ignored and every reading of the person is
        // exported, newest first.
        if (recordsAdapter.isAllRecords()) {
            results = DataAccess.queryByCriteria(EntryQuery.forPersonOrdered(personId, new BloodPressureRecord(), "ONSETDATE", "desc"));
        } else {
            results = DataAccess.queryByCriteria(
                    EntryQuery.between(personId, new BloodPressureRecord(), "ONSETDATE", start.getTime(), end.getTime(), "desc"));
        }

        File folder = new File(requireActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "RaldeTra");
        // Creates RaldeTra/ on first use; an existing folder is left as it is.
        folder.mkdirs();
        // The current time in milliseconds in the name gives each export its own file.
        File file = new File(folder, "RALDETRA_" + Calendar.getInstance().getTimeInMillis() + ".csv");
        // The stream is closed by try-with-resources and the cursor by finally, so both are closed
        // even when writing fails.
        try (OutputStream out = new FileOutputStream(file)) {
            new CsvExporter().writeRows(results, out);
        } finally {
            results.close();
        }
        return file;
    }

    /**
     * Default result: a toast with the saved file's path.
     */
    void onExported(File file) {
        Toast.makeText(requireActivity(), getString(R.string.bp_share_file_saved, file.getPath()), Toast.LENGTH_LONG).show();
    }
}
