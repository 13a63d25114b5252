/*
 * Suggests email contacts while the user types a list of addresses joined by a separator.
 * performFiltering splits the typed text at the last separator and hands only the remainder to the
 * framework filter, which calls the adapter's runQueryOnBackgroundThread. When a row is picked,
 * convertToString supplies its address and replaceText writes back the kept prefix, that address
 * and a fresh separator. performFiltering and replaceText share the prefix field, so a selection
 * relies on a filter pass having stored it first.
 */
package com.obdarix.healthlete.raldetra.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdarix.healthlete.raldetra.R;

public class ContactAutoComplete extends AutoCompleteTextView {
    /**
     * Used both to split typed text and to end each inserted address, so changing it changes both.
     */
    private String separator = "; ";
    private String prefix = "";

    public ContactAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Asks for suggestions from the first typed character; AutoCompleteTextView raises a
        // threshold below 1 to 1.
        setThreshold(0);
        initAdapter();
    }

    private void initAdapter() {
        // Starts with no cursor; rows appear once a filter pass runs the adapter's query.
        setAdapter(new ContactSuggestionAdapter(getContext(), null));
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String filterText = text.toString().trim(); // Whole text from autoCompleteTextView
        int last = filterText.lastIndexOf(getSeparator());
        int start = (last < 0) ? 0 : last + getSeparator().length(); // just past the whole last separator
        prefix = filterText.substring(0, start); // Keep the texts when user select an autoSuggestion
        String filterSearch = filterText.substring(start);
        // An empty remainder, such as text that is only a prefix, starts no query.
        if (!TextUtils.isEmpty(filterSearch)) {
            super.performFiltering(filterSearch, keyCode);
        }
    }

    @Override
    protected void replaceText(CharSequence text) {
        super.replaceText(prefix + text + getSeparator());
    }

    /**
     * Column order matters: the adapter reads the name at index 1 and the address at index 2.
     */
    private static final String[] SEARCH_PROJECTION = new String[]{
            "_id",
            "name",
            "data"};

    /**
     * Cursor-backed adapter that queries contact email rows in the background and shows the name
     * and address of each.
     */
    public static class ContactSuggestionAdapter extends android.widget.CursorAdapter {
        private final ContentResolver contentResolver;

        public ContactSuggestionAdapter(Context context, Cursor c) {
            super(context, c);
            contentResolver = context.getContentResolver();
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // A FilterQueryProvider, when set, replaces the built-in query entirely.
            if (getFilterQueryProvider() != null) {
                return getFilterQueryProvider().runQuery(constraint);
            }
            String selection = null;
            String[] selectionArgs = null;
            // A null constraint leaves selection null, so every email row is returned.
            if (constraint != null) {
                String filter = constraint.toString().trim();
                StringBuilder selectionBuilder = new StringBuilder();
                // Both the name and the address are upper-cased and matched with GLOB; the
                // argument gets a trailing "*", so "bo" becomes "BO*", a case-insensitive prefix
                // match on either column.
                selectionBuilder.append("UPPER(").append("name").append(") GLOB ?");
                selectionBuilder.append(" OR ");
                selectionBuilder.append("UPPER(").append("data").append(") GLOB ?");
                selection = selectionBuilder.toString();
                selectionArgs = new String[]{filter.toString().toUpperCase() + "*", filter.toString().toUpperCase() + "*"};
            }
            // Rows come back sorted by name.
            return contentResolver.query(Contacts.ContactMethods.CONTENT_EMAIL_URI, SEARCH_PROJECTION, selection, selectionArgs, "name ASC");
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // newView fills the new row directly; bindView repeats the same fill for rows that are
            // reused.
            RelativeLayout row = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_view_contact, parent, false);
            TextView txtDisplayName = row.findViewById(R.id.txtDisplayName);
            TextView txtemailIddisplay = row.findViewById(R.id.txtemailIddisplay);

            txtDisplayName.setText(cursor.getString(1));
            txtemailIddisplay.setText(cursor.getString(2));

            return row;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView txtDisplayName = view.findViewById(R.id.txtDisplayName);
            TextView txtemailIddisplay = view.findViewById(R.id.txtemailIddisplay);

            txtDisplayName.setText(cursor.getString(1));
            txtemailIddisplay.setText(cursor.getString(2));

        }

        @Override
        public String convertToString(Cursor cursor) {
            // This address is the text replaceText receives when a suggestion is picked.
            return cursor.getString(2);
        }
    }

}
