/*
 * Robolectric tests that drive the profile screens as a user would and then check what was stored.
 * Each test opens DrawerActivity on BPProfileFragment and reaches BPProfileEditActivity or the
 * profile list through menu items. Results are checked through DataAccess queries and the current
 * record kept by RaldeTraApp. Helpers act for the device: crop apps are registered with the
 * package manager, and gallery picks are answered through the shadow activity. Reminders get real
 * alarms from ReminderScheduler. After a click that posts work, idle() must run before anything is
 * read back.
 */
package com.obdarix.healthlete.raldetra.fragment.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdarix.healthlete.raldetra.R;
import com.obdarix.healthlete.raldetra.activity.BPProfileEditActivity;
import com.obdarix.healthlete.raldetra.activity.DrawerActivity;

import org.apache.http.util.ByteArrayBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Date;

import app.bloodpressure.DataAccess;
import app.bloodpressure.RaldeTraApp;
import app.core.RecordEntity;
import app.db.EntryQuery;
import app.json.ReminderScheduler;
import app.model.BloodPressureRecord;
import app.model.PersonRecord;
import app.model.ReminderRecord;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds DrawerActivity with a "tag" extra naming BPProfileFragment, the fragment the activity
     * is asked to show. setup() takes it through create, start and resume, and visible() attaches
     * its window so clicks and menus reach the views.
     */
    private static ActivityController<DrawerActivity> profileScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawerActivity.class)
                .putExtra("tag", BPProfileFragment.class.getName());
        return Robolectric.buildActivity(DrawerActivity.class, intent).setup().visible();
    }

    /** Clicks a menu item of the activity and starts the activity it opens. */
    private static <T extends Activity> T openFromMenu(Activity activity, int itemId, Class<T> type) {
        shadowOf(activity).clickMenuItem(itemId);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The menu click only records the started intent, so this assertion fails early if the
        // item opens a different activity.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The new activity is built from that recorded intent so any extras the menu put on it
        // reach it, and idle() then lets it finish the work it posted.
        T opened = Robolectric.buildActivity(type, next).setup().visible().get();
        idle();
        return opened;
    }

    private static void idle() {
        // Runs every task already posted to the main looper; changes the code posts instead of
        // making at once are visible only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texts(View view) {
        // An exact 480x800 measure and layout is what gives a list its child views; without it the
        // collected text would be empty.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Walks depth first and appends the text of every TextView, EditText included, followed by
        // '|'. A row showing "Gender" then "Female" yields "Gender|Female|", and a TextView with
        // no text yields a bare "|".
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Makes the device offer the given number of crop apps. */
    private void installCropApps(int count) {
        for (int i = 0; i < count; i++) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "crop.app" + i;
            info.activityInfo.name = "crop.app" + i + ".Crop";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = "crop.app" + i;
            info.activityInfo.applicationInfo.nonLocalizedLabel = "Crop " + i;
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                    new Intent("com.android.camera.action.CROP").setType("image/*"), info);
        }
    }

    /** Taps the photo, chooses the gallery and returns the picked image as a picker does. */
    private static void pickFromGallery(Activity activity, Uri picked) {
        activity.findViewById(R.id.imgPerson).performClick();
        idle();
        // Item 1 of the photo dialog is the gallery choice. The form answers it with an
        // ACTION_CHOOSER started for a result, which is then answered with RESULT_OK and the
        // picked URI as data.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
    }

    /** A photo in the device's gallery, as the picker returns it. */
    private Uri galleryImage() {
        // Inserts a row into the shadow MediaStore, so the returned content URI can later be
        // queried to see whether the image still exists.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static int profileCount() {
        // Counts every stored PersonRecord, whichever profile is current.
        return DataAccess.queryByCriteria(EntryQuery.all(new PersonRecord())).getCount();
    }

    @Test
    public void editedNicknameAndGenderShowOnProfileScreen() {
        // Loading the current record leaves one stored profile. With Bob added, the count of 2 at
        // the end shows that saving updated Bob instead of inserting a third profile.
        RaldeTraApp.loadCurrentRecord(context);
        PersonRecord bob = new PersonRecord();
        bob.setNickname("Bob");
        RaldeTraApp.setCurrentRecord(context, (PersonRecord) DataAccess.addRecord(bob));
        ActivityController<DrawerActivity> screen = profileScreen();
        BPProfileEditActivity form = openFromMenu(screen.get(), R.id.menu_profile_edit, BPProfileEditActivity.class);
        assertEquals("Bob", ((EditText) form.findViewById(R.id.edtAccountName)).getText().toString());
        ((EditText) form.findViewById(R.id.edtAccountName)).setText("Ann");
        ((Spinner) form.findViewById(R.id.spnGender)).setSelection(1);
        // Saving finishes the form. Pausing and resuming the profile screen below makes it show
        // the stored values again, and that is what the test reads.
        shadowOf(form).clickMenuItem(R.id.menu_profile_save);
        assertTrue(form.isFinishing());

        screen.pause().resume();
        idle();
        String shown = texts(screen.get().findViewById(R.id.lstProfileDetails));
        assertTrue(shown, shown.contains("Ann|"));
        // Spinner position 1 is shown as "Female", and the details list puts each label just
        // before its value.
        assertTrue(shown, shown.contains("Gender|Female|"));
        assertEquals(2, profileCount());
    }

    @Test
    public void addedProfileWithPhotoBecomesCurrent() {
        long meId = RaldeTraApp.loadCurrentRecord(context).getId();
        // With a single crop app, the form starts the crop intent directly instead of showing a
        // chooser.
        installCropApps(1);
        BPProfileEditActivity form = openFromMenu(profileScreen().get(), R.id.menu_profile_add, BPProfileEditActivity.class);
        ((EditText) form.findViewById(R.id.edtAccountName)).setText("Bob");
        Uri picked = galleryImage();
        pickFromGallery(form, picked);

        ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        // A 150x150 all-red bitmap is returned in the "data" extra. The stored thumbnail is
        // decoded below and must keep that width and be red at its centre pixel (75, 75).
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        shadowOf(form).clickMenuItem(R.id.menu_profile_save);

        PersonRecord current = RaldeTraApp.loadCurrentRecord(context);
        assertEquals("Bob", current.getNickname());
        // A new id shows that saving created a profile instead of overwriting the one that was
        // current before, and also made the new one current.
        assertNotEquals(meId, current.getId());
        assertEquals(2, profileCount());
        ByteArrayBuffer thumbnail = current.getThumbnail();
        Bitmap read = BitmapFactory.decodeByteArray(thumbnail.buffer(), 0, thumbnail.length());
        assertEquals(150, read.getWidth());
        assertEquals(Color.RED, read.getPixel(75, 75));
    }

    @Test
    public void addedProfileCopiesNothingOfCurrentOne() {
        // The current profile gets a three-byte thumbnail and a phone number, both written to the
        // database, so any copying into the new profile would show.
        PersonRecord me = RaldeTraApp.loadCurrentRecord(context);
        ByteArrayBuffer photo = new ByteArrayBuffer(3);
        photo.append(new byte[] {1, 2, 3}, 0, 3);
        me.setThumbnail(photo);
        me.setFromString("PHONENUMBER", "555-0100");
        DataAccess.updateRecord(me);

        // Built without a "tag" or other extras, the form adds a new profile, as the save below
        // shows by making Bob current.
        BPProfileEditActivity form = Robolectric.buildActivity(BPProfileEditActivity.class).setup().get();
        idle();
        ((EditText) form.findViewById(R.id.edtAccountName)).setText("Bob");
        shadowOf(form).clickMenuItem(R.id.menu_profile_save);

        PersonRecord bob = RaldeTraApp.loadCurrentRecord(context);
        assertEquals("Bob", bob.getNickname());
        assertTrue(bob.getThumbnail().isEmpty());
        assertEquals("", bob.getValue("PHONENUMBER"));
        // Switching back proves that the first profile kept its own phone number.
        RaldeTraApp.setCurrentId(context, me.getId());
        assertEquals("555-0100", RaldeTraApp.loadCurrentRecord(context).getValue("PHONENUMBER"));
    }

    @Test
    public void cancellingCropAppChoiceKeepsPickedImage() throws Exception {
        // Two crop apps make the form list them in a dialog instead of starting one.
        installCropApps(2);
        BPProfileEditActivity form = Robolectric.buildActivity(BPProfileEditActivity.class).setup().get();
        idle();
        Uri picked = galleryImage();
        pickFromGallery(form, picked);

        ListView apps = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(2, apps.getAdapter().getCount());
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        // Cancelling the choice must leave the picked image in place, so its MediaStore row still
        // answers a query.
        assertEquals(1, context.getContentResolver().query(picked, null, null, null, null).getCount());

        // A picker may hand the image back as a file; it stays too.
        File pickedFile = new File(context.getFilesDir(), "picked.jpg");
        assertTrue(pickedFile.createNewFile());
        pickFromGallery(form, Uri.fromFile(pickedFile));
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertTrue(pickedFile.exists());
    }

    @Test
    public void removingOneOfTwoProfilesLeavesOneWithItsOwnReadingsRemindersAndAlarm() {
        long meId = RaldeTraApp.loadCurrentRecord(context).getId();
        PersonRecord other = new PersonRecord();
        other.setNickname("Ann");
        long annId = DataAccess.addRecord(other).getId();
        // One reading for the first profile and two for Ann, so the per-person counts after
        // removal can tell which rows went.
        for (long person : new long[] {meId, annId, annId}) {
            BloodPressureRecord reading = new BloodPressureRecord();
            reading.setPersonId(person);
            DataAccess.addRecord(reading);
        }
        // Ann's reminder falls due sooner (60 minutes) than the first profile's (120). Even so,
        // after removal the only alarm left must carry the first profile's reminder id.
        ReminderRecord mine = reminder(meId, 120);
        reminder(annId, 60);
        DrawerActivity list = openFromMenu(profileScreen().get(), R.id.menu_profile_list, DrawerActivity.class);
        ListView rows = list.findViewById(R.id.lstProfile);
        String shown = texts(rows);
        assertTrue(shown, shown.contains("Me|") && shown.contains("Ann|"));

        // Row 1 is Ann's, and ticking its checkbox selects it for the remove menu item.
        rows.getChildAt(1).findViewById(R.id.chkSelectProfile).performClick();
        shadowOf(list).clickMenuItem(R.id.menu_profile_remove);

        assertEquals(1, profileCount());
        assertEquals(1, rows.getAdapter().getCount());
        // Leading '|' characters come from TextViews in the row that have no text, so they are
        // stripped before comparing with the remaining nickname.
        assertEquals("Me|", texts(rows).replaceAll("^\\|+", ""));
        assertEquals(0, rows(annId, new BloodPressureRecord()) + rows(annId, new ReminderRecord()));
        assertEquals(1, rows(meId, new BloodPressureRecord()));
        assertEquals(1, rows(meId, new ReminderRecord()));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The reminder id travels as the "ID" long extra of the alarm's PendingIntent. The -1
        // default returned when the extra is absent would fail the comparison.
        assertEquals(mine.getId(), shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getLongExtra("ID", -1));
    }

    private static int rows(long personId, RecordEntity table) {
        // Counts the rows of the given table that belong to one person.
        return DataAccess.queryByCriteria(EntryQuery.forPerson(personId, table)).getCount();
    }

    /** A switched-on reminder for every day, due in the given minutes, with the next alarm set. */
    private ReminderRecord reminder(long personId, int minutes) {
        ReminderRecord reminder = new ReminderRecord();
        reminder.setPersonId(personId);
        // minutes * 60_000L is computed as a long, so the onset lies that many minutes from now.
        // The start date is 86,400,000 ms (one day) earlier, so the reminder is already in force.
        reminder.setOnsetDate(new Date(System.currentTimeMillis() + minutes * 60_000L));
        reminder.setStartDate(new Date(System.currentTimeMillis() - 86_400_000L));
        reminder.setSelectedDays(0xFE);
        reminder.setFromString("STATUS", "A");
        DataAccess.addRecord(reminder);
        // Scheduling runs after each insert, so alarms already exist before the profile is
        // removed.
        new ReminderScheduler().scheduleNextReminder(context);
        return reminder;
    }
}
