/*
 * Writes a header row of resolved field names, then one comma-separated line per cursor row,
 * reading each row into a BloodPressureRecord first. Location and posture codes index the word
 * arrays, and the date goes through DATE_FORMAT. The writer is never closed, so the final flush is
 * what pushes the buffered tail to the stream.
 */
package app.bloodpressure;

import android.database.Cursor;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;

import app.db.DbTable;
import app.model.BloodPressureRecord;

import com.obdarix.healthlete.raldetra.R;

/**
 * Writes blood pressure readings as CSV in the form bp.data.BpFileImporter reads back: a header of
 * the bp_field_* names, then one line per reading. The date cell uses the importer's date pattern,
 * and site and posture are written as the words its patterns match. The stream is left open.
 */
public class CsvExporter {

    /**
     * kk counts hours 1-24, so half past midnight is written as 24:30.
     */
    static final String DATE_FORMAT = "MM-dd-yyyy kk:mm";
    // Indexed by the LOCATION code 0-5 and the POSTURE code 0-3 (see FormatUtils).
    static final String[] LOCATIONS = {"Right wrist", "Left wrist", "Right arm", "Left arm", "Right leg", "Left leg"};
    static final String[] POSTURES = {"Upright", "Horizontal", "Seated", "Reclined"};

    int[] headerIds = {R.string.bp_field_onset_date, R.string.bp_field_systolic, R.string.bp_field_diastolic,
            R.string.bp_field_pulse, R.string.bp_field_weight, R.string.bp_field_location,
            R.string.bp_field_posture, R.string.bp_field_comment};

    public void writeRows(Cursor cursor, OutputStream out) {
        PrintWriter writer = new PrintWriter(out);
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

        for (int i = 0; i < headerIds.length; i++) {
            // No comma goes before the first name, and one goes before each later name.
            writer.print((i > 0 ? "," : "") + RaldeTraApp.resolveString(headerIds[i]));
        }
        writer.print("\n");

        // Rewinds to before the first row, so every row is written even if the cursor was left
        // part-way through.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            // A location outside 0-5 or a posture outside 0-3 makes the array lookup below throw
            // ArrayIndexOutOfBoundsException.
            BloodPressureRecord record = (BloodPressureRecord) new DbTable(new BloodPressureRecord()).readRow(cursor);
            // The comment is the last cell, so only line breaks and the delimiter must go.
            writer.print(dateFormat.format(record.getOnsetDate()) + "," + record.getSystolic() + ","
                    + record.getDiastolic() + "," + record.getPulse() + "," + record.getWeight() + ","
                    + LOCATIONS[record.getLocation()] + "," + POSTURES[record.getPosture()] + ","
                    + record.getComment().replaceAll("[\\r\\n,]+", " ") + "\n");
        }
        writer.flush();
    }
}
