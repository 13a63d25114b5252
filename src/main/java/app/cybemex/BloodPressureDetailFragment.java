/*
 * Shows one stored blood pressure reading in a read-only detail screen, with an edit action and a
 * back action that report results to other activities. The host calls setRecordIndex first;
 * onCreateView then binds the views and showRecord reads the row at that index from the cursor
 * that DataAccess.getLastCursor returns. The edit menu item opens EditActivity for that same
 * index. When the edit returns a saved change, onActivityResult notifies loader 10, queries again
 * and redraws the same position.
 */
package app.cybemex;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.EditActivity;

import app.binding.ViewHolder;
import app.bloodpressure.BloodPressureDbHelper;
import app.bloodpressure.BpRanges;
import app.bloodpressure.DataAccess;
import app.core.AppUtils;
import app.core.FormatUtils;
import app.db.DbTable;
import app.model.BloodPressureRecord;

public class BloodPressureDetailFragment extends Fragment {

    public BloodPressureDetailFragment() {
        // Required empty public constructor
    }

    ViewGroup rootView;
    /**
     * Row position in the shared cursor, used both to read the record and as the index passed to
     * the editor; it stays 0 unless setRecordIndex runs before onCreateView.
     */
    int recordIndex;
    ViewHolder viewBinder;

    /**
     * Every id that showRecord writes must be listed in one of these two arrays, because the
     * ViewHolder only resolves views passed to findViews.
     */
    Integer[] textViewIds = new Integer[]{R.id.txtOnsetDateTimeDateValue,
            R.id.txtSystolicValue,
            R.id.txtDiastolicValue,
            R.id.txtPulseValue,
            R.id.txtWeightValue,
            R.id.txtLocationValue,
            R.id.txtPostureValue,
            R.id.txtTagValue,
            R.id.txtWeightUnit,
            R.id.txtCommentValue
    };

    Integer[] imageViewIds = new Integer[]{
            R.id.imgSystolicValue,
            R.id.imgDiastolicValue,
            R.id.imgLocationValue,
            R.id.imgPostureValue
    };

    /**
     * Indexed directly by the stored location (0 to 5) and posture (0 to 3) codes, so a code of 2
     * picks the third drawable in each array.
     */
    int[] locationIcons = new int[]{R.drawable.ic_wr, R.drawable.ic_wl, R.drawable.ic_hr, R.drawable.ic_hl, R.drawable.ic_lr, R.drawable.ic_ll};
    int[] postureIcons = new int[]{R.drawable.ic_standing, R.drawable.ic_sleep, R.drawable.ic_sit, R.drawable.ic_inclined};

  @Override
    public void onCreate(Bundle savedInstanceState) {
       setHasOptionsMenu(true);
       super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bp_page_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_bp_page_view_blood_pressure, container, false);
        viewBinder = new ViewHolder();
        viewBinder.setRootView(rootView);
        viewBinder.findViews(textViewIds);
        viewBinder.findViews(imageViewIds);

        requireActivity().setTitle("Detail");

        showRecord();

        return rootView;
    }

    private void showRecord()
    {
        // Preferences supply the weight unit and the date and time patterns, falling back to
        // pounds and a month/day/year, 12-hour format when unset.
        final String weightUnit = AppUtils.getPrefString("BP_WEIGHT_UNIT", "lb");
        final String dateFormat = AppUtils.getPrefString("APP_DATE_FORMAT", "MM/dd/yy");
        final String timeFormat = AppUtils.getPrefString("APP_TIME_FORMAT", "h:mm a");

        Cursor cursor = DataAccess.getLastCursor();
        // The cursor is shared rather than owned here, so it is moved to recordIndex before
        // readRow decodes that row into a record.
        cursor.moveToPosition(recordIndex);
        BloodPressureRecord bp = (BloodPressureRecord) new DbTable(new BloodPressureRecord()).readRow(cursor);
        viewBinder.setStringText(R.id.txtOnsetDateTimeDateValue, FormatUtils.formatDateRange(bp.getOnsetDate(), dateFormat, timeFormat));
        viewBinder.setNumberText(R.id.txtSystolicValue, bp.getSystolic());
        viewBinder.setNumberText(R.id.txtDiastolicValue, bp.getDiastolic());

        // A negative pulse or weight leaves the laid-out text in place instead of showing a
        // number.
        if(bp.getPulse() >= 0)
            viewBinder.setNumberText(R.id.txtPulseValue, bp.getPulse());

        if(bp.getWeight() >= 0)
            viewBinder.setStringText(R.id.txtWeightValue, FormatUtils.formatWeight(bp.getWeight(), weightUnit));

        // The unit label is always written, even when no weight value is shown.
        viewBinder.setStringText(R.id.txtWeightUnit, "(" + weightUnit + ")");
        viewBinder.setStringText(R.id.txtLocationValue, FormatUtils.getBodyPartName(bp.getLocation(), requireActivity()));
        viewBinder.setStringText(R.id.txtPostureValue, FormatUtils.getBodyPositionName(bp.getPosture(), requireActivity()));
        viewBinder.setSpannedText(R.id.txtTagValue, FormatUtils.buildTagHtml(bp.getTag(), requireActivity(), BloodPressureDbHelper.iconIds));

        // An empty comment hides its text view entirely rather than showing a blank line.
        if(bp.getComment().length() > 0)
            viewBinder.setStringText(R.id.txtCommentValue, bp.getComment());
        else
            viewBinder.getTextView(R.id.txtCommentValue).setVisibility(View.GONE);

        // BpRanges chooses an icon for each reading, so the systolic and diastolic values can get
        // different icons.
        viewBinder.setImageRes(R.id.imgSystolicValue, BpRanges.systolicIcon(bp.getSystolic()));
        viewBinder.setImageRes(R.id.imgDiastolicValue, BpRanges.diastolicIcon(bp.getDiastolic()));

        viewBinder.setImageRes(R.id.imgLocationValue, locationIcons[bp.getLocation()]);
        viewBinder.setImageRes(R.id.imgPostureValue, postureIcons[bp.getPosture()]);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();
        switch (id) {
            // Back navigation always reports RESULT_OK with isChanged true, then closes the
            // hosting activity.
            case android.R.id.home: {
                Intent intent = new Intent();
                intent.putExtra("isChanged", true);
                requireActivity().setResult(Activity.RESULT_OK, intent);
                requireActivity().finish();
            }
            break;

            case R.id.menu_edit_bp:
                // The editor receives the cursor position, not a database key, so it must resolve
                // the same row from the same query.
                Intent intent = new Intent(requireActivity(), EditActivity.class);
                intent.putExtra("isEdit", true);
                intent.putExtra("index", recordIndex);
                startActivityForResult(intent, 1);
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

   public void setRecordIndex(int index)
    {
        recordIndex = index;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            if(data.getBooleanExtra("isEdited", false)) {
                Loader<Cursor> loader = LoaderManager.getInstance(requireActivity()).getLoader(10);
                if(loader != null)
                    loader.onContentChanged();

                // The query runs before showRecord, so the redraw reads recordIndex from the
                // cursor obtained after this query.
                DataAccess.queryUnfiltered();

                showRecord();
            }
        }
    }
}
