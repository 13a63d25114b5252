/*
 * Callback that reports either an error message or a result string together with an
 * ItemSelectionListener.
 */
package app.listener;

import listeners.ItemSelectionListener;

public interface ValueListener {
    void onError(String message);

    void onResult(String result, ItemSelectionListener itemSelectionListener);
}
