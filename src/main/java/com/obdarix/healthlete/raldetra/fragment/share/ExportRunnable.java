/*
 * Runnable for the upload thread. It exports the range chosen in the adapter and then closes the
 * progress dialog, so the dialog stays up until exportCsv returns.
 */
package com.obdarix.healthlete.raldetra.fragment.share;

/**
 * The upload thread of BPShareDropBoxFragment: exports the range chosen in its adapter, then closes
 * the progress dialog.
 */
class ExportRunnable implements Runnable {

    private final BPShareDropBoxFragment fragment;

    ExportRunnable(BPShareDropBoxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The dates are read from the adapter when the thread runs, not when it was made.
        fragment.exportCsv(fragment.exportAdapter.getStartDate(), fragment.exportAdapter.getEndDate());
        fragment.progressDialog.dismiss();
    }
}
