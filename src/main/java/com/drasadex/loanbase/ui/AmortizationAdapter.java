/*
 * Builds the rows of a loan's amortization list. Position 0 holds a line chart of the balance and
 * interest series from the shared AmortizationData, and every later position shows one payment's
 * date, payment, principal, interest, total interest and balance. The item count and view types
 * come from data.getNumPayments. onCreateViewHolder inflates a chart holder or a row holder
 * according to the type, and onBindViewHolder either rebuilds the whole chart through
 * configureChart or fills a row from the data arrays. The fullScreen flag and the screen sizes
 * given at construction set the chart's tick counts and choose the row layout.
 */
package com.drasadex.loanbase.ui;

import com.drasadex.mortgage.R;
import app.util.FormatUtil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.androidplot.ui.Anchor;
import com.androidplot.ui.DynamicTableModel;
import com.androidplot.ui.HorizontalPositioning;
import com.androidplot.ui.Size;
import com.androidplot.ui.SizeMode;
import com.androidplot.ui.VerticalPositioning;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.StepMode;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Calendar;

public class AmortizationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Locale's short date style, shared by all instances. It formats the bottom axis labels and
     * also a sample date that estimates how wide those labels get.
     */
    private static final DateFormat dateFormat;

    static {
        dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    }

    private final LayoutInflater inflater;
    private final AmortizationData data;
    /**
     * When true, rows use the full-screen layout and the chart ignores the tablet and landscape
     * resource flags.
     */
    private boolean fullScreen;
    /**
     * Screen sizes fixed at construction: screenWidth decides how many date ticks fit, and
     * screenHeight how many value ticks.
     */
    private float screenWidth;
    private float screenHeight;


    static class ChartHolder extends RecyclerView.ViewHolder {
        XYPlot chart;

        ChartHolder(View v) {
            super(v);
            chart = v.findViewById(R.id.amortization_chart);
        }
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView amountView;
        TextView rateView;
        TextView termView;
        TextView paymentView;
        TextView startDateView;

        /**
         * Fields are bound, in declaration order, to the row's date, payment, principal, interest,
         * total interest and balance views.
         */
        RowHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.row_date);
            amountView = v.findViewById(R.id.row_payment);
            rateView = v.findViewById(R.id.row_principal);
            termView = v.findViewById(R.id.row_interest);
            paymentView = v.findViewById(R.id.row_total_interest);
            startDateView = v.findViewById(R.id.row_balance);
        }
    }

    AmortizationAdapter(final Context context, final AmortizationData data, boolean fullScreen, float
            screenWidth, float screenHeight) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.fullScreen = fullScreen;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    @Override
    public int getItemCount() {
        // No payments gives an empty list with no chart. Otherwise there is one chart item plus
        // one row per payment, so 360 payments give 361 items.
        if (data.getNumPayments() == 0)
            return 0;
        else
            return 1 + data.getNumPayments();
    }

    @Override
    public int getItemViewType(int i) {
        // Type 0 is the chart at the top and type 1 is every payment row; onCreateViewHolder
        // branches on these two values.
        if (i == 0)
            return 0;
        else
            return 1;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private void configureChart(ChartHolder holder){
        Resources res = holder.itemView.getResources();
        XYPlot plot = holder.chart;
        // Removes series added by an earlier bind, so rebinding the same holder does not draw them
        // twice.
        plot.clear();
        boolean tablet = false;
        boolean landscape = false;

        // The tablet and landscape flags are only read from resources outside full-screen mode; in
        // full-screen mode both stay false.
        if (!fullScreen) {
            tablet = 1 == res.getInteger(R.integer.tablet_flag);
            landscape = 1 == res.getInteger(R.integer.landscape_flag);
        }

        plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new Format() {
            @Override
            public StringBuffer format(Object object, StringBuffer buffer,
                                       FieldPosition field) {
                // Each bottom tick value counts months after the loan start: a tick at 12.4 rounds
                // to 12 and is shown as the start date plus twelve months.
                int tickNum = (int) Math.round(((Number) object).doubleValue());
                int[] start = data.getStartDate();
                Calendar tickCal = Calendar.getInstance();
                // The start array goes straight into Calendar.set as year, month and day, so its
                // month must follow Calendar's zero-based numbering.
                tickCal.set(start[0], start[1], start[2]);

                if (tickNum != 0){
                    tickCal.add(Calendar.MONTH, tickNum);
                }

                return dateFormat.format(tickCal.getTime(), buffer, field);
            }

            @Override
            public Object parseObject(String string, ParsePosition position) {
                throw new UnsupportedOperationException("Not yet implemented.");
            }
        });

        plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(FormatUtil
                .wholeCurrencyFormat);
        float strokeWidth = PixelUtils.dpToPix(res.getInteger
                (R.integer.chart_stroke_width_dp));

        LineAndPointFormatter balanceFormat = new LineAndPointFormatter(Color.rgb(76, 175, 80),
                null, null, null);
        balanceFormat.getLinePaint().setStrokeJoin(Paint.Join.ROUND);
        balanceFormat.getLinePaint().setStrokeWidth(strokeWidth);
        plot.addSeries(data.balanceSeries, balanceFormat);

        LineAndPointFormatter interestFormat = new LineAndPointFormatter(Color.rgb(255, 110, 64),
                null, null, null);
        interestFormat.getLinePaint().setStrokeJoin(Paint.Join.ROUND);
        interestFormat.getLinePaint().setStrokeWidth(strokeWidth);
        plot.addSeries(data.interestSeries, interestFormat);

        // show the legend entries side by side in one row:
        plot.getLegend().setTableModel(new DynamicTableModel(2, 1));
        plot.getLegend().setSize(new Size(
                res.getDimension(R.dimen.chart_legend_width), SizeMode.ABSOLUTE,
                res.getDimension(R.dimen.chart_legend_height), SizeMode.ABSOLUTE));
        plot.getLegend().setPadding(10, 1, 1, 1);
        plot.getLegend().position(0.25f, HorizontalPositioning.RELATIVE_TO_LEFT,
                PixelUtils.dpToPix(4), VerticalPositioning.ABSOLUTE_FROM_TOP, Anchor.LEFT_TOP);
        plot.getLegend().setDrawIconBackgroundEnabled(false);

        //determine label width
        Calendar dateLabel = Calendar.getInstance();
        // A date with a two-digit month and day and a four-digit year gives the longest short date
        // in the current locale. More than eight characters switches to wider labels, a lower tick
        // minimum and the wide right margin.
        dateLabel.set(2028, Calendar.DECEMBER, 30);
        String labelText = dateFormat.format(dateLabel.getTime());
        double labelWidth = 85;
        int multiplier = 4;
        boolean wideLabels = false;
        if (labelText.length() > 8) {
            labelWidth = 100;
            multiplier = 3;
            wideLabels = true;
        }

        // Example: a width of 400 gives floor(400 / 85) = 4 ticks. A tablet halves that to 2, the
        // minimum raises it back to 4, and a loan of 2 payments then caps it at 3. The cap runs
        // last, so short loans can end up below the minimum.
        double numTicksX = Math.floor(screenWidth / labelWidth);
        if (tablet)
            numTicksX = Math.floor(numTicksX / 2);

        numTicksX = numTicksX < multiplier ? multiplier : numTicksX;
        numTicksX = numTicksX > this.data.getNumPayments() + 1 ? (this.data.getNumPayments() + 1)
                : numTicksX;
        plot.setDomainStep(StepMode.SUBDIVIDE, numTicksX);

        double numTicksY = 5;
        // Value ticks start at 5 and gain one per 50 units of height above 450. A height of 800
        // gives 5 + 7 = 12, which is halved to 6 in landscape, while in portrait the 12 is capped
        // to 11. Heights below 500 keep 5.
        if (screenHeight >= 500) {
            numTicksY += Math.floor((screenHeight - 450) / 50f);
            if (landscape)
                numTicksY /= 2f;
        }
        numTicksY = numTicksY > 11 ? 11 : numTicksY;
        plot.setRangeStep(StepMode.SUBDIVIDE, numTicksY);

        // Grid lines are dashed 3 dp on, 3 dp off.
        float[] dashes = new float[]{PixelUtils.dpToPix(3),
                PixelUtils
                        .dpToPix(3)};
        DashPathEffect lineStyle = new DashPathEffect(dashes, 0);
        plot.getGraph().getDomainGridLinePaint()
                .setPathEffect(lineStyle);
        plot.getGraph().getRangeGridLinePaint()
                .setPathEffect(lineStyle);

        plot.getBackgroundPaint().setColor(Color.TRANSPARENT);
        plot.setBorderPaint(null);
        plot.getGraph().getGridBackgroundPaint().setColor(Color.TRANSPARENT);
        plot.getGraph().getBackgroundPaint().setColor(Color.TRANSPARENT);

        // One primary text color is shared by the axis labels, the legend text, and the grid and
        // origin lines.
        int textColor = res.getColor(android.R.color.primary_text_light, null);
        plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).getPaint().setColor(textColor);
        plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).getPaint().setColor(textColor);
        plot.getLegend().getTextPaint().setColor(textColor);
        plot.getGraph().getDomainGridLinePaint().setColor(textColor);
        plot.getGraph().getRangeGridLinePaint().setColor(textColor);
        plot.getGraph().getDomainOriginLinePaint().setColor(textColor);
        plot.getGraph().getRangeOriginLinePaint().setColor(textColor);

        // Uses the larger of principal and total interest paid to size the axis labels. A NaN
        // principal also falls through to the total interest.
        double value = data.principal;
        if (!(value > data.totalInterestPaid))
            value = data.totalInterestPaid;
        // If value is still NaN, none of the ranges below match and the left margin is set to 0.
        float leftSpacer = 0;
        float rightSpacer;

        float currentLeft = plot.getGraph().getMarginLeft();
        // The left margin grows with the digit count of the larger amount. For a principal of
        // 250000 and total interest of 180000, value is 250000, which picks the medium margin.
        if (value <= 99999) {
            leftSpacer = res.getDimension(R.dimen.chart_margin_left_small);
        }
        else if (value > 99999 && value <= 999999) {
            leftSpacer = res.getDimension(R.dimen.chart_margin_left_medium);
        }
        else if (value > 999999 && value <= 9999999) {
            leftSpacer = res.getDimension(R.dimen.chart_margin_left_large);
        }
        else if (value > 9999999) {
            leftSpacer = res.getDimension(R.dimen.chart_margin_left_xlarge);
        }
        plot.getGraph().setMarginLeft(leftSpacer);

        if (wideLabels) {
            rightSpacer = res.getDimension(R.dimen.chart_margin_right_wide);
        }
        else {
            rightSpacer = res.getDimension(R.dimen.chart_margin_right_narrow);
        }
        float currentRight = plot.getGraph().getMarginRight();
        plot.getGraph().setMarginRight(rightSpacer);
        // The layout is only refreshed when a margin actually changed, so rebinding with the same
        // amounts skips that pass; redraw runs every time.
        if (currentLeft != leftSpacer || currentRight != rightSpacer )
            plot.getLayoutManager().refreshLayout();
        plot.redraw();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        // Position 0 is the chart, so row position i shows payment i - 1.
        int elem = i - 1;
        if (holder instanceof ChartHolder) {
            configureChart((ChartHolder) holder);
        }
        else if (holder instanceof RowHolder) {
            RowHolder h = (RowHolder) holder;
            // Every array below is read at the index returned by loadWindow, not at elem.
            int index = this.data.loadWindow(h.startDateView.getContext(), elem);
            h.nameView.setText(data.dates[index]);
            h.amountView.setText(FormatUtil.currencyFormat.format(data.extraTotals[index]));
            h.rateView.setText(FormatUtil.currencyFormat.format(data.extraPrincipal[index]));
            h.termView.setText(FormatUtil.currencyFormat.format(data.extraInterest[index]));
            h.paymentView.setText(FormatUtil.currencyFormat.format(data.extraTotalInterest[index]));
            h.startDateView.setText(FormatUtil.currencyFormat.format(data.extraBalances[index]));
        }
    }

    @NonNull
    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup container, int type) {
        if (type == 0) {
            // The chart row is inflated without a parent, so layout parameters from the root of
            // its layout file are not generated.
            View v = inflater.inflate(R.layout.amortization_chart_row, null);
            return new ChartHolder(v);
        }
        else {
            int resId = R.layout.amortization_row;
            // Full-screen mode swaps in the full-width row layout.
            if (fullScreen)
                resId = R.layout.amortization_row_full;
            // attachToRoot is false because RecyclerView attaches the row itself.
            View v = inflater.inflate(resId, container, false);
            return new RowHolder(v);
        }
    }
}
