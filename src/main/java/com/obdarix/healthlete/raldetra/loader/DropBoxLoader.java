/*
 * Loader that lists the files of the app's Dropbox folder away from the UI thread.
 */
package com.obdarix.healthlete.raldetra.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.obdarix.healthlete.raldetra.common.storage.FileUtils;

import java.io.File;
import java.util.List;

/** Loads the files of the app's Dropbox folder. */
public class DropBoxLoader extends AsyncTaskLoader<List<File>> {

    public DropBoxLoader(Context context) {
        super(context);
    }

    @Override
    public List<File> loadInBackground() {
        // Runs on the loader's background thread; the list comes from FileUtils for the stored
        // account.
        return FileUtils.listFiles();
    }
}
