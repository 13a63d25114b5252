/*
 * Lists CSV files for import in an expandable list and tracks which rows the user has ticked. The
 * constructor scans two folders once with CsvFileFilter, and setItems can later replace group 0
 * with a supplied list. getChildView binds each row's select icon to the shared selectedFiles
 * table, its position key and its File, and the icon's click listener adds or removes that entry.
 * countRecords then opens every selected file and sums the records BpCsvReader finds, while
 * getSelectedFiles hands the same entries to the import.
 */
package app.pelrera;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarix.healthlete.raldetra.R;

import app.core.AppUtils;
import app.json.BpCsvReader;
import app.json.BpRecordSink;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Expandable list of CSV files with per-row selection. Group 0 lists the app's documents "RaldeTra"
 * folder and group 1 the public Downloads folder. Selected files are kept in selectedFiles, keyed
 * by list position.
 */
public class BpFileListAdapter extends BaseExpandableListAdapter{

    Context context;
    /**
     * getGroupCount returns this array's length, so with the one name here only group 0 is
     * reported to the list.
     */
    String[] groupNames = {"RaldeTra"};
    File[] appFiles, downloadFiles;
    String appHeading = "sdcard>RaldeTra";
    /**
     * Raw Hashtable from String keys made by keyFor to File values; the same object is stored as
     * each select icon's default tag, so clicks edit it directly.
     */
    protected Hashtable selectedFiles = new Hashtable();
    private BpRecordSink recordSink;

    public BpFileListAdapter(Context context){

        this.context = context;
        loadFiles();
    }

    /**
     * Builds the selection key from the row position, e.g. group 0 and child 3 give "0-3". A key
     * names a position, not a file.
     */
    private String keyFor(int groupPosition, int childPosition){

        return String.format("%d-%d", groupPosition, childPosition).toString();
    }

    /**
     * Runs once from the constructor. listFiles returns null when a folder is missing or
     * unreadable, and getChildrenCount turns that null into zero rows.
     */
    private void loadFiles(){

        File appDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        File downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        String path = appDir.getAbsolutePath() + "/RaldeTra";
        appFiles = new File(path).listFiles(new CsvFileFilter());

        File downloadDirFile = new File(downloadPath.getAbsolutePath());
        Log.d("ROOTDIR", downloadPath.getAbsolutePath());

        downloadFiles = downloadDirFile.listFiles(new CsvFileFilter());
    }

    /**
     * Stores recordSink and parses each selected file with BpCsvReader. A file that cannot be
     * opened is skipped after its stack trace is printed. The long count is narrowed to int on
     * return.
     */
    public int countRecords(BpRecordSink recordSink){
        this.recordSink = recordSink;
        // find records in any selected files
        long resultCount = 0;
        // With nothing selected the loop is skipped and 0 is returned.
        if(this.selectedFiles != null && this.selectedFiles.size() > 0){

            // iterate over selected files
            Enumeration enumeration = selectedFiles.keys();
            while(enumeration.hasMoreElements()){
                // get next
                String key = (String) enumeration.nextElement();
                File nextFile = (File) selectedFiles.get(key);
                // read csv file
                try {
                    FileInputStream fis = new FileInputStream(nextFile);
                    BpCsvReader csvReader = new BpCsvReader(fis);
                    csvReader.parse();
                    // The count is read after parse and added to a long running total across all
                    // selected files.
                    resultCount += csvReader.getRecordCount();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return (int)resultCount;
    }

    /** Shows the given files in group 0 in place of the RaldeTra folder's (the Dropbox import). */
    public void setItems(java.util.List<File> files){
        // Replaces group 0's array outright and renames its heading, which getGroupView shows for
        // group 0.
        appFiles = files.toArray(new File[0]);
        appHeading = "Dropbox";
    }

    /** The files of the selected rows, for the import. */
    public java.util.Collection<File> getSelectedFiles(){
        // Hashtable.values() is a view backed by the table, so later ticks and unticks show
        // through it.
        return selectedFiles.values();
    }

    @Override
    public int getGroupCount() {
        return groupNames.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group 0 reads appFiles and group 1 reads downloadFiles; any other position or a null
        // array yields no rows.
        if(groupPosition == 0){
            if(appFiles != null) {
                return appFiles.length;
            }
        }else if(groupPosition == 1){
            if(downloadFiles != null){
                return downloadFiles.length;
            }
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // Every id is 0, so ids are reported as unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bp_import_group_file_heading, parent, false);
        }

        TextView txtHeading = convertView.findViewById(R.id.txtGroupHeading);

        // Group 0 uses appHeading, which setItems can change; every other group gets the fixed
        // Download heading.
        String headingText = (groupPosition == 0) ? appHeading : "sdcard>Download";
        txtHeading.setText(headingText);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bp_import_blood_pressure_file, parent, false);
        }
        // Rows are shown in reverse array order. With 5 files, childPosition 0 shows index 4 and
        // childPosition 4 shows index 0.
        final File[] groupFiles = (groupPosition == 0) ? appFiles : downloadFiles;

        TextView txtFileName = convertView.findViewById(R.id.txtFileName);
        TextView txtDateTime = convertView.findViewById(R.id.txtDateTime);

        // Formats come from app preferences, falling back to month/day/year and 12-hour time; both
        // are applied to the file's lastModified time, which File reports as 0 if the file no
        // longer exists.
        String dateFormat = AppUtils.getPrefString("APP_DATE_FORMAT", "MM/dd/yy");
        String timeFormat = AppUtils.getPrefString("APP_TIME_FORMAT", "h:mm a");
        CharSequence dateString = DateFormat.format(dateFormat, new Date(groupFiles[groupFiles.length - childPosition - 1].lastModified())).toString();
        CharSequence timeString = DateFormat.format(timeFormat, new Date(groupFiles[groupFiles.length - childPosition -1].lastModified())).toString();
        String dateTimeString = dateString + " " + timeString;
        txtDateTime.setText(dateTimeString);
        txtFileName.setText(groupFiles[groupFiles.length - childPosition - 1].getName());

        // determine if selected
        final ImageView imgSelect = convertView.findViewById(R.id.imgNodeSelect);
        // The key is rebuilt from the position on every bind, so a recycled row view always
        // carries the key of the row it now shows.
        String key = this.keyFor(groupPosition, childPosition);

        // save key and selection list
        imgSelect.setTag(this.selectedFiles);
        // Three tags travel with the icon: the selection table as the default tag, the key under
        // imgNodeSelect and the File under imgTag. The listener reads them back from the clicked
        // view rather than capturing locals.
        imgSelect.setTag(R.id.imgNodeSelect, key);
        // save file reference
        imgSelect.setTag(R.id.imgTag, groupFiles[groupFiles.length - childPosition - 1]);

        // synchronize view
        if(this.selectedFiles.containsKey(key)){
            // Icon state is set from the table on every bind, since a recycled view may still show
            // the previous row's state.
            imgSelect.setImageResource(R.drawable.ic_selected);

        }else{
            imgSelect.setImageResource(R.drawable.ic_import);
        }
        imgSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // determining if selected
                ImageView selectIcon = (ImageView) view;
                final Hashtable fileList = (Hashtable) selectIcon.getTag();
                String key = (String) selectIcon.getTag(R.id.imgNodeSelect);

                // Toggles: a present key is removed and the icon reset, while an absent key is
                // stored with the File saved in the tag.
                if(fileList.containsKey(key)){
                    // update image resource
                    selectIcon.setImageResource(R.drawable.ic_import);
                    // remove from list
                    fileList.remove(key);
                }else {
                    // update image resource
                    selectIcon.setImageResource(R.drawable.ic_selected);
                    File file = (File)selectIcon.getTag(R.id.imgTag);
                    // add to list with associated file
                    fileList.put(key, file);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Accepts only visible regular files whose lowercased name ends with an extension in the list,
     * so "Data.CSV" passes while a folder named "x.csv" or a hidden file named ".csv" does not.
     */
    public class CsvFileFilter implements FileFilter{

        private String[] extensions = {".csv"};
        @Override
        public boolean accept(File pathname) {
            if(pathname.isFile() && !pathname.isHidden()){

                for(String extension : extensions){
                    if(pathname.getName().toLowerCase().endsWith(extension)){
                        return true;
                    }
                }
            }

            return false;
        }
    }
}
