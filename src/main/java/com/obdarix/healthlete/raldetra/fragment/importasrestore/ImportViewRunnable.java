/*
 * Runnable that starts the Dropbox file list loader of PelreRaDropBoxFragment once that fragment's
 * view exists.
 */
package com.obdarix.healthlete.raldetra.fragment.importasrestore;

import androidx.loader.app.LoaderManager;

/** Starts the loader of the Dropbox file list once PelreRaDropBoxFragment's view is up. */
class ImportViewRunnable implements Runnable {

    private final PelreRaDropBoxFragment fragment;

    ImportViewRunnable(PelreRaDropBoxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // initLoader with id 0 reuses a loader that already exists, so running this again does not
        // reload the list.
        LoaderManager.getInstance(fragment).initLoader(0, null, fragment.loaderCallbacks);
    }
}
