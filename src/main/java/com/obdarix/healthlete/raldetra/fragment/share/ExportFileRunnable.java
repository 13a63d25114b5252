/*
 * Runnable that shows the name of the file just uploaded to Dropbox in the share screen's status
 * line.
 */
package com.obdarix.healthlete.raldetra.fragment.share;

import com.obdarix.healthlete.raldetra.R;

/** Shows the name of the file uploaded to Dropbox in the status line (UI thread). */
class ExportFileRunnable implements Runnable {

    private final BPShareDropBoxFragment fragment;
    private final String fileName;

    ExportFileRunnable(BPShareDropBoxFragment fragment, String fileName) {
        this.fragment = fragment;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        // Changes a view, so it must be posted to the UI thread.
        fragment.statusText.setText(fragment.getString(R.string.bp_share_drop_box_uploaded, fileName));
    }
}
