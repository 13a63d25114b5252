package com.obdarix.healthlete.raldetra.fragment.importasrestore;

import android.os.Bundle;
import android.support.v4.a.n;
import android.support.v4.app.Fragment;
import android.support.v4.app.ar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.adapter.importasrestore.DropBoxImportAdapter;
import com.obdarix.healthlete.raldetra.common.UserProfileHelper;
import com.obdarix.healthlete.raldetra.common.storage.ImportFilter;
import com.obdarix.healthlete.raldetra.loader.DropBoxLoader;
import com.nm2m.healthlete.appcore.model.UserProfile;

import java.util.List;

/**
 * Import as restore manually from drop box
 */
public class PelreRaDropBoxFragment extends Fragment implements ar,
        View.OnClickListener {
    ExpandableListView listView;
    ar loaderCallbacks;
    private DropBoxImportAdapter adapter;

    @Override
    public n onCreateLoader(int id, Bundle args) {

        // Every loader id gets a DropBoxLoader. The id and args are not read.
        DropBoxLoader loader = new DropBoxLoader(h());
        loader.x();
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
        this.listView = (ExpandableListView) view.findViewById(R.id.expDropBoxImport);
        this.adapter = new DropBoxImportAdapter(h());
        this.listView.setAdapter(this.adapter);

        // The active profile must not be null. Its name is read only when resources are available.
        UserProfile user = UserProfileHelper.getActiveProfile(h().getApplicationContext());
        android.content.res.Resources res = this.h().getResources();
        if (res != null) {

            // The title reads as the Dropbox label followed by the profile name in brackets, e.g.
            // "label (name)".
            String title = res.getString(R.string.bp_drawer_menu_share_drop_box)
                    + " (" + user.getName() + ")";
            this.h().setTitle(title);
        }

        // To execute process.
        view.post(new ImportViewRunnable(this));
        return view;
    }

    @Override
    public void a(Bundle savedInstanceState) {

        d(true);
        super.a(savedInstanceState);
    }

    @Override
    public void onLoadFinished(n loader, Object data) {
        // The loader must deliver a List, or this cast throws ClassCastException.
        populateList(loader, (List) data);
    }

    public void populateList(n loader, List data) {

        Log.d("BP_WATCH", "Inside load finished");
        // Replaces the adapter's items outright. The notify makes the expandable list redraw.
        this.adapter.setItems(data);
        this.adapter.notifyDataSetChanged();
        Log.d("BP_WATCH", "end load finished");
    }

    /**
     * Nothing is cleared here, so the adapter keeps the last loaded list.
     */
    @Override
    public void onLoaderReset(n arg0) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.bp_import_drop_box, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean a(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_import_drop_box:
                // The menu import always starts with no filter.
                this.adapter.startImport((ImportFilter) null);
                break;
        }
        return super.a(item);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void r() {
        super.r();
    }

    @Override
    public void s() {
        super.s();
    }
}
