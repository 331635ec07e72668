/*
 * Exposes one SQLite table of saved loans through Android's ContentProvider interface, for a
 * collection URI and for single-row URIs whose last path segment is the row id. For query, update
 * and delete, buildQuery turns the matched URI and the caller's selection into a table name, a
 * WHERE clause and an ordered argument list, and each operation hands these to SQLite. Every write
 * then calls notifyUriChanged with the request URI, and query registers its cursor on its URI so
 * cursor holders can learn that data changed. bulkInsert compiles one 60-placeholder INSERT and
 * binds each ContentValues to it inside a single transaction. onCreate must run before any other
 * operation because it creates the dbHelper that every operation uses.
 */
package com.drasadex.mortgage.provider;

import app.util.Logger;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Provider that stores {@link MortgageContract} data. Data is read and written to a local SQLite database.
 */
public class MortgageProvider extends ContentProvider {
    /**
     * Tag passed to every Logger.debug call in this provider, computed once from the given text by
     * Logger.truncateTag.
     */
    private static final String TAG = Logger.truncateTag("MortgageLoanProvider");
	
    /**
     * Set in onCreate and closed in shutdown; delete, insert, query, update and bulkInsert all get
     * their database from it, so a call before onCreate fails with a NullPointerException.
     */
    private MortgageDatabaseHelper dbHelper;

    /**
     * Match codes returned by URI_MATCHER: LOANS for the whole loans collection, LOANS_ID for one
     * loan addressed by a trailing path segment. They only need to differ from each other and from
     * UriMatcher.NO_MATCH.
     */
    private static final int LOANS = 200;
    private static final int LOANS_ID = 201;
    /**
     * Built once when the class loads and shared by every instance; after buildUriMatcher returns,
     * it is only read through match.
     */
    private static final UriMatcher URI_MATCHER = buildUriMatcher();
    /**
     * Maps a table name to that table's column projection map; query looks it up with the table
     * name chosen by buildQuery, so the key and that name must stay identical.
     */
    private static final HashMap PROJECTION_MAP = buildProjectionMap();


    /**
     * Builds the column maps handed to SQLiteQueryBuilder. Each entry maps a column name to
     * itself, so results keep their names, but once the map is set the builder accepts only the
     * names listed here. A column added to the loans table must also be added below, or a query
     * that names it in its projection is rejected.
     */
    private static HashMap buildProjectionMap() {
        HashMap map = new HashMap();

        HashMap<String, String> loanProjectionMap = new HashMap<String, String>();
        loanProjectionMap.put("_id", "_id");
        loanProjectionMap.put("loan_name", "loan_name");
        loanProjectionMap.put("loan_use_purchase_fields", "loan_use_purchase_fields");
        loanProjectionMap.put("loan_solve_for", "loan_solve_for");
        loanProjectionMap.put("purchase_price", "purchase_price");
        loanProjectionMap.put("down_payment", "down_payment");
        loanProjectionMap.put("loan_amount", "loan_amount");
        loanProjectionMap.put("loan_term_months", "loan_term_months");
        loanProjectionMap.put("loan_term_entered_in_years", "loan_term_entered_in_years");
        loanProjectionMap.put("loan_interest_rate", "loan_interest_rate");
        loanProjectionMap.put("loan_start_date", "loan_start_date");
        loanProjectionMap.put("loan_payoff_date", "loan_payoff_date");
        loanProjectionMap.put("loan_monthly_payment", "loan_monthly_payment");
        loanProjectionMap.put("enter_rate_adjustments", "enter_rate_adjustments");
        loanProjectionMap.put("rate_adjustments", "rate_adjustments");
        loanProjectionMap.put("min_loan_interest_rate", "min_loan_interest_rate");
        loanProjectionMap.put("max_loan_interest_rate", "max_loan_interest_rate");
        loanProjectionMap.put("min_loan_monthly_payment", "min_loan_monthly_payment");
        loanProjectionMap.put("max_loan_monthly_payment", "max_loan_monthly_payment");
        loanProjectionMap.put("enter_expenses", "enter_expenses");
        loanProjectionMap.put("property_taxes_unit_entered", "property_taxes_unit_entered");
        loanProjectionMap.put("property_taxes_monthly_amount", "property_taxes_monthly_amount");
        loanProjectionMap.put("property_taxes_monthly_percent", "property_taxes_monthly_percent");
        loanProjectionMap.put("property_taxes_annual_amount", "property_taxes_annual_amount");
        loanProjectionMap.put("property_taxes_annual_percent", "property_taxes_annual_percent");
        loanProjectionMap.put("homeowners_insurance_unit_entered", "homeowners_insurance_unit_entered");
        loanProjectionMap.put("homeowners_insurance_monthly_amount", "homeowners_insurance_monthly_amount");
        loanProjectionMap.put("homeowners_insurance_monthly_percent", "homeowners_insurance_monthly_percent");
        loanProjectionMap.put("homeowners_insurance_annual_amount", "homeowners_insurance_annual_amount");
        loanProjectionMap.put("homeowners_insurance_annual_percent", "homeowners_insurance_annual_percent");
        loanProjectionMap.put("association_fees_unit_entered", "association_fees_unit_entered");
        loanProjectionMap.put("association_fees_monthly_amount", "association_fees_monthly_amount");
        loanProjectionMap.put("association_fees_monthly_percent", "association_fees_monthly_percent");
        loanProjectionMap.put("association_fees_annual_amount", "association_fees_annual_amount");
        loanProjectionMap.put("association_fees_annual_percent", "association_fees_annual_percent");
        loanProjectionMap.put("other_ownership_costs_unit_entered", "other_ownership_costs_unit_entered");
        loanProjectionMap.put("other_ownership_costs_monthly_amount", "other_ownership_costs_monthly_amount");
        loanProjectionMap.put("other_ownership_costs_monthly_percent", "other_ownership_costs_monthly_percent");
        loanProjectionMap.put("other_ownership_costs_annual_amount", "other_ownership_costs_annual_amount");
        loanProjectionMap.put("other_ownership_costs_annual_percent", "other_ownership_costs_annual_percent");
        loanProjectionMap.put("mortgage_insurance_unit_entered", "mortgage_insurance_unit_entered");
        loanProjectionMap.put("mortgage_insurance_monthly_amount", "mortgage_insurance_monthly_amount");
        loanProjectionMap.put("mortgage_insurance_monthly_percent", "mortgage_insurance_monthly_percent");
        loanProjectionMap.put("mortgage_insurance_annual_amount", "mortgage_insurance_annual_amount");
        loanProjectionMap.put("mortgage_insurance_annual_percent", "mortgage_insurance_annual_percent");
        loanProjectionMap.put("monthly_expenses", "monthly_expenses");
        loanProjectionMap.put("total_monthly_payment", "total_monthly_payment");
        loanProjectionMap.put("min_ownership_monthly_payment", "min_ownership_monthly_payment");
        loanProjectionMap.put("max_ownership_monthly_payment", "max_ownership_monthly_payment");
        loanProjectionMap.put("enter_balloon", "enter_balloon");
        loanProjectionMap.put("balloon_month", "balloon_month");
        loanProjectionMap.put("balloon_payment", "balloon_payment");
        loanProjectionMap.put("total_interest_paid", "total_interest_paid");
        loanProjectionMap.put("total_cost_of_loan", "total_cost_of_loan");
        loanProjectionMap.put("effective_interest_rate", "effective_interest_rate");
        loanProjectionMap.put("loan_desc", "loan_desc");
        loanProjectionMap.put("loan_amortization", "loan_amortization");
        loanProjectionMap.put("extra_payments", "extra_payments");
        loanProjectionMap.put("total_interest_saved", "total_interest_saved");
        loanProjectionMap.put("payoff_months_with_extras", "payoff_months_with_extras");
        loanProjectionMap.put("rounder", "rounder");
        loanProjectionMap.put("loan_created", "loan_created");
        loanProjectionMap.put("loan_modified", "loan_modified");
        // The key "loans" is the same string buildQuery stores in queryParams.table; a different
        // key would make query's lookup return null, so no column map would be set.
        map.put("loans", loanProjectionMap);

        return map;
    }

    /**
     * Registers the two URI shapes this provider serves under its authority; any other URI matches
     * nothing and ends in an UnsupportedOperationException in buildQuery, getType, insert and
     * bulkInsert.
     */
    private static UriMatcher buildUriMatcher() {
        // The root code NO_MATCH is what match returns for any URI not registered below, which
        // sends it to the default branches.
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.drasadex.mortgage.data";
        uriMatcher.addURI(authority, "loans", LOANS);
        // "*" matches any single path segment of text, not only digits. For example "loans" gives
        // LOANS, "loans/7" gives LOANS_ID, and "loans/7/x" gives NO_MATCH because it has an extra
        // segment.
        uriMatcher.addURI(authority, "loans/*", LOANS_ID);
        return uriMatcher;
    }

    /**
     * Holds one request's table name, WHERE clause and argument list; buildQuery makes a fresh
     * instance per call, so no state is shared between requests.
     */
    private class QueryParams {
        String table;
        String selection;
        /**
         * Arguments are kept in the order they must bind: the row id from the URI first, then the
         * caller's own arguments, matching the order of "?" marks in the combined selection.
         */
        ArrayList<String> selectionArgs = new ArrayList<>();

        void addSelectionArg(String arg) {
            if (selectionArgs == null) {
                selectionArgs = new ArrayList<>();
            }
            selectionArgs.add(arg);
        }

        /**
         * Appends the caller's arguments after any id argument already added; a null array adds
         * nothing.
         */
        void addSelectionArgs(String[] args) {
            if (args != null) {
                selectionArgs.addAll(Arrays.asList(args));
            }
        }

        /**
         * Converts the list for the SQLiteDatabase and SQLiteQueryBuilder calls. An empty list
         * yields null rather than an empty array, which those calls accept when the selection has
         * no "?" marks.
         */
        String[] toArgsArray() {
            if (selectionArgs.size() > 0) {
                return selectionArgs.toArray(new String[selectionArgs.size()]);
            }
            return null;
        }
    }

    /**
     * Build a query that will be executed.
     */
    private QueryParams buildQuery(Uri uri, String selection, String[] selectionArgs) {
        // Starts with no table and no selection; the switch below fills in the table, and a
        // LOANS_ID match also adds the id argument and an id condition.
        QueryParams queryParams = new QueryParams();
        String selectId = null;

        // The match code decides both the table and whether the result is narrowed to one row; an
        // unknown URI throws here, before any database work happens in the caller.
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case LOANS: {
                queryParams.table = "loans";
                break;
            }
            case LOANS_ID: {
                // The id is read from the URI by the contract helper and bound as a parameter,
                // never placed into the SQL text.
                String loanId = MortgageContract.Loans.getLoanId(uri);
                queryParams.table = "loans";
                // Added before addSelectionArgs runs at the end, so the id becomes the first
                // argument and lines up with the leading "_id=?" in the combined clause.
                queryParams.addSelectionArg(loanId);
                selectId = "_id=?";
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }

        // Three outcomes: a collection URI keeps the caller's selection as is (null selection
        // means every row), a single-row URI with no caller selection uses the id test alone, and
        // a single-row URI with a caller selection joins both with AND.
        if (selectId == null && selection != null) {
            queryParams.selection = selection;
        } else if (selectId != null) {
            if (selection == null) {
                queryParams.selection = selectId;
            } else {
                // Each part is wrapped in parentheses so an OR in the caller's selection cannot
                // escape the id test. For example, uri loans/5 with selection "loan_name=? OR
                // loan_name=?" and args ["A","B"] gives "(_id=?) AND (loan_name=? OR loan_name=?)"
                // with args ["5","A","B"], which still matches only row 5.
                queryParams.selection = "(" + selectId + ") AND (" + selection + ")";
            }
        }

        // Caller arguments go after the id so their order follows the "?" marks written in the
        // caller's selection.
        queryParams.addSelectionArgs(selectionArgs);
        return queryParams;
    }

    /**
     * Deletes the rows chosen by buildQuery and returns how many SQLite removed: all matching rows
     * for the collection URI, or at most the one addressed row for a single-row URI.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Logger.debug(TAG, "delete(uri=" + uri + ")");
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        final QueryParams queryParams = buildQuery(uri, selection, selectionArgs);
        // With a null selection and a collection URI this removes every row of the table.
        final int delete = db.delete(queryParams.table, queryParams.selection, queryParams.toArgsArray());
        // Observers of the request URI are notified even when zero rows were deleted.
        notifyUriChanged(uri);
        return delete;
    }

    /**
     * Tells observers of the given URI that data changed; the null observer argument means no
     * observer is skipped. When the provider has no Context there is no resolver, and the
     * notification is silently skipped.
     */
    private void notifyUriChanged(Uri uri) {
        final Context context = getContext();
        final ContentResolver resolver = context != null ? context.getContentResolver() : null;
        if (resolver != null) {
            resolver.notifyChange(uri, null);
        }
    }

    /**
     * Reports the MIME type per URI shape: a "dir" type for the collection and an "item" type for
     * a single loan, so callers can tell list results from single-row results.
     */
    @Override
    public String getType(Uri uri) {
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case LOANS:
                return "vnd.android.cursor.dir/vnd.com.drasadex.mortgage.loan";
            case LOANS_ID:
                return "vnd.android.cursor.item/vnd.com.drasadex.mortgage.loan";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Inserts one row and returns the URI of the new loan, built from the row id SQLite assigned.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logger.debug(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = URI_MATCHER.match(uri);
        // Only the collection URI accepts inserts; a single-row URI such as "loans/5" falls to the
        // default branch and throws.
        switch (match) {
            case LOANS: {
                // insertOrThrow reports a constraint or other SQLite failure by throwing
                // SQLException, so a failed row never reaches the notification below.
                long id = db.insertOrThrow("loans", null, values);
                if (id == -1) {
                    throw new SQLException("Error inserting loan into " + uri);
                }
                // The notification goes to the collection URI used for the insert, not to the new
                // row's URI.
                notifyUriChanged(uri);
                return MortgageContract.Loans.buildLoanUri(Long.toString(id));
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Only creates the helper and returns true to report that the provider loaded; each operation
     * asks the helper for its database when it runs.
     */
    @Override
    public boolean onCreate() {
        final Context context = getContext();
        dbHelper = new MortgageDatabaseHelper(context);
        return true;
    }

    /**
     * Reads rows from the table chosen by buildQuery, applying the caller's projection, selection
     * and sort order, and returns a cursor watching the request URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Logger.debug(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(projection) + ")");
        // A readable database is enough here because this path never writes.
        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        final QueryParams queryParams = buildQuery(uri, selection, selectionArgs);
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // The column map is applied only when the caller names columns. With a null projection no
        // map is set, so the builder selects every column of the table.
        if (projection != null && queryParams.table != null) {
            queryBuilder.setProjectionMap((Map) PROJECTION_MAP.get(queryParams.table));
        }

        queryBuilder.setTables(queryParams.table);

        // No GROUP BY or HAVING clause is used; sortOrder is passed through unchanged, and null
        // leaves the row order to SQLite.
        final Cursor query = queryBuilder.query(db, projection, queryParams.selection, queryParams.toArgsArray(), null, null, sortOrder);
        final Context context = getContext();
        // Registering the request URI on the cursor lets its holder be told about changes when
        // writes call notifyUriChanged.
        if (context != null) {
            query.setNotificationUri(context.getContentResolver(), uri);
        }
        return query;
    }

    /**
     * Releases the helper's database connections; any later operation must not use the closed
     * helper.
     */
    @Override
    public void shutdown() {
        dbHelper.close();
    }

    /**
     * Updates the rows chosen by buildQuery with the given values and returns how many rows
     * changed. The row filter works the same way as in delete, so a single-row URI updates at most
     * one row and a collection URI with a null selection updates every row.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Logger.debug(TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");

        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        final QueryParams queryParams = buildQuery(uri, selection, selectionArgs);
        int update = db.update(queryParams.table, values, queryParams.selection, queryParams.toArgsArray());
        // As in delete, observers of the request URI are notified even when no row matched.
        notifyUriChanged(uri);

        return update;
    }

    /**
     * Inserts many loans in one transaction with one compiled statement and returns how many rows
     * were supplied. The batch is all or nothing: an unknown URI or any failed row throws, and the
     * finally block then rolls everything back.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues values[]) {
        // An empty batch returns early without opening the database, starting a transaction or
        // sending a notification.
        if (values.length == 0) {
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The match is computed before the transaction starts, but an unknown URI only throws
        // inside the try, where the finally block still ends the transaction.
        final int match = URI_MATCHER.match(uri);
        // One transaction for the whole batch means SQLite commits every row at once instead of
        // once per row, and a failure part way through leaves none of the batch stored.
        db.beginTransaction();
        // Kept null until the statement is compiled, so the finally block closes it only when it
        // exists.
        SQLiteStatement stmt = null;
        try {
            switch (match) {
                case LOANS: {
                    // The column order here fixes each placeholder's 1-based index, and each
                    // binding block below uses the same index, for example loan_desc is 7th in the
                    // list and bound at 7. There are 60 columns and 60 "?" marks. Adding a column
                    // means adding a "?" and a binding block with the matching index. _id,
                    // loan_created and loan_modified are not in the list, so values given for
                    // them, and any key not listed, are ignored here.
                    stmt = db.compileStatement("INSERT INTO loans (loan_name, loan_use_purchase_fields, loan_solve_for, purchase_price, down_payment, loan_amount, loan_desc, loan_interest_rate, loan_start_date, loan_payoff_date, loan_monthly_payment, loan_term_months, loan_term_entered_in_years, enter_expenses, property_taxes_unit_entered, property_taxes_monthly_amount, property_taxes_monthly_percent, property_taxes_annual_amount, property_taxes_annual_percent, homeowners_insurance_unit_entered, homeowners_insurance_monthly_amount, homeowners_insurance_monthly_percent, homeowners_insurance_annual_amount, homeowners_insurance_annual_percent, association_fees_unit_entered, association_fees_monthly_amount, association_fees_monthly_percent, association_fees_annual_amount, association_fees_annual_percent, other_ownership_costs_unit_entered, other_ownership_costs_monthly_amount, other_ownership_costs_monthly_percent, other_ownership_costs_annual_amount, other_ownership_costs_annual_percent, mortgage_insurance_unit_entered, mortgage_insurance_monthly_amount, mortgage_insurance_monthly_percent, mortgage_insurance_annual_amount, mortgage_insurance_annual_percent, monthly_expenses, total_monthly_payment, total_interest_paid, total_cost_of_loan, effective_interest_rate, loan_amortization, extra_payments, total_interest_saved, payoff_months_with_extras, enter_rate_adjustments, rate_adjustments, min_loan_interest_rate, max_loan_interest_rate, min_loan_monthly_payment, max_loan_monthly_payment, min_ownership_monthly_payment, max_ownership_monthly_payment, enter_balloon, balloon_month, balloon_payment, rounder) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                    // Each ContentValues is bound to all 60 placeholders and executed before
                    // moving to the next, so the same compiled statement serves every row.
                    for (ContentValues value : values) {
                        // 1. loan_name
                        {
                            // getAsString returns a number's text form, so a Double price is
                            // stored as its string; a missing key or a null value binds SQL NULL.
                            String valueString = value.getAsString("loan_name");
                            if (valueString == null) {
                                stmt.bindNull(1);
                            } else {
                                stmt.bindString(1, valueString);
                            }
                        }
                        // 2. loan_use_purchase_fields
                        {
                            // Flag columns are never NULL: only a value that reads as true binds
                            // 1, while false, a missing key or a value getAsBoolean cannot read
                            // binds 0. getAsBoolean also treats a non-zero number and the strings
                            // "true" or "1" as true.
                            Boolean valueBoolean = value.getAsBoolean("loan_use_purchase_fields");
                            if ((valueBoolean != null) && (valueBoolean)) {
                                stmt.bindLong(2, 1);
                            } else {
                                stmt.bindLong(2, 0);
                            }
                        }
                        // 3. loan_solve_for
                        {
                            // getAsInteger converts numbers and numeric strings; a missing key, or
                            // a string that does not parse as an integer, returns null and binds
                            // SQL NULL.
                            Integer valueInteger = value.getAsInteger("loan_solve_for");
                            if (valueInteger == null) {
                                stmt.bindNull(3);
                            } else {
                                stmt.bindLong(3, valueInteger);
                            }
                        }
                        // 4. purchase_price
                        {
                            String valueString = value.getAsString("purchase_price");
                            if (valueString == null) {
                                stmt.bindNull(4);
                            } else {
                                stmt.bindString(4, valueString);
                            }
                        }
                        // 5. down_payment
                        {
                            String valueString = value.getAsString("down_payment");
                            if (valueString == null) {
                                stmt.bindNull(5);
                            } else {
                                stmt.bindString(5, valueString);
                            }
                        }
                        // 6. loan_amount
                        {
                            String valueString = value.getAsString("loan_amount");
                            if (valueString == null) {
                                stmt.bindNull(6);
                            } else {
                                stmt.bindString(6, valueString);
                            }
                        }
                        // 7. loan_desc
                        {
                            String valueString = value.getAsString("loan_desc");
                            if (valueString == null) {
                                stmt.bindNull(7);
                            } else {
                                stmt.bindString(7, valueString);
                            }
                        }
                        // 8. loan_interest_rate
                        {
                            String valueString = value.getAsString("loan_interest_rate");
                            if (valueString == null) {
                                stmt.bindNull(8);
                            } else {
                                stmt.bindString(8, valueString);
                            }
                        }
                        // 9. loan_start_date
                        {
                            String valueString = value.getAsString("loan_start_date");
                            if (valueString == null) {
                                stmt.bindNull(9);
                            } else {
                                stmt.bindString(9, valueString);
                            }
                        }
                        // 10. loan_payoff_date
                        {
                            String valueString = value.getAsString("loan_payoff_date");
                            if (valueString == null) {
                                stmt.bindNull(10);
                            } else {
                                stmt.bindString(10, valueString);
                            }
                        }
                        // 11. loan_monthly_payment
                        {
                            String valueString = value.getAsString("loan_monthly_payment");
                            if (valueString == null) {
                                stmt.bindNull(11);
                            } else {
                                stmt.bindString(11, valueString);
                            }
                        }
                        // 12. loan_term_months
                        {
                            // This term in months is bound as text, like the amounts, whatever
                            // numeric type the caller put in the values.
                            String valueString = value.getAsString("loan_term_months");
                            if (valueString == null) {
                                stmt.bindNull(12);
                            } else {
                                stmt.bindString(12, valueString);
                            }
                        }
                        // 13. loan_term_entered_in_years
                        {
                            // Same rule as the other flags: only a true value binds 1, anything
                            // else binds 0.
                            Boolean valueBoolean = value.getAsBoolean("loan_term_entered_in_years");
                            if ((valueBoolean != null) && (valueBoolean)) {
                                stmt.bindLong(13, 1);
                            } else {
                                stmt.bindLong(13, 0);
                            }
                        }
                        // 14. enter_expenses
                        {
                            Boolean valueBoolean = value.getAsBoolean("enter_expenses");
                            if ((valueBoolean != null) && (valueBoolean)) {
                                stmt.bindLong(14, 1);
                            } else {
                                stmt.bindLong(14, 0);
                            }
                        }
                        // 15. property_taxes_unit_entered
                        {
                            // Each expense group starts with an integer unit code bound as a long;
                            // the four amount and percent fields after it are bound as text.
                            Integer valueInteger = value.getAsInteger("property_taxes_unit_entered");
                            if (valueInteger == null) {
                                stmt.bindNull(15);
                            } else {
                                stmt.bindLong(15, valueInteger);
                            }
                        }
                        // 16. property_taxes_monthly_amount
                        {
                            String valueString = value.getAsString("property_taxes_monthly_amount");
                            if (valueString == null) {
                                stmt.bindNull(16);
                            } else {
                                stmt.bindString(16, valueString);
                            }
                        }
                        // 17. property_taxes_monthly_percent
                        {
                            String valueString = value.getAsString("property_taxes_monthly_percent");
                            if (valueString == null) {
                                stmt.bindNull(17);
                            } else {
                                stmt.bindString(17, valueString);
                            }
                        }
                        // 18. property_taxes_annual_amount
                        {
                            String valueString = value.getAsString("property_taxes_annual_amount");
                            if (valueString == null) {
                                stmt.bindNull(18);
                            } else {
                                stmt.bindString(18, valueString);
                            }
                        }
                        // 19. property_taxes_annual_percent
                        {
                            String valueString = value.getAsString("property_taxes_annual_percent");
                            if (valueString == null) {
                                stmt.bindNull(19);
                            } else {
                                stmt.bindString(19, valueString);
                            }
                        }
                        // 20. homeowners_insurance_unit_entered
                        {
                            Integer valueInteger = value.getAsInteger("homeowners_insurance_unit_entered");
                            if (valueInteger == null) {
                                stmt.bindNull(20);
                            } else {
                                stmt.bindLong(20, valueInteger);
                            }
                        }
                        // 21. homeowners_insurance_monthly_amount
                        {
                            String valueString = value.getAsString("homeowners_insurance_monthly_amount");
                            if (valueString == null) {
                                stmt.bindNull(21);
                            } else {
                                stmt.bindString(21, valueString);
                            }
                        }
                        // 22. homeowners_insurance_monthly_percent
                        {
                            String valueString = value.getAsString("homeowners_insurance_monthly_percent");
                            if (valueString == null) {
                                stmt.bindNull(22);
                            } else {
                                stmt.bindString(22, valueString);
                            }
                        }
                        // 23. homeowners_insurance_annual_amount
                        {
                            String valueString = value.getAsString("homeowners_insurance_annual_amount");
                            if (valueString == null) {
                                stmt.bindNull(23);
                            } else {
                                stmt.bindString(23, valueString);
                            }
                        }
                        // 24. homeowners_insurance_annual_percent
                        {
                            String valueString = value.getAsString("homeowners_insurance_annual_percent");
                            if (valueString == null) {
                                stmt.bindNull(24);
                            } else {
                                stmt.bindString(24, valueString);
                            }
                        }
                        // 25. association_fees_unit_entered
                        {
                            Integer valueInteger = value.getAsInteger("association_fees_unit_entered");
                            if (valueInteger == null) {
                                stmt.bindNull(25);
                            } else {
                                stmt.bindLong(25, valueInteger);
                            }
                        }
                        // 26. association_fees_monthly_amount
                        {
                            String valueString = value.getAsString("association_fees_monthly_amount");
                            if (valueString == null) {
                                stmt.bindNull(26);
                            } else {
                                stmt.bindString(26, valueString);
                            }
                        }
                        // 27. association_fees_monthly_percent
                        {
                            String valueString = value.getAsString("association_fees_monthly_percent");
                            if (valueString == null) {
                                stmt.bindNull(27);
                            } else {
                                stmt.bindString(27, valueString);
                            }
                        }
                        // 28. association_fees_annual_amount
                        {
                            String valueString = value.getAsString("association_fees_annual_amount");
                            if (valueString == null) {
                                stmt.bindNull(28);
                            } else {
                                stmt.bindString(28, valueString);
                            }
                        }
                        // 29. association_fees_annual_percent
                        {
                            String valueString = value.getAsString("association_fees_annual_percent");
                            if (valueString == null) {
                                stmt.bindNull(29);
                            } else {
                                stmt.bindString(29, valueString);
                            }
                        }
                        // 30. other_ownership_costs_unit_entered
                        {
                            Integer valueInteger = value.getAsInteger("other_ownership_costs_unit_entered");
                            if (valueInteger == null) {
                                stmt.bindNull(30);
                            } else {
                                stmt.bindLong(30, valueInteger);
                            }
                        }
                        // 31. other_ownership_costs_monthly_amount
                        {
                            String valueString = value.getAsString("other_ownership_costs_monthly_amount");
                            if (valueString == null) {
                                stmt.bindNull(31);
                            } else {
                                stmt.bindString(31, valueString);
                            }
                        }
                        // 32. other_ownership_costs_monthly_percent
                        {
                            String valueString = value.getAsString("other_ownership_costs_monthly_percent");
                            if (valueString == null) {
                                stmt.bindNull(32);
                            } else {
                                stmt.bindString(32, valueString);
                            }
                        }
                        // 33. other_ownership_costs_annual_amount
                        {
                            String valueString = value.getAsString("other_ownership_costs_annual_amount");
                            if (valueString == null) {
                                stmt.bindNull(33);
                            } else {
                                stmt.bindString(33, valueString);
                            }
                        }
                        // 34. other_ownership_costs_annual_percent
                        {
                            String valueString = value.getAsString("other_ownership_costs_annual_percent");
                            if (valueString == null) {
                                stmt.bindNull(34);
                            } else {
                                stmt.bindString(34, valueString);
                            }
                        }
                        // 35. mortgage_insurance_unit_entered
                        {
                            Integer valueInteger = value.getAsInteger("mortgage_insurance_unit_entered");
                            if (valueInteger == null) {
                                stmt.bindNull(35);
                            } else {
                                stmt.bindLong(35, valueInteger);
                            }
                        }
                        // 36. mortgage_insurance_monthly_amount
                        {
                            String valueString = value.getAsString("mortgage_insurance_monthly_amount");
                            if (valueString == null) {
                                stmt.bindNull(36);
                            } else {
                                stmt.bindString(36, valueString);
                            }
                        }
                        // 37. mortgage_insurance_monthly_percent
                        {
                            String valueString = value.getAsString("mortgage_insurance_monthly_percent");
                            if (valueString == null) {
                                stmt.bindNull(37);
                            } else {
                                stmt.bindString(37, valueString);
                            }
                        }
                        // 38. mortgage_insurance_annual_amount
                        {
                            String valueString = value.getAsString("mortgage_insurance_annual_amount");
                            if (valueString == null) {
                                stmt.bindNull(38);
                            } else {
                                stmt.bindString(38, valueString);
                            }
                        }
                        // 39. mortgage_insurance_annual_percent
                        {
                            String valueString = value.getAsString("mortgage_insurance_annual_percent");
                            if (valueString == null) {
                                stmt.bindNull(39);
                            } else {
                                stmt.bindString(39, valueString);
                            }
                        }
                        // 40. monthly_expenses
                        {
                            String valueString = value.getAsString("monthly_expenses");
                            if (valueString == null) {
                                stmt.bindNull(40);
                            } else {
                                stmt.bindString(40, valueString);
                            }
                        }
                        // 41. total_monthly_payment
                        {
                            String valueString = value.getAsString("total_monthly_payment");
                            if (valueString == null) {
                                stmt.bindNull(41);
                            } else {
                                stmt.bindString(41, valueString);
                            }
                        }
                        // 42. total_interest_paid
                        {
                            String valueString = value.getAsString("total_interest_paid");
                            if (valueString == null) {
                                stmt.bindNull(42);
                            } else {
                                stmt.bindString(42, valueString);
                            }
                        }
                        // 43. total_cost_of_loan
                        {
                            String valueString = value.getAsString("total_cost_of_loan");
                            if (valueString == null) {
                                stmt.bindNull(43);
                            } else {
                                stmt.bindString(43, valueString);
                            }
                        }
                        // 44. effective_interest_rate
                        {
                            String valueString = value.getAsString("effective_interest_rate");
                            if (valueString == null) {
                                stmt.bindNull(44);
                            } else {
                                stmt.bindString(44, valueString);
                            }
                        }
                        // 45. loan_amortization
                        {
                            // These columns are bound as text like the amounts, with NULL for a
                            // missing key.
                            String valueString = value.getAsString("loan_amortization");
                            if (valueString == null) {
                                stmt.bindNull(45);
                            } else {
                                stmt.bindString(45, valueString);
                            }
                        }
                        // 46. extra_payments
                        {
                            String valueString = value.getAsString("extra_payments");
                            if (valueString == null) {
                                stmt.bindNull(46);
                            } else {
                                stmt.bindString(46, valueString);
                            }
                        }
                        // 47. total_interest_saved
                        {
                            String valueString = value.getAsString("total_interest_saved");
                            if (valueString == null) {
                                stmt.bindNull(47);
                            } else {
                                stmt.bindString(47, valueString);
                            }
                        }
                        // 48. payoff_months_with_extras
                        {
                            String valueString = value.getAsString("payoff_months_with_extras");
                            if (valueString == null) {
                                stmt.bindNull(48);
                            } else {
                                stmt.bindString(48, valueString);
                            }
                        }
                        // 49. enter_rate_adjustments
                        {
                            // The rate-adjustment flag follows the same 0 or 1 rule, never NULL.
                            Boolean valueBoolean = value.getAsBoolean("enter_rate_adjustments");
                            if ((valueBoolean != null) && (valueBoolean)) {
                                stmt.bindLong(49, 1);
                            } else {
                                stmt.bindLong(49, 0);
                            }
                        }
                        // 50. rate_adjustments
                        {
                            String valueString = value.getAsString("rate_adjustments");
                            if (valueString == null) {
                                stmt.bindNull(50);
                            } else {
                                stmt.bindString(50, valueString);
                            }
                        }
                        // 51. min_loan_interest_rate
                        {
                            String valueString = value.getAsString("min_loan_interest_rate");
                            if (valueString == null) {
                                stmt.bindNull(51);
                            } else {
                                stmt.bindString(51, valueString);
                            }
                        }
                        // 52. max_loan_interest_rate
                        {
                            String valueString = value.getAsString("max_loan_interest_rate");
                            if (valueString == null) {
                                stmt.bindNull(52);
                            } else {
                                stmt.bindString(52, valueString);
                            }
                        }
                        // 53. min_loan_monthly_payment
                        {
                            String valueString = value.getAsString("min_loan_monthly_payment");
                            if (valueString == null) {
                                stmt.bindNull(53);
                            } else {
                                stmt.bindString(53, valueString);
                            }
                        }
                        // 54. max_loan_monthly_payment
                        {
                            String valueString = value.getAsString("max_loan_monthly_payment");
                            if (valueString == null) {
                                stmt.bindNull(54);
                            } else {
                                stmt.bindString(54, valueString);
                            }
                        }
                        // 55. min_ownership_monthly_payment
                        {
                            String valueString = value.getAsString("min_ownership_monthly_payment");
                            if (valueString == null) {
                                stmt.bindNull(55);
                            } else {
                                stmt.bindString(55, valueString);
                            }
                        }
                        // 56. max_ownership_monthly_payment
                        {
                            String valueString = value.getAsString("max_ownership_monthly_payment");
                            if (valueString == null) {
                                stmt.bindNull(56);
                            } else {
                                stmt.bindString(56, valueString);
                            }
                        }
                        // 57. enter_balloon
                        {
                            // The balloon flag follows the same 0 or 1 rule; the month and payment
                            // after it are bound as text.
                            Boolean valueBoolean = value.getAsBoolean("enter_balloon");
                            if ((valueBoolean != null) && (valueBoolean)) {
                                stmt.bindLong(57, 1);
                            } else {
                                stmt.bindLong(57, 0);
                            }
                        }
                        // 58. balloon_month
                        {
                            String valueString = value.getAsString("balloon_month");
                            if (valueString == null) {
                                stmt.bindNull(58);
                            } else {
                                stmt.bindString(58, valueString);
                            }
                        }
                        // 59. balloon_payment
                        {
                            String valueString = value.getAsString("balloon_payment");
                            if (valueString == null) {
                                stmt.bindNull(59);
                            } else {
                                stmt.bindString(59, valueString);
                            }
                        }
                        // 60. rounder
                        {
                            // The last placeholder, index 60, matching the last column of the
                            // INSERT list; it is an integer that is NULL when missing or
                            // unparsable.
                            Integer valueInteger = value.getAsInteger("rounder");
                            if (valueInteger == null) {
                                stmt.bindNull(60);
                            } else {
                                stmt.bindLong(60, valueInteger);
                            }
                        }
                        // executeInsert returns the new row id or -1; throwing on -1 abandons the
                        // whole batch, since the transaction is then never marked successful.
                        long id = stmt.executeInsert();
                        if (id == -1) {
                            throw new SQLException("Error inserting loan into " + uri);
                        }
                        // Resets every placeholder to NULL before the next row is bound.
                        stmt.clearBindings();
                    }
                    break;
                }
                default: {
                    throw new UnsupportedOperationException("Unknown uri: " + uri);
                }
            }
            // Marks the transaction to commit; the commit itself happens at endTransaction in the
            // finally block.
            db.setTransactionSuccessful();
            // Sent once for the whole batch rather than once per row.
            notifyUriChanged(uri);
            // Equals the number of rows stored, because any row that failed would have thrown
            // before this point.
            return values.length;
        } finally {
            // Closing the statement in finally releases it on both success and failure paths.
            if (stmt != null) {
                stmt.close();
            }
            // Commits if setTransactionSuccessful was reached, otherwise rolls back every row
            // bound in this call.
            db.endTransaction();
        }
    }

}
