package com.drasadex.mortgage.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MortgageProvider reached through the app's ContentResolver, as the manifest declares it. */
@RunWith(RobolectricTestRunner.class)
public class MortgageProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static ContentValues loan(String name, String amount) {
        ContentValues values = new ContentValues();
        values.put("loan_name", name);
        values.put("loan_amount", amount);
        return values;
    }

    private String amountOf(Uri uri) {
        try (Cursor cursor = resolver.query(uri, new String[]{"loan_name", "loan_amount"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) + "=" + cursor.getString(1) : null;
        }
    }

    @Test
    public void insertQueryUpdateDeleteAndBulkInsert() {
        Uri uri = resolver.insert(MortgageContract.Loans.CONTENT_URI, loan("House", "200000"));
        assertEquals("House=200000", amountOf(uri));

        assertEquals(1, resolver.update(uri, loan("House", "150000"), null, null));
        assertEquals("House=150000", amountOf(uri));

        assertEquals(2, resolver.bulkInsert(MortgageContract.Loans.CONTENT_URI,
                new ContentValues[]{loan("A", "1"), loan("B", "2")}));
        try (Cursor cursor = resolver.query(MortgageContract.Loans.CONTENT_URI, null,
                "loan_name IN (?, ?)", new String[]{"A", "B"}, null)) {
            assertEquals(2, cursor.getCount());
        }

        assertEquals(1, resolver.delete(uri, null, null));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertFalse(cursor.moveToFirst());
        }
    }

    @Test(expected = UnsupportedOperationException.class)
    public void unknownUriIsRefused() {
        resolver.insert(Uri.parse("content://com.drasadex.mortgage.data/other"), loan("X", "1"));
    }
}
