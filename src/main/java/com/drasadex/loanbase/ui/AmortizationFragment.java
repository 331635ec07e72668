/*
 * Shows the amortization list for one loan and feeds it from the database through a cursor loader.
 * onCreate restores or creates the AmortizationData that it shares with the adapter.
 * onActivityCreated then wires up the list, its decorations and the adapter, and starts loader 1.
 * Each finished load goes through bindLoanData, which parses the loan row into data.setParameters
 * and then has the adapter rebind every item. The data object and the full-screen flag are saved
 * into and restored from the instance state.
 */
package com.drasadex.loanbase.ui;

import com.drasadex.mortgage.R;
import app.ui.DividerDecoration;
import app.ui.SeparatorDecoration;
import app.util.FormatUtil;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasadex.loanbase.ui.widget.RecyclerViewEnhanced;

public class AmortizationFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private RecyclerViewEnhanced recyclerView;
    private AmortizationAdapter adapter;
    private AmortizationData data;
    private boolean fullScreen = false;

    interface LoanKeys {
        /**
         * bindLoanData reads these columns by position, so their order here must match the indexes
         * 0 to 9 used there.
         */
        String [] COLUMNS = new String[]{
                "loan_name",
                "loan_amount",
                "loan_interest_rate",
                "rate_adjustments",
                "loan_term_months",
                "loan_monthly_payment",
                "loan_start_date",
                "total_interest_paid",
                "extra_payments",
                "rounder"
        };
    }

    public void bindLoanData(Loader<Cursor> loader, Cursor cursor) {
        // Only the first row is used; an empty cursor takes the else branch and passes zeros and
        // nulls to setParameters.
        if (cursor.moveToFirst()) {
            String rateAdjustments;
            String extraPayments;

            BaseAdActivity activity = (BaseAdActivity)getActivity();
            // The action bar title is only set in full-screen mode, and a null loan name becomes
            // an empty string before formatting.
            if (fullScreen && activity != null){
                String title = cursor.getString(0);
                if (title == null)
                    title = "";
                title = getString(R.string.amortization_title_FORMAT, title);
                ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null)
                    actionBar.setTitle(title);
            }

            double principal = FormatUtil.unboxDouble(FormatUtil.parseDouble(cursor
                    .getString(1)));
            double interest = FormatUtil.unboxDouble(FormatUtil.parseDouble(cursor
                    .getString(2)));
            rateAdjustments = cursor.getString(3);
            int numPayments = FormatUtil.unboxInt(FormatUtil.parseInt(cursor.getString(4)));
            double monthlyPayment = FormatUtil.unboxDouble(FormatUtil.parseDouble(cursor
                    .getString(5)));
            int[] startDateArr = FormatUtil.parseDate(cursor.getString(6));
            double totalInterest = FormatUtil.unboxDouble(FormatUtil.parseDouble(cursor
                    .getString(7)));
            extraPayments = cursor.getString(8);
            int roundingMode = FormatUtil.parseIntOrDefault(cursor.getString(9), 0);

            data.setParameters(getActivity(), principal, numPayments, interest, rateAdjustments,
                    monthlyPayment, startDateArr, extraPayments, totalInterest, roundingMode);
        }
        else {
            data.setParameters(getActivity(), 0, 0,
                    0, null, 0, null, null, 0, 0);
        }

        // The adapter holds this same data object, so a full rebind is enough to show the new
        // values; the chart rebuilds its plot on that bind.
        adapter.notifyDataSetChanged();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the loan at data.dataUri with no selection or sort order.
        return new CursorLoader(getActivity(), data.dataUri,
                LoanKeys.COLUMNS, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        bindLoanData(loader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public void reloadData(){
        // Uses the same loader id as onActivityCreated, so the existing load is replaced instead
        // of a second one being started.
        LoaderManager.getInstance(this).restartLoader(1, null, this);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // A restored state supplies the data parcel and the flag. A fresh fragment must instead be
        // given arguments with a loan_id string and an optional full_screen flag.
        if (state != null) {
            data = state.getParcelable("amortization_data");
            fullScreen = state.getBoolean("full_screen", false);
        }
        else {
            Bundle args = getArguments();
            String uuid = args.getString("loan_id");
            data = new AmortizationData(uuid, getString(R.string.chart_balance),
                    getString(R.string.chart_interest));
            fullScreen = args.getBoolean("full_screen", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle state) {
        return inflater.inflate(R.layout.fragment_amortization, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        // The list is looked up in the activity's view hierarchy; if it is absent, the method
        // returns before the adapter and loader are set up.
        recyclerView = activity.findViewById(R.id.amortization_list);
        if (recyclerView == null)
            return;

        RecyclerView.LayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setEmptyView(activity.findViewById(android.R.id.empty));
        Drawable divider = activity.getDrawable(R.drawable.divider);
        DividerDecoration dividers = new DividerDecoration(divider);
        recyclerView.addItemDecoration(dividers);
        SeparatorDecoration separators = new SeparatorDecoration(fullScreen);
        recyclerView.addItemDecoration(separators);

        Display display = activity.getWindowManager().getDefaultDisplay();
        float screenWidth = FormatUtil.getWidthDp(display);
        float screenHeight = FormatUtil.getHeightDp(display);

        // The adapter is built once per fragment and reused after the view is recreated, so it
        // keeps the screen sizes measured on the first call.
        if (adapter == null) {
            adapter = new AmortizationAdapter(activity, data,
                    fullScreen, screenWidth, screenHeight);
        }

        recyclerView.setAdapter(adapter);

        // initLoader reuses an existing loader with id 1 after a configuration change and delivers
        // its last cursor again.
        LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            // Detaching the adapter unregisters the old list's observer from the adapter that this
            // fragment keeps.
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onSaveInstanceState (@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in onCreate.
        outState.putParcelable("amortization_data", data);
        outState.putBoolean("full_screen", fullScreen);
    }
}
