/*
 * Drives the app's loan provider through the Robolectric ContentResolver. Rows are inserted, read,
 * updated and deleted by collection URI and by item URI, bulk-inserted across every column, and
 * refused on URIs the provider does not match. rows reads loan_name and loan_amount in _id order
 * as name=amount strings, so each assertion compares a whole ordered list. Each test relies on
 * starting with an empty table.
 */
package com.drasadex.mortgage.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MortgageProvider reached through the app's ContentResolver, as the manifest declares it. */
@RunWith(RobolectricTestRunner.class)
public class MortgageProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues loan(String name, String amount) {
        ContentValues values = new ContentValues();
        values.put("loan_name", name);
        values.put("loan_amount", amount);
        return values;
    }

    /** "name=amount" of each row the query gives, in _id order. */
    private List<String> rows(Uri uri, String selection, String... args) {
        List<String> out = new ArrayList<>();
        // Indexes 0 and 1 follow this projection, and sorting by _id keeps insertion order.
        try (Cursor cursor = resolver.query(uri, new String[]{"loan_name", "loan_amount"}, selection, args, "_id")) {
            while (cursor.moveToNext()) {
                out.add(cursor.getString(0) + "=" + cursor.getString(1));
            }
        }
        return out;
    }

    @Test
    public void insertQueryUpdateAndDeleteByItemAndByCollection() {
        // insert returns the new row's item URI; house then reads, updates and deletes only that
        // row.
        Uri house = resolver.insert(MortgageContract.Loans.CONTENT_URI, loan("House", "200000"));
        resolver.insert(MortgageContract.Loans.CONTENT_URI, loan("Flat", "90000"));
        resolver.insert(MortgageContract.Loans.CONTENT_URI, loan("Boat", "30000"));
        assertEquals(Arrays.asList("House=200000"), rows(house, null));
        // The IN filter skips Flat, and _id order puts House before Boat.
        assertEquals(Arrays.asList("House=200000", "Boat=30000"),
                rows(MortgageContract.Loans.CONTENT_URI, "loan_name IN (?, ?)", "House", "Boat"));
        // On an item the caller's selection only narrows: its OR doesn't reach other rows.
        assertEquals(Arrays.asList(), rows(house, "loan_name=? OR loan_name=?", "Flat", "Boat"));

        // House's item URI with a selection naming Flat matches no row, so nothing changes and the
        // count is 0; the matching selection on the next line updates exactly House.
        assertEquals(0, resolver.update(house, loan("House", "1"), "loan_name=?", new String[]{"Flat"}));
        assertEquals(1, resolver.update(house, loan("House", "150000"), "loan_name=?", new String[]{"House"}));
        assertEquals(Arrays.asList("House=150000", "Flat=90000", "Boat=30000"), rows(MortgageContract.Loans.CONTENT_URI, null));

        // Deleting by item needs no selection; the collection delete then matches Boat by name,
        // leaving only Flat.
        assertEquals(1, resolver.delete(house, null, null));
        assertEquals(1, resolver.delete(MortgageContract.Loans.CONTENT_URI, "loan_name=?", new String[]{"Boat"}));
        assertEquals(Arrays.asList("Flat=90000"), rows(MortgageContract.Loans.CONTENT_URI, null));
    }

    @Test
    public void bulkInsertWritesEachColumnOfEveryRowInItsPlace() {
        String[] columns;
        // A null projection returns every column, and columns keeps that order so the indexes line
        // up with the later read.
        try (Cursor cursor = resolver.query(MortgageContract.Loans.CONTENT_URI, null, null, null, null)) {
            columns = cursor.getColumnNames();
        }
        // Flag columns get only 0 or 1; _id, loan_created and loan_modified are neither written
        // nor compared.
        List<String> flags = Arrays.asList("loan_use_purchase_fields", "loan_term_entered_in_years",
                "enter_expenses", "enter_rate_adjustments", "enter_balloon");
        List<String> stored = Arrays.asList("_id", "loan_created", "loan_modified");
        ContentValues[] rows = {new ContentValues(), new ContentValues()};
        StringBuilder expected = new StringBuilder();
        for (int row = 0; row < rows.length; row++) {
            for (int i = 0; i < columns.length; i++) {
                if (!stored.contains(columns[i])) {
                    // Other columns get i*10+row, unique per column and row: index 4 gives 40,
                    // then 41. Flags alternate by (i+row)%2, so a flag at index 5 gives 1, then 0.
                    // A value landing in the wrong column or row changes the text.
                    int value = flags.contains(columns[i]) ? (i + row) % 2 : i * 10 + row;
                    rows[row].put(columns[i], value);
                    expected.append(columns[i]).append('=').append(value).append('\n');
                }
            }
        }
        assertEquals(2, resolver.bulkInsert(MortgageContract.Loans.CONTENT_URI, rows));

        StringBuilder actual = new StringBuilder();
        try (Cursor cursor = resolver.query(MortgageContract.Loans.CONTENT_URI, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < columns.length; i++) {
                    if (!stored.contains(columns[i])) {
                        // getString reads an integer column back as its decimal text, matching how
                        // expected appended the int.
                        actual.append(columns[i]).append('=').append(cursor.getString(i)).append('\n');
                    }
                }
            }
        }
        // Both strings list the columns in the same order, row after row, so row order is checked
        // too.
        assertEquals(expected.toString(), actual.toString());
    }

    @Test
    public void unknownUrisAreRefused() {
        // other matches no table and loans/1/x goes one segment past an item URI; all five
        // operations must throw on both.
        for (String path : new String[]{"other", "loans/1/x"}) {
            Uri uri = Uri.parse("content://com.drasadex.mortgage.data/" + path);
            assertThrows(UnsupportedOperationException.class, () -> resolver.insert(uri, loan("X", "1")));
            assertThrows(UnsupportedOperationException.class, () -> resolver.query(uri, null, null, null, null));
            assertThrows(UnsupportedOperationException.class, () -> resolver.update(uri, loan("X", "1"), null, null));
            assertThrows(UnsupportedOperationException.class, () -> resolver.delete(uri, null, null));
            assertThrows(UnsupportedOperationException.class,
                    () -> resolver.bulkInsert(uri, new ContentValues[]{loan("X", "1")}));
        }
        // Insert is accepted only on the collection URI; on an item URI it throws too.
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(
                MortgageContract.Loans.buildLoanUri("1"), loan("X", "1")));
        // None of the refused calls left a row behind.
        assertEquals(Arrays.asList(), rows(MortgageContract.Loans.CONTENT_URI, null));
    }
}
