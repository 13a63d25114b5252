/*
 * Lists files from a DropBoxLoader in an expandable list and imports the selected ones into the
 * current profile. onCreateView builds the adapter, sets the title and posts an
 * ImportViewRunnable. When loading finishes, the loader's List<File> reaches the adapter through
 * populateList. The import menu item hands a copy of the adapter's selection to startImport, which
 * runs the importers on a background thread and posts one toast per file back through the list
 * view.
 */
package com.obdarix.healthlete.raldetra.fragment.importasrestore;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import com.obdarix.healthlete.raldetra.loader.DropBoxLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.bloodpressure.RaldeTraApp;
import app.model.PersonRecord;
import app.pelrera.BpFileListAdapter;
import bp.data.BpFileImporter;

/**
 * Import as restore manually from drop box
 */
public class PelreRaDropBoxFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<File>>,
        View.OnClickListener {
    ExpandableListView listView;
    /**
     * Set to this fragment in onCreateView, so the fragment serves as its own loader callbacks.
     */
    LoaderManager.LoaderCallbacks<List<File>> loaderCallbacks;
    private BpFileListAdapter adapter;

    @Override
    public Loader<List<File>> onCreateLoader(int id, Bundle args) {

        // forceLoad starts loading as soon as the loader is created.
        DropBoxLoader loader = new DropBoxLoader(requireActivity());
        loader.forceLoad();
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // To manager asynchronous by loader.
        this.loaderCallbacks = this;

        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.fragment_bp_import_drop_box, container, false);

        // Import a selector from Dropbox.
        this.listView = view.findViewById(R.id.expDropBoxImport);
        this.adapter = new BpFileListAdapter(requireActivity());
        this.listView.setAdapter(this.adapter);

        // The title is the menu string followed by the current profile's nickname in brackets, for
        // example "<title> (nickname)".
        PersonRecord user = RaldeTraApp.loadCurrentRecord(requireActivity().getApplicationContext());
        android.content.res.Resources res = this.requireActivity().getResources();
        if (res != null) {

            String title = res.getString(R.string.bp_drawer_menu_share_drop_box)
                    + " (" + user.getNickname() + ")";
            this.requireActivity().setTitle(title);
        }

        // To execute process.
        view.post(new ImportViewRunnable(this));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Without setHasOptionsMenu, onCreateOptionsMenu and onOptionsItemSelected would not be
        // called for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoadFinished(Loader<List<File>> loader, List<File> data) {
        populateList(loader, data);
    }

    public void populateList(Loader<List<File>> loader, List<File> data) {

        Log.d("BP_WATCH", "Inside load finished");
        // The whole item list is replaced, and notifyDataSetChanged makes the expandable list
        // redraw from it.
        this.adapter.setItems(data);
        this.adapter.notifyDataSetChanged();
        Log.d("BP_WATCH", "end load finished");
    }

    /**
     * Nothing is cleared on reset, so the adapter keeps the last list it received.
     */
    @Override
    public void onLoaderReset(Loader<List<File>> loader) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.bp_import_drop_box, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The selection is copied into a new ArrayList, so the worker thread iterates a list
            // of its own.
            case R.id.menu_import_drop_box:
                // The menu imports the selected files.
                this.startImport(new ArrayList<>(this.adapter.getSelectedFiles()));
                break;
        }
        // super is called for every item, including after an import has been started.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Imports the files into the current profile on a worker thread, one after another (the
     * importers share the staging table), and tells the result of each.
     */
    private void startImport(final List<File> files) {
        // The application context outlives the activity, so the thread and its toasts do not
        // depend on the activity staying alive.
        final Context context = requireActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (File file : files) {
                    Intent intent = new Intent();
                    intent.setData(Uri.fromFile(file));
                    // loadInBackground runs synchronously on this worker thread. Its row count
                    // picks the message: 12 rows gives bp_import_file_done with 12 and the file
                    // name, and 0 rows gives bp_import_file_nothing.
                    Cursor imported = new BpFileImporter(context, intent).loadInBackground();
                    int count = imported.getCount();
                    // Only the count is needed, so the cursor is closed right away.
                    imported.close();
                    final String message = (count > 0) ? context.getString(R.string.bp_import_file_done, count, file.getName())
                            : context.getString(R.string.bp_import_file_nothing, file.getName());
                    // Toasts must be shown on the UI thread, so each message is posted through the
                    // list view; an empty selection posts nothing.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }
}
