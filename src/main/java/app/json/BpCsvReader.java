/*
 * Reads lines to the end, trimming each, and stores the count less one; getRecordCount returns 0
 * until parse runs.
 */
package app.json;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Counts the records of a CSV file: the lines that hold something, less the header row. parse()
 * reads the stream to its end and closes it.
 */
public class BpCsvReader {

    private InputStream input;
    private long recordCount = 0;

    public BpCsvReader(InputStream input) {
        this.input = input;
    }

    public void parse() {
        long lines = 0;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
            String line;
            while (null != (line = reader.readLine())) {
                if (line.trim().length() > 0) lines++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Example: a header, three readings and a trailing blank line give 4 counted lines, so 3;
        // an empty stream gives 0, not -1, and after an IOException the lines read so far still
        // count.
        recordCount = Math.max(0, lines - 1);
    }

    public long getRecordCount() {
        return recordCount;
    }
}
