/*
 * Drives a dashboard list of six tiles, each tied by position to a title, description, icon and
 * fragment class name. Tiles start disabled and faded. onDataLoaded receives a cursor of stored
 * readings, enables tiles, shares the cursor with SurfaceInfoView and triggers a redraw. getView
 * then fills enabled tiles with live text such as the first stored reading, its timestamp or the
 * next reminder. A click opens DrawerActivity with the tile's fragment class name as the "tag"
 * extra, and the sharing tile first goes through a storage permission check.
 */
package app.adapters;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;
import com.obdarix.healthlete.raldetra.view.SurfaceInfoView;

import app.bloodpressure.RaldeTraApp;
import app.core.AppUtils;
import app.core.RecordEntity;
import app.db.DbTable;
import app.json.ReminderScheduler;
import app.model.BloodPressureRecord;

import androidx.core.app.ActivityCompat;

import app.loader.DataResult;

public class DashboardAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Requested together under request code 2 when the sharing tile lacks write access.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Order defines tile positions; each string becomes the tile's view tag and is compared by
     * value in onClick.
     */
    private final String[] fragmentNames = {
            "com.obdarix.healthlete.raldetra.fragment.addedit.BPAddEditBloodPressureFragment",
            "com.obdarix.healthlete.raldetra.fragment.history.BPHistoryTimeLineFragment",
            "com.obdarix.healthlete.raldetra.fragment.stats.BPStatsBarGraphFragment",
            "com.obdarix.healthlete.raldetra.fragment.share.BPShareEmailFragment",
            "com.obdarix.healthlete.raldetra.fragment.reminder.BPReminderListFragment",
            "com.obdarix.healthlete.raldetra.fragment.importasrestore.PelreRaFileFragment",

    };
    /**
     * Every tile is disabled until onDataLoaded runs.
     */
    private boolean[] itemEnabled = new boolean[]{
            false,
            false,
            false,
            false,
            false,
            false};

    private Integer[] iconIds = new Integer[]{
            R.drawable.ic_add_home,
            R.drawable.ica_history,
            R.drawable.ic_timegraph,
            R.drawable.ic_new_email,
            R.drawable.ic_reminder,
            R.drawable.ic_export

    };
    /**
     * Last cursor from onDataLoaded; getView reads its first row and skips that when the cursor is
     * closed.
     */
    private Cursor cursor;
    String[] descriptions;
    private Context context;
    String[] titles;


    /**
     * Setting the owner activity lets the OK listener recover the Activity from the Dialog via
     * getOwnerActivity; Cancel just dismisses.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onOk, Activity ownerActivity) {
        AlertDialog alertDialog = new AlertDialog.
                Builder(context).
                setMessage(message).
                setPositiveButton("OK", onOk).
                setNegativeButton("Cancel", null).
                create();
        alertDialog.setOwnerActivity(ownerActivity);
        alertDialog.show();
    }

    /**
     * Both arrays are indexed by tile position and getCount uses titles, so descriptions, icons,
     * fragment names and enabled flags must be at least as long.
     */
    public DashboardAdapter(Context context) {
        this.context = context;
        descriptions = context.getResources().getStringArray(R.array.dashboard_items_description);
        titles = context.getResources().getStringArray(R.array.dashboard_items);
    }

    /**
     * Tags the tile with its fragment class name and attaches the click handler; it is also used
     * for disabled tiles, so they still react to taps.
     */
    public void bindPlainItem(View itemView, int pos) {
        itemView.setTag(this.fragmentNames[pos]);
        itemView.setOnClickListener(this);
        SurfaceInfoView imgInfo = itemView.findViewById(R.id.imgInfoImage);
        imgInfo.viewMode = pos;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void bindAnimatedItem(View itemView, int pos) {
        itemView.setTag(this.fragmentNames[pos]);
        itemView.setOnClickListener(this);
        SurfaceInfoView imgInfo = itemView.findViewById(R.id.imgInfoImage);
        imgInfo.viewMode = pos;

        ObjectAnimator anim = ObjectAnimator.ofFloat(itemView, "alpha", 0.3f, 1.0f);
        anim.setDuration(400);
        anim.start();

    }

    /**
     * Tiles 0, 4 and 5 are enabled on any result, even one with a null cursor; the cursor is
     * stored both here and in the static SurfaceInfoView.cursor so every info view draws from the
     * same data.
     */
    public synchronized void onDataLoaded(DataResult result) {
        itemEnabled[0] = true;
        itemEnabled[5] = true;
        itemEnabled[4] = true;

        // History, stats and sharing need at least one stored reading.
        if (result.getCursor() != null && result.getCursor().getCount() > 0) {
            itemEnabled[1] = true;
            itemEnabled[2] = true;
            itemEnabled[3] = true;
        }

        SurfaceInfoView.cursor = result.getCursor();
        this.cursor = result.getCursor();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView icon;
        TextView description;
        TextView helpText;
        BloodPressureRecord record;

        LayoutInflater inflater = LayoutInflater.from(context);
        final View itemView = inflater.inflate(R.layout.item_primary_content, parent, false);
        icon = itemView.findViewById(R.id.imgPrimaryContent);
        description = itemView.findViewById(R.id.txtPrimaryContentDescription);
        helpText = itemView.findViewById(R.id.txtPrimaryContentHelp);

        description.setText(titles[position]);
        icon.setImageResource(iconIds[position]);
        helpText.setText(descriptions[position]);
        helpText.setText(descriptions[position]);

        if (itemEnabled[position]) {
            SurfaceInfoView imgInfo = itemView.findViewById(R.id.imgInfoImage);
            imgInfo.viewMode = position;

           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                bindAnimatedItem(itemView, position);
            } else {
                bindPlainItem(itemView, position);
            }

            // Only tiles 1 and 2 pass this test, and tile 1 hides the view again once it reads a
            // row, so only tile 2 keeps the info view visible.
            if (cursor != null && cursor.getCount() > 0 && position < 3 && position > 0) {
                imgInfo.setVisibility(View.VISIBLE);
                if (position == 2) {
                    Animation slide = AnimationUtils.loadAnimation(context, R.anim.slide_in);
                    imgInfo.startAnimation(slide);
                }
            } else
                imgInfo.setVisibility(View.GONE);


            if (position == 4) {
                String bpDate;

                // Loads the current profile record and asks the scheduler for its next reminder
                // text; a null result keeps the static description.
                RecordEntity profile =RaldeTraApp.loadCurrentRecord(itemView.getContext());


                ReminderScheduler scheduler=new ReminderScheduler();
                bpDate = scheduler.formatNextReminder(profile.getId());

                if (bpDate != null)
                    helpText.setText(bpDate);
            }


            // Latest reading as "systolic/diastolic".
            if (position == 0) {

                if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {
                    cursor.moveToFirst();
                    record = new BloodPressureRecord();

                    DbTable table = new DbTable(record);
                    BloodPressureRecord dbRecord = (BloodPressureRecord) table.readRow(cursor);
                    float density = context.getResources().getDisplayMetrics().density;
                    float pxDimension=context.getResources().getDimension(R.dimen.DashBoardData);
                    // Dividing the pixel dimension by density gives a dp value that is then
                    // applied as SP; for example, 48 px at density 2.0 becomes 24 sp, which
                    // matches the dimension when the font scale is 1.
                    float spDimension=pxDimension / density;

                    Integer systolic = dbRecord.getSystolic();
                    Integer diastolic = dbRecord.getDiastolic();
                    String strBpValue = "" + systolic.toString() + "/" + diastolic.toString();
                    helpText.setTextSize(TypedValue.COMPLEX_UNIT_SP, spDimension);
                    helpText.setText(strBpValue);
                    imgInfo.setVisibility(View.GONE);


                }
            }

            // Date and time of the latest reading.
            if (position == 1) {

                if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {
                    cursor.moveToFirst();
                    record = new BloodPressureRecord();

                    DbTable table = new DbTable(record);
                    BloodPressureRecord dbRecord = (BloodPressureRecord) table.readRow(cursor);
                    float size = context.getResources().getDimension(R.dimen.smallTextSize);
                    imgInfo.setVisibility(View.GONE);

                    // Date and time patterns come from preferences and fall back to MM/dd/yy and
                    // h:mm a; the text reads as the update label, the date, then the time,
                    // separated by spaces.
                    String datePattern = AppUtils.getPrefString("APP_DATE_FORMAT", "MM/dd/yy");
                    String updated;

                    updated = ""+context.getString(R.string.bp_db_history_update);
                    String strBpDate = DateFormat.format(datePattern, dbRecord.getOnsetDate()).toString();
                    strBpDate = updated + " " + strBpDate;

                    strBpDate = strBpDate + " " + DateFormat.format(AppUtils.getPrefString("APP_TIME_FORMAT", "h:mm a"), dbRecord.getOnsetDate()).toString();
                    helpText.setText(strBpDate);


                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                itemView.setAlpha(0.3f);
            }
            bindPlainItem(itemView, position);
        }

        return itemView;
    }

    @Override
    public void onClick(final View v) {

        String className;
        // Casts the view's context to Activity, so the adapter must be constructed with an
        // Activity context because rows are inflated from it.
        final Activity act = (Activity) v.getContext();
        Intent intent;

        // Sharing needs storage permission before the screen is opened.
        if (v.getTag().equals("com.obdarix.healthlete.raldetra.fragment.share.BPShareEmailFragment")) {
            int permission = ContextCompat.checkSelfPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Without permission the method returns after showing the rationale dialog or
            // requesting directly, so the sharing screen opens only on a later tap once access is
            // granted.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showConfirmDialog("To share Blood Pressure data, app require ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Activity act = ((Dialog) dialog).getOwnerActivity();
                            // The rationale path requests permissions only on API 23 and later.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                ActivityCompat.requestPermissions(act, PERMISSIONS, 2);
                            }
                        }
                    }, act);
                } else {
                    ActivityCompat.requestPermissions(act, PERMISSIONS, 2);
                }
                return;
            }

            className = (String) v.getTag();
            intent = new Intent(act, DrawerActivity.class);
            intent.putExtra("tag", className);
            // Launches with request code 1, the same code the else branch below uses for every
            // other tile.
            act.startActivityForResult(intent, 1);
        } else {

            className = (String) v.getTag();


            intent = new Intent(act, DrawerActivity.class);
            intent.putExtra("tag", className);
            act.startActivityForResult(intent, 1);
        }

    }
}
