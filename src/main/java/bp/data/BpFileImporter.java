package bp.data;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;

import app.bloodpressure.DataAccess;
import app.bloodpressure.RaldeTraApp;
import app.core.RecordEntity;
import app.db.DbTable;
import app.db.EntryQuery;
import app.model.BloodPressureImportRecord;
import app.model.BloodPressureRecord;

import com.obdarix.healthlete.raldetra.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BpFileImporter extends AsyncTaskLoader<Cursor> {
  int delimiterHeaderIds[] = {R.string.bp_import_header_delimited, R.string.bp_import_header_tab};
  /**
   * The two row layouts are tried in order. The first to yield more than two header fields becomes
   * columnPattern.
   */
  String rowPatterns[] = {"(\")([a-z\\d\\-'\\.:]+((\\s+)?[,;\\|]?(\\\")?(\\s+)?)[a-z\\d\\-'\\.:]+)+(\")|(')([a-z\\d\\-'\\.:]+((\\s+)?[,;\\|]?(\\')?(\\s+)?)[a-z\\d\\-'\\.:]+)+(')|((_)?(\\s+)?([a-z\\d\\-:\\.]+)(\\s+)?)+|(\\s+)",
                          "(\"([a-z]+((\\s+)?\\W?(\\\\\")?(\\s+)?)[a-z]+)+\")|('([a-z]+((\\s+)?\\W?(\\\\')?(\\s+)?)[a-z]+)+')|(([a-z]+)?[^\\t]?([a-z]+)?)+"
                         };      // comma/semicolon/pipe, tab
  String sideRegex = "((\\bLEFT\\b)|(\\bRight\\b))(?=.*((\\bARM\\b|\\bHAND\\b)|(\\bWRIST\\b)|(\\bLEG\\b))).+";
  String postureRegex = "(\\bUpright\\b)|(\\bHorizontal\\b)|(\\bSeated\\b)|(\\bReclined\\b)";

    // field definitions
  int fieldIds[] = {R.string.bp_field_systolic,
                    R.string.bp_field_diastolic,
                    R.string.bp_field_pulse,
                    R.string.bp_field_onset_date,
                    R.string.bp_field_create_date,
                    R.string.bp_field_update_date,
                    R.string.bp_field_time,
                    R.string.bp_field_posture,
                    R.string.bp_field_location,
                    R.string.bp_field_comment,
                    R.string.bp_field_tag,
                    R.string.bp_field_weight
                   };
  // field keys for database
  String fieldKeys[] = {"SYSTOLIC","DIASTOLIC","PULSE","ONSETDATE","CREATEDATE","UPDATEDATE","ONSETDATE","POSTURE","LOCATION","COMMENT","TAG","WEIGHT"};
  /**
   * Per date part i: columnFlags[i] holds 1 while the part may be month, day or year (columns 0,
   * 1, 2). columnSums[i] is the total absolute change between rows, and lastValues[i] is the
   * previous value.
   */
  int onsetColumn, columnFlags[][], columnSums[], lastValues[], columnRoles[];

  String headerNames[], fieldNames[], columnPattern;
  /**
   * Indexes into fieldIds and fieldKeys not yet tied to a column. Each field maps to at most one
   * column.
   */
  ArrayList<Integer> unmatchedFields;
  /**
   * Column position to field index.
   */
  Hashtable<Integer, Integer> columnFieldMap;

  Context context = null;
  Intent intent = null;

  public BpFileImporter(Context appContext, Intent appIntent) {
    super(appContext);

		context = appContext;
		intent = appIntent;

		// Stays -1 until a header cell matches the onset date field.
		onsetColumn = -1;
    // Every date part starts as a candidate for all three roles, and scanDate clears flags.
    columnFlags = new int[][] {{1,1,1},{1,1,1},{1,1,1}};
    columnSums = new int[] {0,0,0};
    lastValues = new int[] {0,0,0};
    columnRoles = new int[] {0,0,0};

    // initialize field name array
    headerNames = new String[delimiterHeaderIds.length];
    fieldNames = new String[fieldIds.length];

    // initialize data structures
    unmatchedFields = new ArrayList<>();
    columnFieldMap = new Hashtable<>();

    onContentChanged();
  }

// retrieve column names from resources.
  public void loadLabels() {
    Resources resources = context.getResources();

    for (int i = 0; i < delimiterHeaderIds.length; i++) {
      // header labels
      headerNames[i] = resources.getString(delimiterHeaderIds[i]);
    }

    for (int i = 0; i < fieldIds.length; i++) {
      // field names
      fieldNames[i] = resources.getString(fieldIds[i]);
      // Fields start unmatched in index order, which is the order detectColumns tries them.
      unmatchedFields.add(i);
			}
  }


// if file has a header row, this step determines which column holds
// each known field and populates columnFieldMap
  public void detectColumns(String line) {
    int timeColumn;

		for (String rowPattern : rowPatterns) {
      Pattern re = Pattern.compile(rowPattern, Pattern.CASE_INSENSITIVE);
      Matcher cells = re.matcher(line);
      // The column count restarts for each pattern, but the map and unmatched list persist across
      // patterns and lines.
      Integer column = 0;

      while (cells.find()) {
        Collection<Integer> matchedFields = new ArrayList<>();

        for (Integer field : unmatchedFields) {
          // The resource text is used as a case-insensitive regex. The first field matching a cell
          // claims it, so the lower index wins when names overlap.
          Pattern fieldPattern = Pattern.compile(fieldNames[field], Pattern.CASE_INSENSITIVE);
          Matcher fieldMatcher = fieldPattern.matcher(cells.group());

          if (fieldMatcher.find()) {
              columnFieldMap.put(column, field);

              if (field == 3) onsetColumn = column;
              if (field == 6) timeColumn = column;

            matchedFields.add(field);
            break;
          }
        }

        column++;
        unmatchedFields.removeAll(matchedFields);
      }

      // check if enough fields have been found before giving up
      if (columnFieldMap.size() > 2) {
        columnPattern = rowPattern;
        break;
      }
		}
	}

  private String encodeSide(String rawValue) {
    // Only the first match is counted.
    Pattern sidePattern = Pattern.compile(sideRegex, Pattern.CASE_INSENSITIVE);
    Matcher sideMatcher = sidePattern.matcher(rawValue);
    Integer mask = 0;

    if (sideMatcher.find()) {
      // LOCATION codes: right/left wrist 0/1, arm or hand 2/3, leg 4/5 (groups 2 LEFT, 5 ARM|HAND,
      // 7 LEG).
      if (sideMatcher.group(2) != null) mask += 1;
      if (sideMatcher.group(5) != null) mask += 2;
      if (sideMatcher.group(7) != null) mask += 4;
    }

    return mask.toString();
  }

  private String encodePosture(String rawValue) {
    Pattern posturePattern = Pattern.compile(postureRegex, Pattern.CASE_INSENSITIVE);
    // A null value yields "0".
    Matcher postureMatcher = (rawValue != null)?posturePattern.matcher(rawValue):null;
    Integer code = 0;

    if (postureMatcher != null && postureMatcher.find()) {
      for (int i = 1; i <= postureMatcher.groupCount(); i++) {
        if (postureMatcher.group(i) != null) {
          // POSTURE codes 0-3 follow the group order: "Seated" matches group 3 and is stored as "2".
          code = i - 1;
         }
      }
    }

    return code.toString();
  }

  public void importLine(String line) {
    // Needs columnPattern set by detectColumns, compiled with the same case-insensitive flag.
    Pattern columnsPattern = Pattern.compile(columnPattern, Pattern.CASE_INSENSITIVE);
    Matcher cells = columnsPattern.matcher(line);
    Integer column = 0;
    RecordEntity importRecord = new BloodPressureImportRecord();
    String day = null, time = null;

    while (cells.find()) {
      if (columnFieldMap.containsKey(column)) {
          Integer field = columnFieldMap.get(column);
          String rawValue = cells.group();

          // Only posture and location values are encoded; other fields pass through raw.
          switch (field) {
            case 3: // date
              day = rawValue.trim();
              break;
            case 6: // time
              time = rawValue.trim();
              break;
            case 7: // posture
              rawValue = encodePosture(rawValue);
              break;
            case 8: // side
              rawValue = encodeSide(rawValue);
              break;
          }

          // fieldKeys[3] and fieldKeys[6] are both ONSETDATE, set once the line is read.
          if (field != 3 && field != 6) importRecord.setFromString(fieldKeys[field], rawValue);
      }
      column++;
    }
    // The date cell gives the day, and the time cell, if any, the time of that day.
    if (day != null) importRecord.setFromString("ONSETDATE", (time == null) ? day : day.split("\\s+")[0] + " " + time);
    DataAccess.addRecord(importRecord);

  }

  // Check the parts of a date value to tell which part can be the month, day or year
  private void scanDate(String dateStr) {
    Integer dateValue;

    dateStr = dateStr.replaceAll("\"|\'","");     // remove quotes

      // Either three 1–4 digit parts joined by -, ., \ or /, or a 13-digit number. The latter
      // leaves group 2 null and returns.
      Pattern datePattern = Pattern.compile("((\\d{1,4})[-.\\\\/]{1,3}(\\d{1,4})[-.\\\\/]{1,3}(\\d{1,4}))|(\\d{13})");
      Matcher dateMatcher = datePattern.matcher(dateStr);

      if (dateMatcher.find()) {
        if (dateMatcher.group() == null) return;

        for (int i = 0; i < 3; i++) {
          if (dateMatcher.group(i + 2) == null) return;
          try {
            dateValue = Integer.parseInt(dateMatcher.group(i + 2));

            // Example: "03/14/2021". Here 3 fits all roles, 14 loses month, and 2021 loses month
            // and day.
            if ((dateValue < 1) || (dateValue > 12)) this.columnFlags[i][0] = 0;
            if ((dateValue < 1) || (dateValue > 31)) this.columnFlags[i][1] = 0;
                if (dateValue <= 0) this.columnFlags[i][2] = 0;

                // The first row seeds lastValues, so it adds 0 to the sum.
                if (this.lastValues[i] == 0) this.lastValues[i] = dateValue;
                this.columnSums[i] += Math.abs(dateValue - this.lastValues[i]);
                this.lastValues[i] = dateValue;
          } catch (NumberFormatException error) {
            this.columnFlags[i][1] = 0;
            this.columnFlags[i][2] = 0;
          }
        }
      }
    return;
  }

  // Assign the day, month and year roles to the date parts by their variation
  private void assignRoles() {
    Integer max = 0;
    Integer month = 0, day = 0, year = 0;

    for (int i = 0; i < 3; i++) {
      // Day is picked first, as the day-capable part with the largest total change. The comparison
      // is strict and max starts at 0, so a part that never changed is not picked and the index
      // stays 0.
      if ((max < this.columnSums[i]) && (this.columnFlags[i][1] == 1)) {
        max = this.columnSums[i];
        day = i;
      }
    }
    // -1 keeps this part out of later picks.
    this.columnSums[day] = -1;

    // From here max starts at -1, so a part that never changed (the month or year of most files)
    // can still be picked, but a part already taken cannot.
    max = -1;
    for (int i = 0; i < 3; i++) {
      if ((max < this.columnSums[i]) && (this.columnFlags[i][0] == 1)) {
        max = this.columnSums[i];
        month = i;
      }
    }
    this.columnSums[month] = -1;

    max = -1;
    for (int i = 0; i < 3; i++) {
      if ((max < this.columnSums[i]) && (this.columnFlags[i][2] == 1)) {
        max = this.columnSums[i];
        year = i;
      }
    }

    this.columnRoles[month] = Calendar.MONTH;
    this.columnRoles[day] = Calendar.DAY_OF_MONTH;
    this.columnRoles[year] = Calendar.YEAR;
  }

  private void readDateColumn(BufferedReader fileHandle) {
    boolean keepGoing = true;
    String line;
    int column;

    while (keepGoing) {
      try {
        line = fileHandle.readLine();
        if (line != null) {
          Pattern columnsPattern = Pattern.compile(this.columnPattern, Pattern.CASE_INSENSITIVE);
          Matcher cells = columnsPattern.matcher(line);

          column = 0;
          while (cells.find()) {
            // Only cells in the onset column are scanned.
            if (column == this.onsetColumn) {
              scanDate(cells.group());
            }
            column++;
          }
        } else {
          keepGoing = false;
        }
      } catch (IOException exp) {
        keepGoing = false;
        exp.printStackTrace();
      }
    }
  }

  private BufferedReader openFile() throws FileNotFoundException {
    InputStream is = context.getContentResolver().openInputStream(intent.getData());
    return new BufferedReader(new InputStreamReader(is));
  }

  private void importFile() {
    BufferedReader fileHandle;

    try {
      fileHandle = openFile();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return;
    }

    try {
      String line;
      int headerLines = 0;

      while (null != (line = fileHandle.readLine())) {
        headerLines++;
        detectColumns(line);
        // The first line that maps at least three fields is taken as the header.
        if (columnFieldMap.size() > 2) {
          break;
        }
      }

      // assignRoles needs flags and sums gathered from every row, so the date scan must finish
      // first.
      readDateColumn(fileHandle);
      assignRoles();
      // The file is opened again and read past the header: a mark cannot span the whole file.
      fileHandle.close();
      fileHandle = openFile();
      for (int i = 0; i < headerLines; i++) fileHandle.readLine();

      while (null != (line = fileHandle.readLine())) {
        try {
          // A failing line is skipped and the remaining lines still import.
          importLine(line);
        } catch (Exception e) {
          // skip lines that cannot be imported
        }
      }
      fileHandle.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  // The staged rows become readings of the current profile. They stay staged until the next import.
  private void moveToProfile(SQLiteDatabase db) {
    long personId = RaldeTraApp.loadCurrentRecord(context).getId();
    String columns = TextUtils.join(",", new DbTable(new BloodPressureRecord()).toContentValues().keySet());

    db.execSQL("UPDATE BLOOD_PRESSURE_IMPORT SET PERSONID = ?", new Object[] {personId});
    db.execSQL("INSERT INTO BLOOD_PRESSURE (" + columns + ") SELECT " + columns + " FROM BLOOD_PRESSURE_IMPORT");
  }

  @Override
  public void deliverResult(Cursor recordCursor) {
  	if (isReset()) return;

    if (isStarted()) {
      super.deliverResult(recordCursor);
    }
  }

  // Asynchronous processing. Callers on another screen may run it directly on a worker thread.
  @Override
  public Cursor loadInBackground() {
    SQLiteDatabase db = RaldeTraApp.getDatabase(context).getWritableDatabase();
    db.delete("BLOOD_PRESSURE_IMPORT", null, null);
    loadLabels();
    importFile();
    moveToProfile(db);

    // The readings of this file; none when it has no header with known column names.
    Cursor imported = DataAccess.queryByCriteria(EntryQuery.all(new BloodPressureImportRecord()));
    imported.getCount(); // runs the query here, off the main thread
    return imported;
  }

  @Override
  protected void onReset() {
    onStopLoading();
  }

  @Override
  protected void onStartLoading() {
    super.onStartLoading();

    if (takeContentChanged()) forceLoad();
  }

  @Override
  protected void onStopLoading() {
    super.onStopLoading();

    cancelLoad();
  }
}
