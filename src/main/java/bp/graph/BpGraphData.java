/*
 * Turns blood pressure records read from a database cursor into screen points for a graph, with
 * one point per enabled series (systolic, diastolic, pulse, weight) for each record. Callers set
 * the cursor, data bounds and pixel scale, then call resetViewport and updateMatrices before
 * asking for points, because those build the viewport and the matrices that every projection uses.
 * Each point getter moves the shared cursor, reads one record, widens maxValue and minValue
 * through adjustBounds, and sends each series value through the model, view and projection
 * matrices in that order. updateViewport later copies the widened bounds into the viewport, and
 * setDateRange picks the index span and zoom for a date window.
 */
package bp.graph;

import app.analytics.GeoItem;

import android.content.Context;
import android.database.Cursor;

import com.obdarix.healthlete.raldetra.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.bloodpressure.BpRanges;
import app.core.AppUtils;
import app.core.MatrixUtils;
import app.db.DbTable;
import app.model.BloodPressureRecord;
import display.DisplayBoundary;

/**
 * Holds the blood pressure readings of a cursor and projects them
 * (systolic, diastolic, pulse, weight) to screen coordinates for the graph.
 */
public class BpGraphData {

    /**
     * Upper and lower y bounds gathered from the records read so far. A value of 0 means unset:
     * updateViewport skips it and resetViewport replaces it with a default.
     */
    public int maxValue = 0;
    public int minValue = 0;

    /**
     * Shared read position. setDateRange and every point getter move this cursor, so their calls
     * all act on one position.
     */
    Cursor cursor;
    Context context;

    /**
     * Ratio of record slots in the date window to screen length. setDateRange sets it; it stays 1
     * until that method runs with a cursor.
     */
    private float zoom = 1.0f;

    /**
     * Both stay -1 when setDateRange finds no record inside the window, or when it has never run
     * with a cursor.
     */
    private int firstIndex = -1; //The index of onset value
    private int lastIndex = -1;  //The index of end value

    private Date startDate;
    private Date endDate;

    //Series shown on the graph: DIASTOLIC, SYSTOLIC, PULSE, WEIGHT
    private boolean diastolicEnabled = true;
    private boolean systolicEnabled = true;
    private boolean pulseEnabled = false;
    private boolean weightEnabled = false;

    /**
     * resetViewport creates viewport and unitViewport, and setDataBounds supplies dataBounds.
     * updateMatrices needs all three.
     */
    private DisplayBoundary viewport;
    private DisplayBoundary dataBounds;
    private DisplayBoundary unitViewport;


    /**
     * Starts as the identity, so until setProjectionMatrix is called the last step leaves view
     * space points unchanged.
     */
    float[] projectionMatrix = new float[] {
        1.0f, 0.0f, 0.0f, 0.0f,
        0.0f, 1.0f, 0.0f, 0.0f,
        0.0f, 0.0f, 1.0f, 0.0f,
        0.0f, 0.0f, 0.0f, 1.0f
    };
    /**
     * Null until updateMatrices runs. The point getters, transformPoint and computeStep all
     * multiply by them.
     */
    float[] viewMatrix;
    float[] modelMatrix;

    /**
     * Divisor set by setScale and 0 until then. It divides the dataBounds x range in resetViewport
     * and setDateRange.
     */
    float pixelScale;


    public BpGraphData(Context context) {
        this.context = context;
    }

    /**
     * Widens maxValue and minValue to cover this record's enabled series. Returns how many series
     * are enabled, and the point getters use that count for the slot width. Weight is compared
     * after conversion to the preferred unit, the same way it is plotted.
     */
    private int adjustBounds(BloodPressureRecord record) {
        int systolicValue = record.getSystolic();
        int diastolicValue = record.getDiastolic();
        float weightValue = convertWeight(record.getWeight());
        int pulseValue = record.getPulse();

        int seriesCount =0;
        if (isSystolicEnabled()) {
            seriesCount++;
            // Each enabled series widens the bounds to 20 units above and below its value. Bounds
            // only grow here and are reset to 0 by the series setters; a minValue of 0 is unset and
            // takes the first value. Example: systolic 130 lifts maxValue to at least 150.
            if (maxValue < (systolicValue + 20))
                maxValue = (systolicValue + 20);

            // A reading of exactly 20 gives a minValue of 0, which the next record treats as unset
            // again.
            if (minValue == 0 || minValue > (systolicValue - 20))
                minValue = (systolicValue - 20);
        }

        if (isDiastolicEnabled()) {
            seriesCount++;
            if (maxValue < (diastolicValue + 20))
                maxValue = (diastolicValue + 20);

            if (minValue == 0 || minValue > (diastolicValue - 20))
                minValue = (diastolicValue - 20);
        }

        if (isPulseEnabled()) {
            seriesCount++;
            if (maxValue < (pulseValue + 20))
                maxValue = (pulseValue + 20);

            if (minValue == 0 || minValue > (pulseValue - 20))
                minValue = (pulseValue - 20);
        }

        // Weight is compared as a float but stored truncated. For example, 70.6 kg gives maxValue
        // 90 and minValue 50.
        if (isWeightEnabled()) {
            seriesCount++;
            if (maxValue < (weightValue + 20))
                maxValue = (int) weightValue + 20;

            if (minValue == 0 || minValue > (weightValue - 20))
                minValue = (int) weightValue - 20;
        }
        return seriesCount;
    }

    /**
     * Returns 0 for a zero or negative weight in any unit. Any unit other than lb or kg is treated
     * as stone. Example: 154 lb stays 154 in lb, becomes about 69.85 in kg and 11 in stone.
     */
    private float convertWeight( float weight) {
        // The preference is read on every call, so a unit change takes effect on the next bounds
        // or point pass.
        String weightUnit = AppUtils.getPrefString("BP_WEIGHT_UNIT", "lb");
        //Convert the stored pounds to the preferred unit
        if (weight > 0) {
            if (weightUnit.equals("lb")) return weight;
            else if (weightUnit.equals("kg")) return (weight * 0.453592f);
            else
                return (weight / 14.0f); //1 stone
        } else {
            return 0.0f;
        }
    }

    /**
     * Takes the end date first. Widens the window to whole days, finds the cursor span of records
     * inside it, and sets zoom from that span. dataBounds and pixelScale must be set beforehand,
     * because they are read at the end whenever a cursor is present.
     */
    public void setDateRange(Date endDate, Date startDate)
    {
        Calendar endCal      = Calendar.getInstance();
        Calendar startCal    = Calendar.getInstance();

        endCal.setTime(endDate);
        startCal.setTime(startDate);
        // Only hour, minute and second are forced here; milliseconds carry over from the dates
        // passed in.
        endCal.set(Calendar.HOUR_OF_DAY, 23);
        endCal.set(Calendar.MINUTE, 59);
        endCal.set(Calendar.SECOND, 59);
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);

        this.endDate     = endCal.getTime();
        this.startDate   = startCal.getTime();
        long endTime     = this.endDate.getTime();
        long startTime   = this.startDate.getTime();

        // With no cursor, the dates are still stored but the indexes and zoom keep their old
        // values.
        if (cursor == null) return;

        cursor.moveToFirst();
        firstIndex = -1;
        lastIndex = -1;
        // Walks forward past rows whose onset is after the window end, treating the rows as newest
        // first. The first row at or before the end sets both indexes only if its onset is
        // strictly after startTime. Otherwise both stay -1 and the second loop does not run.
        while(!cursor.isAfterLast()) {
            DbTable dbTable = new DbTable(new BloodPressureRecord());
            BloodPressureRecord record = (BloodPressureRecord)dbTable.readRow(cursor);
            long onsetTime = record.getOnsetDate().getTime();

            if (onsetTime > endTime)
                cursor.moveToNext();
            else {
                if (onsetTime > startTime && onsetTime <= endTime) {
                    firstIndex = cursor.getPosition();
                    lastIndex = cursor.getPosition();
                }
                break;
            }
        }

        // lastIndex follows the cursor forward while the row under it is on or after startTime. It
        // stops at the first earlier row or when moveToNext finds no further row, and the cursor
        // is left there.
        while (!cursor.isAfterLast() && firstIndex != -1) {
            DbTable dbTable = new DbTable(new BloodPressureRecord());
            BloodPressureRecord record = (BloodPressureRecord)dbTable.readRow(cursor);
            if (record.getOnsetDate().getTime() >= startTime) {
                if (cursor.moveToNext())
                    lastIndex = cursor.getPosition();
            } else {
                break;
            }
        }

        float range = dataBounds.getMaxX() - dataBounds.getMinX();
        float length = range / pixelScale;
        // Counts three x units per record, the slot width when two series are enabled. Example: a
        // dataBounds x range of 1080 with pixelScale 3 gives length 360; firstIndex 2 and
        // lastIndex 12 give rows 30, so zoom is 30/360, about 0.083.
        float rows = (lastIndex - firstIndex) * 3;

        zoom = rows / length;
    }

    public void setProjectionMatrix(float[] matrix)
    {
        // The array is stored by reference, so later edits by the caller change every projection.
        projectionMatrix = matrix;
    }

    /**
     * Builds viewMatrix from dataBounds and the unit viewport, and modelMatrix from the unit
     * viewport and the viewport. Call it after resetViewport and setDataBounds, and call it again
     * after the viewport changes, because the matrices keep the bounds as they were when built.
     */
    public void updateMatrices() {
        /*  Create View Matrix  */
        viewMatrix = MatrixUtils.computeScaleTranslate(dataBounds.getBounds(), unitViewport.getBounds());
        float[] viewMatrixInverse = MatrixUtils.computeScaleTranslate(unitViewport.getBounds(), dataBounds.getBounds());

        //Create model matrix to transform coordinate space (translate data)
        modelMatrix = MatrixUtils.computeScaleTranslate(unitViewport.getBounds(), viewport.getBounds());
        float[] modelMatrixInverse = MatrixUtils.computeScaleTranslate(viewport.getBounds(), unitViewport.getBounds());
    }

    /**
     * @return True if the max and/or min boundaries changed
     */
    public boolean updateViewport() {
        // Copies maxValue and minValue into the viewport's y range, skipping any bound that is
        // still 0. Example: maxValue 160 against a viewport maxY of 200 sets maxY to 160 and
        // returns true. The matrices are not rebuilt here.
        boolean modified = false;
        if(viewport.getMaxY() != maxValue && maxValue != 0) {
            viewport.setMaxY(maxValue);
            modified = true;
        }

        if(viewport.getMinY() != minValue && minValue != 0) {
            viewport.setMinY(minValue);
            modified = true;
        }

        return modified;
    }

    /**
     * Returns the value step between gridlines for the given screen spacing
     *
     * @param gridSize Screen distance between gridlines
     * @return Step between gridlines, a multiple of 10
     */
    public int computeStep(int gridSize) {
        //Find the origin and a base screen coordinate
        float [] d = { 0f,  0f,  0f, 1f};
        // Projects model points (0,0) and (0,10) through model, view and projection in the same
        // order as the point getters, so ydiff is the screen height of 10 value units.
        float [] s =  MatrixUtils.multiplyMatrixVector(modelMatrix, d);
        s =  MatrixUtils.multiplyMatrixVector(viewMatrix, s);
        s =  MatrixUtils.multiplyMatrixVector(projectionMatrix, s);

        float [] d2 = { 0f,  10f,  0f, 1f};
        float [] s2 =  MatrixUtils.multiplyMatrixVector(modelMatrix, d2);
        s2 =  MatrixUtils.multiplyMatrixVector(viewMatrix, s2);
        s2 =  MatrixUtils.multiplyMatrixVector(projectionMatrix, s2);

        //find the y difference
        float ydiff = (s[1] - s2[1]);
        //Find the number to multiply by to get an integer
        int factor = (int)Math.ceil(gridSize / ydiff);

        // Rounds up to a whole number of 10-unit steps. Example: gridSize 50 with ydiff 12 gives
        // ceil(4.17) = 5 and a step of 50. The sign of the result follows the sign of ydiff.
        return factor*10;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Expects a homogeneous vector (x, y, z, 1) in model units, as the point getters build it. The
     * screen position comes back in the first two entries.
     */
    public float[] transformPoint(float[] source)
    {
        float[] dest;
        dest = MatrixUtils.multiplyMatrixVector(modelMatrix, source);// translate to model space
        dest = MatrixUtils.multiplyMatrixVector(viewMatrix, dest);	// translate to viewspace
        dest = MatrixUtils.multiplyMatrixVector(projectionMatrix, dest);	// translate from viewspace
        return dest;
    }
    public int getFirstIndex() {
        return firstIndex;
    }
    public int getLastIndex() {
        return lastIndex;
    }


    public float getZoom()
    {
        return zoom;
    }

    /**
     * Advances the shared cursor one row and returns that record's points in the order systolic,
     * diastolic, pulse, weight, one per enabled series. Returns null when there is no cursor or
     * the cursor is at the last row, and an empty array when no series is enabled. Also widens
     * maxValue and minValue through adjustBounds.
     */
    public GeoItem[] getNextPoints() {
        ArrayList<GeoItem> list = new ArrayList<GeoItem>();

        if(cursor == null)	return null;
        // Right after setCursor the cursor sits on the first row, so the first call here reads
        // position 1.
        if(!cursor.moveToNext()) return null;

        DbTable dbTable = new DbTable(new BloodPressureRecord());
        BloodPressureRecord record = (BloodPressureRecord)dbTable.readRow(cursor);

        int systolicValue = record.getSystolic();
        int diastolicValue = record.getDiastolic();
        // Weight stays raw here and is converted only when plotted.
        float weightValue = record.getWeight();
        int pulseValue = record.getPulse();

        int pos = cursor.getPosition();

        int slotWidth =  1 + adjustBounds(record);
        // Each record gets a slot of slotWidth x units, one per enabled series plus one spare,
        // and the series step down from the top of the slot. Example: with systolic and diastolic
        // on, slotWidth is 3, so position 4 gives dataX 15, systolic at 15, diastolic at 14,
        // and the next record starts at 18.
        int dataX = (pos+1) * slotWidth;

        if (isSystolicEnabled()) {
            new GeoItem();
            float[] d = new float[4];
            d[3] = 1f;
            d[0] = (float) dataX;
            d[1] = (float) systolicValue;
            d[2] = 0.0f;

            // Transform the model vertices to screen coordinates
            float[] s = MatrixUtils.multiplyMatrixVector(modelMatrix, d);
            s = MatrixUtils.multiplyMatrixVector(viewMatrix, s);
            s = MatrixUtils.multiplyMatrixVector(projectionMatrix, s);

            GeoItem item = new GeoItem();
            // x and y hold the screen point. Weight holds the model x, and
            // count holds the cursor position.
            item.setX(s[0]);
            item.setY(s[1]);
            item.setWeight( dataX );
            item.setCount( pos );
            item.setRecord(record);
            item.setLabel("SYSTOLIC");
            // Systolic and diastolic take their color from BpRanges by value; pulse and weight use
            // fixed resource colors.
            int rankColor = BpRanges.systolicColor(systolicValue);
            item.setColor(context.getResources().getColor( rankColor ));
            list.add(item);
        }

        if (isDiastolicEnabled()) {
            new GeoItem();
            // Each later series moves one x unit down, so the series of one record never share an
            // x.
            dataX--;
            float[] d = new float[4];
            d[3] = 1f;
            d[0] = (float) dataX;
            d[1] = (float) diastolicValue;
            d[2] = 0.0f;

            // Transform the model vertices to screen coordinates
            float[] s = MatrixUtils.multiplyMatrixVector(modelMatrix, d);
            s = MatrixUtils.multiplyMatrixVector(viewMatrix, s);
            s = MatrixUtils.multiplyMatrixVector(projectionMatrix, s);

            GeoItem item = new GeoItem();
            item.setX(s[0]);
            item.setY(s[1]);
            item.setWeight( dataX );
            item.setCount( pos );
            item.setRecord(record);
            item.setLabel("DIASTOLIC");
            int rankColor = BpRanges.diastolicColor(diastolicValue);
            item.setColor(context.getResources().getColor( rankColor ));
            list.add(item);
        }

        if (isPulseEnabled()) {
            new GeoItem();
            dataX--;
            float[] d = new float[4];
            d[3] = 1f;
            d[0] = (float) dataX;
            d[1] = (float) pulseValue;
            d[2] = 0.0f;

            // Transform the model vertices to screen coordinates
            float[] s = MatrixUtils.multiplyMatrixVector(modelMatrix, d);
            s = MatrixUtils.multiplyMatrixVector(viewMatrix, s);
            s = MatrixUtils.multiplyMatrixVector(projectionMatrix, s);

            GeoItem item = new GeoItem();
            item.setX(s[0]);
            item.setY(s[1]);
            item.setWeight( dataX );
            item.setCount( pos );
            item.setRecord(record);
            item.setLabel("PULSE");
            item.setColor(context.getResources().getColor( R.color.graph_blood_pressure_pulse ));
            list.add(item);
        }

        if(isWeightEnabled()) {
            new GeoItem();
            // Weight is the last series, so it uses dataX - 1 without moving dataX. With all four
            // series on and pos 0, slotWidth is 5 and the x values are 5, 4, 3 and 2.
            int weightX = dataX - 1;
            float[] d = new float[4];
            d[3] = 1f;
            d[0] = (float) weightX;
            d[1] = convertWeight(weightValue);
            d[2] = 0.0f;

            // Transform the model vertices to screen coordinates
            float[] s = MatrixUtils.multiplyMatrixVector(modelMatrix, d);
            s = MatrixUtils.multiplyMatrixVector(viewMatrix, s);
            s = MatrixUtils.multiplyMatrixVector(projectionMatrix, s);

            GeoItem item = new GeoItem();
            item.setX(s[0]);
            item.setY(s[1]);
            item.setWeight( weightX );
            item.setCount( pos );
            item.setRecord(record);
            item.setLabel("WEIGHT");
            item.setColor(context.getResources().getColor( R.color.graph_blood_pressure_weight ));
            list.add(item);
        }

        // Copies the list into an array sized to exactly the number of enabled series.
        GeoItem[] items = new GeoItem[list.size()];
        for (int i = 0; i < list.size(); i++) {
            items[i] = list.get(i);
        }
        return items;
    }

    /**
     * Mirrors getNextPoints but steps the cursor back one row. Returns null at the first row,
     * where moveToPrevious fails.
     */
    public GeoItem[] getPreviousPoints() {
        ArrayList<GeoItem> list = new ArrayList<GeoItem>();
        if( cursor == null)	return null;
        if(!cursor.moveToPrevious()) return null;

        DbTable dbTable = new DbTable(new BloodPressureRecord());
        BloodPressureRecord record = (BloodPressureRecord)dbTable.readRow(cursor);

        int systolicValue = record.getSystolic();
        int diastolicValue = record.getDiastolic();
        float weightValue = record.getWeight();
        int pulseValue = record.getPulse();

        int pos = cursor.getPosition();

        // Uses the same slot layout as getNextPoints, so a record lands on the same x whichever
        // direction reads it, as long as the enabled series are unchanged.
        int slotWidth =  1 + adjustBounds(record);
        int dataX = (pos+1) * slotWidth;

        if ( isSystolicEnabled()) {
            new GeoItem();
            float[] d = new float[4];
            d[3] = 1f;
            d[0] = (float) dataX;
            d[1] = (float) systolicValue;
            d[2] = 0.0f;

            // Transform the model vertices to screen coordinates
            float[] s = MatrixUtils.multiplyMatrixVector(modelMatrix, d);
            s = MatrixUtils.multiplyMatrixVector(viewMatrix, s);
            s = MatrixUtils.multiplyMatrixVector(projectionMatrix, s);

            GeoItem item = new GeoItem();
            item.setX(s[0]);
            item.setY(s[1]);
            item.setWeight( dataX );
            item.setCount( pos );
            item.setRecord(record);
            item.setLabel("SYSTOLIC");
            int rankColor = BpRanges.systolicColor(systolicValue);
            item.setColor(context.getResources().getColor( rankColor ));
            list.add(item);
        }

        if(isDiastolicEnabled()) {
            new GeoItem();
            dataX--;
            float[] d = new float[4];
            d[3] = 1f;
            d[0] = (float) dataX;
            d[1] = (float) diastolicValue;
            d[2] = 0.0f;

            // Transform the model vertices to screen coordinates
            float[] s = MatrixUtils.multiplyMatrixVector(modelMatrix, d);
            s = MatrixUtils.multiplyMatrixVector(viewMatrix, s);
            s = MatrixUtils.multiplyMatrixVector(projectionMatrix, s);

            GeoItem item = new GeoItem();
            item.setX(s[0]);
            item.setY(s[1]);
            item.setWeight( dataX );
            item.setCount( pos );
            item.setRecord(record);
            item.setLabel("DIASTOLIC");
            int rankColor = BpRanges.diastolicColor(diastolicValue);
            item.setColor(context.getResources().getColor( rankColor ));
            list.add(item);
        }

        if(isPulseEnabled()) {
            new GeoItem();
            dataX--;
            float[] d = new float[4];
            d[3] = 1f;
            d[0] = (float) dataX;
            d[1] = (float) pulseValue;
            d[2] = 0.0f;

            // Transform the model vertices to screen coordinates
            float[] s = MatrixUtils.multiplyMatrixVector(modelMatrix, d);
            s = MatrixUtils.multiplyMatrixVector(viewMatrix, s);
            s = MatrixUtils.multiplyMatrixVector(projectionMatrix, s);

            GeoItem item = new GeoItem();
            item.setX(s[0]);
            item.setY(s[1]);
            item.setWeight( dataX );
            item.setCount( pos );
            item.setRecord(record);
            item.setLabel("PULSE");
            item.setColor(context.getResources().getColor( R.color.graph_blood_pressure_pulse ));
            list.add(item);
        }

        if(isWeightEnabled()) {
            new GeoItem();
            int weightX = dataX - 1;
            float[] d = new float[4];
            d[3] = 1f;
            d[0] = (float) weightX;
            d[1] = convertWeight(weightValue);
            d[2] = 0.0f;

            // Transform the model vertices to screen coordinates
            float[] s = MatrixUtils.multiplyMatrixVector(modelMatrix, d);
            s = MatrixUtils.multiplyMatrixVector(viewMatrix, s);
            s = MatrixUtils.multiplyMatrixVector(projectionMatrix, s);

            GeoItem item = new GeoItem();
            item.setX(s[0]);
            item.setY(s[1]);
            item.setWeight( weightX );
            item.setCount( pos );
            item.setRecord(record);
            item.setLabel("WEIGHT");
            item.setColor(context.getResources().getColor( R.color.graph_blood_pressure_weight ));
            list.add(item);
        }

        GeoItem[] items = new GeoItem[list.size()];
        for (int i = 0; i < list.size(); i++) {
            items[i] = list.get(i);
        }
        return items;
    }

    /**
     * Rebuilds the unit and data viewports. The y range takes maxValue and minValue, or 200 and 40
     * while they are unset. dataBounds and pixelScale must be set first.
     */
    public void resetViewport() {

        unitViewport = new DisplayBoundary(1.0f, 0.0f, 1.0f, 0.0f,
                1.0f, 0.0f, 1.0f, 0.0f);
        viewport = new DisplayBoundary();
        viewport.setMaxY((maxValue != 0) ? maxValue: 200	);
        if (minValue != 0)
            viewport.setMinY(minValue);
        else
            viewport.setMinY(40);

        // Example: an x range of 1080 and pixelScale 3 give a viewport x span of 360 units, stored
        // as minX with maxX at 0. A pixelScale of 0 gives an infinite or NaN length through float
        // division.
        float range = dataBounds.getMaxX() - dataBounds.getMinX();
        float length = range / pixelScale;
        viewport.setMaxX(0);
        viewport.setMinX(length);
        viewport.setMaxZ(1.0f);
        viewport.setMaxW(1.0f);
        viewport.setMinW(0f);
        viewport.setMinZ(0f);
    }

    public boolean isDiastolicEnabled() {
        return diastolicEnabled;
    }
    public boolean isPulseEnabled() {
        return pulseEnabled;
    }

    public boolean isSystolicEnabled() {
        return systolicEnabled;
    }
    public boolean isWeightEnabled() {
        return weightEnabled;
    }

    /**
     * Moves the cursor to the given position and returns that record's points. Returns null when
     * there is no cursor, the cursor is closed, or moveToPosition rejects the position. Unlike the
     * stepping getters, it also returns null instead of an empty array when no series is enabled.
     */
    public GeoItem[] getPointsAt(int position) {
        ArrayList<GeoItem> list = new ArrayList<GeoItem>();
        if( cursor == null)	return null;
        if( cursor.isClosed() )	return null;
        if(!cursor.moveToPosition( position ) ) return null;

        DbTable dbTable = new DbTable(new BloodPressureRecord());
        BloodPressureRecord record = (BloodPressureRecord)dbTable.readRow(cursor);

        int systolicValue = record.getSystolic();
        int diastolicValue = record.getDiastolic();
        float weightValue = record.getWeight();
        int pulseValue = record.getPulse();

        // Uses the same slot math as getNextPoints: position 0 with systolic and diastolic on
        // gives x values 3 and 2.
        int pos = cursor.getPosition();		// Current position
        int slotWidth =  1 + adjustBounds(record);
        int dataX = (pos+1) * slotWidth;

        if (isSystolicEnabled()) {
            GeoItem item = new GeoItem();
            float[] d = new float[4];
            float[] s;
            d[3] = 1f;
            d[0] = (float) dataX;
            d[1] = (float) systolicValue;
            d[2] = 0.0f;

            // Transform the model vertices to screen coordinates
            s = MatrixUtils.multiplyMatrixVector(modelMatrix, d);
            s = MatrixUtils.multiplyMatrixVector(viewMatrix, s);
            s = MatrixUtils.multiplyMatrixVector(projectionMatrix, s);

            item.setX(s[0]);
            item.setY(s[1]);
            item.setWeight( dataX );
            item.setCount( pos );
            item.setRecord(record);
            item.setLabel("SYSTOLIC");
            int rankColor = BpRanges.systolicColor(systolicValue);
            item.setColor(context.getResources().getColor( rankColor ));
            list.add(item);
        }

        if (isDiastolicEnabled()) {
            GeoItem item = new GeoItem();
            dataX--;
            float[] d = new float[4];
            float[] s;

            d[3] = 1f;
            d[0] = (float) dataX;
            d[1] = (float) diastolicValue;
            d[2] = 0.0f;

            // Transform the model vertices to screen coordinates
            s = MatrixUtils.multiplyMatrixVector(modelMatrix, d);
            s = MatrixUtils.multiplyMatrixVector(viewMatrix, s);
            s = MatrixUtils.multiplyMatrixVector(projectionMatrix, s);

            item.setX(s[0]);
            item.setY(s[1]);
            item.setWeight( dataX );
            item.setCount( pos );
            item.setRecord(record);
            item.setLabel("DIASTOLIC");
            int rankColor = BpRanges.diastolicColor(diastolicValue);
            context.getResources();
            item.setColor(context.getResources().getColor( rankColor ));
            list.add(item);
        }

        if (isPulseEnabled()) {
            dataX--;
            float[] d = new float[4];
            float[] s;
            d[3] = 1f;
            d[0] = (float) dataX;
            d[1] = (float) pulseValue;
            d[2] = 0.0f;

            // Transform the model vertices to screen coordinates
            s = MatrixUtils.multiplyMatrixVector(modelMatrix, d);
            s = MatrixUtils.multiplyMatrixVector(viewMatrix, s);
            s = MatrixUtils.multiplyMatrixVector(projectionMatrix, s);

            GeoItem item = new GeoItem();
            item.setX(s[0]);
            item.setY(s[1]);
            item.setWeight( dataX );
            item.setCount( pos );
            item.setRecord(record);
            item.setLabel("PULSE");
            context.getResources();
            item.setColor(context.getResources().getColor( R.color.graph_blood_pressure_pulse ));
            list.add(item);
        }

        if(isWeightEnabled()) {
            int weightX = dataX - 1;
            float[] d = new float[4];
            float[] s;
            d[3] = 1f;
            d[0] = (float) weightX;
            d[1] = convertWeight( weightValue );
            d[2] = 0.0f;

            // Transform the model vertices to screen coordinates
            s = MatrixUtils.multiplyMatrixVector(modelMatrix, d);
            s = MatrixUtils.multiplyMatrixVector(viewMatrix, s);
            s = MatrixUtils.multiplyMatrixVector(projectionMatrix, s);

            GeoItem item = new GeoItem();
            item.setX(s[0]);
            item.setY(s[1]);
            item.setWeight( weightX );
            item.setCount( pos );
            item.setRecord(record);
            item.setLabel("WEIGHT");
            item.setColor(context.getResources().getColor( R.color.graph_blood_pressure_weight ));
            list.add(item);
        }
        if(list.size() >0) {
            GeoItem[] items = new GeoItem[list.size()];
            for (int i = 0; i < list.size(); i++) {
                items[i] = list.get(i);
            }
            return items;
        }
        return null;
    }

    /**
     * Used as a divisor in setDateRange and resetViewport, so set it before calling either.
     */
    public void setScale(float scale) {
        pixelScale = scale;
    }
    /**
     * Places the new cursor on its first row. Indexes, zoom and bounds from an earlier cursor are
     * kept.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        if(cursor!= null) this.cursor.moveToFirst();
    }

    public void setDataBounds(DisplayBoundary dataBounds) {
        this.dataBounds = dataBounds;
    }

    /**
     * Each series setter clears maxValue and minValue, so the bounds are rebuilt from the records
     * read after the change. Until then updateViewport skips them and resetViewport falls back to
     * 200 and 40.
     */
    public void setDiastolicEnabled(boolean diastolicEnabled) {
        this.maxValue = 0;
        this.minValue = 0;
        this.diastolicEnabled = diastolicEnabled;
    }
    public void setPulseEnabled(boolean pulseEnabled ) {
        this.maxValue = 0;
        this.minValue = 0;
        this.pulseEnabled = pulseEnabled;
    }

    public void setSystolicEnabled(boolean systolicEnabled) {
        this.maxValue = 0;
        this.minValue = 0;
        this.systolicEnabled = systolicEnabled;
    }
    public void setWeightEnabled( boolean weightEnabled) {
        this.maxValue = 0;
        this.minValue = 0;
        this.weightEnabled = weightEnabled;
    }

    /**
     * Replaces the start index found by setDateRange; lastIndex and zoom stay as they were.
     */
    public void setFirstIndex(int firstIndex) {
        this.firstIndex = firstIndex;
    }

    public void setTransform(float[] transformMatrix) {
       return;
    }


}
