/*
 * Imports the CSV files chosen in BpFileListAdapter into the current profile. The menu action
 * copies the selection into importFiles and starts loader 0. Each finished loader shows a toast
 * and starts the loader for the next index, so files are imported one at a time in list order.
 */
package com.obdarix.healthlete.raldetra.fragment.importasrestore;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obdarix.healthlete.raldetra.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.bloodpressure.RaldeTraApp;
import app.model.PersonRecord;
import app.pelrera.BpFileListAdapter;
import bp.data.BpFileImporter;

/**
 * Lists the CSV files of BpFileListAdapter and imports the selected ones into the current profile,
 * one BpFileImporter loader after another (loader id = index of the file).
 */
public class PelreRaFileFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private BpFileListAdapter fileListAdapter;
    /**
     * Holds the files of the running import; a loader's id is its index in this list.
     */
    private List<File> importFiles = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed so the menu with the import action is shown.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ExpandableListView fileList =
                (ExpandableListView) inflater.inflate(R.layout.fragment_bp_import_file, container, false);
        fileList.setAdapter(fileListAdapter = new BpFileListAdapter(requireActivity()));
        // The adapter's first group starts expanded.
        fileList.expandGroup(0);

        PersonRecord currentRecord = RaldeTraApp.loadCurrentRecord(requireActivity().getApplicationContext());
        requireActivity().setTitle(getString(R.string.bp_drawer_menu_import_file) + " (" + currentRecord.getNickname() + ")");
        return fileList;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bp_import_file, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_import_file) {
            // A copy of the selection, so changing the checked files during an import does not
            // change the files being imported. An empty selection starts nothing.
            importFiles = new ArrayList<>(fileListAdapter.getSelectedFiles());
            importNext(0);
        }
        return super.onOptionsItemSelected(item);
    }

    // The importers share the staging table, so each file waits for the one before it.
    private void importNext(int id) {
        if (id < importFiles.size()) {
            // restartLoader makes a fresh BpFileImporter even if this id was used in an earlier
            // import. With 3 files the ids go 0, 1 and 2, and after 2 finishes importNext(3)
            // stops.
            LoaderManager.getInstance(this).restartLoader(id, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Intent intent = new Intent();
        // The importer gets the file through the intent's data as a file: Uri.
        intent.setData(Uri.fromFile(importFiles.get(id)));
        return new BpFileImporter(requireActivity(), intent);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor imported) {
        // The loader id finds the file again for the message.
        String name = importFiles.get(loader.getId()).getName();
        int count = imported.getCount();
        // A cursor with no rows gives the "nothing imported" message instead of the count.
        String message = (count > 0) ? getString(R.string.bp_import_file_done, count, name)
                : getString(R.string.bp_import_file_nothing, name);
        Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show();
        importNext(loader.getId() + 1);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
