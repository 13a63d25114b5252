/*
 * Loads the current profile's readings whose ONSETDATE lies between startDate and endDate, newest
 * first, and summarises them in five StatsGrid slots: one for the whole day and four for six-hour
 * spans. loadReadings clears the grids first. For each row it copies the systolic and diastolic
 * values and times into the public arrays, then passes the row to accumulateRecord. That adds the
 * row to slot 0 and to exactly one time-of-day slot. Sums go into currentBuckets and counts into
 * baselineBuckets, and normalizeBuckets then turns the sums into averages, so it must run after
 * the last row. loadInBackground runs this on the loader's worker thread and hands the shared grid
 * array to deliverResult.
 */
package bp.data;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

import app.analytics.StatsGrid;
import app.bloodpressure.RaldeTraApp;
import app.bloodpressure.DataAccess;
import app.db.DbTable;
import app.db.EntryQuery;
import app.model.BloodPressureRecord;
import app.model.PersonRecord;

import java.util.Calendar;
import java.util.Date;

// Computes statistics for five time slots over the readings
// in the selected date range:
//    averages of systolic, diastolic and pulse
//    lowest and highest values of systolic and diastolic
//
//    the time slots (bucket index) are:
//       0: all times of the day
//       1: 6am to noon
//       2: noon to 6pm
//       3: 6pm to midnight
//       4: midnight to 6am
//
public class BpTimeSlotStats extends AsyncTaskLoader<StatsGrid[]> {
  /**
   * In each grid, values[row][col] uses row 0 for systolic, 1 for diastolic and 2 for pulse. Col 0
   * holds the sum (the average after normalizing), col 1 the low and col 2 the high; this class
   * never writes a low or high for pulse.
   */
  public StatsGrid currentBuckets[] = null;   // per-slot sums, averages, lows and highs
  /**
   * Only column 0 of each row is used, holding how many positive values were summed into the
   * matching currentBuckets cell.
   */
  StatsGrid baselineBuckets[] = null;         // per-slot reading counts (to compute averages)

  /**
   * Parallel arrays in the query's newest-first order: systolics[i] and systolicTimes[i] come from
   * the same row, the time in epoch milliseconds, and after a load each count equals its array's
   * length.
   */
  public Integer systolics[], diastolics[];   // selected data
  public int systolicCount, diastolicCount;
  public Long systolicTimes[], diastolicTimes[];

  /**
   * Both bounds must be non-null when loadReadings runs, because their getTime() values are passed
   * straight to the query.
   */
  public Date startDate = null, endDate = null;
  private PersonRecord person;
  private Context context;

  public BpTimeSlotStats(Context appContext, Date start, Date finish) {
    super(appContext);
    context = appContext;

    startDate = start;
    endDate = finish;
  }

  // Divide entries of current[] buckets by their corresponding counts in baseline[] buckets
  // to compute averages.
  private void normalizeBuckets() {
    // Only column 0 is divided, so lows and highs stay raw readings. This must run once per load,
    // after every reading is added, or averages would be divided again. Example: sum 250 over a
    // count of 2 gives 125. A slot with no count keeps its sum of 0.
    for (int i = 0; i < 5; i++) {
      if (baselineBuckets[i].values[0][0] > 0)
        currentBuckets[i].values[0][0] = currentBuckets[i].values[0][0] / baselineBuckets[i].values[0][0];
      if (baselineBuckets[i].values[1][0] > 0)
        currentBuckets[i].values[1][0] = currentBuckets[i].values[1][0] / baselineBuckets[i].values[1][0];
      if (baselineBuckets[i].values[2][0] > 0)
        currentBuckets[i].values[2][0] = currentBuckets[i].values[2][0] / baselineBuckets[i].values[2][0];
    }
  }

  // Count the number of occurrences and sum up the values
  private void accumulateCount(int timeSlot, int valueType, int value) {
    // Values of zero or less count as missing: they add neither to the sum nor to the count, so
    // they do not pull the average down.
    if (value > 0) {
      baselineBuckets[timeSlot].values[valueType][0]++;

      currentBuckets[timeSlot].values[valueType][0] += value;
    }
  }

  // Update low blood-pressure values
  private void updateDiastolicLow(int timeSlot, int currentValue) {
    // A stored 0 means the slot has no low yet, so the first reading is taken; the checks below
    // then compare it with itself and leave it unchanged.
    if (currentBuckets[timeSlot].values[1][1] == 0) {
      currentBuckets[timeSlot].values[1][1] = currentValue;
    }

    // The low keeps the reading closest to the 60-79 band: the lowest in-band value once any
    // exists, otherwise the out-of-band value nearest an edge. Example: after 55, a reading of 84
    // is 5 above 79 against 5 below 60, which is not nearer, so 55 stays.
    if (currentValue < 60) {
      if (currentValue > currentBuckets[timeSlot].values[1][1]) {
        currentBuckets[timeSlot].values[1][1] = currentValue;
      } else if ((currentBuckets[timeSlot].values[1][1] > 79) && (60 - currentValue < currentBuckets[timeSlot].values[1][1] - 79)) {
        currentBuckets[timeSlot].values[1][1] = currentValue;
      }
    } else if ((currentValue >= 60) && (currentValue <= 79)) {
      if ((currentBuckets[timeSlot].values[1][1] < 60) || (currentBuckets[timeSlot].values[1][1] > 79)) {
        currentBuckets[timeSlot].values[1][1] = currentValue;
      } else if (currentBuckets[timeSlot].values[1][1] - currentValue > 0) {
        currentBuckets[timeSlot].values[1][1] = currentValue;
      }
    } else if (currentValue > 79) {
      if (currentValue < currentBuckets[timeSlot].values[1][1]) {
        currentBuckets[timeSlot].values[1][1] = currentValue;
      } else if ((currentBuckets[timeSlot].values[1][1] < 60) && (currentValue - 79 < 60 - currentBuckets[timeSlot].values[1][1])) {
        currentBuckets[timeSlot].values[1][1] = currentValue;
      }
    }
  }


  /**
   * Same rule as updateDiastolicLow, with the systolic band 90-119 and the cell values[0][1].
   * Example: 112 then 95 gives 95, while 85 then 125 keeps 85.
   */
  private void updateSystolicLow(int timeSlot, int currentValue) {
    if (currentBuckets[timeSlot].values[0][1] == 0) {
      currentBuckets[timeSlot].values[0][1] = currentValue;
    }

    if (currentValue < 90) {
      if (currentValue > currentBuckets[timeSlot].values[0][1]) {
        currentBuckets[timeSlot].values[0][1] = currentValue;
      } else if ((currentBuckets[timeSlot].values[0][1] > 119) && (90 - currentValue < currentBuckets[timeSlot].values[0][1] - 119)) {
        currentBuckets[timeSlot].values[0][1] = currentValue;
      }
    } else if ((currentValue >= 90) && (currentValue <= 119)) {
      if ((currentBuckets[timeSlot].values[0][1] < 90) || (currentBuckets[timeSlot].values[0][1] > 119)) {
        currentBuckets[timeSlot].values[0][1] = currentValue;
      } else if (currentBuckets[timeSlot].values[0][1] - currentValue > 0) {
        currentBuckets[timeSlot].values[0][1] = currentValue;
      }
    } else if (currentValue > 119) {
      if (currentValue < currentBuckets[timeSlot].values[0][1]) {
        currentBuckets[timeSlot].values[0][1] = currentValue;
      } else if ((currentBuckets[timeSlot].values[0][1] < 90) && (currentValue - 119 < 90 - currentBuckets[timeSlot].values[0][1])) {
        currentBuckets[timeSlot].values[0][1] = currentValue;
      }
    }
  }

  // Update high blood-pressure values
  private void updateDiastolicHigh(int timeSlot, int currentValue) {
    // The high keeps the reading farthest outside the 60-79 band, measured from the nearer edge,
    // and a tie keeps the stored value. Any out-of-band value replaces an in-band one; only when
    // every reading is in band is the highest kept.
    if (currentBuckets[timeSlot].values[1][2] == 0) {
      currentBuckets[timeSlot].values[1][2] = currentValue;
    }

    if (currentValue < 60) {
      if ((currentValue < currentBuckets[timeSlot].values[1][2]) && (currentBuckets[timeSlot].values[1][2] < 60)) {
        currentBuckets[timeSlot].values[1][2] = currentValue;
      } else if (currentBuckets[timeSlot].values[1][2] > 79) {
        if (60 - currentValue > currentBuckets[timeSlot].values[1][2] - 79) {
          currentBuckets[timeSlot].values[1][2] = currentValue;
        }
      } else if (currentBuckets[timeSlot].values[1][2] >= 60 && currentBuckets[timeSlot].values[1][2] <= 79) {
        currentBuckets[timeSlot].values[1][2] = currentValue;
      }
    } else if ((currentValue >= 60) && (currentValue <= 79)) {
      // An in-band value never displaces a stored out-of-band high, so this branch changes
      // nothing.
      if ((currentBuckets[timeSlot].values[1][2] < 60) || (currentBuckets[timeSlot].values[1][2] > 79)) {
      } else if (currentBuckets[timeSlot].values[1][2] - currentValue < 0) {
        currentBuckets[timeSlot].values[1][2] = currentValue;
      }
    } else if (currentValue > 79) {
      if ((currentValue > currentBuckets[timeSlot].values[1][2]) && (currentBuckets[timeSlot].values[1][2] >= 60)) {
        currentBuckets[timeSlot].values[1][2] = currentValue;
      } else if ((currentBuckets[timeSlot].values[1][2] < 60) && (currentValue - 79 > 60 - currentBuckets[timeSlot].values[1][2])) {
        currentBuckets[timeSlot].values[1][2] = currentValue;
      }
    }
  }

  /**
   * Same rule as updateDiastolicHigh, with the band 90-119 and the cell values[0][2]. Example: 85
   * then 125: 125 is 6 above 119 against 5 below 90, so 125 becomes the high.
   */
  private void updateSystolicHigh(int timeSlot, int currentValue) {
    if (currentBuckets[timeSlot].values[0][2] == 0) {
      currentBuckets[timeSlot].values[0][2] = currentValue;
    }

    if (currentValue < 90) {
      if ((currentValue < currentBuckets[timeSlot].values[0][2]) && (currentBuckets[timeSlot].values[0][2] < 90)) {
        currentBuckets[timeSlot].values[0][2] = currentValue;
      } else if (currentBuckets[timeSlot].values[0][2] > 119) {
        if (90 - currentValue > currentBuckets[timeSlot].values[0][2] - 119) {
          currentBuckets[timeSlot].values[0][2] = currentValue;
        }
      } else if (currentBuckets[timeSlot].values[0][2] >= 90 && currentBuckets[timeSlot].values[0][2] <= 119) {
        currentBuckets[timeSlot].values[0][2] = currentValue;
      }
    } else if ((currentValue >= 90) && (currentValue <= 119)) {
      if ((currentBuckets[timeSlot].values[0][2] < 90) || (currentBuckets[timeSlot].values[0][2] > 119)) {
      } else if (currentBuckets[timeSlot].values[0][2] - currentValue < 0) {
        currentBuckets[timeSlot].values[0][2] = currentValue;
      }
    } else if (currentValue > 119) {
      if ((currentValue > currentBuckets[timeSlot].values[0][2]) && (currentBuckets[timeSlot].values[0][2] >= 90)) {
        currentBuckets[timeSlot].values[0][2] = currentValue;
      } else if ((currentBuckets[timeSlot].values[0][2] < 90) && (currentValue - 119 > 90 - currentBuckets[timeSlot].values[0][2])) {
        currentBuckets[timeSlot].values[0][2] = currentValue;
      }
    }
  }



  // Accumulate a new reading in its appropriate time slot buckets
  private void accumulateRecord(BloodPressureRecord newRecord) {
    int systolic = newRecord.getSystolic();
    int diastolic = newRecord.getDiastolic();
    int pulse = newRecord.getPulse();

    Date timeStamp = newRecord.getOnsetDate();
    Calendar readingTime = Calendar.getInstance();
    readingTime.setTime(timeStamp);

    // Milliseconds since local midnight in the default time zone; the limits below, 21600000,
    // 43200000 and 64800000, are 6, 12 and 18 hours.
    long offset = (readingTime.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + (readingTime.get(Calendar.MINUTE) * 60 * 1000)
                                                                    + (readingTime.get(Calendar.SECOND) * 1000) + readingTime.get(Calendar.MILLISECOND);

    // Slot 0 gets every reading, so each of its counts equals the sum of the same counts in slots
    // 1 to 4.
    accumulateCount(0, 0, systolic);
    accumulateCount(0, 1, diastolic);
    accumulateCount(0, 2, pulse);
    updateSystolicLow(0, systolic);
    updateSystolicHigh(0, systolic);
    updateDiastolicLow(0, diastolic);
    updateDiastolicHigh(0, diastolic);
    // Upper ends are inclusive: a reading at exactly 06:00:00.000 goes to slot 4 and one at
    // 12:00:00.000 to slot 1. Example: 13:30 gives 48600000, above 43200000 but not above
    // 64800000, so it lands in slot 2.
    if (offset <= 21600000) {
      accumulateCount(4, 0, systolic);
      accumulateCount(4, 1, diastolic);
      accumulateCount(4, 2, pulse);
      updateSystolicLow(4, systolic);
      updateSystolicHigh(4, systolic);
      updateDiastolicLow(4, diastolic);
      updateDiastolicHigh(4, diastolic);
    } else if (offset <= 43200000) {
      accumulateCount(1, 0, systolic);
      accumulateCount(1, 1, diastolic);
      accumulateCount(1, 2, pulse);
      updateSystolicLow(1, systolic);
      updateSystolicHigh(1, systolic);
      updateDiastolicLow(1, diastolic);
      updateDiastolicHigh(1, diastolic);
    } else if (offset <= 64800000) {
      accumulateCount(2, 0, systolic);
      accumulateCount(2, 1, diastolic);
      accumulateCount(2, 2, pulse);
      updateSystolicLow(2, systolic);
      updateSystolicHigh(2, systolic);
      updateDiastolicLow(2, diastolic);
      updateDiastolicHigh(2, diastolic);
    } else {
      accumulateCount(3, 0, systolic);
      accumulateCount(3, 1, diastolic);
      accumulateCount(3, 2, pulse);
      updateSystolicLow(3, systolic);
      updateSystolicHigh(3, systolic);
      updateDiastolicLow(3, diastolic);
      updateDiastolicHigh(3, diastolic);
    }
  }

  // Initialize all time slot buckets to zero or allocate storage
  private void initBuckets() {
    // Grids are allocated once and cleared in place on later loads, so an array returned earlier
    // by loadInBackground() is overwritten.
    if (currentBuckets == null) {
      currentBuckets = new StatsGrid [5];
      baselineBuckets = new StatsGrid [5];
      for (int i = 0; i < 5; i++) {
        currentBuckets[i] = new StatsGrid();
        baselineBuckets[i] = new StatsGrid();
      }
    } else {
      for (int i = 0; i < 5; i++) {
        currentBuckets[i].clear();
        baselineBuckets[i].clear();
      }
    }
  }

  // Load and process readings from database
  public void loadReadings() {
    initBuckets();

    // Only this profile's readings are selected, by its id, and the query orders them by ONSETDATE
    // descending.
    person = RaldeTraApp.loadCurrentRecord(context.getApplicationContext());

    // query readings that fall within the selected date range
    BloodPressureRecord blankRecord = new BloodPressureRecord();
    Cursor cursor = DataAccess.queryByCriteria(EntryQuery.between(person.getId(),
                                               blankRecord, "ONSETDATE", startDate.getTime(), endDate.getTime(), "desc"));
    // moveToFirst comes before the count check so the do/while reads the first row without another
    // move; with no rows the else branch runs and no row is read.
    cursor.moveToFirst();

    if (cursor.getCount() > 0) {
      // initialize result arrays
      systolicCount = diastolicCount = 0;
      // Sized by the row count; an empty range gets empty arrays below.
      systolics = new Integer[cursor.getCount()];
      diastolics = new Integer[cursor.getCount()];
      systolicTimes = new Long[cursor.getCount()];
      diastolicTimes = new Long[cursor.getCount()];
      Integer pulses[] = new Integer[cursor.getCount()];
      Long pulseTimes[] = new Long[cursor.getCount()];

      do {
        // Each row is read into a fresh BloodPressureRecord, so accumulateRecord sees only that
        // row's values.
        DbTable table = new DbTable(new BloodPressureRecord());
        BloodPressureRecord reading = (BloodPressureRecord) table.readRow(cursor);

        systolics[systolicCount] = reading.getSystolic();
        diastolics[diastolicCount] = reading.getDiastolic();
        // Both time arrays get the same onset time, and the two counters always advance together.
        systolicTimes[systolicCount] = reading.getOnsetDate().getTime();
        diastolicTimes[diastolicCount] = reading.getOnsetDate().getTime();

        systolicCount++;
        diastolicCount++;

        accumulateRecord(reading);

      } while (cursor.moveToNext());
    } else {
      systolicCount = diastolicCount = 0;
      systolics = diastolics = new Integer[0];
      systolicTimes = diastolicTimes = new Long[0];
    }
    cursor.close();

    normalizeBuckets();
  }

  // Deliver the computed buckets only while started
  @Override
  public void deliverResult(StatsGrid results[]) {
    // A result that arrives while the loader is stopped is dropped, not kept for later.
    if (isStarted()) {
      super.deliverResult(results);
    }
  }

  // Asynchronous processing
  @Override
  public StatsGrid[] loadInBackground() {
    loadReadings();

    return currentBuckets;
  }

  @Override
  protected void onReset() {
    // Reset only stops and cancels; the grids and arrays keep their last values until the next
    // loadReadings.
    onStopLoading();
  }

  @Override
  protected void onStartLoading() {
    super.onStartLoading();

    // forceLoad runs only if a content change was recorded since the last take. The constructor
    // records none, so starting alone does not load until onContentChanged or forceLoad is called.
    if (takeContentChanged()) forceLoad();
  }

  @Override
  protected void onStopLoading() {
    super.onStopLoading();

    // cancelLoad does not interrupt loadReadings, which never checks for cancellation; the loader
    // framework drops the result of a cancelled load instead of delivering it.
    cancelLoad();
  }

}
