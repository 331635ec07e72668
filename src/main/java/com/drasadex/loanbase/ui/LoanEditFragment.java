/*
 * Edits one stored loan. Loader 1 reads the loan's detail columns into loanResults and fills the
 * payment, range and rate views. A one-shot AsyncQueryHandler query reads the name, description
 * and extra payments, and builds one table row per payment plus a trailing empty input row. Text
 * watchers, the frequency dialog and the start-date picker feed edits back into loanResults;
 * updateResults recalculates it, refreshes the summary and payoff views and sets needsSave. A task
 * posted every half second from onResume saves loanResults to the provider when needsSave is set,
 * but not while state is being restored or before the summary query has completed; onPause stops
 * it and saves once more. Start-date changes go to the provider directly, and saved instance state
 * carries the results parcel, the empty row's frequency and the focused field, so a recreated
 * fragment can rebuild its rows from the parcel.
 */
package com.drasadex.loanbase.ui;

import app.ui.BaseLoanFragment;
import app.ui.dialogs.DatePickerFragment;
import com.drasadex.mortgage.R;
import app.util.FormatUtil;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

/**
 * Three callbacks arrive here: the extra-payment dialog reports a chosen frequency to onSelected,
 * loader 1 hands its cursor to onLoadFinished, and the start-date picker reports a date to
 * onDateSelected.
 */
public class LoanEditFragment extends BaseLoanFragment
   implements ExtraPaymentDialogFragment.ExtraPaymentListener,
      LoaderManager.LoaderCallbacks,
      DatePickerFragment.DateSetCallback {
   /**
    * Holds an ExtraPaymentRow for each row that has an amount; the empty input row is kept apart.
    * readFromRows reads only this list, so only these rows count toward the results. List order
    * can differ from table order once a row in the middle has been cleared and refilled.
    */
   private ArrayList extraPaymentRows = new ArrayList();
   /**
    * The input row with no amount. It is not in extraPaymentRows and its delete button is hidden;
    * typing into it promotes it to a filled row and a new empty row takes its place.
    */
   private ExtraPaymentRow emptyExtraPaymentRow;
   /**
    * Static counter, starting at 100, that gives each inflated amount field its own view id; it
    * keeps counting across instances of the fragment.
    */
   static int nextViewId = 100;
   /**
    * Stays true from a fresh start until the summary query has filled name, description and extra
    * payments. While true, neither the periodic task nor onPause saves. Its value is saved with
    * the instance state.
    */
   private boolean isNewLoan = false;
   /**
    * Set in onCreate when state is restored and cleared in onViewStateRestored; the periodic save
    * is skipped in between.
    */
   private boolean restoringState = false;
   /**
    * True once results exist, restored from the parcel or bound from the detail cursor, so
    * onCreateView can refresh the summary views at once.
    */
   private boolean hasResults = false;
   /**
    * Set by updateResults and by real changes to name or description; cleared by the periodic task
    * just before it saves.
    */
   private boolean needsSave = false;
   /**
    * Shared model of inputs, extra payments and computed figures that every view update and every
    * save reads.
    */
   private ResultsData loanResults;
   private TableLayout extraPaymentsTable;
   private EditText loanNameEdit;
   private EditText loanDescEdit;
   private TextView firstPaymentView;
   private TextView secondPaymentView;
   private TextView thirdPaymentView;
   private TextView principalView;
   private TextView interestView;
   private TextView feeView;
   private TextView expensesView;
   private TextView taxView;
   private Button startDateButton;
   private TextView principalRangeView;
   private TextView interestRangeView;
   private TextView ratesRangeView;
   private TextView totalRangeView;
   private TextView emptyTitle;
   private TextView emptyMessage;
   private TextView emptyHint;
   private CheckBox noStartDateCheck;
   private TableRow rangeRow;
   private TableRow monthsRow;
   private TableRow yearsRow;
   private TableRow adjustmentsRow;
   private TableRow expensesRow;
   private TableRow interestRow;
   private TableRow ratesRow;
   private TableRow termRow;
   private TableRow amountRow;
   private TableRow startDateRow;
   private TableRow paymentRow;
   private TableRow feeRow;
   private TableRow rounderRow;
   private TableRow totalRow;
   /**
    * Runs refreshTask on the looper of the thread that created it in onCreate.
    */
   private Handler handler;
   /**
    * Periodic save task, posted in onResume and removed in onPause.
    */
   private Runnable refreshTask;
   /**
    * Watchers for the name and description fields; see InputWatcher for how its enabled flag
    * works.
    */
   private InputWatcher nameWatcher;
   private InputWatcher descWatcher;
   private static DateFormat dateFormat;

   // A month and year of -1 stand for a monthly payment, a year of -1 alone for a yearly one
   private void updateFrequencyButton(Button button, int month, int year) {
      // The frequency lives in the button's tags, so the click handler, onSelected, onDateSelected
      // and onSaveInstanceState all read it back from the button itself.
      button.setTag(R.id.frequencyMonthTag, month);
      button.setTag(R.id.frequencyYearTag, year);
      // getShortMonths is indexed directly by the stored month, so month 0 maps to the first short
      // month name of the default locale.
      String[] shortMonths = (new DateFormatSymbols()).getShortMonths();
      String text;
      if (month == -1 && year == -1) {
         text = "Monthly";
      } else if (year == -1) {
         text = "Yearly in " + shortMonths[month];
      } else {
         // A specific month and year, e.g. month 0 with year Y shows January's short name followed
         // by Y in an English locale.
         text = shortMonths[month] + " " + year;
      }

      button.setText(text);
   }

   /**
    * Removes every filled extra-payment row from the table and detaches its watcher, recomputes
    * the results with no extra payments, and clears a start date if one is set. The empty input
    * row stays in place.
    */
   @Override
   public void clearExtraPaymentsAndStartDate() {
      for(int i = 0; i < this.extraPaymentRows.size(); ++i) {
         ExtraPaymentRow row = (ExtraPaymentRow)this.extraPaymentRows.get(i);
         this.extraPaymentsTable.removeView(row.row);
         row.amountEdit.removeTextChangedListener(row.watcher);
      }

      this.extraPaymentRows.clear();
      this.updateEmptyState();
      // readFromRows now sees an empty list, so the model drops all extra payments before
      // updateResults recalculates.
      this.loanResults.extraPayments.readFromRows(this.extraPaymentRows);
      this.updateResults();
      // updateResults has just synced the box to startDate, so it is unchecked exactly when a
      // start date is set. setChecked does not fire the box's click listener, so the null date is
      // written to the provider here.
      if (!this.noStartDateCheck.isChecked()) {
         this.noStartDateCheck.setChecked(true);
         this.loanResults.startDate = null;
         Context activity = this.getActivity();
         if (activity != null) {
            ContentResolver resolver = activity.getContentResolver();
            ContentValues values = new ContentValues();
            values.putNull("loan_start_date");
            resolver.update(this.loanResults.loanUri, values, null, null);
         }
      }

   }

   /**
    * Nothing needs doing once the enter animation ends.
    */
   @Override
   public void onEnterAnimationDone() {
   }

   /**
    * Restarts loader 1, so the detail columns are queried again and rebound through onLoadFinished
    * and bindLoanCursor.
    */
   @Override
   public void reloadResults() {
      LoaderManager.getInstance(this).restartLoader(1, null, this);
   }

   /**
    * Builds one table row per stored extra payment, in stored order, then appends the empty input
    * row with the given frequency. Each row goes through addExtraPaymentRow, so a non-empty amount
    * text lands in extraPaymentRows.
    */
   void restoreExtraPaymentRows(int emptyRowMonth, int emptyRowYear) {
      for(int i = 0; i < this.loanResults.extraPayments.count; ++i) {
         this.addExtraPaymentRow(this.loanResults.extraPayments.amountTexts[i], this.loanResults.extraPayments.months[i], this.loanResults.extraPayments.years[i]);
      }

      this.addExtraPaymentRow("", emptyRowMonth, emptyRowYear);
   }

   /**
    * Recalculates loanResults and copies the figures into the summary views, the no-start-date box
    * and the three payoff views; any null figure shows as an empty string. Whenever an activity is
    * attached it marks needsSave, so the periodic task writes the results to the provider on its
    * next run.
    */
   public void updateResults() {
      FragmentActivity activity = this.getActivity();
      if (activity != null) {
         this.loanResults.recalculate(activity);
         // The five currency views take, in order, totalInterestPaid, interestWithoutExtras,
         // totalInterestSaved, totalCostOfLoan and totalCostWithoutExtras.
         TextView view = this.principalView;
         Double value = this.loanResults.totalInterestPaid;
         String monthsSaved = "";
         String text;
         if (value == null) {
            text = "";
         } else {
            text = FormatUtil.currencyFormat.format(value);
         }

         view.setText(text);
         view = this.interestView;
         value = this.loanResults.interestWithoutExtras;
         if (value == null) {
            text = "";
         } else {
            text = FormatUtil.currencyFormat.format(value);
         }

         view.setText(text);
         view = this.feeView;
         value = this.loanResults.totalInterestSaved;
         if (value == null) {
            text = "";
         } else {
            text = FormatUtil.currencyFormat.format(value);
         }

         view.setText(text);
         view = this.expensesView;
         value = this.loanResults.totalCostOfLoan;
         if (value == null) {
            text = "";
         } else {
            text = FormatUtil.currencyFormat.format(value);
         }

         view.setText(text);
         view = this.taxView;
         value = this.loanResults.totalCostWithoutExtras;
         if (value == null) {
            text = "";
         } else {
            text = FormatUtil.currencyFormat.format(value);
         }

         view.setText(text);
         this.noStartDateCheck.setChecked(this.loanResults.startDate == null);
         int[] startDate;
         // Without a start date, payoff dates are counted from today.
         if (this.loanResults.startDate == null) {
            startDate = FormatUtil.today();
         } else {
            startDate = this.loanResults.startDate;
         }

         Integer termMonths = this.loanResults.termMonths;
         // No term means no payoff dates, so all three payoff views are blanked.
         if (termMonths != null) {
            String payoffDate = FormatUtil.formatDateOffset(startDate, dateFormat, termMonths);
            String actualPayoffDate;
            Integer payoffMonths = this.loanResults.payoffMonthsWithExtras;
            if (payoffMonths != null) {
               actualPayoffDate = FormatUtil.formatDateOffset(startDate, dateFormat, payoffMonths);
               // Months saved is the plain difference: a term of 360 months paid off in 300 with
               // extras shows 60. It stays empty when no payoff with extras was computed.
               monthsSaved = Integer.toString(this.loanResults.termMonths - this.loanResults.payoffMonthsWithExtras);
            } else {
               actualPayoffDate = payoffDate;
            }

            // The first view shows the payoff with extras, or the planned payoff when there is
            // none; the second shows the planned payoff.
            this.firstPaymentView.setText(actualPayoffDate);
            this.secondPaymentView.setText(payoffDate);
            this.thirdPaymentView.setText(monthsSaved);
         } else {
            this.firstPaymentView.setText("");
            this.secondPaymentView.setText("");
            this.thirdPaymentView.setText("");
         }

         this.needsSave = true;
      }

   }

   /**
    * Inflates one extra-payment row, wires its amount watcher, delete button and frequency button,
    * and inserts it into the table. An empty amount makes it the new empty input row, replacing
    * the reference to any previous one; any other amount appends it to extraPaymentRows.
    */
   void addExtraPaymentRow(String amount, int month, int year) {
      LayoutInflater inflater = LayoutInflater.from(this.getActivity());
      int layoutId = R.layout.extra_payment_row;
      TableLayout table = this.extraPaymentsTable;
      TableRow row = (TableRow)inflater.inflate(layoutId, table, false);
      ((TextView)row.findViewById(R.id.rowCurrencyLabel)).setText(FormatUtil.getCurrencySymbol());
      EditText amountEdit = (EditText)row.findViewById(R.id.rowAmountEdit);
      // Every inflated row carries the same layout id for its amount field, so each one gets a
      // fresh id from the shared counter to keep the fields apart within the view hierarchy.
      int viewId = nextViewId++;
      amountEdit.setId(viewId);
      // The text is set before the watcher is attached, so the initial amount does not count as an
      // edit.
      amountEdit.setText(amount);
      InputWatcher watcher = new InputWatcher(amountEdit);
      // false lets this watcher act on later edits; onPause and onResume toggle it together with
      // the other watchers.
      watcher.enabled = false;
      amountEdit.addTextChangedListener(watcher);
      ImageButton deleteButton = (ImageButton)row.findViewById(R.id.rowDeleteButton);
      // With the watcher active, clearing the amount fires it, which turns this row into the empty
      // input row and recalculates; the frequency is then reset to monthly. The loop searches only
      // filled rows.
      deleteButton.setOnClickListener(view -> {
         for(int i = 0; i < this.extraPaymentRows.size(); ++i) {
            ExtraPaymentRow paymentRow = (ExtraPaymentRow)this.extraPaymentRows.get(i);
            if (view == paymentRow.deleteButton) {
               paymentRow.amountEdit.setText("");
               this.updateFrequencyButton(paymentRow.dateButton, -1, -1);
               return;
            }
         }
      });
      Button dateButton = (Button)row.findViewById(R.id.rowDateButton);
      // Finds the row that owns the clicked button and opens the frequency dialog for it. The row
      // index goes to the dialog so that onSelected can find the row again.
      dateButton.setOnClickListener(view -> {
         // -1 is the empty row, -2 means no row owns the button
         int index = -2;
         ExtraPaymentRow clickedRow = null;
         if (this.emptyExtraPaymentRow != null && this.emptyExtraPaymentRow.dateButton == view) {
            clickedRow = this.emptyExtraPaymentRow;
            index = -1;
         } else {
            for(int i = 0; i < this.extraPaymentRows.size(); ++i) {
               ExtraPaymentRow paymentRow = (ExtraPaymentRow)this.extraPaymentRows.get(i);
               if (view == paymentRow.dateButton) {
                  clickedRow = paymentRow;
                  index = i;
                  break;
               }
            }
         }

         if (index != -2) {
            int paymentMonth = (Integer)clickedRow.dateButton.getTag(R.id.frequencyMonthTag);
            int paymentYear = (Integer)clickedRow.dateButton.getTag(R.id.frequencyYearTag);
            // The dialog offers years from the start date's year, or the current year without one,
            // through 40 years later; e.g. a start in year Y gives Y to Y+40.
            int firstYear;
            if (this.loanResults.startDate == null) {
               firstYear = Calendar.getInstance().get(Calendar.YEAR);
            } else {
               firstYear = this.loanResults.startDate[0];
            }

            int lastYear = firstYear + 40;
            int[] startDate;
            if (this.loanResults.startDate == null) {
               startDate = FormatUtil.today();
            } else {
               startDate = this.loanResults.startDate;
            }

            // The first-payment month and year passed to the dialog come from calendarPlusMonths
            // applied with one month to the start date, or to today when there is none.
            Calendar firstPayment = FormatUtil.calendarPlusMonths(startDate, 1);
            DialogFragment dialog = ExtraPaymentDialogFragment.newInstance(this, index, paymentMonth, paymentYear, firstYear, lastYear, firstPayment.get(Calendar.MONTH), firstPayment.get(Calendar.YEAR));
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
               dialog.show(activity.getSupportFragmentManager(), "fragment_extrapaymentdialog");
            }
         }
      });
      this.updateFrequencyButton(dateButton, month, year);
      // The index equals the number of rows already tracked: filled rows plus the empty row if one
      // exists. For example, two filled rows and an empty row put the new row at index 3.
      int position;
      if (this.emptyExtraPaymentRow == null) {
         position = 0;
      } else {
         position = 1;
      }

      position += this.extraPaymentRows.size();
      this.extraPaymentsTable.addView(row, position);
      ExtraPaymentRow newRow = new ExtraPaymentRow();
      newRow.row = row;
      newRow.amountEdit = amountEdit;
      newRow.watcher = watcher;
      newRow.deleteButton = deleteButton;
      newRow.dateButton = dateButton;
      // Only a non-empty amount joins extraPaymentRows; the first such row switches the
      // empty-state texts and rows.
      if (TextUtils.isEmpty(amount)) {
         newRow.deleteButton.setVisibility(View.GONE);
         this.emptyExtraPaymentRow = newRow;
      } else {
         this.extraPaymentRows.add(newRow);
         if (this.extraPaymentRows.size() == 1) {
            this.updateEmptyState();
         }
      }

   }

   /**
    * Binds loader 1's detail cursor. It feeds the parsed inputs to loanResults, recalculates only
    * when setInputs reports a change, and fills the payment, expense, range, start-date and rate
    * views. Column indices follow the order of DetailColumns.columns, so the two must change
    * together. A cursor with no row leaves everything as it was.
    */
   public void bindLoanCursor(Loader loader, Cursor cursor) {
      if (this.getActivity() != null && cursor.moveToFirst()) {
         int[] startDate = FormatUtil.parseDate(cursor.getString(1));
         Double effectiveRate = FormatUtil.parseDouble(cursor.getString(0));
         Double loanAmount = FormatUtil.parseDouble(cursor.getString(3));
         Double interestRate = FormatUtil.parseDouble(cursor.getString(4));
         String enterRateAdjustmentsText = cursor.getString(5);
         Boolean defaultValue = Boolean.FALSE;
         boolean enterRateAdjustments = FormatUtil.parseBoolean(enterRateAdjustmentsText, defaultValue);
         String rateAdjustments = cursor.getString(6);
         Double monthlyPayment = FormatUtil.parseDouble(cursor.getString(7));
         String minPaymentText = cursor.getString(8);
         String maxPaymentText = cursor.getString(9);
         boolean enterExpenses = FormatUtil.parseBoolean(cursor.getString(10), defaultValue);
         Double monthlyExpenses = FormatUtil.parseDouble(cursor.getString(11));
         Double totalMonthlyPayment = FormatUtil.parseDouble(cursor.getString(12));
         String minOwnershipText = cursor.getString(13);
         String maxOwnershipText = cursor.getString(14);
         Integer termMonths = FormatUtil.parseInt(cursor.getString(2));
         int roundingMode = FormatUtil.parseIntOrDefault(cursor.getString(15), 0);
         boolean changed = this.loanResults.setInputs(loanAmount, termMonths, interestRate, rateAdjustments, monthlyPayment, monthlyExpenses, totalMonthlyPayment, startDate, roundingMode);
         this.hasResults = true;
         // Skipping updateResults when nothing changed also keeps a reload of unchanged data from
         // setting needsSave.
         if (changed) {
            this.updateResults();
         }

         Double expenses = this.loanResults.monthlyExpenses;
         String expensesText;
         if (expenses == null) {
            expensesText = "";
         } else {
            expensesText = FormatUtil.currencyFormat.format(expenses);
         }

         // interestRangeView shows the monthly expenses held by loanResults after setInputs.
         this.interestRangeView.setText(expensesText);
         boolean showExpenses;
         // The two expense rows need expenses switched on and monthly expenses above zero. Null
         // expenses hide them.
         if (enterExpenses && this.loanResults.monthlyExpenses != null && this.loanResults.monthlyExpenses > 0.0D) {
            showExpenses = true;
         } else {
            showExpenses = false;
         }

         // By default the payment and total views show the single figures from loanResults; the
         // block below may replace them with ranges.
         Double value = this.loanResults.monthlyPayment;
         String paymentText;
         if (value == null) {
            paymentText = "";
         } else {
            paymentText = FormatUtil.currencyFormat.format(value);
         }

         value = this.loanResults.totalMonthlyPayment;
         String totalText;
         if (value == null) {
            totalText = "";
         } else {
            totalText = FormatUtil.currencyFormat.format(value);
         }

         boolean showRange;
         // A payment range needs rate adjustments switched on, both min and max texts present,
         // both parsed values valid, and differing formatted strings. Min and max that format to
         // the same currency text show the single payment instead.
         if (enterRateAdjustments && !TextUtils.isEmpty(minPaymentText) && !TextUtils.isEmpty(maxPaymentText)) {
            Double minPayment = FormatUtil.parseDouble(minPaymentText);
            Double maxPayment = FormatUtil.parseDouble(maxPaymentText);
            String minText = FormatUtil.currencyFormat.format(minPayment);
            String maxText = FormatUtil.currencyFormat.format(maxPayment);
            if (!FormatUtil.isInvalid(minPayment) && !FormatUtil.isInvalid(maxPayment) && !minText.equals(maxText)) {
               paymentText = minText + " - " + maxText;
               // The total becomes a range only inside a payment range, and only with expenses
               // switched on and both ownership bounds valid.
               if (enterExpenses && !TextUtils.isEmpty(minOwnershipText) && !TextUtils.isEmpty(maxOwnershipText)) {
                  Double minTotal = FormatUtil.parseDouble(minOwnershipText);
                  Double maxTotal = FormatUtil.parseDouble(maxOwnershipText);
                  if (!FormatUtil.isInvalid(minTotal) && !FormatUtil.isInvalid(maxTotal)) {
                     totalText = FormatUtil.currencyFormat.format(minTotal) + " - " + FormatUtil.currencyFormat.format(maxTotal);
                  }
               }

               showRange = true;
            } else {
               showRange = false;
            }
         } else {
            showRange = false;
         }

         this.principalRangeView.setText(paymentText);
         this.ratesRangeView.setText(totalText);
         boolean enabled = true;
         boolean showRangeRow;
         // Device type 0 keeps the range row visible even without a range; other device types show
         // it only when a range was built.
         if (FormatUtil.getDeviceType(this.getResources()) != 0 && !showRange) {
            showRangeRow = false;
         } else {
            showRangeRow = true;
         }

         TableRow tableRow = this.rangeRow;
         int visibility;
         if (showRangeRow) {
            visibility = View.VISIBLE;
         } else {
            visibility = View.GONE;
         }

         tableRow.setVisibility(visibility);
         // The months and years rows follow the expense check above.
         tableRow = this.monthsRow;
         if (showExpenses) {
            visibility = View.VISIBLE;
         } else {
            visibility = View.GONE;
         }

         tableRow.setVisibility(visibility);
         tableRow = this.yearsRow;
         if (showExpenses) {
            visibility = View.VISIBLE;
         } else {
            visibility = View.GONE;
         }

         tableRow.setVisibility(visibility);
         int[] shownDate;
         if (this.loanResults.startDate == null) {
            shownDate = FormatUtil.today();
         } else {
            shownDate = this.loanResults.startDate;
         }

         // The button shows the start date, or today's date when none is set, and is disabled in
         // that second case.
         this.startDateButton.setText(FormatUtil.formatDate(shownDate, dateFormat));
         Button button = this.startDateButton;
         if (this.loanResults.startDate == null) {
            enabled = false;
         }

         button.setEnabled(enabled);
         TextView rateView = this.totalRangeView;
         String rateText;
         if (effectiveRate == null) {
            rateText = "";
         } else {
            // The stored rate is divided by 100 before percentFormat formats it, e.g. 4.5 becomes
            // 0.045.
            rateText = FormatUtil.percentFormat.format(effectiveRate / 100.0D);
         }

         rateView.setText(rateText);
      }

   }

   /**
    * Turns a filled row whose amount was cleared into the new empty input row. The previous empty
    * row is taken out of the table and its watcher detached, the row leaves extraPaymentRows, and
    * its delete button is hidden. The row keeps its place in the table and its frequency tags.
    */
   void removeExtraPaymentRow(ExtraPaymentRow row) {
      ExtraPaymentRow oldEmptyRow = this.emptyExtraPaymentRow;
      if (oldEmptyRow != null) {
         this.extraPaymentsTable.removeView(oldEmptyRow.row);
         oldEmptyRow.amountEdit.removeTextChangedListener(oldEmptyRow.watcher);
      }

      row.deleteButton.setVisibility(View.GONE);
      this.extraPaymentRows.remove(row);
      this.emptyExtraPaymentRow = row;
      // The empty state changes only when the last filled row goes.
      if (this.extraPaymentRows.size() == 0) {
         this.updateEmptyState();
      }

   }

   /**
    * Starts AmortizationActivity with the loan's id and name as extras.
    */
   public void openAmortization() {
      Intent intent = new Intent(this.getActivity(), AmortizationActivity.class);
      intent.putExtra("loan_id", this.loanResults.loanId);
      intent.putExtra("loan_name", this.loanResults.loanName);
      this.startActivity(intent);
   }

   /**
    * The picker gets the current start date, which may be null, and reports back to
    * onDateSelected.
    */
   public void showStartDatePicker() {
      FragmentActivity activity = this.getActivity();
      if (activity != null) {
         DatePickerFragment.newInstance(this, this.loanResults.startDate).show(activity.getSupportFragmentManager(), "fragment_datepicker");
      }

   }

   /**
    * Switches the empty-state title, message and hint texts, and shows or hides the extra-payment
    * summary rows depending on whether any filled row exists. Each row reference is null-checked
    * because findViewById returns null for a row the inflated layout lacks; the three text views
    * are not checked.
    */
   void updateEmptyState() {
      boolean hasPayments;
      if (this.extraPaymentRows.size() > 0) {
         hasPayments = true;
      } else {
         hasPayments = false;
      }

      int visibility;
      if (hasPayments) {
         visibility = View.VISIBLE;
      } else {
         visibility = View.GONE;
      }

      if (hasPayments) {
         this.emptyTitle.setText(this.getString(R.string.extra_payments_title));
         this.emptyMessage.setText(this.getString(R.string.extra_payments_message));
         this.emptyHint.setText(this.getString(R.string.extra_payments_hint));
      } else {
         this.emptyTitle.setText(this.getString(R.string.no_extra_payments_title));
         this.emptyMessage.setText(this.getString(R.string.no_extra_payments_message));
         this.emptyHint.setText(this.getString(R.string.no_extra_payments_hint));
      }

      TableRow row = this.adjustmentsRow;
      if (row != null) {
         row.setVisibility(visibility);
      }

      row = this.expensesRow;
      if (row != null) {
         row.setVisibility(visibility);
      }

      row = this.interestRow;
      if (row != null) {
         row.setVisibility(visibility);
      }

      row = this.termRow;
      if (row != null) {
         row.setVisibility(visibility);
      }

      row = this.amountRow;
      if (row != null) {
         row.setVisibility(visibility);
      }

      row = this.ratesRow;
      if (row != null) {
         row.setVisibility(visibility);
      }

      row = this.startDateRow;
      if (row != null) {
         row.setVisibility(visibility);
      }

      row = this.paymentRow;
      if (row != null) {
         row.setVisibility(visibility);
      }

      row = this.feeRow;
      if (row != null) {
         row.setVisibility(visibility);
      }

      row = this.rounderRow;
      if (row != null) {
         row.setVisibility(visibility);
      }

      TableRow lastRow = this.totalRow;
      if (lastRow != null) {
         lastRow.setVisibility(visibility);
      }

   }

   /**
    * Writes the picked date to the provider. It then warns when the empty row's frequency or any
    * stored extra payment falls in or before the picked month.
    */
   @Override
   public void onDateSelected(int year, int month, int day) {
      BaseAdActivity activity = (BaseAdActivity)this.getActivity();
      if (activity != null) {
         String date = FormatUtil.joinDateParts(year, month, day);
         ContentResolver resolver = activity.getContentResolver();
         ContentValues values = new ContentValues();
         values.put("loan_start_date", date);
         // Only the provider is written here. loanResults.startDate is left as it was.
         resolver.update(this.loanResults.loanUri, values, null, null);
         ExtraPaymentRow emptyRow = this.emptyExtraPaymentRow;
         int rowMonth;
         int rowYear;
         // The empty row's frequency tags are read defensively. Missing or non-Integer tags count
         // as -1, which keeps the empty row from triggering the warning.
         if (emptyRow != null) {
            Button button = emptyRow.dateButton;
            if (button != null) {
               Object monthTag = button.getTag(R.id.frequencyMonthTag);
               if (monthTag instanceof Integer) {
                  rowMonth = (Integer)monthTag;
               } else {
                  rowMonth = -1;
               }

               Object yearTag = this.emptyExtraPaymentRow.dateButton.getTag(R.id.frequencyYearTag);
               if (yearTag instanceof Integer) {
                  rowYear = (Integer)yearTag;
               } else {
                  rowYear = -1;
               }
            } else {
               rowMonth = -1;
               rowYear = -1;
            }
         } else {
            rowMonth = -1;
            rowYear = -1;
         }

         // Warn when an extra payment falls on or before the new start date
         boolean beforeStart = rowMonth != -1 && rowYear != -1 && (rowYear < year || rowYear == year && rowMonth <= month);
         // For example, a picked month 5 of year Y flags a payment in month 5 of Y or in any month
         // of an earlier year, but not month 6 of Y; yearly payments (year -1) are never flagged.
         boolean showAlert = beforeStart;
         // Stored extra payments are checked only when the empty row did not already trigger the
         // warning, and the first match ends the loop.
         if (!beforeStart) {
            ExtraPayments payments = this.loanResults.extraPayments;
            if (payments != null && payments.count > 0) {
               for(int i = 0; i < payments.count; ++i) {
                  int paymentMonth = payments.months[i];
                  int paymentYear = payments.years[i];
                  if (paymentMonth != -1 && paymentYear != -1 && (paymentYear < year || paymentYear == year && paymentMonth <= month)) {
                     showAlert = true;
                     break;
                  }
               }
            }
         }

         if (showAlert) {
            activity.showAlert(activity.getString(R.string.extra_payment_date_error));
         }
      }

   }

   /**
    * Applies the frequency chosen in the dialog to the row at index, where -1 means the empty row.
    * It then recalculates and warns when the chosen month is on or before the start month.
    */
   @Override
   public void onSelected(int index, int month, int year) {
      ExtraPaymentRow row;
      if (index == -1) {
         row = this.emptyExtraPaymentRow;
      } else {
         row = (ExtraPaymentRow)this.extraPaymentRows.get(index);
      }

      if (row != null) {
         this.updateFrequencyButton(row.dateButton, month, year);
         // readFromRows reads only filled rows, so a frequency set on the empty row shapes the
         // results only once that row gets an amount.
         this.loanResults.extraPayments.readFromRows(this.extraPaymentRows);
         this.updateResults();
      }

      // Without a start date, the comparison uses the current year and month from Calendar.
      int startYear;
      if (this.loanResults.startDate == null) {
         startYear = Calendar.getInstance().get(Calendar.YEAR);
      } else {
         startYear = this.loanResults.startDate[0];
      }

      int startMonth;
      if (this.loanResults.startDate == null) {
         startMonth = Calendar.getInstance().get(Calendar.MONTH);
      } else {
         startMonth = this.loanResults.startDate[1];
      }

      // Same on-or-before rule as in onDateSelected; a yearly or monthly frequency (year -1) never
      // warns.
      if (month != -1 && year != -1 && (year < startYear || year == startYear && month <= startMonth)) {
         BaseAdActivity activity = (BaseAdActivity)this.getActivity();
         if (activity != null) {
            activity.showAlert(activity.getString(R.string.extra_payment_date_error));
         }
      }

   }

   /**
    * Loader 1 delivers its detail cursor here.
    */
   @Override
   public void onLoadFinished(Loader loader, Object data) {
      this.bindLoanCursor(loader, (Cursor)data);
   }

   /**
    * bindLoanCursor keeps no reference to the cursor, so there is nothing to release.
    */
   @Override
   public void onLoaderReset(Loader loader) {
   }

   /**
    * Starts loader 1 on the detail columns; reloadResults restarts the same id.
    */
   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      LoaderManager.getInstance(this).initLoader(1, null, this);
   }

   /**
    * Sets up loanResults, either from the saved parcel or from the loan_id argument, and builds
    * the periodic save task, which onResume posts.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Restored state brings back the parceled results and skips the summary query, unless it was
      // saved before that query completed. The row list is rebuilt in onCreateView from those
      // results.
      if (savedInstanceState != null) {
         this.loanResults = (ResultsData)savedInstanceState.getParcelable("results_data");
         this.hasResults = true;
         this.restoringState = true;
         this.isNewLoan = savedInstanceState.getBoolean("state_new_loan");
      } else {
         Bundle arguments = this.getArguments();
         // A fresh fragment needs its arguments; requireNonNull throws at once without them.
         Objects.requireNonNull(arguments);
         String loanId = arguments.getString("loan_id");
         this.loanResults = new ResultsData(loanId);
         this.isNewLoan = true;
      }

      this.handler = new Handler();
      // Saves pending changes every half second
      this.refreshTask = () -> {
         // No save runs before state is restored and the summary query has filled name,
         // description and extra payments.
         if (!this.restoringState && !this.isNewLoan && this.needsSave) {
            Context activity = this.getActivity();
            if (activity != null) {
               // needsSave is cleared before saving, so a change made after this run sets it again
               // for the next one.
               this.needsSave = false;
               this.loanResults.saveToProvider(activity.getContentResolver());
            }
         }

         // The task reposts itself, so it keeps running until onPause removes it.
         this.handler.postDelayed(this.refreshTask, 500L);
      };
   }

   /**
    * Inflates the layout, looks up the views and wires the name, description, start-date and check
    * box listeners. It then either starts the summary query or rebuilds the extra-payment rows
    * from the restored results.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View root = inflater.inflate(R.layout.fragment_loan_edit, container, false);
      this.extraPaymentsTable = (TableLayout)root.findViewById(R.id.extraPaymentsTable);
      this.loanNameEdit = (EditText)root.findViewById(R.id.loanNameEdit);
      this.nameWatcher = new InputWatcher(this.loanNameEdit);
      this.loanNameEdit.addTextChangedListener(this.nameWatcher);
      this.loanNameEdit.setOnEditorActionListener((textView, actionId, event) -> {
         // 5 is the "next" IME action
         if (actionId == 5) {
            this.loanDescEdit.requestFocus();
            return true;
         }

         return false;
      });
      this.loanDescEdit = (EditText)root.findViewById(R.id.loanDescEdit);
      this.descWatcher = new InputWatcher(this.loanDescEdit);
      this.loanDescEdit.addTextChangedListener(this.descWatcher);
      this.loanDescEdit.setOnEditorActionListener((textView, actionId, event) -> {
         // 6 is the "done" IME action
         if (actionId == 6) {
            textView.clearFocus();
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
               InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
               View currentFocus = activity.getCurrentFocus();
               if (inputManager != null && currentFocus != null) {
                  inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
               }
            }

            return true;
         } else {
            return false;
         }
      });
      this.principalRangeView = (TextView)root.findViewById(R.id.principalRangeView);
      this.interestRangeView = (TextView)root.findViewById(R.id.interestRangeView);
      this.ratesRangeView = (TextView)root.findViewById(R.id.ratesRangeView);
      this.totalRangeView = (TextView)root.findViewById(R.id.totalRangeView);
      this.principalView = (TextView)root.findViewById(R.id.principalView);
      this.interestView = (TextView)root.findViewById(R.id.interestView);
      this.feeView = (TextView)root.findViewById(R.id.feeView);
      this.expensesView = (TextView)root.findViewById(R.id.expensesView);
      this.taxView = (TextView)root.findViewById(R.id.taxView);
      this.firstPaymentView = (TextView)root.findViewById(R.id.firstPaymentView);
      this.secondPaymentView = (TextView)root.findViewById(R.id.secondPaymentView);
      this.thirdPaymentView = (TextView)root.findViewById(R.id.thirdPaymentView);
      this.startDateButton = (Button)root.findViewById(R.id.startDateButton);
      Button dateButton = this.startDateButton;
      // The start date button is enabled only when loanResults holds a start date.
      dateButton.setEnabled(this.loanResults.startDate != null);
      this.startDateButton.setOnClickListener(clicked -> this.showStartDatePicker());
      this.emptyTitle = (TextView)root.findViewById(R.id.emptyTitle);
      this.emptyMessage = (TextView)root.findViewById(R.id.emptyMessage);
      this.emptyHint = (TextView)root.findViewById(R.id.emptyHint);
      this.rangeRow = (TableRow)root.findViewById(R.id.rangeRow);
      this.monthsRow = (TableRow)root.findViewById(R.id.monthsRow);
      this.yearsRow = (TableRow)root.findViewById(R.id.yearsRow);
      this.adjustmentsRow = (TableRow)root.findViewById(R.id.adjustmentsRow);
      this.expensesRow = (TableRow)root.findViewById(R.id.expensesRow);
      this.interestRow = (TableRow)root.findViewById(R.id.interestRow);
      this.ratesRow = (TableRow)root.findViewById(R.id.ratesRow);
      this.termRow = (TableRow)root.findViewById(R.id.termRow);
      this.amountRow = (TableRow)root.findViewById(R.id.amountRow);
      this.startDateRow = (TableRow)root.findViewById(R.id.startDateRow);
      this.paymentRow = (TableRow)root.findViewById(R.id.paymentRow);
      this.feeRow = (TableRow)root.findViewById(R.id.feeRow);
      this.rounderRow = (TableRow)root.findViewById(R.id.rounderRow);
      this.totalRow = (TableRow)root.findViewById(R.id.totalRow);
      // The amortization button may be absent from the layout, so its listener is set only when
      // the view exists.
      Button amortizationButton = (Button)root.findViewById(R.id.openAmortizationButton);
      if (amortizationButton != null) {
         amortizationButton.setOnClickListener(clicked -> this.openAmortization());
      }

      this.noStartDateCheck = (CheckBox)root.findViewById(R.id.noStartDateCheck);
      CheckBox check = this.noStartDateCheck;
      boolean checked = false;
      if (this.loanResults.startDate == null) {
         checked = true;
      }

      check.setChecked(checked);
      // Checking the box clears the start date, and unchecking sets it to today. The model changes
      // at once, and the provider gets the new date string or null.
      this.noStartDateCheck.setOnClickListener(clicked -> {
         String startDate;
         if (((CheckBox)clicked).isChecked()) {
            this.loanResults.startDate = null;
            startDate = null;
         } else {
            this.loanResults.startDate = FormatUtil.today();
            startDate = FormatUtil.dateToString(this.loanResults.startDate);
         }

         Context activity = this.getActivity();
         if (activity != null) {
            ContentResolver resolver = activity.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("loan_start_date", startDate);
            resolver.update(this.loanResults.loanUri, values, null, null);
         }
      });
      // Only a fresh start, or a state saved before that query completed, queries name, description
      // and extra payments. The rows are built when that query completes.
      if (savedInstanceState == null || this.isNewLoan) {
         this.updateEmptyState();
         Context activity = this.getActivity();
         // Token 2 queries SummaryColumns of the loan URI; LoanQueryHandler fills the fields and
         // builds the rows when the query completes.
         if (activity != null) {
            (new LoanQueryHandler(this, activity.getContentResolver())).startQuery(2, null, this.loanResults.loanUri, SummaryColumns.columns, null, null, null);
         }
      } else {
         // The empty row's frequency was saved only when an empty row existed; a missing value
         // means monthly (-1).
         Integer month = (Integer)savedInstanceState.get("state_empty_row_frequency_month");
         Integer year = (Integer)savedInstanceState.get("state_empty_row_frequency_year");
         int emptyRowMonth;
         if (month != null) {
            emptyRowMonth = month;
         } else {
            emptyRowMonth = -1;
         }

         int emptyRowYear;
         if (year != null) {
            emptyRowYear = year;
         } else {
            emptyRowYear = -1;
         }

         this.restoreExtraPaymentRows(emptyRowMonth, emptyRowYear);
         this.updateEmptyState();
      }

      // Restored or already bound results refresh the summary views now, without waiting for
      // loader 1.
      if (this.hasResults) {
         this.updateResults();
      }

      return root;
   }

   @Override
   public void onPause() {
      super.onPause();
      // Stop the periodic save, mute every watcher, then save once directly, so nothing pending is
      // lost while paused. Before the stored name, description and extra payments have loaded
      // (isNewLoan), there is nothing of them to save.
      this.handler.removeCallbacks(this.refreshTask);
      // Setting enabled to true mutes an InputWatcher.
      this.nameWatcher.enabled = true;
      this.descWatcher.enabled = true;
      if (this.emptyExtraPaymentRow != null) {
         this.emptyExtraPaymentRow.watcher.enabled = true;
      }

      for(int i = 0; i < this.extraPaymentRows.size(); ++i) {
         ((ExtraPaymentRow)this.extraPaymentRows.get(i)).watcher.enabled = true;
      }

      Context activity = this.getActivity();
      if (activity != null && !this.isNewLoan) {
         this.loanResults.saveToProvider(activity.getContentResolver());
      }

   }

   /**
    * Re-arms every watcher and starts the periodic save after half a second.
    */
   @Override
   public void onResume() {
      super.onResume();
      // Clearing enabled lets each watcher act on user edits again.
      this.nameWatcher.enabled = false;
      this.descWatcher.enabled = false;
      if (this.emptyExtraPaymentRow != null) {
         this.emptyExtraPaymentRow.watcher.enabled = false;
      }

      for(int i = 0; i < this.extraPaymentRows.size(); ++i) {
         ((ExtraPaymentRow)this.extraPaymentRows.get(i)).watcher.enabled = false;
      }

      this.handler.postDelayed(this.refreshTask, 500L);
   }

   /**
    * Saves the results parcel, isNewLoan, the empty row's frequency and where focus was, so that
    * onCreate, onCreateView and onViewStateRestored can rebuild the screen.
    */
   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putParcelable("results_data", this.loanResults);
      outState.putBoolean("state_new_loan", this.isNewLoan);
      if (this.emptyExtraPaymentRow != null) {
         // updateFrequencyButton set these tags when the row was added, so they unbox to ints.
         outState.putInt("state_empty_row_frequency_month", (Integer)this.emptyExtraPaymentRow.dateButton.getTag(R.id.frequencyMonthTag));
         outState.putInt("state_empty_row_frequency_year", (Integer)this.emptyExtraPaymentRow.dateButton.getTag(R.id.frequencyYearTag));
      }

      Activity activity = this.getActivity();
      if (activity != null) {
         View currentFocus = activity.getCurrentFocus();
         if (currentFocus != null) {
            // -1 is the empty row, -2 means the focus is outside the extra payment rows
            int index = -2;
            if (this.emptyExtraPaymentRow != null && this.emptyExtraPaymentRow.amountEdit == currentFocus) {
               index = -1;
            } else {
               for(int i = 0; i < this.extraPaymentRows.size(); ++i) {
                  if (currentFocus == ((ExtraPaymentRow)this.extraPaymentRows.get(i)).amountEdit) {
                     index = i;
                     break;
                  }
               }
            }

            // A focused amount field is saved by row index, because rebuilt rows get new ids from
            // the counter; any other focused view is saved by id. The cursor position is saved for
            // an EditText either way.
            if (index != -2) {
               outState.putInt("state_focus_extra_payment_index", index);
               outState.putInt("state_focus_cursor_pos", ((EditText)currentFocus).getSelectionStart());
            } else {
               outState.putInt("state_focus_view_id", currentFocus.getId());
               if (currentFocus instanceof EditText) {
                  outState.putInt("state_focus_cursor_pos", ((EditText)currentFocus).getSelectionStart());
               }
            }
         }
      }

   }

   /**
    * Ends the restoring phase, which lets the periodic save run, then puts focus and the cursor
    * back as saved.
    */
   @Override
   public void onViewStateRestored(Bundle savedInstanceState) {
      super.onViewStateRestored(savedInstanceState);
      this.restoringState = false;
      if (savedInstanceState != null) {
         Integer focusIndex = (Integer)savedInstanceState.get("state_focus_extra_payment_index");
         View focusView = null;
         // Rows exist only once onCreateView or the summary query has built them; before the query
         // completes, a saved row index finds nothing.
         if (focusIndex != null) {
            if (focusIndex == -1) {
               ExtraPaymentRow row = this.emptyExtraPaymentRow;
               if (row != null) {
                  focusView = row.amountEdit;
               }
            } else if (focusIndex < this.extraPaymentRows.size()) {
               ExtraPaymentRow row = (ExtraPaymentRow)this.extraPaymentRows.get(focusIndex);
               if (row != null) {
                  focusView = row.amountEdit;
               }
            }
         } else {
            Integer viewId = (Integer)savedInstanceState.get("state_focus_view_id");
            if (viewId != null) {
               Activity activity = this.getActivity();
               if (activity != null) {
                  focusView = activity.findViewById(viewId);
               }
            }
         }

         if (focusView != null) {
            focusView.requestFocus();
            if (focusView instanceof EditText) {
               EditText editText = (EditText)focusView;
               Integer cursorPos = (Integer)savedInstanceState.get("state_focus_cursor_pos");
               int length;
               if (editText.getText() != null) {
                  length = editText.getText().length();
               } else {
                  length = 0;
               }

               // A saved cursor beyond the current text moves to the end, e.g. position 7 in a
               // four-character text becomes 4; no saved position also means the end.
               if (cursorPos != null && cursorPos <= length) {
                  editText.setSelection(cursorPos);
               } else {
                  editText.setSelection(length);
               }
            }
         }
      }

   }

   /**
    * Loader 1 queries the detail columns of the loan URI; requireActivity throws when the fragment
    * is not attached.
    */
   @Override
   public Loader onCreateLoader(int id, Bundle args) {
      return new CursorLoader(this.requireActivity(), this.loanResults.loanUri, DetailColumns.columns, null, null, null);
   }

   static {
      // Medium date style of the default locale, fixed when the class loads and shared by every
      // instance.
      dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
   }

   /**
    * Views of one extra-payment row, used both for filled rows and for the empty input row.
    */
   static class ExtraPaymentRow {
      TableRow row;
      EditText amountEdit;
      InputWatcher watcher;
      ImageButton deleteButton;
      Button dateButton;
   }

   /**
    * Reacts to edits of the name, description or an extra-payment amount field, and tells them
    * apart by the EditText it was built with.
    */
   private class InputWatcher implements TextWatcher {
      /**
       * Inverted flag: afterTextChanged acts only while enabled is false. Setting it to true mutes
       * the watcher during programmatic text changes and while the fragment is paused.
       */
      boolean enabled = true;
      EditText editText;

      InputWatcher(EditText editText) {
         this.editText = editText;
      }

      @Override
      public void afterTextChanged(Editable editable) {
         if (!this.enabled) {
            boolean changed = false;
            String text;
            if (this.editText == LoanEditFragment.this.loanNameEdit) {
               text = LoanEditFragment.this.loanNameEdit.getText().toString();
               // An empty name is stored as null, and only a real change marks needsSave.
               if (TextUtils.isEmpty(text)) {
                  text = null;
               }

               changed = FormatUtil.notEqual(LoanEditFragment.this.loanResults.loanName, text);
               LoanEditFragment.this.loanResults.loanName = text;
            } else if (this.editText == LoanEditFragment.this.loanDescEdit) {
               text = LoanEditFragment.this.loanDescEdit.getText().toString();
               if (TextUtils.isEmpty(text)) {
                  text = null;
               }

               changed = FormatUtil.notEqual(LoanEditFragment.this.loanResults.loanDescription, text);
               LoanEditFragment.this.loanResults.loanDescription = text;
            } else {
               // An amount field is matched to its row by identity, with the empty row checked
               // first.
               ExtraPaymentRow row = null;
               if (LoanEditFragment.this.emptyExtraPaymentRow != null && LoanEditFragment.this.emptyExtraPaymentRow.amountEdit == this.editText) {
                  row = LoanEditFragment.this.emptyExtraPaymentRow;
               } else {
                  for(int i = 0; i < LoanEditFragment.this.extraPaymentRows.size(); ++i) {
                     ExtraPaymentRow paymentRow = (ExtraPaymentRow)LoanEditFragment.this.extraPaymentRows.get(i);
                     if (this.editText == paymentRow.amountEdit) {
                        row = paymentRow;
                        break;
                     }
                  }
               }

               if (row != null) {
                  try {
                     // Clearing a filled row demotes it to the empty row; clearing the empty row
                     // changes nothing structural.
                     if (TextUtils.isEmpty(row.amountEdit.getText().toString())) {
                        if (row != LoanEditFragment.this.emptyExtraPaymentRow) {
                           LoanEditFragment.this.removeExtraPaymentRow(row);
                        }
                     } else if (row == LoanEditFragment.this.emptyExtraPaymentRow) {
                        // Typing into the empty row promotes it. A new empty row is added first,
                        // while the old one still counts toward the insert index, and then the old
                        // row joins extraPaymentRows with its delete button shown.
                        // addExtraPaymentRow has already replaced emptyExtraPaymentRow here, so
                        // row still refers to the promoted one.
                        LoanEditFragment.this.addExtraPaymentRow("", -1, -1);
                        LoanEditFragment.this.extraPaymentRows.add(row);
                        if (LoanEditFragment.this.extraPaymentRows.size() == 1) {
                           LoanEditFragment.this.updateEmptyState();
                        }

                        row.deleteButton.setVisibility(View.VISIBLE);
                     }

                     // The model is rebuilt from every filled row after each amount edit;
                     // updateResults then sets needsSave itself, so changed stays false on this
                     // path.
                     LoanEditFragment.this.loanResults.extraPayments.readFromRows(LoanEditFragment.this.extraPaymentRows);
                     LoanEditFragment.this.updateResults();
                  } catch (Exception e) {
                     String message = e.getMessage();
                     Toast.makeText(LoanEditFragment.this.getActivity(), message, Toast.LENGTH_SHORT).show();
                  }
               }
            }

            if (changed) {
               LoanEditFragment.this.needsSave = true;
            }
         }

      }

      /**
       * Only afterTextChanged does any work; the other two callbacks are empty.
       */
      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }
   }

   /**
    * Runs the one-shot summary query through AsyncQueryHandler, off the calling thread, and fills
    * the name, description and extra-payment rows when it returns.
    */
   static class LoanQueryHandler extends AsyncQueryHandler {
      /**
       * Holds the fragment weakly, so the pending query does not keep it reachable; a collected
       * fragment skips the binding.
       */
      private final WeakReference activityRef;

      LoanQueryHandler(LoanEditFragment fragment, ContentResolver resolver) {
         super(resolver);
         this.activityRef = new WeakReference(fragment);
      }

      @Override
      protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
         LoanEditFragment fragment = (LoanEditFragment)this.activityRef.get();
         if (fragment != null) {
            if (fragment.getActivity() != null) {
               String name;
               String description;
               String extraPayments;
               // Without a row, all three values are null and the fields are cleared.
               if (cursor.moveToFirst()) {
                  name = cursor.getString(0);
                  description = cursor.getString(1);
                  extraPayments = cursor.getString(2);
               } else {
                  name = null;
                  description = null;
                  extraPayments = null;
               }

               String extraPaymentsText = extraPayments;
               if (extraPayments == null) {
                  extraPaymentsText = "";
               }

               // Muting each watcher around setText keeps the loaded text from counting as a user
               // edit; the model field is set directly instead.
               fragment.nameWatcher.enabled = true;
               EditText editText = fragment.loanNameEdit;
               String text = name;
               if (name == null) {
                  text = "";
               }

               editText.setText(text);
               fragment.loanResults.loanName = name;
               fragment.nameWatcher.enabled = false;
               fragment.descWatcher.enabled = true;
               editText = fragment.loanDescEdit;
               text = description;
               if (description == null) {
                  text = "";
               }

               editText.setText(text);
               fragment.loanResults.loanDescription = description;
               fragment.descWatcher.enabled = false;
               // Extra payments are parsed from the text, or from an empty string when the column
               // is null, and then rebuilt as rows with a monthly empty row at the end.
               fragment.loanResults.extraPayments.setFromText(extraPaymentsText);
               fragment.restoreExtraPaymentRows(-1, -1);
               fragment.updateEmptyState();
               // From here on, the periodic task and onPause may save.
               fragment.isNewLoan = false;
            }
         }
         // The cursor is closed whether or not a fragment was there to bind it.
         if (cursor != null) {
            cursor.close();
         }
      }
   }

   /**
    * Projection for loader 1. bindLoanCursor reads these columns by position, e.g. index 15 is
    * rounder, so the order here must match it.
    */
   interface DetailColumns {
      String[] columns = new String[]{"effective_interest_rate", "loan_start_date", "loan_term_months", "loan_amount", "loan_interest_rate", "enter_rate_adjustments", "rate_adjustments", "loan_monthly_payment", "min_loan_monthly_payment", "max_loan_monthly_payment", "enter_expenses", "monthly_expenses", "total_monthly_payment", "min_ownership_monthly_payment", "max_ownership_monthly_payment", "rounder"};
   }

   /**
    * Projection for the summary query; onQueryComplete reads name, description and extra payments
    * at indices 0, 1 and 2.
    */
   interface SummaryColumns {
      String[] columns = new String[]{"loan_name", "loan_desc", "extra_payments"};
   }
}
