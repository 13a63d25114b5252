/*
 * Sets up the app-wide config when the process starts and gives static access to the single
 * database helper, the current profile and string resources. The helper is created on first
 * request and kept on the Application object. The current profile id lives in the preferences, and
 * loadCurrentRecord rewrites it when it is missing or stale. resolveString reads instance, so it
 * only works after onCreate has run.
 */
package app.bloodpressure;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

import app.core.AppConfig;
import app.core.AppUtils;
import app.db.DbTable;
import app.db.EntryQuery;
import app.db.DbHelper;
import app.model.PersonRecord;

import com.obdarix.healthlete.raldetra.R;

/**
 * The application: sets the preference config, owns the one database helper and keeps the id of
 * the current profile in the preferences.
 */
public class RaldeTraApp extends Application {

	/** Version 5 is the first past the old schemas that BloodPressureDbHelper.onUpgrade migrates. */
	private static final int DB_VERSION = 5;
	private static final String DB_NAME = "raldetra.db";
	private static final String CURRENT_PERSON_ID = "APP_CURRENT_PERSON_ID";

	private static RaldeTraApp instance;
	private BloodPressureDbHelper database;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		int versionCode = 0;
		String versionName = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Keeps the defaults.
		}
		AppUtils.setConfig(new AppConfig(versionCode, versionName, "", getString(R.string.app_name), this));
	}

	public static DbHelper getDatabase(Context context) {
		// Going through the application context lets any context of this app reach the same
		// helper.
		RaldeTraApp app = (RaldeTraApp) context.getApplicationContext();
		if (app.database == null) {
			app.database = new BloodPressureDbHelper(app, DB_NAME, null, DB_VERSION);
		}
		return app.database;
	}

	/**
	 * The current profile. The first call on a new install seeds the "Default" person, which
	 * PersonRecord shows as "Me".
	 */
	public static PersonRecord loadCurrentRecord(Context context) {
		DbHelper store = getDatabase(context);
		// Trace on a fresh install: no stored id gives -1, no row has that id, and the table is
		// empty. Default is inserted, and its new id differs from -1, so it is written back.
		long id = AppUtils.getPrefLong(CURRENT_PERSON_ID, -1);
		PersonRecord person = readPerson(store, EntryQuery.byRowId(new PersonRecord(), id));
		if (person == null) {
			// A stored id whose row is gone falls back to whichever person the unfiltered query
			// returns first.
			person = readPerson(store, EntryQuery.all(new PersonRecord()));
		}
		if (person == null) {
			person = new PersonRecord();
			person.setNickname("Default");
			person.setId(store.insert(new DbTable(person)));
		}
		if (person.getId() != id) {
			setCurrentRecord(context, person);
		}
		return person;
	}

	private static PersonRecord readPerson(DbHelper store, EntryQuery query) {
		Cursor cursor = store.query(query);
		try {
			// An empty result gives null; the finally block closes the cursor on both paths.
			return cursor.moveToFirst() ? (PersonRecord) new DbTable(new PersonRecord()).readRow(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	public static void setCurrentId(Context context, long personId) {
		AppUtils.putPrefLong(CURRENT_PERSON_ID, personId);
	}

	public static void setCurrentRecord(Context context, PersonRecord person) {
		setCurrentId(context, person.getId());
	}

	public static String resolveString(int resId) {
		return instance.getString(resId);
	}
}
