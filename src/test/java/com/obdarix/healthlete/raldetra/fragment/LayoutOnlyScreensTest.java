/*
 * Opens fragments that only inflate a layout inside DrawerActivity, which picks the fragment from
 * the class name in its "tag" extra. Each one must land in the main content container with a view,
 * and the other-app import list is also checked for its row count and the label of its last row.
 */
package com.obdarix.healthlete.raldetra.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;

@RunWith(RobolectricTestRunner.class)
public class LayoutOnlyScreensTest {

    private static Fragment open(String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawerActivity.class)
                .putExtra("tag", "com.obdarix.healthlete.raldetra.fragment." + tag);
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class, intent).setup().get();
        // Runs the main looper's queued work so a fragment transaction posted during setup has
        // committed before the container is searched.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentMainContent);
        // The fragment in the container must be exactly the class named in the extra, e.g.
        // com.obdarix.healthlete.raldetra.fragment.ActivityStreamFragment; an empty container
        // fails here with an exception.
        assertEquals(intent.getStringExtra("tag"), fragment.getClass().getName());
        assertNotNull(fragment.getView());
        return fragment;
    }

    @Test
    public void eachLayoutOnlyScreenOpens() {
        open("share.BPShareNfcFragment");
        open("share.BPShareQrCodeFragment");
        open("ActivityStreamFragment");
        ListView list = open("importasrestore.PelreRaOtherAppFragment").getView().findViewById(R.id.lstOtherAppImport);
        // Three rows are expected, and the third row (position 2) is built straight from the
        // adapter with no convert view and must read "Import".
        assertEquals(3, list.getAdapter().getCount());
        TextView label = list.getAdapter().getView(2, null, list).findViewById(R.id.txtOtherApp);
        assertEquals("Import", label.getText().toString());
    }
}
