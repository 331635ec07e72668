/*
 * Base for loan records kept behind a content provider. Subclasses supply the base uri, the id
 * column, per-record uris, and the read and insert operations. The shared methods here query,
 * copy, delete and name records through the ContentResolver. loadExistingNames collects the names
 * already in use, so makeCopyName and makeUniqueName can return one that is still free. copyRecord
 * then stores a duplicate under such a name, and deleteByIds removes many records with one
 * selection.
 */
package app.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Set;

public abstract class LoanRecordStore {

    /**
     * Only the loan_name column is read when gathering the names already in use.
     */
    interface Projection {
        public static final String[] columns = {"loan_name"};
    }

    public abstract Uri baseUri();

    public abstract void insertSampleLoans(Context context);

    public abstract String getIdColumn();

    public abstract Uri loanUri(String str);

    public abstract ContentValues readValues(ContentResolver contentResolver, Uri uri);

    public abstract String insertNewLoan(Context context);

    /**
     * Maps each non-null loan_name at baseUri to itself, so the map works as a set of taken names.
     * It is empty when the query returns no cursor or no rows.
     */
    private HashMap loadExistingNames(Context context) {
        HashMap<String, String> result = new HashMap<>();
        Uri uri = baseUri();
        Cursor cursor = context.getContentResolver().query(uri, Projection.columns, null, null, null);
        if (cursor != null) {
            boolean finished = cursor.moveToFirst();
            if (finished) {
                do {
                    String name = cursor.getString(0);
                    if (name != null) {
                        result.put(name, name);
                    }
                    finished = cursor.moveToNext();
                } while (finished);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Copies the first row at sourceUri into a new record. _id is left out so the provider assigns
     * a fresh one, loan_name is replaced by newName, and every other column is copied as a string.
     * Nothing is inserted when the query gives null or no rows.
     */
    public void copyRecord(Context context, Uri sourceUri, String newName) {
        Cursor cursor = context.getContentResolver().query(sourceUri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String column = cursor.getColumnName(i);
                if (column.equals("_id")) {
                    continue;
                } else if (column.equals("loan_name")) {
                    values.put("loan_name", newName);
                } else {
                    String value = cursor.getString(i);
                    values.put(column, value);
                }
            }
            Uri baseUri = baseUri();
            context.getContentResolver().insert(baseUri, values);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Builds a single "in" selection, so all ids are deleted in one call and the provider's count
     * of deleted rows is returned. Example: ids {3, 7} with id column "_id" give "_id in (3,7,",
     * then "_id in (3,7)". The set must hold at least one id, because the last character is only
     * the trailing comma when an id was appended.
     */
    public int deleteByIds(Context context, Set ids) {
        StringBuilder builder = new StringBuilder();
        String column = getIdColumn();
        builder.append(column + " in (");
        for (Long id : (Set<Long>) ids) {
            long idValue = id.longValue();
            builder.append(idValue + ",");
        }
        // Replace the trailing comma with the closing parenthesis
        int length = builder.length();
        builder.replace(length - 1, length, ")");
        Uri baseUri = baseUri();
        String query = builder.toString();
        int deleted = context.getContentResolver().delete(baseUri, query, null);
        return deleted;
    }

    public void deleteUri(Context context, Uri uri) {
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Example: for "Car", with "Car - Copy" taken and "Car - Copy 2" free, the result is "Car -
     * Copy 2". A null name starts from "Copy".
     */
    public String makeCopyName(Context context, String name) {
        HashMap existing = loadExistingNames(context);
        String actualName = name == null ? "Copy" : name + " - Copy";
        boolean contains = existing.containsKey(actualName);
        if (contains) {
            // Append an increasing number until the name is free
            int idx = 2;
            String candidate = actualName;
            // The first pass re-tests the base name, which is known to be taken, so numbering
            // starts at 2 and the unnumbered name counts as the first.
            while (existing.containsKey(candidate)) {
                candidate = actualName + " " + Integer.toString(idx);
                idx++;
            }
            return candidate;
        }
        return actualName;
    }

    /**
     * Fills the single argument of the format resource with "1", then "2", "3" and so on, until
     * the result is not among the existing names. The Integer.MAX_VALUE bound ends the loop before
     * idx can overflow.
     */
    protected String makeUniqueName(Context context, int formatId) {
        HashMap existing = loadExistingNames(context);
        Resources resources = context.getResources();
        String actualName = resources.getString(formatId, "1");
        int maxTries = Integer.MAX_VALUE;
        int idx = 2;
        while (idx < maxTries && existing.containsKey(actualName)) {
            actualName = resources.getString(formatId, Integer.toString(idx));
            idx++;
        }
        return actualName;
    }
}
