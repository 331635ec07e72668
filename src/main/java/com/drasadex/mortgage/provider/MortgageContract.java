package com.drasadex.mortgage.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class MortgageContract {

    // URI details for loans
    private static final Uri BASE_URI = Uri.parse("content://com.drasadex.mortgage.data");

    public static abstract class Loans implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("loans").build();

        // Build a uri pointing to a specific loan in the db
        public static Uri buildLoanUri(String loanId) {
            return CONTENT_URI.buildUpon().appendPath(loanId).build();
        }

        // Extracts the loan id from a loan uri
        public static String getLoanId(Uri loanUri) {
            // Assumes the path loans/<id>. For loans/7 the segments are [loans, 7], so index 1 is
            // 7. A bare CONTENT_URI has only one segment, so this throws.
            return loanUri.getPathSegments().get(1);
        }

    }

}
