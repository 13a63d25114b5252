/*
 * Builds and drives the form for entering or editing one blood pressure reading: systolic,
 * diastolic, pulse, weight, measuring location, posture, tag, comment and date/time. The
 * constructor only inflates the layout; refreshCalendar then reads preferences, registers the
 * views, fills date, time, weight and selections, and attaches listeners, in that order, because
 * every step after registerViews looks views up by id. Text watchers check numbers as they are
 * typed, show range icons and move focus on, while weight is kept internally in pounds as a Float
 * tag on the first weight field and mirrored into preferences. getNode reads the widgets and their
 * tags back into a BloodPressureRecord, and setView does the reverse for edits.
 */
package app.bloodpressure.entry;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

import com.obdarix.healthlete.raldetra.R;

import app.binding.ViewHolder;
import app.bloodpressure.BpRanges;
import app.core.AppUtils;
import app.core.FormatUtils;
import app.core.RecordEntity;
import app.dialogs.TagListDialog;
import app.model.BloodPressureRecord;

/**
 * The form is built from a Context and a root rather than a layout-inflation constructor. It also
 * acts as a Runnable whose run method resets the date and time labels to now.
 */
@SuppressLint("ViewConstructor")
public class BloodPressureEntryView extends FormView implements Runnable {

    /**
     * Registered with the same id arrays as the base-class lookup in registerViews. setView writes
     * its texts through this holder.
     */
    ViewHolder viewHolder;
    /**
     * Count from the last tag dialog dismissal. setTagValue draws it as the badge; it stays 0
     * until a dialog is dismissed.
     */
    public int tagCount = 0;
    /**
     * Unit in force before the last reload. An empty string means no reload has happened yet, and
     * restoreWeight then skips unit conversion.
     */
    String previousUnit = "";
    /**
     * The order is fixed: 0 and 1 are date and time, 2 is the weight label, 3 to 5 are the tag,
     * location and posture values, 6 to 14 are the location labels and 15 to 18 the posture
     * labels. The toggle loops use these index ranges.
     */
    Integer[] textViewIds =
            new Integer[]{
                    R.id.txtOnsetDateTimeDateValue,
                    R.id.txtOnsetDateTimeTimeValue,
                    R.id.txtPulseVal,
                    R.id.txtTagLabel,
                    R.id.txtLocationValue,
                    R.id.txtPostureValue,
                    R.id.txtLocRtWrist_1,
                    R.id.txtLocLtWrist_1,
                    R.id.txtLocWrist,
                    R.id.txtLocRtHand_1,
                    R.id.txtLocLtHand_1,
                    R.id.txtLocHand,
                    R.id.txtLocRtLeg_1,
                    R.id.txtLocLtLeg_1,
                    R.id.txtLocLeg,
                    R.id.txtPosStanding,
                    R.id.txtPosSleep,
                    R.id.txtPosSit,
                    R.id.txtPosInclined
            };

    /**
     * Number and comment inputs, registered together so getEditText and the ViewHolder can find
     * them.
     */
    Integer[] measurementViewIds =
            new Integer[]{
                    R.id.txtSystolicValue,
                    R.id.txtDiastolicValue,
                    R.id.txtPulseValue,
                    R.id.txtWeightValue,
                    R.id.txtWeightValue1,
                    R.id.txtCommentsValue
            };

    /**
     * The positions matter: 0 to 5 are location icons and 6 to 9 posture icons, matching
     * bindIconClicks, moveSelection offsets and the toggle loops. txtTagValue is handled as an
     * ImageView throughout.
     */
    Integer[] iconViewIds =
            new Integer[]{
                    R.id.imgLocRtWrist,
                    R.id.imgLocLtWrist,
                    R.id.imgLocRtHand,
                    R.id.imgLocLtHand,
                    R.id.imgLocRtLeg,
                    R.id.imgLocLtLeg,
                    R.id.imgPosStanding,
                    R.id.imgPosSit,
                    R.id.imgPosSleep,
                    R.id.imgPosInclined,

                    R.id.txtTagValue,
                    R.id.imgDateDone,
                    R.id.imgDiastolicValue,
                    R.id.imgSystolicValue,
                    R.id.imgSettingsWeight,
                    R.id.imgSettingsDateTime,
                    R.id.imgLocationExpander,
                    R.id.imgPostureExpander
            };

    /**
     * Index 2, the separator, is moved by the posture toggles. The other two are the sliding
     * highlight views.
     */
    Integer[] selectionViewIds =
            new Integer[]{
                    R.id.selectionViewLocation,
                    R.id.selectionViewPosture,
                    R.id.viewSeparator07
            };

    /**
     * The location code for each of the six location icons equals its position.
     */
    int[] locationCodes = new int[] {0, 1, 2, 3, 4, 5};

    /**
     * Maps posture icon position to posture code. Standing gets 0, sit 2, sleep 1 and inclined 3,
     * so the default posture 2 highlights the sit icon.
     */
    int[] postureCodes = new int[] {0, 2, 1, 3};

    /**
     * Set in inflateView. setDirty, run and the keyboard hiding cast it to Activity, so it must be
     * an Activity context.
     */
    private Context context;

    /**
     * One of "lb", "kg" or "st". With any other value, restoreWeight changes no labels and
     * displayWeight falls through to the stone branch.
     */
    private String weightUnit;
    private int locationCode;
    private int postureCode;

    /**
     * Single instances so restoreWeight and bindListeners can detach and reattach the same objects
     * instead of stacking duplicates.
     */
    WeightWatcher weightWatcher = new WeightWatcher();
    StoneWeightWatcher stoneWatcher = new StoneWeightWatcher();
    /**
     * True when editing an existing record. It stops getConfigurationValues and refreshDateTime
     * from overwriting the record's time, location and posture.
     */
    private boolean isEdit = false;

    public BloodPressureEntryView(Context context, ViewGroup root, boolean isEdit) {

        super(context);

        // Layout inflation and field setup only. View lookups work only after refreshCalendar has
        // called registerViews.
        inflateView(context, root, isEdit);
    }

    /**
     * Sets the weight label and hints for the current unit, then fills the weight fields. It
     * either converts the value already typed when the unit changed, or restores the last saved
     * weight.
     */
    private void restoreWeight() {

        // Two stored forms of the last weight in pounds: a truncated long and a float. The float
        // wins, and the long is the fallback when the float is -1.
        long lastWholePounds = AppUtils.getPrefLong("BP_LAST_WEIGHT", -1);
        float lastPounds = AppUtils.getPrefFloat("BP_LAST_WEIGHT_1", -1);
        if(lastPounds == -1) {
            lastPounds = lastWholePounds;
        }

        // Stones need two inputs, whole stones in the first field and leftover pounds in the
        // second. So only this branch shows the second field.
        if (weightUnit.equals("st")) {
            getTextView(R.id.txtPulseVal).setText(
                    context.getResources().getString(R.string.bp_add_weight) +
                            context.getResources().getString(R.string.bp_add_lbl_weight_st)
            );
            getEditText(R.id.txtWeightValue1).setVisibility(View.VISIBLE);
            getEditText(R.id.txtWeightValue1).setHint(R.string.bp_add_hint_weight);
            getEditText(R.id.txtWeightValue).setHint(R.string.bp_add_hint_weight_st);
        }
        else if (weightUnit.equals("kg")) {
            getTextView(R.id.txtPulseVal).setText(
                    context.getResources().getString(R.string.bp_add_weight) +
                            context.getResources().getString(R.string.bp_add_lbl_weight_kg)
            );
            getEditText(R.id.txtWeightValue1).setVisibility(View.GONE);
            getEditText(R.id.txtWeightValue).setHint(R.string.bp_add_hint_weight_kg);
        }
        else if (weightUnit.equals("lb")) {
            getTextView(R.id.txtPulseVal).setText(
                    context.getResources().getString(R.string.bp_add_weight) +
                            context.getResources().getString(R.string.bp_add_lbl_weight_lb)
            );
            getEditText(R.id.txtWeightValue1).setVisibility(View.GONE);
            getEditText(R.id.txtWeightValue).setHint(R.string.bp_add_hint_weight);
        }

        // -1 means no typed value was found. The check after this block then falls back to the
        // saved weight.
        float tagValue = -1;
        // The conversion path runs only after a reload that changed the unit. The tag holds the
        // typed weight in pounds, which is then redisplayed in the new unit.
        if(!previousUnit.equals(weightUnit) && !previousUnit.equals("") && getEditText(R.id.txtWeightValue).getTag()!=null) {

            // Safe to unbox because every tag this class stores on this field is a Float.
            tagValue = (float) getEditText(R.id.txtWeightValue).getTag();

            if(tagValue>-1) {
                // The watchers come off before the field is rewritten. Otherwise setText would
                // fire them, re-parse the new text in the new unit and overwrite the tag and the
                // stored weight.
                getEditText(R.id.txtWeightValue).removeTextChangedListener(weightWatcher);
                getEditText(R.id.txtWeightValue1).removeTextChangedListener(stoneWatcher);
                displayWeight(tagValue);
                getEditText(R.id.txtWeightValue).addTextChangedListener(weightWatcher);
                getEditText(R.id.txtWeightValue1).addTextChangedListener(stoneWatcher);
            }
        }
        // A first load, or no usable typed value: show the stored weight if one exists. With
        // lastPounds at -1, the fields keep whatever text they had.
        if(tagValue==-1 && lastPounds>-1) {
            getEditText(R.id.txtWeightValue).removeTextChangedListener(weightWatcher);
            getEditText(R.id.txtWeightValue1).removeTextChangedListener(stoneWatcher);
            displayWeight(lastPounds);
            getEditText(R.id.txtWeightValue).addTextChangedListener(weightWatcher);
            getEditText(R.id.txtWeightValue1).addTextChangedListener(stoneWatcher);
        }
    }

    /**
     * Writes a weight given in pounds into the input fields in the current unit and keeps the
     * exact pound value as the field tag, so getNode never re-parses the displayed text.
     */
    private void displayWeight(float pounds) {
        // NumberFormat.getInstance formats with the default locale's separators.
        NumberFormat nf = NumberFormat.getInstance();
        EditText w1 = getEditText(R.id.txtWeightValue);
        EditText w2 = getEditText(R.id.txtWeightValue1);
        // -1 is the "no weight" marker used by the watchers and preferences. Both fields are
        // cleared and the tag is left as is.
        if(pounds==-1) {

            w1.setText("");
            w2.setText("");
        }
        else if(weightUnit.equals("lb")) {
            nf.setMaximumFractionDigits(1);
            w1.setText(nf.format(pounds));
            w1.setTag(pounds);
        }
        else if(weightUnit.equals("kg")) {
            nf.setMaximumFractionDigits(1);
            w1.setText(nf.format(pounds));
            // The kg text replaces the one set just before, while the tag stays in pounds. For
            // example, 154 lb shows as "69.9" kg.
            w1.setText(nf.format(pounds*0.453592f));
            w1.setTag(pounds);

        }
        else {
            // whole stones in the first field, remaining pounds in the second
            nf.setMaximumFractionDigits(0);
            NumberFormat nf1 = NumberFormat.getInstance();
            nf1.setMaximumFractionDigits(1);

            // The fractional pound is dropped only from the display; the tag keeps it. For
            // example, 150.7 lb gives wholePounds 150, restPounds 10 and stones (150 - 10) / 14 =
            // 10, so the fields show "10" and "10".
            int wholePounds = (int)pounds;
            int restPounds = wholePounds%14;

            w1.setText(nf.format((wholePounds-restPounds)/14));
            w2.setText(nf1.format((float) restPounds));
            w1.setTag(pounds);
        }
    }

    /**
     * Attaches all input behaviour. It must run after registerViews and restoreWeight, because it
     * looks views up and relies on the weight watcher fields.
     */
    private void bindListeners() {

        bindDateTimeSettings(R.id.imgSettingsDateTime);
        bindDatePicker(R.id.txtOnsetDateTimeDateValue);
        bindTimePicker(R.id.txtOnsetDateTimeTimeValue);

        addTextWatcher(R.id.txtSystolicValue, new SystolicWatcher());
        addTextWatcher(R.id.txtDiastolicValue, new DiastolicWatcher());
        addTextWatcher(R.id.txtPulseValue, new PulseWatcher());
        // restoreWeight may have added the weight watchers already; each is attached only once.
        getEditText(R.id.txtWeightValue).removeTextChangedListener(weightWatcher);
        addTextWatcher(R.id.txtWeightValue, weightWatcher);

        // Select-all on focus makes a new typed value replace the old one instead of appending to
        // it.
        getEditText(R.id.txtWeightValue).setSelectAllOnFocus(true);
        getEditText(R.id.txtDiastolicValue).setSelectAllOnFocus(true);
        getEditText(R.id.txtSystolicValue).setSelectAllOnFocus(true);
        getEditText(R.id.txtPulseValue).setSelectAllOnFocus(true);

        // The stone watcher sits only on the second field and only in stone mode, where that field
        // is visible.
        if(weightUnit.equals("st")) {
            getEditText(R.id.txtWeightValue1).removeTextChangedListener(stoneWatcher);
            addTextWatcher(R.id.txtWeightValue1, stoneWatcher);
        }

        bindWeightSettings(R.id.imgSettingsWeight);

        // Location icons are positions 0 to 5 with codes 0 to 5; posture icons are positions 6 to
        // 9 with the remapped postureCodes.
        bindIconClicks(0, 6, new LocationSelectListener(), locationCodes);
        bindIconClicks(6, 10, new PostureSelectListener(), postureCodes);

        setClickListener(R.id.txtTagValue, new TagClickListener());
        getImageView(R.id.imgLocationExpander).setOnClickListener(new LocationToggleListener());
        getImageView(R.id.imgPostureExpander).setOnClickListener(new PostureToggleListener());

        // The value texts toggle the same sections as the expander icons, through separate
        // listener instances.
        getTextView(R.id.txtLocationValue).setOnClickListener(new LocationToggleListener());
        getTextView(R.id.txtPostureValue).setOnClickListener(new PostureToggleListener());
    }

    /**
     * Gives each icon in iconViewIds[nStart, nEnd) the listener and stores its code as the view
     * tag; the select listeners read it back. codes must have at least nEnd - nStart entries.
     */
    private void bindIconClicks(int nStart, int nEnd, View.OnClickListener listener, int[] codes) {
        for(int i = nStart; i < nEnd; i++) {
            ImageView iconView = (ImageView)setClickListener(iconViewIds[i], listener);
            iconView.setTag(codes[i-nStart]);
        }
    }

    /**
     * Places the highlight view over the icon whose code equals code. offset maps the code's array
     * position to its place in iconViewIds, which is 6 for posture.
     */
    private void moveSelection (final int[] codes, int code, final int viewId, final int offset ) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == code) {
                final int index = i;
                // Posted to the highlight view so the measurement runs after layout, when the icon
                // and highlight sizes are no longer zero. A code not in codes moves nothing.
                findView(viewId).post(new Runnable() {
                    @Override
                    public void run() {
                        View theView = getImageView(iconViewIds[index+offset]);
                        // Centres the highlight horizontally on the icon. For example, an icon
                        // spanning 100 to 160 with a 40 wide highlight gives left = 100 + 30 - 20
                        // = 110.
                        int left = theView.getLeft()+(theView.getRight()-theView.getLeft())/2 - findView(viewId).getWidth() / 2;
                        View selectView = findView(viewId);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                selectView.getWidth(), selectView.getHeight()
                        );
                        // Top is aligned with the icon's top. The right and bottom margins are
                        // also set from left and top.
                        layoutParams.setMargins(left, theView.getTop(), left + selectView.getWidth(), theView.getTop() + selectView.getHeight());
                        selectView.setLayoutParams(layoutParams);
                    }
                });
            }
        }
    }

    /**
     * Fills the date and time labels and the weight fields. For new entries it also places the
     * location and posture selections from the stored codes.
     */
    private void refreshDateTime() {
        // New entries take the current time; edits keep the calendar that setView loaded from the
        // record.
        if(!isEdit)  calendar = Calendar.getInstance();
        getTextView(R.id.txtOnsetDateTimeDateValue).setText(DateFormat.format(dateFormat, calendar.getTime()));
        // Both labels are tagged with the same Calendar instance. getNode reads the date from one
        // tag and the hour and minute from the other.
        getTextView(R.id.txtOnsetDateTimeDateValue).setTag(calendar);

        getTextView(R.id.txtOnsetDateTimeTimeValue).setText(DateFormat.format(timeFormat, calendar.getTime()));
        getTextView(R.id.txtOnsetDateTimeTimeValue).setTag(calendar);

        restoreWeight();
        // Edits skip this because setView already placed the selection from the record.
        if(!isEdit) {
            moveSelection(locationCodes, locationCode, R.id.selectionViewLocation, 0);
            moveSelection(postureCodes, postureCode, R.id.selectionViewPosture, 6);

            String locationName = FormatUtils.getBodyPartName(locationCode, context);
            getTextView(R.id.txtLocationValue).setText(locationName);

            String postureName = FormatUtils.getBodyPositionName(postureCode, context);
            getTextView(R.id.txtPostureValue).setText(postureName);
        }
    }

    /**
     * Handles taps on the six location icons: it moves the highlight, stores the choice and
     * updates the location text.
     */
    class LocationSelectListener implements View.OnClickListener {

        /**
         * Only called inside onClick's Honeycomb-or-later branch, which the TargetApi annotation
         * assumes.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void slideSelection(float fromX, float toX, float fromY, float toY) {
            TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
            View moveView = findView(R.id.selectionViewLocation);
            // Fill-after keeps the end frame, so the highlight does not jump back when the
            // animation ends.
            animation.setFillAfter(true);
            animation.setDuration(400);
            moveView.startAnimation(animation);
        }

        @Override
        public void onClick(View view) {

            View selectView = findView(R.id.selectionViewLocation);
            setDirty(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                // The highlight is first placed at the tapped icon. The translate then starts at
                // the old offset (start minus target) and ends at 0, so it appears to slide from
                // the old spot.
                float startX = selectView.getX();
                float startY = selectView.getY();
                selectView.setX( view.getX() );
                selectView.setY( view.getY() );
                slideSelection(startX-view.getX(), 0, startY-view.getY(), 0);
            }
            else {

                // Older platforms lack setX and setY, so the highlight is moved by margins with no
                // animation.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        selectView.getWidth(), selectView.getHeight()
                );
                layoutParams.setMargins(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                selectView.setLayoutParams(layoutParams);
            }
            // The tag set in bindIconClicks is the location code. Storing it makes it the default
            // for the next new entry through getConfigurationValues.
            locationCode = (int) view.getTag();
            AppUtils.putPrefInt("CURRENT_LOCATION_1", locationCode);
            String locationName = FormatUtils.getBodyPartName(locationCode, view.getContext());

            getTextView(R.id.txtLocationValue).setText(locationName);
        }
    }

    /**
     * Same flow as the location listener, but the highlight is centred on the icon and the slide
     * animation is built inline.
     */
    class PostureSelectListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            View selectView = findView(R.id.selectionViewPosture);
            setDirty(true);

            // Horizontal centre of the tapped icon minus half the highlight width, the same
            // formula moveSelection uses.
            int left = view.getLeft()+(view.getRight()-view.getLeft())/2 - selectView.getWidth() / 2;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                float startX = selectView.getX();
                float startY = selectView.getY();

                selectView.setX( left );
                selectView.setY( view.getY() );
                TranslateAnimation animation = new TranslateAnimation(startX-left, 0, startY-view.getY(), 0);
                animation.setFillAfter(true);
                animation.setDuration(400);
                selectView.startAnimation(animation);
            }
            else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        selectView.getWidth(), selectView.getHeight()
                );
                layoutParams.setMargins(left, view.getTop(), view.getRight(), view.getBottom());
                selectView.setLayoutParams(layoutParams);
            }
            // Saved as CURRENT_POSTURE_1, which getConfigurationValues reads for new entries.
            postureCode = (int) view.getTag();
            AppUtils.putPrefInt("CURRENT_POSTURE_1", postureCode);
            String postureName = FormatUtils.getBodyPositionName(postureCode, view.getContext());
            getTextView(R.id.txtPostureValue).setText(postureName);
        }
    }

    /**
     * Flips the location section: icons 0 to 5, the highlight and labels 6 to 14 each switch
     * between GONE and VISIBLE. Each tap inverts the current state, so two taps restore it.
     */
    class LocationToggleListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            for (int i = 0; i < 6; i++) {
                if (getImageView(iconViewIds[i]).getVisibility() == View.GONE) {
                    getImageView(iconViewIds[i]).setVisibility(View.VISIBLE);
                }
                else {
                    getImageView(iconViewIds[i]).setVisibility(View.GONE);
                }
            }

            if(findView(R.id.selectionViewLocation).getVisibility() == View.GONE) {

                findView(R.id.selectionViewLocation).setVisibility(View.VISIBLE);
            }
            else {

                findView(R.id.selectionViewLocation).setVisibility(View.GONE);
            }

            for (int i = 6; i < 15; i++) {
                if (getTextView(textViewIds[i]).getVisibility() == View.GONE) {
                    getTextView(textViewIds[i]).setVisibility(View.VISIBLE);
                }
                else {
                    getTextView(textViewIds[i]).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Flips the posture section: labels 15 to 18, the highlight and icons 6 to 9. It then
     * re-anchors the separator below whatever is now the section's last visible element.
     */
    class PostureToggleListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            for (int i = 15; i < 19; i++) {
                if (getTextView(textViewIds[i]).getVisibility() == View.GONE) {
                    getTextView(textViewIds[i]).setVisibility(View.VISIBLE);
                }
                else {
                    getTextView(textViewIds[i]).setVisibility(View.GONE);
                }
            }

            if(findView(R.id.selectionViewPosture).getVisibility() == View.GONE) {
                findView(R.id.selectionViewPosture).setVisibility(View.VISIBLE);
            }
            else {
                findView(R.id.selectionViewPosture).setVisibility(View.GONE);
            }

            for (int i = 6; i < 10; i++) {
                if (getImageView(iconViewIds[i]).getVisibility() == View.GONE) {
                    getImageView(iconViewIds[i]).setVisibility(View.VISIBLE);
                }
                else {
                    getImageView(iconViewIds[i]).setVisibility(View.GONE);
                }
            }

            // The highlight's new visibility decides the anchor. When collapsed, the separator
            // goes under the posture value text; when expanded, under the inclined icon.
            if(findView(R.id.selectionViewPosture).getVisibility() == View.GONE) {
                // The existing layout params are changed in place; a missing params object ends
                // the method without moving the separator.
                android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) findView(selectionViewIds[2]).getLayoutParams();
                if (lp == null) {
                    return;
                }
                lp.addRule(RelativeLayout.BELOW, R.id.txtPostureValue);
            }
            else {
                android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) findView(selectionViewIds[2]).getLayoutParams();
                if (lp == null) {
                    return;
                }
                lp.addRule(RelativeLayout.BELOW, R.id.imgPosInclined);
            }
        }
    }

    /**
     * previousUnit must be saved before getConfigurationValues reads the unit again. That is how
     * restoreWeight detects a unit change and converts the typed weight.
     */
    public void reload() {
        previousUnit = weightUnit;
        getConfigurationValues();
        refreshDateTime();
    }

    /**
     * Same flip as LocationToggleListener, callable without a click. refreshCalendar calls it
     * once, so the section starts in the opposite state to the layout file.
     */
    public void toggleLocationDetails() {
        for (int i = 0; i < 6; i++) {
            if (getImageView(iconViewIds[i]).getVisibility() == View.GONE) {
                getImageView(iconViewIds[i]).setVisibility(View.VISIBLE);
            }
            else {
                getImageView(iconViewIds[i]).setVisibility(View.GONE);
            }
        }

        if(findView(R.id.selectionViewLocation).getVisibility() == View.GONE) {

            findView(R.id.selectionViewLocation).setVisibility(View.VISIBLE);
        }
        else {

            findView(R.id.selectionViewLocation).setVisibility(View.GONE);
        }

        for (int i = 6; i < 15; i++) {
            if (getTextView(textViewIds[i]).getVisibility() == View.GONE) {
                getTextView(textViewIds[i]).setVisibility(View.VISIBLE);
            }
            else {
                getTextView(textViewIds[i]).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same flip and separator re-anchoring as PostureToggleListener, callable directly.
     * refreshCalendar calls it once after binding.
     */
    public void togglePostureDetails() {
        for (int i = 15; i < 19; i++) {
            if (getTextView(textViewIds[i]).getVisibility() == View.GONE) {
                getTextView(textViewIds[i]).setVisibility(View.VISIBLE);
            }
            else {
                getTextView(textViewIds[i]).setVisibility(View.GONE);
            }
        }

        if(findView(R.id.selectionViewPosture).getVisibility() == View.GONE) {
            findView(R.id.selectionViewPosture).setVisibility(View.VISIBLE);
        }
        else {
            findView(R.id.selectionViewPosture).setVisibility(View.GONE);
        }

        for (int i = 6; i < 10; i++) {
            if (getImageView(iconViewIds[i]).getVisibility() == View.GONE) {
                getImageView(iconViewIds[i]).setVisibility(View.VISIBLE);
            }
            else {
                getImageView(iconViewIds[i]).setVisibility(View.GONE);
            }
        }

        if(findView(R.id.selectionViewPosture).getVisibility() == View.GONE) {
            android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) findView(selectionViewIds[2]).getLayoutParams();
            if (lp == null) {
                return;
            }
            lp.addRule(RelativeLayout.BELOW, R.id.txtPostureValue);
        }
        else {
            android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) findView(selectionViewIds[2]).getLayoutParams();
            if (lp == null) {
                return;
            }
            lp.addRule(RelativeLayout.BELOW, R.id.imgPosInclined);
        }
    }

    @Override
    public void getConfigurationValues() {

        super.getConfigurationValues();

        // Defaults are pounds, location 0 and posture 2. An edit keeps the codes setView took from
        // the record.
        weightUnit = AppUtils.getPrefString("BP_WEIGHT_UNIT", "lb");
        if(isEdit) return;
        locationCode = AppUtils.getPrefInt("CURRENT_LOCATION_1", 0);
        postureCode = AppUtils.getPrefInt("CURRENT_POSTURE_1", 2);
    }

    /**
     * Builds the record from the widgets. In edit mode it updates the loaded node in place;
     * otherwise it creates a new record.
     */
    @Override
    public RecordEntity getNode() {
        BloodPressureRecord record = node!=null ? (BloodPressureRecord)node : new BloodPressureRecord();

        // The date label's Calendar gives the day; the hour and minute come from the time label's
        // Calendar. If both tags are the same instance, these sets do not change it.
        calendar = (Calendar) getTextView(R.id.txtOnsetDateTimeDateValue).getTag();
        Calendar timeCal = (Calendar) getTextView(R.id.txtOnsetDateTimeTimeValue).getTag();

        calendar.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));

        record.setOnsetDate(calendar.getTime());

        int value = getIntValue(R.id.txtDiastolicValue);
        // An invalid value clears the field and focuses it, but the value is still stored.
        // Systolic is checked last, so it keeps the focus when both values are invalid.
        if(value<0) { getEditText(R.id.txtDiastolicValue).setText("");getEditText(R.id.txtDiastolicValue).requestFocus(); }
        record.setDiastolic(value);

        value = getIntValue(R.id.txtSystolicValue);
        if(value<0) { getEditText(R.id.txtSystolicValue).setText("");getEditText(R.id.txtSystolicValue).requestFocus(); }
        record.setSystolic(value);

        record.setPulse(getIntValue(R.id.txtPulseValue));

        // The tag is the weight in pounds, or -1f after the last text failed to parse.
        if(getEditText(R.id.txtWeightValue).getTag()!=null)
            record.setWeight((float)getEditText(R.id.txtWeightValue).getTag());

        record.setLocation(locationCode);

        record.setPosture(postureCode);

        // The tag string is kept on the tag icon by onDismiss or setView.
        if(getImageView(R.id.txtTagValue).getTag()!=null)
            record.setTag((String)getImageView(R.id.txtTagValue).getTag());

        record.setComment(getTextValue(R.id.txtCommentsValue));

        return record;
    }

    /**
     * Synchronized like setDirty, so a flag written from another thread is seen here.
     */
    @Override
    public synchronized  boolean isDirty() {
        return dirty;
    }

    /**
     * Full set-up sequence. registerViews must come before any view lookup, restoreWeight inside
     * refreshDateTime comes before bindListeners, and the toggles run last, once the views are
     * filled.
     */
    @Override
    public void refreshCalendar() {
        super.refreshCalendar();
        getConfigurationValues();
        registerViews();
        refreshDateTime();
        bindListeners();
        toggleLocationDetails();
        togglePostureDetails();
    }

    /**
     * Watches the leftover-pounds field in stone mode. It combines both fields into a total in
     * pounds for the tag and preferences, and hides the keyboard once the input looks complete.
     */
    class StoneWeightWatcher implements TextWatcher {

        public StoneWeightWatcher() {};

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            EditText w1 = getEditText(R.id.txtWeightValue);
            EditText w2 = getEditText(R.id.txtWeightValue1);
            float weight = 0f;
            float st = 0f;
            // pound stays -1 only if the stones field fails to parse and the second field fails
            // too.
            float pound = -1f;
            try {
                st = Float.parseFloat(w1.getText().toString());
                pound = 0f;
            }
            catch(Exception e) {
            }
            try {
                pound = Float.parseFloat(w2.getText().toString());
            }
            catch(Exception e) {
                AppUtils.putPrefFloat("BP_LAST_WEIGHT_1", -1);
            }

            if(weightUnit.equals("lb")) {
                weight = st;
            }
            else if(weightUnit.equals("st")) {
                // Stones times 14 plus leftover pounds; for example, 11 and 3 give 157.
                weight = st*14 + pound;
            }
            // This store runs after the catch above, so the -1 written there is replaced by the
            // computed weight.
            AppUtils.putPrefFloat("BP_LAST_WEIGHT_1", weight);
            w1.setTag(weight);
            int length = editable.length();
            // Over 400 lb, or more than three characters in the pounds field, counts as finished.
            // The keyboard is hidden and focus moves to the first location icon.
            if(weight>400f || length>3) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    try {
                        imm.hideSoftInputFromWindow(getEditText(R.id.txtWeightValue1).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                    }
                }
                getImageView(R.id.imgLocRtWrist).requestFocus();
            }
        }
    }

    /**
     * Watches the main weight field. It converts the typed text to pounds for the field tag and
     * both stored weights, whichever unit is in force.
     */
    class WeightWatcher implements TextWatcher {

        public WeightWatcher() {};

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            EditText w1 = getEditText(R.id.txtWeightValue);
            EditText w2 = getEditText(R.id.txtWeightValue1);
            // The unit is re-read on every change, so a unit set in preferences takes effect
            // without a reload.
            weightUnit = AppUtils.getPrefString("BP_WEIGHT_UNIT", "lb");

            boolean moveFocus = false;
            try {
                float pound = 0;
                if(weightUnit.equals("lb")) {
                    pound = Float.parseFloat(editable.toString());
                    w1.setTag(pound);
                    // The long copy truncates, so 150.9 is stored as 150; the float copy keeps the
                    // fraction.
                    AppUtils.putPrefLong("BP_LAST_WEIGHT", (long) pound);
                    AppUtils.putPrefFloat("BP_LAST_WEIGHT_1", pound);
                    // The text length check moves focus on input such as "150.5", which is five
                    // characters.
                    if(pound>400f || (editable.toString().length()>4)) moveFocus = true;
                }
                else if(weightUnit.equals("kg")) {
                    pound = Float.parseFloat(editable.toString());
                    // Kilograms become pounds before storing; for example, 70 kg gives about 154.3
                    // lb.
                    pound = 2.20462f*pound;
                    w1.setTag(pound);
                    AppUtils.putPrefLong("BP_LAST_WEIGHT", (long) pound);
                    AppUtils.putPrefFloat("BP_LAST_WEIGHT_1", pound);
                    if(pound>400f) moveFocus = true;
                }
                else {
                    pound = Float.parseFloat(editable.toString());
                    // More than 10 in the stones field moves focus to the leftover-pounds field.
                    if(pound>10f) {
                        getEditText(R.id.txtWeightValue1).requestFocus();
                    }
                    float restPounds = 0f;
                    if (w2.getText() != null) {
                        try {
                            restPounds = Float.parseFloat(w2.getText().toString());
                        } catch (Exception e) {
                            // This -1 is overwritten by the store of the result below, with
                            // restPounds left at 0.
                            AppUtils.putPrefFloat("BP_LAST_WEIGHT_1", -1);
                        }
                    }
                    // In this branch the first field holds stones (read into pound) and the second
                    // the remaining pounds. So 10 and 10 give 10 * 14 + 10 = 150
                    // lb.
                    float result = pound*14+restPounds;
                    w1.setTag(result);
                    AppUtils.putPrefLong("BP_LAST_WEIGHT", (long) result);
                    AppUtils.putPrefFloat("BP_LAST_WEIGHT_1", result);
                }
            }
            catch(Exception e) {
                // Empty or non-numeric text marks the weight as absent. That is the -1 that
                // displayWeight and restoreWeight treat as no weight.
                w1.setTag(-1f);
                AppUtils.putPrefFloat("BP_LAST_WEIGHT_1", -1);
                AppUtils.putPrefLong("BP_LAST_WEIGHT", -1);
            }

            if(moveFocus) {

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    try {
                        imm.hideSoftInputFromWindow(getEditText(R.id.txtWeightValue).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                    }
                }
                getImageView(R.id.imgLocRtWrist).requestFocus();
            }
        }
    }

    /**
     * Validates the systolic field as it is typed, shows a range icon from BpRanges and moves
     * focus to diastolic once a plausible value has been entered.
     */
    class SystolicWatcher implements TextWatcher {

        Drawable savedBackground = null;
        private int lastValue = 0;
        /**
         * Looked up when the watcher is constructed, so registerViews must run before
         * bindListeners creates it.
         */
        private EditText nextField = getEditText(R.id.txtDiastolicValue);

        public SystolicWatcher() {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Integer value = 0;
            Pattern pattern = Pattern.compile("\\d+");
            ImageView imgSystolicValue = getImageView(R.id.imgSystolicValue);
            // Only a non-empty all-digit text counts as a number. Anything else, including an
            // empty field, gives value 0, hides the icon and applies the attention background.
            if(pattern.matcher(s).matches()) {

                setDirty(true);
                value = Integer.parseInt(s.toString());
                // A valid number restores the background that was saved when the attention
                // background was applied.
                if(savedBackground!=null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        getEditText(R.id.txtSystolicValue).setBackgroundDrawable(savedBackground);
                    }
                    else {
                        getEditText(R.id.txtSystolicValue).setBackground(savedBackground);
                    }
                }
            }
            else {
                imgSystolicValue.setVisibility(View.GONE);

                savedBackground = getEditText(R.id.txtSystolicValue).getBackground();
                getEditText(R.id.txtSystolicValue).setBackgroundResource(R.drawable.background_attention);
            }

            // The icon is redrawn only when the number changes and only from 50 upward. The tag
            // records which icon is shown.
            if(value != lastValue) {
                if(value >= 50) {

                    if(imgSystolicValue.getVisibility() == View.GONE || imgSystolicValue.getVisibility() == View.INVISIBLE){
                        imgSystolicValue.setVisibility(View.VISIBLE);
                    }

                    ScaleAnimation anim = new ScaleAnimation(0.5f,1.0f,0.5f,1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setFillAfter(true);
                    anim.setDuration(700);
                    int iconId = BpRanges.systolicIcon(value);
                    Context context = imgSystolicValue.getContext();

                    if (context != null) {
                        imgSystolicValue.setImageDrawable(context.getResources().getDrawable(iconId));
                        imgSystolicValue.setTag(iconId);
                        imgSystolicValue.startAnimation(anim);
                    }
                }
            }
            // Below 50 the icon shrinks away. With fill-after it stays VISIBLE but is drawn at
            // zero size.
            if( value < 50 && imgSystolicValue.getVisibility() == View.VISIBLE){
                ScaleAnimation anim = new ScaleAnimation(1.0f,0.0f,1.0f,0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setFillAfter(true);
                anim.setDuration(700);
                imgSystolicValue.startAnimation(anim);
            }

            // Focus moves only while the value is growing past 50. Typing 1, 12, 120 advances at
            // 120, while deleting digits never advances.
            if(value > 50 && value>lastValue) {
                nextField.requestFocus();
            }
            lastValue = value;
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }

    /**
     * Same checks as SystolicWatcher for the diastolic field. The icon threshold is 30, and focus
     * moves on to the pulse field.
     */
    class DiastolicWatcher implements TextWatcher {

        Drawable savedBackground = null;
        private int lastValue = 0;
        private EditText nextField = getEditText(R.id.txtPulseValue);

        public DiastolicWatcher() {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Integer value = 0;
            Pattern pattern = Pattern.compile("\\d+");
            ImageView imgDiastolicValue = getImageView(R.id.imgDiastolicValue);
            if(pattern.matcher(s).matches()) {

                setDirty(true);
                value = Integer.parseInt(s.toString());
                if(savedBackground!=null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        getEditText(R.id.txtDiastolicValue).setBackgroundDrawable(savedBackground);
                    }
                    else {
                        getEditText(R.id.txtDiastolicValue).setBackground(savedBackground);
                    }
                }
            }
            else {
                imgDiastolicValue.setVisibility(View.GONE);

                savedBackground = getEditText(R.id.txtDiastolicValue).getBackground();
                getEditText(R.id.txtDiastolicValue).setBackgroundResource(R.drawable.background_attention);
            }

            if(value != lastValue) {
                // Icons start at 30 here, lower than the systolic threshold of 50.
                if(value >= 30) {

                    if(imgDiastolicValue.getVisibility() == View.GONE || imgDiastolicValue.getVisibility() == View.INVISIBLE){
                        imgDiastolicValue.setVisibility(View.VISIBLE);
                    }

                    ScaleAnimation anim = new ScaleAnimation(0.5f,1.0f,0.5f,1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setFillAfter(true);
                    anim.setDuration(700);
                    int iconId = BpRanges.diastolicIcon(value);
                    Context context = imgDiastolicValue.getContext();

                    if (context != null) {
                        imgDiastolicValue.setImageDrawable(context.getResources().getDrawable(iconId));
                        imgDiastolicValue.setTag(iconId);
                        imgDiastolicValue.startAnimation(anim);
                    }
                }
            }
            if( value < 30 && imgDiastolicValue.getVisibility() == View.VISIBLE){
                ScaleAnimation anim = new ScaleAnimation(1.0f,0.0f,1.0f,0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setFillAfter(true);
                anim.setDuration(700);
                imgDiastolicValue.startAnimation(anim);
            }

            // The advance threshold stays at 50: typing 8 then 80 moves focus on at 80.
            if(value > 50 && value>lastValue) {
                nextField.requestFocus();
            }
            lastValue = value;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Marks the form dirty on numeric pulse input and moves focus to the weight field once the
     * value exceeds 30. For example, typing 7 then 72 advances at 72.
     */
    class PulseWatcher implements TextWatcher {

        /**
         * Looked up when the watcher is built inside bindListeners.
         */
        EditText weightField = getEditText(R.id.txtWeightValue);
        int pulseValue = 0;
        public PulseWatcher() {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            Pattern pattern = Pattern.compile("\\d+");
            if(pattern.matcher(s).matches()) {
                setDirty(true);
                pulseValue = Integer.parseInt(s.toString());
                if(pulseValue>30) {
                    weightField.requestFocus();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    }

    /**
     * Opens the tag dialog from the tag icon and, when it closes, stores the chosen tag on the
     * icon and redraws it with the tag count as a badge.
     */
    class TagClickListener implements View.OnClickListener, DialogInterface.OnDismissListener  {

        ImageView clickedView = null;
        TagListDialog dialog;

        /**
         * Draws countText as white text centred over the tag icon resource.
         */
        public Bitmap createTagBitmap(Context context, int tagResource, String countText) {

            // The config can be null for some decoded formats, so ARGB_8888 is the fallback for
            // the mutable copy.
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), tagResource);
            Bitmap.Config config = bmp.getConfig();
            if(config == null){
                config = Bitmap.Config.ARGB_8888;
            }
            bmp = bmp.copy(config, true);
            Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            // The text size is a fixed 40 pixels, whatever the icon size.
            float textSize = 40f;
            paint.setTextSize(textSize);
            Rect bounds = new Rect();
            paint.getTextBounds(countText, 0, countText.length(), bounds);
            // Centres the text's bounds. For a 96 by 96 icon and 22 by 28 text bounds, x = 37 and
            // the baseline y = 62.
            int x = (bmp.getWidth() - bounds.width()) / 2;
            int y = (bmp.getHeight() + bounds.height()) / 2;
            // The green and blue rows are zero, and the red and alpha rows add up all channels. So
            // opaque icon pixels come out as solid red and transparent ones stay nearly
            // transparent.
            ColorMatrix matrix = new ColorMatrix(new float[]{
                    1, 1, 1, 1, 1,
                    0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0,
                    1, 1, 1, 1, 1});
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            canvas.drawBitmap(bmp, 0, 0, paint);
            // The filter tints only the icon; the text stays white.
            paint.setColorFilter(null);
            canvas.drawText(countText, x, y, paint);
            return result;
        }

        @Override
        public void onClick(final View view) {
            setDirty(true);
            clickedView = (ImageView) view;
            // A new dialog on each tap, preselecting the icon's current tag if there is one. This
            // listener is passed in so onDismiss runs when the dialog closes.
            dialog = new TagListDialog(view.getContext());
            if(view.getTag()!=null) {
                dialog.selectTag((String) view.getTag());
            }
            dialog.showTagListDialog(this);
        }

        @Override
        public void onDismiss(DialogInterface alertDialog) {
            // The selected tag stays on the view, where getNode reads it. The count is drawn as
            // the badge and kept in tagCount for setTagValue.
            clickedView.setTag(dialog.getSelectedTag());
            Integer count = dialog.getTagCount();
            tagCount = count;
            Bitmap idBitmap = createTagBitmap(clickedView.getContext(), R.drawable.ic_tag_1, count.toString());
            clickedView.setImageBitmap(idBitmap);
            ScaleAnimation anim = new ScaleAnimation(0.5f,1.0f,0.5f,1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setFillAfter(true);
            anim.setDuration(700);
            clickedView.startAnimation(anim);
        }
    }

    /**
     * Restores a tag programmatically, drawing the badge from the current tagCount, which is 0 if
     * no dialog has been dismissed.
     */
    public void setTagValue(String tag) {
        getImageView(R.id.txtTagValue).setTag(tag);
        Integer count = tagCount;
        Bitmap idBitmap = buildTagBitmap(getImageView(R.id.txtTagValue).getContext(), R.drawable.ic_tag_1, count.toString());
        getImageView(R.id.txtTagValue).setImageBitmap(idBitmap);
        ScaleAnimation anim = new ScaleAnimation(0.5f,1.0f,0.5f,1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setFillAfter(true);
        anim.setDuration(700);
        getImageView(R.id.txtTagValue).startAnimation(anim);
    }

    /**
     * May be called from any thread. It hands the work to the UI thread and resets the visible
     * date and time to now, and it writes only the label texts.
     */
    @Override
    public void run() {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                calendar = Calendar.getInstance();
                String date = (String) DateFormat.format(dateFormat, calendar.getTime());
                String time = (String) DateFormat.format(timeFormat, calendar.getTime());
                getTextView(R.id.txtOnsetDateTimeDateValue).setText(date);
                getTextView(R.id.txtOnsetDateTimeTimeValue).setText(time);

            }
        });
    }

    /**
     * Loads an existing record into the form. calendar must already exist, and record.getTag must
     * not be null because its length is read.
     */
    @Override
    public void setView(RecordEntity node) {

        BloodPressureRecord record = (BloodPressureRecord) node;

        calendar.setTime(record.getOnsetDate());

        viewHolder.setStringText(R.id.txtOnsetDateTimeDateValue, FormatUtils.formatDate(calendar.getTime(),dateFormat));
        viewHolder.setStringText(R.id.txtOnsetDateTimeTimeValue, FormatUtils.formatDate(calendar.getTime(),timeFormat));

        viewHolder.setNumberText(R.id.txtSystolicValue, record.getSystolic());
        viewHolder.setNumberText(R.id.txtDiastolicValue, record.getDiastolic());
        // A negative pulse or weight means the record has none, so those fields keep their current
        // content.
        if(record.getPulse() >=0)
            viewHolder.setNumberText(R.id.txtPulseValue, record.getPulse());
        if(record.getWeight() >= 0) {
            // displayWeight shows the record's pounds in the current unit and sets the tag getNode
            // reads back.
            displayWeight(record.getWeight());
        }

        // Here the selection follows the record. refreshDateTime skips this step for edits, so the
        // preferences do not override it, and getNode saves the record's codes.
        locationCode = record.getLocation();
        postureCode = record.getPosture();
        // moveSelection posts its work, so the highlight is placed after the next layout pass.
        moveSelection(locationCodes, record.getLocation(), R.id.selectionViewLocation, 0);
        moveSelection(postureCodes, record.getPosture(), R.id.selectionViewPosture, 6);

        String locationName = FormatUtils.getBodyPartName(record.getLocation(), context);
        getTextView(R.id.txtLocationValue).setText(locationName);

        String postureName = FormatUtils.getBodyPositionName(record.getPosture(), context);
        getTextView(R.id.txtPostureValue).setText(postureName);

        // An empty tag leaves the icon's tag unset, so getNode does not call setTag for it.
        if(record.getTag().length()>0) {
            getImageView(R.id.txtTagValue).setTag(record.getTag());

        }
        viewHolder.setStringText(R.id.txtCommentsValue, record.getComment());

        getTextView(R.id.txtSystolicValue).requestFocus();
    }

    /**
     * Inflates the layout without attaching it to root; the caller adds nodeView. If no inflater
     * is returned, nodeView stays unset.
     */
    public void inflateView(Context context, ViewGroup root, boolean isEdit) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            nodeView = inflater.inflate(R.layout.fragment_bp_add_edit_blood_pressure, root, false);
        }
        this.context = context;
        // Stored before refreshCalendar runs, because getConfigurationValues and refreshDateTime
        // branch on it.
        this.isEdit = isEdit;
        viewHolder = new ViewHolder();
    }

    // draws the tag number centred over the tag icon
    public Bitmap buildTagBitmap(Context context, int tagResource, String countText) {

        // Same drawing as TagClickListener.createTagBitmap: a red-tinted copy of the icon with
        // white text centred on it, usable without a listener instance.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), tagResource);
        Bitmap.Config config = bmp.getConfig();
        Bitmap copy = bmp.copy(config == null ? Bitmap.Config.ARGB_8888 : config, true);
        Bitmap result = Bitmap.createBitmap(copy.getWidth(), copy.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(40f);
        Rect bounds = new Rect();
        paint.getTextBounds(countText, 0, countText.length(), bounds);
        int x = (copy.getWidth() - bounds.width()) / 2;
        int y = (copy.getHeight() + bounds.height()) / 2;
        paint.setColorFilter(new ColorMatrixColorFilter(new float[]{
                1, 1, 1, 1, 1,
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                1, 1, 1, 1, 1}));
        canvas.drawBitmap(copy, 0, 0, paint);
        paint.setColorFilter(null);
        canvas.drawText(countText, x, y, paint);
        return result;
    }

    /**
     * Records the dirty flag. Only when it is set to true does it show the done icon, on the UI
     * thread, with a scale-in.
     */
    @Override
    public synchronized void setDirty(boolean dirty) {

        this.dirty = dirty;
        if(dirty) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageView imgDateDone = getImageView(R.id.imgDateDone);
                    // The icon animates in only the first time, while it is still GONE. Setting
                    // dirty to false does not hide it again.
                    if(imgDateDone!=null && imgDateDone.getVisibility() == View.GONE) {
                        ScaleAnimation anim = new ScaleAnimation(0.5f,1.0f,0.5f,1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setFillAfter(true);
                        anim.setDuration(700);
                        imgDateDone.setVisibility(View.VISIBLE);
                        imgDateDone.startAnimation(anim);
                    }
                }
            });
        }
    }

    /**
     * Registers every id array with both the ViewHolder and the base-class lookup. All
     * getTextView, getEditText, getImageView and findView calls depend on this step.
     */
    public void registerViews() {
        viewHolder.setRootView(nodeView);
        viewHolder.findViews(textViewIds);
        viewHolder.findViews(measurementViewIds);
        viewHolder.findViews(iconViewIds);
        viewHolder.findViews(selectionViewIds);

        findViews(textViewIds);
        findViews(measurementViewIds);

        findViews(iconViewIds);
        findViews(selectionViewIds);
    }
}
