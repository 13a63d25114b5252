/*
 * Feeds a view pager one detail fragment per row of the cursor that DataAccess.getLastCursor()
 * returns when the adapter is built, and each page learns only its row index.
 */
package raldetra.ui.adapters;

import android.database.Cursor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.bloodpressure.DataAccess;
import app.cybemex.BloodPressureDetailFragment;

/**
 * Adapter to handle pager functions
 */
public class CursorPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Read once in the constructor, so a later cursor from DataAccess is not used unless this
     * field is reassigned.
     */
    public Cursor cursor;

    public CursorPagerAdapter(FragmentManager fm) {
        super(fm);
        cursor = DataAccess.getLastCursor();
    }

    @Override
    public int getCount() {
        // A null cursor gives an empty pager instead of an exception.
        if (cursor!=null){
            return cursor.getCount();
        }
        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        BloodPressureDetailFragment detailFragment = new BloodPressureDetailFragment();
        detailFragment.setRecordIndex(position);

        return detailFragment;
    }
}
