/*
 * Edits or creates a person profile. onCreateView decides the mode from the activity's "isEdit"
 * extra, switches the current record when PERSON_ID names another one, binds the views to the
 * current record or to a new PersonRecord, and fills or resets the form. The avatar flow chains
 * activity results: the image dialog starts the camera (1) or a gallery pick (3), both of which
 * lead to cropImage, and its crop result (2) becomes a PNG thumbnail on the bound person before
 * temporary files are removed. Saving runs collectForm, then DataAccess update or add, then
 * setCurrentRecord and finish. The date of birth is kept in the dateOfBirth field, which
 * resetForm, fillForm and onDateSet write.
 */
package com.obdarix.healthlete.raldetra.fragment.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.bloodpressure.RaldeTraApp;
import app.bloodpressure.DataAccess;
import app.bloodpressure.IconAdapter;
import org.apache.http.util.ByteArrayBuffer;
import app.core.ActionItem;
import app.core.AppUtils;
import app.core.RecordEntity;
import app.model.PersonRecord;

import com.obdarix.healthlete.raldetra.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Form that adds or edits a profile. The fields are written into the current PersonRecord (edit)
 * or a new one (add), which is then saved through DataAccess.
 */
public class BPProfileAddEdit extends Fragment
        implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Read from the PERSON_ID argument in onCreateView; it keeps its earlier value when no
     * arguments are given.
     */
    public long personId;
    /**
     * The record that collectForm writes into and that the crop result stores the thumbnail on;
     * bindViews sets it.
     */
    protected RecordEntity person;
    /**
     * Replaced from the activity extra in onCreateView before the form uses it.
     */
    protected boolean isEdit = true;
    public ViewGroup rootView = null;
    /**
     * Both adapters are created once in onAttach and serve the spinners in bindViews and the
     * position lookups in fillForm.
     */
    ArrayAdapter<CharSequence> genderAdapter = null;
    ArrayAdapter<CharSequence> relationAdapter = null;
    EditText accountNameEdit;
    EditText firstNameEdit;
    EditText middleNameEdit;
    EditText lastNameEdit;
    Spinner genderSpinner;
    Spinner relationSpinner;
    EditText commentEdit;
    /**
     * Null until resetForm, fillForm or onDateSet sets it; onClick falls back to a fixed date when
     * it is null.
     */
    Date dateOfBirth;
    ImageView avatarView;
    PersonRecord currentProfile;
    private Button dobButton = null;
    /**
     * Source image for the crop: the timestamped camera file, a picked content uri, or the fixed
     * tmp_avatar_test.jpg file when none is set.
     */
    private Uri avatarUri;
    /** The camera's capture file, the only image at avatarUri that is this form's to delete. */
    private Uri captureUri;

    /**
     * Finds the activities that handle the crop action. With none it shows a toast and stops; with
     * exactly one it starts that activity directly; with several it offers a chooser of app labels
     * and icons. Each crop request uses code 2 and asks for a 150 by 150 square (aspect 1:1)
     * returned as bitmap data in the result extras, which case 2 of onActivityResult reads.
     */
    private void cropImage() {
        ArrayList<ActionItem> actions = new ArrayList<>();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");

        List<ResolveInfo> list = requireActivity().getPackageManager().queryIntentActivities(intent, 0);

        int size = list.size();
        if (size == 0) {
            Toast.makeText(requireActivity(), "Can not find image crop app", Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (avatarUri == null) {
                // Reached only when no source is set, for example after a cancelled chooser; this
                // is the same fixed path that case 2 of onActivityResult deletes after a crop.
                avatarUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_test.jpg"));
            }
            intent.setData(avatarUri);
            intent.putExtra("outputX", 150);
            intent.putExtra("outputY", 150);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);

            if (size == 1) {
                // A copy of the shared intent gets the one activity's component, so the chooser
                // dialog is skipped.
                Intent i = new Intent(intent);
                ResolveInfo res = list.get(0);
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                startActivityForResult(i, 2);
            } else {
                for (ResolveInfo res : list) {
                    ActionItem actionItem = new ActionItem();
                    actionItem.title = requireActivity().getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                    actionItem.icon = requireActivity().getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                    // Each entry holds its own copy of the crop intent bound to one activity, so a
                    // tap on position which starts exactly that app.
                    actionItem.intent = new Intent(intent);
                    actionItem.intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    actions.add(actionItem);
                }

                IconAdapter iconAdapter = new IconAdapter(requireActivity().getApplicationContext(), actions);

                AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity());
                alert.setTitle("Choose Crop App");
                alert.setAdapter(iconAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(actions.get(which).intent, 2);
                    }
                });

                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // On cancel, the camera's capture file at avatarUri is deleted (an image
                        // picked from the gallery, even as a file, is the user's and stays) and the
                        // uri is cleared. The next crop then falls back to the fixed file.
                        if (avatarUri != null) {
                            if (avatarUri.equals(captureUri)) {
                                new File(avatarUri.getPath()).delete();
                            }
                            avatarUri = null;
                        }
                    }
                });

                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The null checks build each adapter only once per fragment instance, so a later attach
        // keeps the same adapters.
        if (this.genderAdapter == null) {
            genderAdapter = ArrayAdapter.createFromResource(activity,
                    R.array.person_gender, android.R.layout.simple_dropdown_item_1line);
        }
        if (this.relationAdapter == null) {
            relationAdapter = ArrayAdapter.createFromResource(activity,
                    R.array.person_relation, android.R.layout.simple_dropdown_item_1line);
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu would not run and the save item would never
        // appear.
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bp_profile_save, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView =
                (ViewGroup) inflater.inflate(R.layout.fragment_bp_profile_add_edit, container, false);

        // This first load only supplies the default for a missing PERSON_ID and the id compared
        // below.
        currentProfile = RaldeTraApp.loadCurrentRecord(requireActivity());
        // The mode comes from the activity's intent, not from the fragment arguments; a missing
        // extra means add mode.
        isEdit = requireActivity().getIntent().getBooleanExtra("isEdit", false);
        Bundle args = getArguments();

        if (args != null) {
            personId = args.getLong("PERSON_ID", currentProfile.getId());
        }

        // PERSON_ID becomes the current record only when arguments exist and the id differs.
        // Without arguments, personId keeps its previous value; arguments without PERSON_ID (the
        // activity's other extras, such as "isEdit") keep the current record.
        if (personId != currentProfile.getId()) {
            if (args != null) {
                RaldeTraApp.setCurrentId(requireActivity(), personId);
            }
        }

        // Reloaded after the possible switch, so the form binds the selected person rather than
        // the earlier one. Add mode binds a new person, so nothing of the current one is copied.
        currentProfile = RaldeTraApp.loadCurrentRecord(requireActivity());
        bindViews(contentView, isEdit ? currentProfile : new PersonRecord());
        rootView = contentView;
        if (isEdit) {
            fillForm(contentView);
        } else {
            // Add mode clears the form instead of filling it, since the bound person is a fresh
            // PersonRecord.
            resetForm();
        }

        return contentView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();

        if (menuItemId == R.id.menu_profile_save) {
            // The save handler does not consume the event; the call to super still follows.
            saveProfile();
        }

        return super.onOptionsItemSelected(item);
    }

    public void resetForm() {
        // Add mode starts with today as the date of birth, shown in the APP_DATE_FORMAT preference
        // format, by default MM/dd/yy.
        dateOfBirth = Calendar.getInstance().getTime();
        firstNameEdit.setText("");
        middleNameEdit.setText("");
        lastNameEdit.setText("");
        commentEdit.setText("");

        String dateFormat = AppUtils.getPrefString("APP_DATE_FORMAT", "MM/dd/yy");
        CharSequence formattedDate = DateFormat.format(dateFormat, dateOfBirth);
        dobButton.setText(formattedDate);
    }

    public void bindViews(ViewGroup contentView, PersonRecord profile) {
        // In edit mode this is the same object as currentProfile, so saving updates the loaded
        // record in place; in add mode it is the new PersonRecord from onCreateView.
        person = profile;
        accountNameEdit = contentView.findViewById(R.id.edtAccountName);
        firstNameEdit = contentView.findViewById(R.id.edtFirstName);
        middleNameEdit = contentView.findViewById(R.id.edtMiddleName);
        lastNameEdit = contentView.findViewById(R.id.edtLastName);
        genderSpinner = contentView.findViewById(R.id.spnGender);
        genderSpinner.setAdapter(genderAdapter);
        relationSpinner = contentView.findViewById(R.id.spnRelation);
        relationSpinner.setAdapter(relationAdapter);
        commentEdit = contentView.findViewById(R.id.edtComment);
        dobButton = contentView.findViewById(R.id.edtDOBDate);
        dobButton.setOnClickListener(this);
        avatarView = contentView.findViewById(R.id.imgPerson);
        // The image dialog is built once here and reused on each avatar tap: its first option
        // starts the camera, any other option starts the gallery pick.
        if (avatarView != null) {
            Resources res = requireActivity().getResources();
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.select_dialog_item,
                    res.getStringArray(R.array.camera_option));
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

            builder.setTitle("Select Image");
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        // The timestamp keeps each capture file distinct, and captureUri remembers
                        // it so the cancel and cleanup paths can tell it from a picked image.
                        avatarUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_test"+String.valueOf(System.currentTimeMillis()) + ".jpg"));
                        captureUri = avatarUri;
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
                        try {
                            intent.putExtra("return-data", true);
                            startActivityForResult(intent, 1);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The picked image comes back as request 3, whose uri becomes the crop
                        // source.
                        Intent pickIntent = new Intent();
                        pickIntent.setType("image/*");
                        pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(pickIntent, "Complete action using"), 3);
                    }
                }
            });

            final AlertDialog alert = builder.create();

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.show();
                }
            });
        }
    }

    /**
     * Returns null when the account name is empty, turning its hint red, so saveProfile stops
     * without saving. Otherwise it writes every field into person and returns that same object,
     * with the gender and relation stored as the spinners' display text.
     */
    public RecordEntity collectForm(ViewGroup rootView) {
        PersonRecord personEntity = (PersonRecord) person;
        String acctName = accountNameEdit.getText().toString();

        if (acctName == null || acctName.equals("")) {
            accountNameEdit.setHintTextColor(Color.parseColor("#FF4444"));
            return null;
        }

        personEntity.setNickname(accountNameEdit.getText().toString());

        personEntity.setFirstName(firstNameEdit.getText().toString());
        personEntity.setMiddleName(middleNameEdit.getText().toString());
        personEntity.setLastName(lastNameEdit.getText().toString());
        personEntity.setDateOfBirth(dateOfBirth);
        personEntity.setComment(commentEdit.getText().toString());
        personEntity.setGender(
                genderSpinner.getSelectedItem().toString()
        );

        personEntity.setRelation(
                relationSpinner.getSelectedItem().toString()
        );

        return personEntity;
    }

    /**
     * Reads from currentProfile, which in edit mode is the object bindViews stored as person, so
     * the form and the later save use one record.
     */
    public void fillForm(ViewGroup rootView) {
        PersonRecord personEntity = currentProfile;
        accountNameEdit.setText(personEntity.getNickname());
        firstNameEdit.setText(personEntity.getFirstName());
        middleNameEdit.setText(personEntity.getMiddleName());
        lastNameEdit.setText(personEntity.getLastName());

        dateOfBirth = personEntity.getDateOfBirth();

        Calendar cal = Calendar.getInstance();
        cal.setTime(dateOfBirth);
        // the year 1800 marks an unset date of birth
        if (cal.get(Calendar.YEAR) == 1800) {
            dobButton.setText("NA");
        } else {
            String dateFormat = AppUtils.getPrefString("APP_DATE_FORMAT", "MM/dd/yy");
            CharSequence formattedDate = DateFormat.format(dateFormat, personEntity.getDateOfBirth());
            dobButton.setText(formattedDate);
        }

        commentEdit.setText(personEntity.getComment());
        // These are the PNG bytes that case 2 of onActivityResult stores; with no thumbnail the
        // image view keeps its layout default.
        ByteArrayBuffer thumbnail = personEntity.getThumbnail();
        if (thumbnail != null && !thumbnail.isEmpty()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeByteArray(thumbnail.buffer(), 0, thumbnail.length());
            avatarView.setImageBitmap(bitmap);
        }
        try {
            // getPosition returns -1 for a stored value missing from the array; any exception here
            // is ignored so the rest of the form still fills.
            genderSpinner.setSelection(genderAdapter.getPosition(personEntity.getGender()));
        } catch (Exception ignored) {

        }

        try {
            relationSpinner.setSelection(relationAdapter.getPosition(personEntity.getRelation()));
        } catch (Exception ignored) {

        }
    }

    public void saveProfile() {
        // A null result means the form failed its check; the screen stays open for correction.
        PersonRecord personEntity = (PersonRecord) collectForm(rootView);
        if (personEntity == null) {
            return;
        }

        // Edit mode updates the record, add mode inserts it, and the returned record becomes the
        // current one that BPProfileFragment reloads in onResume.
        personEntity = isEdit ? (PersonRecord) DataAccess.updateRecord(personEntity)
                : (PersonRecord) DataAccess.addRecord(personEntity);

        RaldeTraApp.setCurrentRecord(requireActivity(), personEntity);
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the form's window token before the activity closes.
        imm.hideSoftInputFromWindow(this.rootView.getWindowToken(), 0);
        requireActivity().finish();
    }

    public void onClick(View v) {
        DatePickerDialog dialog;
        final Calendar c = Calendar.getInstance();
        try {
            // The picker opens at the date of birth; a null one lands in the catch, which opens at
            // February 1, 2000 (the picker counts months from 0).
            c.setTimeInMillis(dateOfBirth.getTime());
            dialog = new DatePickerDialog(
                    requireActivity(), this,
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)
            );
        } catch (Exception e) {
            dialog = new DatePickerDialog(
                    requireActivity(), this,
                    2000, Calendar.FEBRUARY, 1
            );
        }

        dialog.show();
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance starts at the current moment, so only year, month and day are
        // replaced and the time of day is kept.
        calendar.set(year, month, day);
        dateOfBirth = calendar.getTime();
        String dateFormat = AppUtils.getPrefString("APP_DATE_FORMAT", "MM/dd/yy");
        CharSequence formattedDate = DateFormat.format(dateFormat, dateOfBirth);
        dobButton.setText(formattedDate);
    }

    // 1: photo taken, 2: cropped image returned, 3: image picked
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results of all three requests are ignored, and super is then not
        // called either.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                // The camera wrote its photo to avatarUri, which cropImage uses as its source.
                cropImage();
                break;
            case 2:
                Bundle bundleData = data.getExtras();
                if (bundleData != null) {
                    // The bitmap arrives in the "data" extra because the crop intent asked for
                    // return-data.
                    Bitmap bitmap = bundleData.getParcelable("data");
                    avatarView.setImageBitmap(bitmap);
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 does not change the bytes that
                    // are stored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    byte[] bytes = outputStream.toByteArray();
                    // The buffer is sized to the byte count and the whole array is appended, so
                    // the thumbnail holds exactly the compressed image.
                    ByteArrayBuffer imageBytes = new ByteArrayBuffer(bytes.length);
                    imageBytes.append(bytes, 0, bytes.length);
                    ((PersonRecord) this.person).setThumbnail(imageBytes);
                }

                try {
                    // Removes the camera's capture file when it was the crop source, and the fixed
                    // temporary crop source file. Any failure is ignored.
                    if (avatarUri != null && avatarUri.equals(captureUri)) {
                        new File(captureUri.getPath()).delete();
                    }
                    // After this step avatarUri points at the fixed path until the camera or
                    // gallery sets a new source.
                    avatarUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_test" + ".jpg"));
                    File file = new File(avatarUri.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception ignored) {
                }
                break;
            case 3:
                // A picked content uri never equals captureUri, so the cancel and cleanup paths
                // never delete the user's image.
                avatarUri = data.getData();
                cropImage();
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
