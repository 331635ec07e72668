/*
 * Runs a mortgage calculator screen, keeping a MortgageData model and its input views in step both
 * ways. Text watchers copy each edited field into loanData. recalculate is driven by the solve-for
 * spinner and the four option checkboxes; it writes the solved value back into its input and
 * result text with that field's watcher muted, so the write does not loop back. updateVisibility
 * derives every label, input and result state from loanData and screenSizeClass. A fresh view
 * reads the stored row through LoanQueryHandler, which fills loanData and the fields, attaches the
 * checkbox listeners and marks the fragment restored. After that, onPause saves to the provider.
 */
package com.drasadex.mortgage.ui;

import com.drasadex.mortgage.R;
import app.ui.dialogs.UnitChoiceDialog;
import app.ui.dialogs.UnitLabeledEdit;
import app.util.FormatUtil;
import app.util.Logger;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.drasadex.loanbase.ui.BaseAdActivity;
import com.drasadex.loanbase.ui.BaseLoanData;
import com.drasadex.loanbase.ui.BaseLoanFragment;
import com.drasadex.loanbase.util.Rounder;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;

// solveFor codes: 0 monthly payment, 1 loan amount, 2 term, 3 interest rate, 4 purchase price, 5 down payment.
public class MortgageFragment extends BaseLoanFragment
        implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener,
        TextView.OnEditorActionListener, UnitChoiceDialog.UnitChoiceCallback {

    private static final String LOG_TAG = Logger.truncateTag("MortgageFragment");

    /**
     * Model shared by every watcher, dialog callback and recalculate pass. It must be set through
     * setLoanData before onCreateView, which builds the five cost rows straight from its cost
     * objects and would fail on a null model.
     */
    MortgageData loanData;

    /**
     * Solve-for list used when usePurchaseFields is off. updateSpinners swaps this and
     * purchaseAdapter into the one spinner, so the same spinner position means a different
     * solveFor code in each mode.
     */
    private ArrayAdapter loanAdapter;
    /**
     * Solve-for list for purchase mode; onItemSelected maps its positions 0 to 4 to solveFor 0, 4,
     * 5, 2 and 3.
     */
    private ArrayAdapter purchaseAdapter;
    /**
     * Input table whose column stretching updateVisibility switches with the mode; it and the two
     * spacers are null-checked before use, unlike most other views here.
     */
    private TableLayout rowTable;
    private Space topSpacer;
    private Space bottomSpacer;

    /**
     * The five cost rows, each wrapping one of loanData's cost objects together with its label
     * view, edit field and watcher; the same objects are also held in unitRows in this order.
     */
    UnitLabeledEdit propertyTaxRow;
    UnitLabeledEdit insuranceRow;
    UnitLabeledEdit associationRow;
    UnitLabeledEdit otherCostRow;
    UnitLabeledEdit mortgageInsuranceRow;
    /**
     * Labels for the main inputs; when a field is being solved, updateVisibility keeps or hides
     * its label depending on screenSizeClass.
     */
    private TextView purchasePriceLabel;
    private TextView downPaymentLabel;
    private TextView loanAmountLabel;
    private TextView interestRateLabel;
    private TextView termLabel;
    private TextView monthlyPaymentLabel;
    private TextView financedTitle;
    private TextView initialPeriodLabel;
    private TextView firstAdjustmentLabel;
    private TextView monthsBetweenAdjustmentsLabel;
    private TextView eachAdjustmentLabel;
    private TextView lifetimeCapLabel;
    private TextView balloonMonthLabel;
    private TextView expensesTitle;
    /**
     * Result lines: one per solveFor code, plus financedAmountText for the derived loan amount in
     * purchase mode and expensesText for the monthly total with costs.
     */
    private TextView purchasePriceText;
    private TextView downPaymentText;
    private TextView financedAmountText;
    private TextView loanAmountText;
    private TextView interestRateText;
    private TextView termText;
    private TextView monthlyPaymentText;
    private TextView expensesText;

    /**
     * Option boxes; each gets its listener only after its checked state has been set from
     * loanData, either in onCreateView on restore or in onQueryComplete after loading.
     */
    private CheckBox usePurchaseFieldsBox;
    private CheckBox expensesBox;
    private CheckBox rateAdjustmentsBox;
    private CheckBox balloonBox;

    /**
     * Only the initial capacity of unitRows; the list itself grows as rows are added.
     */
    private final int rowCount = 5;
    /**
     * Rows in the order onCreateView adds them: property taxes 0, homeowners insurance 1,
     * association fees 2, other costs 3, mortgage insurance 4. A row's index here is the tag sent
     * to the unit dialog and handed back to onUnitChosen, so this order must hold between the tap
     * and the callback.
     */
    private ArrayList<UnitLabeledEdit> unitRows = new ArrayList<>(rowCount);
    /**
     * Its selected position is translated into loanData.solveFor by onItemSelected, through
     * whichever adapter is installed.
     */
    private Spinner solveSpinner;
    EditText purchasePriceInput;
    EditText downPaymentInput;
    EditText loanAmountInput;
    EditText interestRateInput;
    EditText termInput;
    EditText monthlyPaymentInput;
    EditText initialPeriodInput;
    EditText firstAdjustmentInput;
    EditText monthsBetweenAdjustmentsInput;
    EditText eachAdjustmentInput;
    EditText lifetimeCapInput;
    EditText balloonMonthInput;

    /**
     * One watcher per input. Code that writes a field itself brackets setText with
     * setIgnoreChanges(true) and (false), so the write is not parsed back into loanData. onPause
     * mutes all seventeen and onResume unmutes them.
     */
    private LoanTextWatcher purchasePriceWatcher;
    private LoanTextWatcher downPaymentWatcher;
    private LoanTextWatcher loanAmountWatcher;
    private LoanTextWatcher interestRateWatcher;
    private LoanTextWatcher termWatcher;
    private LoanTextWatcher monthlyPaymentWatcher;
    private LoanTextWatcher initialPeriodWatcher;
    private LoanTextWatcher firstAdjustmentWatcher;
    private LoanTextWatcher monthsBetweenAdjustmentsWatcher;
    private LoanTextWatcher eachAdjustmentWatcher;
    private LoanTextWatcher lifetimeCapWatcher;
    private LoanTextWatcher balloonMonthWatcher;
    private LoanTextWatcher propertyTaxRowWatcher;
    private LoanTextWatcher insuranceRowWatcher;
    private LoanTextWatcher associationRowWatcher;
    private LoanTextWatcher otherCostRowWatcher;
    private LoanTextWatcher mortgageInsuranceRowWatcher;

    /**
     * Hands each of the five cost rows, through setLoanAmount, the amount they are tied to:
     * purchasePrice in purchase mode, loanAmount otherwise, null included. It runs after either
     * amount is edited, after a mode switch and after recalculate derives a new loan amount, so
     * the rows follow the amount that matches the current mode.
     */
    final void syncRowData() {
        if (loanData.usePurchaseFields) {
            loanData.propertyTaxes.setLoanAmount(loanData.purchasePrice);
            loanData.homeownersInsurance.setLoanAmount(loanData.purchasePrice);
            loanData.associationFees.setLoanAmount(loanData.purchasePrice);
            loanData.otherOwnershipCosts.setLoanAmount(loanData.purchasePrice);
            loanData.mortgageInsurance.setLoanAmount(loanData.purchasePrice);
        } else {
            loanData.propertyTaxes.setLoanAmount(loanData.loanAmount);
            loanData.homeownersInsurance.setLoanAmount(loanData.loanAmount);
            loanData.associationFees.setLoanAmount(loanData.loanAmount);
            loanData.otherOwnershipCosts.setLoanAmount(loanData.loanAmount);
            loanData.mortgageInsurance.setLoanAmount(loanData.loanAmount);
        }
    }

    /**
     * Builds the tappable part of a cost row's label. A tap looks up the row's position in
     * unitRows and opens UnitChoiceDialog with that position as tag, the row's label texts and its
     * current unit; the choice returns through onUnitChosen. Nothing opens while the fragment has
     * no activity.
     */
    private ClickableSpan createUnitSpan(final UnitLabeledEdit unitEdit) {
        return new ClickableSpan() {

            @Override
            public void onClick(View view) {
                FragmentActivity activity = MortgageFragment.this.getActivity();
                if (activity != null) {
                    int index = unitRows.indexOf(unitEdit);
                    UnitChoiceDialog dialog = UnitChoiceDialog
                            .newInstance(MortgageFragment.this, index,
                                         unitEdit.getLabelTexts(),
                                         unitEdit.getSelectedIndex());
                    dialog.show(activity.getSupportFragmentManager(), "fragment_unitselectdialog");
                }
            }
        };
    }

    /**
     * Derives every visibility from loanData and screenSizeClass alone, so it can be rerun after
     * any flag or solveFor change without knowing the previous state. Most views here are used
     * without null checks, so every field must already be bound by onCreateView.
     */
    private void updateVisibility() {
        if (rowTable != null) {
            // Purchase mode stretches only columns 0 and 3; the other mode stretches every column.
            if (loanData.usePurchaseFields) {
                rowTable.setStretchAllColumns(false);
                rowTable.setColumnStretchable(0, true);
                rowTable.setColumnStretchable(3, true);
            } else {
                rowTable.setStretchAllColumns(true);
            }
        }

        if (topSpacer != null) {
            // Both spacers show only in purchase mode.
            topSpacer.setVisibility(loanData.usePurchaseFields ? View.VISIBLE : View.GONE);
        }

        if (bottomSpacer != null) {
            bottomSpacer.setVisibility(loanData.usePurchaseFields ? View.VISIBLE : View.GONE);
        }

        // In screenSizeClass 1 labels stay visible for a solved-for field while its input is hidden. In
        // other modes the label is hidden with its input.
        purchasePriceLabel.setVisibility(loanData.usePurchaseFields
                                                 && (screenSizeClass == 1 || loanData.solveFor != 4)
                                                 ? View.VISIBLE
                                                 : View.GONE);
        // Example with usePurchaseFields on, solveFor 4 and screenSizeClass 2: the purchase price
        // label and input are both gone, and purchasePriceText, set further down, shows the solved
        // price in their place.
        purchasePriceInput.setVisibility(loanData.usePurchaseFields && loanData.solveFor != 4
                                                 ? View.VISIBLE
                                                 : View.GONE);
        downPaymentLabel.setVisibility(loanData.usePurchaseFields
                                               && (screenSizeClass == 1 || loanData.solveFor != 5)
                                               ? View.VISIBLE
                                               : View.GONE);
        downPaymentInput.setVisibility(loanData.usePurchaseFields && loanData.solveFor != 5
                                               ? View.VISIBLE
                                               : View.GONE);
        // The loan amount label and input show only outside purchase mode; in purchase mode the
        // amount appears through financedAmountText instead.
        loanAmountLabel.setVisibility(!loanData.usePurchaseFields
                                              && (screenSizeClass == 1 || loanData.solveFor != 1)
                                              ? View.VISIBLE
                                              : View.GONE);
        loanAmountInput.setVisibility(!loanData.usePurchaseFields && loanData.solveFor != 1
                                              ? View.VISIBLE
                                              : View.GONE);
        // The financed title and amount follow the mode only, whatever is being solved.
        financedTitle.setVisibility(loanData.usePurchaseFields ? View.VISIBLE : View.GONE);
        financedAmountText.setVisibility(loanData.usePurchaseFields ? View.VISIBLE : View.GONE);
        // Rate, term and monthly payment exist in both modes, so only solveFor and screenSizeClass
        // decide them.
        interestRateLabel.setVisibility(screenSizeClass != 1 && loanData.solveFor == 3
                                                ? View.GONE
                                                : View.VISIBLE);
        interestRateInput.setVisibility(loanData.solveFor != 3
                                                ? View.VISIBLE
                                                : View.GONE);
        termLabel.setVisibility(screenSizeClass != 1 && loanData.solveFor == 2
                                        ? View.GONE
                                        : View.VISIBLE);
        termInput.setVisibility(loanData.solveFor != 2
                                        ? View.VISIBLE
                                        : View.GONE);
        monthlyPaymentLabel.setVisibility(screenSizeClass != 1 && loanData.solveFor == 0
                                         ? View.GONE
                                         : View.VISIBLE);
        monthlyPaymentInput.setVisibility(loanData.solveFor != 0
                                                  ? View.VISIBLE
                                                  : View.GONE);
        // Rate adjustment fields.
        initialPeriodLabel.setVisibility(loanData.enterRateAdjustments ? View.VISIBLE : View.GONE);
        initialPeriodInput.setVisibility(loanData.enterRateAdjustments ? View.VISIBLE : View.GONE);
        firstAdjustmentLabel.setVisibility(loanData.enterRateAdjustments ? View.VISIBLE : View.GONE);
        firstAdjustmentInput.setVisibility(loanData.enterRateAdjustments ? View.VISIBLE : View.GONE);
        monthsBetweenAdjustmentsLabel.setVisibility(loanData.enterRateAdjustments ? View.VISIBLE : View.GONE);
        monthsBetweenAdjustmentsInput.setVisibility(loanData.enterRateAdjustments ? View.VISIBLE : View.GONE);
        eachAdjustmentLabel.setVisibility(loanData.enterRateAdjustments ? View.VISIBLE : View.GONE);
        eachAdjustmentInput.setVisibility(loanData.enterRateAdjustments ? View.VISIBLE : View.GONE);
        lifetimeCapLabel.setVisibility(loanData.enterRateAdjustments ? View.VISIBLE : View.GONE);
        lifetimeCapInput.setVisibility(loanData.enterRateAdjustments ? View.VISIBLE : View.GONE);
        // Balloon fields.
        balloonMonthLabel.setVisibility(loanData.enterBalloon ? View.VISIBLE : View.GONE);
        balloonMonthInput.setVisibility(loanData.enterBalloon ? View.VISIBLE : View.GONE);

        // The five cost rows show and hide together, label and input, following
        // enterExpenses.
        propertyTaxRow.textView.setVisibility(loanData.enterExpenses ? View.VISIBLE : View.GONE);
        propertyTaxRow.editText.setVisibility(loanData.enterExpenses ? View.VISIBLE : View.GONE);
        insuranceRow.textView.setVisibility(loanData.enterExpenses ? View.VISIBLE : View.GONE);
        insuranceRow.editText.setVisibility(loanData.enterExpenses ? View.VISIBLE : View.GONE);
        associationRow.textView.setVisibility(loanData.enterExpenses ? View.VISIBLE : View.GONE);
        associationRow.editText.setVisibility(loanData.enterExpenses ? View.VISIBLE : View.GONE);
        otherCostRow.textView.setVisibility(loanData.enterExpenses ? View.VISIBLE : View.GONE);
        otherCostRow.editText.setVisibility(loanData.enterExpenses ? View.VISIBLE : View.GONE);
        mortgageInsuranceRow.textView.setVisibility(loanData.enterExpenses ? View.VISIBLE : View.GONE);
        mortgageInsuranceRow.editText.setVisibility(loanData.enterExpenses ? View.VISIBLE : View.GONE);
        if (expensesTitle != null)
            expensesTitle.setVisibility(loanData.enterExpenses ? View.VISIBLE : View.GONE);
        if (expensesText != null)
            expensesText
                    .setVisibility(loanData.enterExpenses ? View.VISIBLE : View.GONE);

        // Exactly one of these six result lines is visible for each solveFor code from 0 to 5.
        monthlyPaymentText.setVisibility(loanData.solveFor == 0 ?
                                               View.VISIBLE : View.GONE);
        loanAmountText.setVisibility(loanData.solveFor == 1 ?
                                                 View.VISIBLE : View.GONE);
        purchasePriceText.setVisibility(loanData.solveFor == 4 ?
                                               View.VISIBLE : View.GONE);
        downPaymentText.setVisibility(loanData.solveFor == 5 ?
                                               View.VISIBLE : View.GONE);
        termText.setVisibility(loanData.solveFor == 2 ?
                                       View.VISIBLE : View.GONE);
        interestRateText.setVisibility(loanData.solveFor == 3 ?
                                               View.VISIBLE : View.GONE);

        // Setting the input type makes the field restart its input connection, which lets a
        // keyboard already showing pick up the new IME action; the original type is put back right
        // after.
        if (termInput.getVisibility() == View.VISIBLE) {
            int inputType = termInput.getInputType();
            termInput.setInputType(InputType.TYPE_NULL);
            // Term gets Done when it is the last visible input, that is, when the monthly payment
            // is being solved and the cost rows are hidden; otherwise Next moves on as
            // onEditorAction routes it.
            if (monthlyPaymentInput.getVisibility() != View.VISIBLE && !loanData.enterExpenses) {
                termInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                termInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
            termInput.setInputType(inputType);

        }
        if (monthlyPaymentInput.getVisibility() == View.VISIBLE) {
            int inputType = monthlyPaymentInput.getInputType();
            monthlyPaymentInput.setInputType(InputType.TYPE_NULL);
            // With cost rows shown, Next from the payment goes to the property tax row in
            // onEditorAction; without them, Done closes the keyboard.
            if (loanData.enterExpenses) {
                monthlyPaymentInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            } else {
                monthlyPaymentInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
            monthlyPaymentInput.setInputType(inputType);

        }
    }

    /**
     * Called when solveFor moves away from oldSolveFor, whose field becomes editable. Its solved
     * value is rounded with loanData.rounder and written into its input under a muted watcher. A
     * value FormatUtil.isInvalid rejects instead empties the input with the watcher live, so that
     * watcher's applyInput reads the empty field. Each mode handles only the codes it can solve
     * for; term has no branch, since recalculate's term case already writes termInput on every
     * pass.
     */
    private void updateFieldText(int oldSolveFor) {
        if (loanData.usePurchaseFields) {
            if (oldSolveFor == 0) {
                if (FormatUtil.isInvalid(loanData.monthlyPayment)) {
                    monthlyPaymentInput.setText("");
                } else {
                    BigDecimal bigDecimal = loanData.rounder.roundAmount(loanData.monthlyPayment);
                    monthlyPaymentWatcher.setIgnoreChanges(true);
                    monthlyPaymentInput.setText(bigDecimal.toPlainString());
                    monthlyPaymentWatcher.setIgnoreChanges(false);
                    // Storing the rounded double keeps loanData equal to the text now shown, since
                    // the muted watcher did not read it.
                    loanData.monthlyPayment = bigDecimal.doubleValue();
                }
            } else if (oldSolveFor == 4) {
                if (FormatUtil.isInvalid(loanData.purchasePrice)) {
                    purchasePriceInput.setText("");
                } else {
                    BigDecimal bigDecimal = loanData.rounder.roundAmount(loanData.purchasePrice);
                    purchasePriceWatcher.setIgnoreChanges(true);
                    purchasePriceInput.setText(bigDecimal.toPlainString());
                    purchasePriceWatcher.setIgnoreChanges(false);
                    loanData.purchasePrice = bigDecimal.doubleValue();
                }
            } else if (oldSolveFor == 5) {
                if (FormatUtil.isInvalid(loanData.downPayment)) {
                    downPaymentInput.setText("");
                } else {
                    BigDecimal bigDecimal = loanData.rounder.roundAmount(loanData.downPayment);
                    downPaymentWatcher.setIgnoreChanges(true);
                    downPaymentInput.setText(bigDecimal.toPlainString());
                    downPaymentWatcher.setIgnoreChanges(false);
                    loanData.downPayment = bigDecimal.doubleValue();
                }
            } else if (oldSolveFor == 3) {
                if (FormatUtil.isInvalid(loanData.interestRate)) {
                    interestRateInput.setText("");
                } else {
                    // Rates go through roundRate, amounts through roundAmount.
                    BigDecimal bigDecimal = loanData.rounder.roundRate(loanData.interestRate);
                    interestRateWatcher.setIgnoreChanges(true);
                    interestRateInput.setText(bigDecimal.toPlainString());
                    interestRateWatcher.setIgnoreChanges(false);
                    loanData.interestRate = bigDecimal.doubleValue();
                }
            }
        } else {
            if (oldSolveFor == 0) {
                if (FormatUtil.isInvalid(loanData.monthlyPayment)) {
                    monthlyPaymentInput.setText("");
                } else {
                    BigDecimal bigDecimal = loanData.rounder.roundAmount(loanData.monthlyPayment);
                    monthlyPaymentWatcher.setIgnoreChanges(true);
                    monthlyPaymentInput.setText(bigDecimal.toPlainString());
                    monthlyPaymentWatcher.setIgnoreChanges(false);
                    loanData.monthlyPayment = bigDecimal.doubleValue();
                }
            } else if (oldSolveFor == 1) {
                if (FormatUtil.isInvalid(loanData.loanAmount)) {
                    loanAmountInput.setText("");
                } else {
                    BigDecimal bigDecimal = loanData.rounder.roundAmount(loanData.loanAmount);
                    loanAmountWatcher.setIgnoreChanges(true);
                    loanAmountInput.setText(bigDecimal.toPlainString());
                    loanAmountWatcher.setIgnoreChanges(false);
                    loanData.loanAmount = bigDecimal.doubleValue();
                }
            } else if (oldSolveFor == 3) {
                if (FormatUtil.isInvalid(loanData.interestRate)) {
                    interestRateInput.setText("");
                } else {
                    BigDecimal bigDecimal = loanData.rounder.roundRate(loanData.interestRate);
                    interestRateWatcher.setIgnoreChanges(true);
                    interestRateInput.setText(bigDecimal.toPlainString());
                    interestRateWatcher.setIgnoreChanges(false);
                    loanData.interestRate = bigDecimal.doubleValue();
                }
            }
        }
    }

    /**
     * Installs the adapter for the current mode, selects the row for loanData.solveFor, then
     * reruns visibility and the calculation. Codes with no row in the current list fall back to
     * position 1: solveFor 1 in purchase mode, 4 or 5 in loan mode. If the spinner then reports
     * that position through onItemSelected, it maps back to 4 in purchase mode or 1 in loan mode.
     */
    private void updateSpinners() {
        if (loanData.usePurchaseFields) {
            solveSpinner.setAdapter(purchaseAdapter);
            switch (loanData.solveFor) {
                case 0: {
                    solveSpinner.setSelection(0);
                    break;
                }
                case 1: {
                    solveSpinner.setSelection(1);
                    break;
                }
                case 2: {
                    // Purchase list positions are 0 payment, 1 purchase price, 2 down payment, 3
                    // term and 4 rate, the same order onItemSelected decodes.
                    solveSpinner.setSelection(3);
                    break;
                }
                case 3: {
                    solveSpinner.setSelection(4);
                    break;
                }
                case 4: {
                    solveSpinner.setSelection(1);
                    break;
                }
                case 5: {
                    solveSpinner.setSelection(2);
                    break;
                }
            }
            purchaseAdapter.notifyDataSetChanged();
        } else {
            solveSpinner.setAdapter(loanAdapter);
            switch (loanData.solveFor) {
                case 0: {
                    // Loan list positions are 0 payment, 1 loan amount, 2 term and 3 rate, equal
                    // to their solveFor codes.
                    solveSpinner.setSelection(0);
                    break;
                }
                case 1: {
                    solveSpinner.setSelection(1);
                    break;
                }
                case 2: {
                    solveSpinner.setSelection(2);
                    break;
                }
                case 3: {
                    solveSpinner.setSelection(3);
                    break;
                }
                case 4:
                case 5: {
                    solveSpinner.setSelection(1);
                    break;
                }
            }
            loanAdapter.notifyDataSetChanged();
        }
        updateVisibility();
        recalculate();
    }

    /**
     * Solves for loanData.solveFor and writes the result into loanData, into its result line as a
     * formatted string and into its input under a muted watcher; a null result leaves the result
     * line empty. In purchase mode, cases 0, 2 and 3 first run calculateLoanAmount, show it in
     * financedAmountText, mirror it into loanAmountInput and call syncRowData before their own
     * solve step.
     */
    @Override
    public void recalculate() {
        // Returns without changing anything while detached, since every solver call and string
        // lookup needs a context.
        Context context = getActivity();
        if (context == null) {
            return;
        }
        switch (loanData.solveFor) {
            case 0: {
                if (loanData.usePurchaseFields) {
                    loanData.calculateLoanAmount(context);
                    financedAmountText
                            .setText(loanData.loanAmount == null ? "" : context.getString(
                                    R.string.calc_loan_amount_FORMAT,
                                    FormatUtil.currencyFormat.format(loanData.loanAmount)));
                    loanAmountWatcher.setIgnoreChanges(true);
                    loanAmountInput.setText(FormatUtil.toPlainString(loanData.loanAmount));
                    loanAmountWatcher.setIgnoreChanges(false);
                    // In purchase mode syncRowData hands the rows purchasePrice, so this call does
                    // not pass on the loan amount just computed.
                    syncRowData();
                }
                loanData.updateMonthlyPayment(context);
                monthlyPaymentText
                        .setText(loanData.monthlyPayment == null ? "" : context.getString(
                                R.string.calc_monthly_payment_FORMAT,
                                FormatUtil.currencyFormat.format(loanData.monthlyPayment)));
                monthlyPaymentWatcher.setIgnoreChanges(true);
                monthlyPaymentInput.setText(FormatUtil.toPlainString(loanData.monthlyPayment));
                monthlyPaymentWatcher.setIgnoreChanges(false);
                break;
            }
            case 1: {
                // onItemSelected sets 1 only outside purchase mode, and this case leaves
                // financedAmountText alone.
                loanData.updateLoanAmount(context);
                loanAmountText
                        .setText(loanData.loanAmount == null ? "" : context.getString(
                                R.string.calc_loan_amount_FORMAT,
                                FormatUtil.currencyFormat.format(loanData.loanAmount)));
                loanAmountWatcher.setIgnoreChanges(true);
                loanAmountInput.setText(FormatUtil.toPlainString(loanData.loanAmount));
                loanAmountWatcher.setIgnoreChanges(false);
                break;
            }
            case 2: {
                if (loanData.usePurchaseFields) {
                    loanData.calculateLoanAmount(context);
                    financedAmountText
                            .setText(loanData.loanAmount == null ? "" : context.getString(
                                    R.string.calc_loan_amount_FORMAT,
                                    FormatUtil.currencyFormat.format(loanData.loanAmount)));
                    loanAmountWatcher.setIgnoreChanges(true);
                    loanAmountInput.setText(FormatUtil.toPlainString(loanData.loanAmount));
                    loanAmountWatcher.setIgnoreChanges(false);
                    syncRowData();
                }
                // termMonths comes back as a month count whatever the entry unit; the conversion
                // for display follows.
                loanData.updateTermMonths(context);
                Integer term = loanData.termMonths;
                String termStr;
                String termInputStr;
                if (term != null) {
                    if (loanData.termEnteredInYears) {
                        // Round the month count to the nearest whole year.
                        int months = term % 12;
                        // Example: 365 months leaves remainder 5, not above 5, so it becomes 360
                        // and 30 years; 366 leaves 6, so 366 + 6 = 372 and 31 years.
                        if (months > 5) {
                            term = (term + (12 - months));
                        } else {
                            term = (term - months);
                        }
                        term /= 12;
                        termStr = context.getString(R.string.calc_loan_term_years_FORMAT,
                                                    FormatUtil.integerFormat.format(term));
                        termInputStr = term.toString();
                    } else {
                        termStr = context.getString(R.string.calc_loan_term_months_FORMAT,
                                                    FormatUtil.integerFormat.format(term));
                        // In month mode the input shows the same month count as the result line.
                        termInputStr = loanData.termMonths.toString();
                    }
                } else {
                    termStr = "";
                    termInputStr = "";
                }
                termText.setText(termStr);
                termWatcher.setIgnoreChanges(true);
                termInput.setText(termInputStr);
                termWatcher.setIgnoreChanges(false);
                break;
            }
            case 3: {
                if (loanData.usePurchaseFields) {
                    loanData.calculateLoanAmount(context);
                    financedAmountText
                            .setText(loanData.loanAmount == null ? "" : context.getString(
                                    R.string.calc_loan_amount_FORMAT,
                                    FormatUtil.currencyFormat.format(loanData.loanAmount)));
                    loanAmountWatcher.setIgnoreChanges(true);
                    loanAmountInput.setText(FormatUtil.toPlainString(loanData.loanAmount));
                    loanAmountWatcher.setIgnoreChanges(false);
                    syncRowData();
                }
                loanData.updateInterestRate(context);
                // interestRate is divided by 100 before percent formatting, so 6.5 reaches the
                // formatter as 0.065, and Math.max shows any negative result as zero. The input
                // still receives the undivided value.
                interestRateText
                        .setText(loanData.interestRate == null ? "" : context.getString(
                                R.string.calc_interest_rate_FORMAT,
                                FormatUtil.percentFormat
                                        .format(Math.max(0.0, loanData.interestRate / 100.0))));
                interestRateWatcher.setIgnoreChanges(true);
                interestRateInput.setText(FormatUtil.toPlainString(loanData.interestRate));
                interestRateWatcher.setIgnoreChanges(false);
                break;
            }
            case 4: {
                // Cases 4 and 5 run updateLoanAmount first and show it as the financed amount;
                // calculatePurchasePrice or calculateDownPayment is called only after loanAmount
                // is set.
                loanData.updateLoanAmount(context);
                financedAmountText
                        .setText(loanData.loanAmount == null ? "" : context.getString(
                                R.string.calc_loan_amount_FORMAT,
                                FormatUtil.currencyFormat.format(loanData.loanAmount)));
                loanAmountWatcher.setIgnoreChanges(true);
                loanAmountInput.setText(FormatUtil.toPlainString(loanData.loanAmount));
                loanAmountWatcher.setIgnoreChanges(false);
                loanData.calculatePurchasePrice(context);
                purchasePriceText
                        .setText(loanData.purchasePrice == null ? "" : context.getString(
                                R.string.calc_purchase_price_FORMAT,
                                FormatUtil.currencyFormat.format(loanData.purchasePrice)));
                purchasePriceWatcher.setIgnoreChanges(true);
                purchasePriceInput.setText(FormatUtil.toPlainString(loanData.purchasePrice));
                purchasePriceWatcher.setIgnoreChanges(false);
                // Only the price case resyncs the rows here, because purchasePrice is the amount
                // syncRowData passes in purchase mode; case 5 changes no such amount.
                syncRowData();
                break;
            }
            case 5: {
                loanData.updateLoanAmount(context);
                financedAmountText
                        .setText(loanData.loanAmount == null ? "" : context.getString(
                                R.string.calc_loan_amount_FORMAT,
                                FormatUtil.currencyFormat.format(loanData.loanAmount)));
                loanAmountWatcher.setIgnoreChanges(true);
                loanAmountInput.setText(FormatUtil.toPlainString(loanData.loanAmount));
                loanAmountWatcher.setIgnoreChanges(false);
                loanData.calculateDownPayment(context);
                downPaymentText
                        .setText(loanData.downPayment == null ? "" : context.getString(
                                R.string.calc_down_payment_FORMAT,
                                FormatUtil.currencyFormat.format(loanData.downPayment)));
                downPaymentWatcher.setIgnoreChanges(true);
                downPaymentInput.setText(FormatUtil.toPlainString(loanData.downPayment));
                downPaymentWatcher.setIgnoreChanges(false);
                break;
            }
        }
        // Costs are added only when the cost rows are on. expensesText shows totalMonthlyPayment, and
        // stays empty while it is null.
        if (loanData.enterExpenses) {
            loanData.calculateTotalMonthlyPayment(context);
            if (expensesText != null) {
                expensesText
                        .setText(loanData.totalMonthlyPayment == null ? "" : context.getString(
                                R.string.calc_monthly_cost_FORMAT,
                                FormatUtil.currencyFormat.format(loanData.totalMonthlyPayment)));
            }
        }
        // Set on every pass that got past the context check, whatever the results were.
        pendingRefresh = true;
    }

    /**
     * Empties the main inputs and the five cost inputs without muting their watchers, so each
     * watcher runs on the empty text. The rate adjustment and balloon inputs are left as they are.
     */
    @Override
    public void updateSummary() {
        purchasePriceInput.setText("");
        downPaymentInput.setText("");
        loanAmountInput.setText("");
        interestRateInput.setText("");
        termInput.setText("");
        monthlyPaymentInput.setText("");
        propertyTaxRow.editText.setText("");
        insuranceRow.editText.setText("");
        associationRow.editText.setText("");
        otherCostRow.editText.setText("");
        mortgageInsuranceRow.editText.setText("");
    }

    @Override
    public BaseLoanData getLoanData() {
        return loanData;
    }

    @Override
    public void bindViews() {
        // Binding here only recomputes visibility from loanData.
        updateVisibility();
    }

    /**
     * Starts an asynchronous read of loanData.loanUri with the LoanColumns projection and token 1;
     * the row arrives in LoanQueryHandler.onQueryComplete, which fills loanData and the views. The
     * activity's content resolver is read directly, so an attached activity is required.
     */
    @Override
    public void updateLabels() {
        (new LoanQueryHandler(this, getActivity().getContentResolver()))
                .startQuery(1, null, loanData.loanUri, LoanColumns.COLUMNS, null, null, null);
    }

    /**
     * Writes loanData to the content provider and changes nothing on screen; it is skipped while
     * detached, without a resolver, or before loanData is set.
     */
    @Override
    public void refreshViews() {
        Context context = getActivity();
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            if (resolver != null && loanData != null) {
                loanData.saveToProvider(resolver);
            }
        }
    }

    /**
     * Casts to MortgageData, so any other BaseLoanData subtype throws ClassCastException.
     */
    @Override
    public void setLoanData(BaseLoanData data) {
        this.loanData = (MortgageData) data;
    }

    /**
     * Rebuilds the term label, hint, length limit and text for the current entry unit. The label's
     * clickable span calls toggleMode, and LinkMovementMethod on the label is what lets that span
     * receive taps. It calls termWatcher, so onCreateView runs it only after the watchers exist.
     */
    @Override
    public void updateDisplay() {
        final Context context = getContext();
        if (context == null)
            return;
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                MortgageFragment.this.toggleMode();
            }

        };
        String string;
        if (this.loanData.termEnteredInYears) {
            string = context.getString(R.string.calc_loan_term_years);
            SpannableString spannableString = new SpannableString(string);
            // The span's start and end come from integer
            // resources, so they must be edited together with the label string they index.
            spannableString.setSpan(clickableSpan, context.getResources().getInteger(R.integer.calc_loan_term_years_span_start),
                                    context.getResources().getInteger(R.integer.calc_loan_term_years_span_end), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.termLabel.setText(spannableString);
            this.termInput.setHint(R.string.calc_loan_term_hint_years);
            // Two digits in years allow at most 99; three in months allow at most 999. setFilters
            // replaces any filters the field already had.
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(2);
            this.termInput.setFilters(new InputFilter[]{lengthFilter});
        } else {
            string = context.getString(R.string.calc_loan_term_months);
            SpannableString spannableString = new SpannableString(string);
            spannableString.setSpan(clickableSpan, context.getResources().getInteger(R.integer.calc_loan_term_months_span_start),
                                    context.getResources().getInteger(R.integer.calc_loan_term_months_span_end), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.termLabel.setText(spannableString);
            this.termInput.setHint(R.string.calc_loan_term_hint_months);
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(3);
            this.termInput.setFilters(new InputFilter[]{lengthFilter});
        }
        this.termLabel.setMovementMethod(LinkMovementMethod.getInstance());
        // Muted so the shown value is not read back. With termMonths 366 in years mode, the field
        // shows 366 / 12 = 30 by integer division, and a live TermWatcher would store 360 over
        // 366. recalculate's term case rounds to the nearest year instead.
        this.termWatcher.setIgnoreChanges(true);
        Integer term = this.loanData.termMonths;
        if (term != null && this.loanData.termEnteredInYears) {
            term /= 12;
        }
        this.termInput.setText(term == null ? "" : term.toString());
        this.termWatcher.setIgnoreChanges(false);
    }

    /**
     * tag is the row's unitRows index sent by createUnitSpan; unit is the position of the label
     * chosen in the dialog.
     */
    @Override
    public void onUnitChosen(int tag, int unit) {
        UnitLabeledEdit unitEdit = this.unitRows.get(tag);
        unitEdit.selectUnitAt(unit);
    }

    /**
     * Each branch does nothing when the box already matches its flag. That also turns the cancel
     * callbacks' setChecked(true) into no-ops, because the flag is still true then. Turning a
     * section on is immediate. Turning it off asks for confirmation only when the section holds
     * data, and returns early so visibility and recalculation wait for onConfirm. The host
     * activity must be a BaseAdActivity for that dialog.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (button == usePurchaseFieldsBox) {
            if (loanData.usePurchaseFields != checked) {
                loanData.usePurchaseFields = checked;
                if (checked) {
                    purchasePriceWatcher.setIgnoreChanges(true);
                    // Switching on carries the loan amount over as the purchase price and clears
                    // the loan amount. The BigDecimal plain string avoids exponent notation:
                    // Double.toString gives 1.0E7 for ten million, written here as 10000000.
                    purchasePriceInput.setText(
                            loanData.loanAmount == null ? "" : new BigDecimal(loanData.loanAmount.toString())
                                    .toPlainString());
                    loanData.purchasePrice = loanData.loanAmount;
                    purchasePriceWatcher.setIgnoreChanges(false);
                    loanAmountWatcher.setIgnoreChanges(true);
                    loanAmountInput.setText("");
                    loanData.loanAmount = null;
                    loanAmountWatcher.setIgnoreChanges(false);
                } else {
                    // Switching off keeps whatever loanAmount holds as the entered loan amount; in
                    // purchase mode that is the amount recalculate last wrote. Price and down
                    // payment are dropped, since their fields disappear in this mode.
                    loanAmountWatcher.setIgnoreChanges(true);
                    loanAmountInput.setText(
                            loanData.loanAmount == null ? "" : new BigDecimal(loanData.loanAmount.toString())
                                    .toPlainString());
                    loanAmountWatcher.setIgnoreChanges(false);
                    purchasePriceWatcher.setIgnoreChanges(true);
                    purchasePriceInput.setText("");
                    loanData.purchasePrice = null;
                    purchasePriceWatcher.setIgnoreChanges(false);
                    downPaymentWatcher.setIgnoreChanges(true);
                    downPaymentInput.setText("");
                    loanData.downPayment = null;
                    downPaymentWatcher.setIgnoreChanges(false);
                }
                // syncRowData runs before updateSpinners, so the rows carry the new mode's amount
                // when updateSpinners reruns recalculate.
                syncRowData();
                updateSpinners();
            }
        } else if (button == rateAdjustmentsBox) {
            if (loanData.enterRateAdjustments != checked) {
                if (checked) {
                    loanData.enterRateAdjustments = true;
                } else if (loanData.rateAdjustments.getSummary().isEmpty()) {
                    loanData.enterRateAdjustments = false;
                } else {
                    BaseAdActivity activity = (BaseAdActivity) this.getActivity();
                    if (activity != null) {
                        activity.showConfirmDialog(this.getString(R.string.calc_confirm_clear_rate_adjustments),
                                                   new BaseAdActivity.ConfirmCallback() {

                                                       @Override
                                                       public void onConfirm() {
                                                           // Clears the five adjustment inputs under muted
                                                           // watchers, then resets the model separately through
                                                           // setFromSummary with an empty string, so neither
                                                           // side keeps old adjustment values.
                                                           loanData.enterRateAdjustments = false;
                                                           initialPeriodWatcher.setIgnoreChanges(true);
                                                           initialPeriodInput.setText("");
                                                           initialPeriodWatcher.setIgnoreChanges(false);
                                                           firstAdjustmentWatcher.setIgnoreChanges(true);
                                                           firstAdjustmentInput.setText("");
                                                           firstAdjustmentWatcher.setIgnoreChanges(false);
                                                           monthsBetweenAdjustmentsWatcher.setIgnoreChanges(true);
                                                           monthsBetweenAdjustmentsInput.setText("");
                                                           monthsBetweenAdjustmentsWatcher.setIgnoreChanges(false);
                                                           eachAdjustmentWatcher.setIgnoreChanges(true);
                                                           eachAdjustmentInput.setText("");
                                                           eachAdjustmentWatcher.setIgnoreChanges(false);
                                                           lifetimeCapWatcher.setIgnoreChanges(true);
                                                           lifetimeCapInput.setText("");
                                                           lifetimeCapWatcher.setIgnoreChanges(false);
                                                           loanData.rateAdjustments.setFromSummary("");
                                                           updateVisibility();
                                                           recalculate();

                                                       }

                                                       @Override
                                                       public void cancel() {
                                                           // Re-checking restores the box; onCheckedChanged
                                                           // then sees the flag still true and does nothing.
                                                           rateAdjustmentsBox.setChecked(true);
                                                       }
                                                   });
                        return;
                    }
                }
                updateVisibility();
                recalculate();
            }
        } else if (button == balloonBox) {
            if (loanData.enterBalloon != checked) {
                if (checked) {
                    loanData.enterBalloon = true;
                } else if (loanData.balloonMonth == null) {
                    loanData.enterBalloon = false;
                } else {
                    BaseAdActivity activity = (BaseAdActivity) this.getActivity();
                    if (activity != null) {
                        activity.showConfirmDialog(this.getString(R.string.calc_confirm_clear_balloon),
                                                   new BaseAdActivity.ConfirmCallback() {

                                                       @Override
                                                       public void onConfirm() {
                                                           loanData.enterBalloon = false;
                                                           balloonMonthWatcher.setIgnoreChanges(true);
                                                           balloonMonthInput.setText("");
                                                           loanData.balloonMonth = null;
                                                           balloonMonthWatcher.setIgnoreChanges(false);
                                                           updateVisibility();
                                                           recalculate();

                                                       }

                                                       @Override
                                                       public void cancel() {
                                                           balloonBox.setChecked(true);
                                                       }
                                                   });
                        return;
                    }
                }
                updateVisibility();
                recalculate();
            }
        } else if (button == expensesBox) {
            if (loanData.enterExpenses != checked) {
                if (checked) {
                    loanData.enterExpenses = true;
                } else if (loanData.propertyTaxes.getValue() == null
                        && loanData.homeownersInsurance.getValue() == null
                        && loanData.associationFees.getValue() == null
                        && loanData.otherOwnershipCosts.getValue() == null
                        && loanData.mortgageInsurance.getValue() == null) {
                    loanData.enterExpenses = false;
                } else {
                    BaseAdActivity activity = (BaseAdActivity) this.getActivity();
                    if (activity != null) {
                        activity.showConfirmDialog(this.getString(R.string.calc_confirm_clear_expenses),
                                                   new BaseAdActivity.ConfirmCallback() {

                                                       @Override
                                                       public void onConfirm() {
                                                           loanData.enterExpenses = false;
                                                           // Each row's text is cleared under a muted watcher
                                                           // and its value set to null directly, which is the
                                                           // state that lets a later uncheck skip this dialog.
                                                           propertyTaxRowWatcher.setIgnoreChanges(true);
                                                           propertyTaxRow.editText.setText("");
                                                           loanData.propertyTaxes.setValue(null);
                                                           propertyTaxRowWatcher.setIgnoreChanges(false);
                                                           insuranceRowWatcher.setIgnoreChanges(true);
                                                           insuranceRow.editText.setText("");
                                                           loanData.homeownersInsurance.setValue(null);
                                                           insuranceRowWatcher.setIgnoreChanges(false);
                                                           associationRowWatcher.setIgnoreChanges(true);
                                                           associationRow.editText.setText("");
                                                           loanData.associationFees.setValue(null);
                                                           associationRowWatcher.setIgnoreChanges(false);
                                                           otherCostRowWatcher.setIgnoreChanges(true);
                                                           otherCostRow.editText.setText("");
                                                           loanData.otherOwnershipCosts.setValue(null);
                                                           otherCostRowWatcher.setIgnoreChanges(false);
                                                           mortgageInsuranceRowWatcher.setIgnoreChanges(true);
                                                           mortgageInsuranceRow.editText.setText("");
                                                           loanData.mortgageInsurance.setValue(null);
                                                           mortgageInsuranceRowWatcher.setIgnoreChanges(false);
                                                           updateVisibility();
                                                           recalculate();

                                                       }

                                                       @Override
                                                       public void cancel() {
                                                           expensesBox.setChecked(true);
                                                       }
                                                   });
                        return;
                    }
                }
                updateVisibility();
                recalculate();
            }
        }
    }

    /**
     * Builds the whole view: five cost rows, label and result views, checkboxes, spinner adapters,
     * and inputs with watchers, then a first display pass. Order matters: watchers must exist
     * before updateDisplay, every view before updateVisibility, and adapters before
     * updateSpinners. loanData must already be set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mortgage, container, false);
        Context context = this.getActivity();
        this.rowTable = view.findViewById(R.id.calc_input_table);
        this.topSpacer = view.findViewById(R.id.calc_top_space);
        this.bottomSpacer = view.findViewById(R.id.calc_bottom_space);
        String csym = FormatUtil.getCurrencySymbol();
        // Amount labels and hints have "$" replaced by the locale's symbol, so their span ends
        // move by the extra length. A three-character symbol such as CHF lengthens the label by 2
        // and shifts the end by 2. Span starts are not shifted.
        int csymOffset = csym.length() - 1;
        // Each cost row gets four labels, unit indexes 0 to 3, paired with the monthly amount,
        // monthly percent, annual amount and annual percent strings; only the amount labels get
        // the symbol swap and span shift.
        this.propertyTaxRow = new UnitLabeledEdit(this.loanData.propertyTaxes);
        this.unitRows.add(this.propertyTaxRow);
        this.propertyTaxRow.setClickSpan(this.createUnitSpan(this.propertyTaxRow));
        this.propertyTaxRow.addLabel(
                new UnitLabeledEdit.UnitLabel.Builder(0).setLabel(
                        this.getString(R.string.property_taxes_monthly_amount).replace("$", csym))
                        .setSpanStart(this.getResources().getInteger(R.integer.property_taxes_monthly_amount_span_start))
                        .setSpanEnd(this.getResources().getInteger(R.integer.property_taxes_monthly_amount_span_end) + csymOffset)
                        .setHint(this.getString(R.string.property_taxes_hint_monthly_amount).replace("$", csym))
                        .build());
        this.propertyTaxRow.addLabel(
                new UnitLabeledEdit.UnitLabel.Builder(1).setLabel(this.getString(R.string.property_taxes_monthly_percent))
                        .setSpanStart(this.getResources().getInteger(R.integer.property_taxes_monthly_percent_span_start))
                        .setSpanEnd(this.getResources().getInteger(R.integer.property_taxes_monthly_percent_span_end))
                        .setHint(this.getString(R.string.property_taxes_hint_monthly_percent))
                        .build());
        this.propertyTaxRow.addLabel(
                new UnitLabeledEdit.UnitLabel.Builder(2).setLabel(
                        this.getString(R.string.property_taxes_annual_amount).replace("$", csym))
                        .setSpanStart(this.getResources().getInteger(R.integer.property_taxes_annual_amount_span_start))
                        .setSpanEnd(this.getResources().getInteger(R.integer.property_taxes_annual_amount_span_end) + csymOffset)
                        .setHint(this.getString(R.string.property_taxes_hint_annual_amount).replace("$", csym))
                        .build());
        this.propertyTaxRow.addLabel(
                new UnitLabeledEdit.UnitLabel.Builder(3).setLabel(this.getString(R.string.property_taxes_annual_percent))
                        .setSpanStart(this.getResources().getInteger(R.integer.property_taxes_annual_percent_span_start))
                        .setSpanEnd(this.getResources().getInteger(R.integer.property_taxes_annual_percent_span_end))
                        .setHint(this.getString(R.string.property_taxes_hint_annual_percent))
                        .build());
        this.insuranceRow = new UnitLabeledEdit(this.loanData.homeownersInsurance);
        this.unitRows.add(this.insuranceRow);
        this.insuranceRow.setClickSpan(this.createUnitSpan(this.insuranceRow));
        this.insuranceRow.addLabel(
                new UnitLabeledEdit.UnitLabel.Builder(0).setLabel(
                        this.getString(R.string.homeowners_insurance_monthly_amount).replace("$", csym))
                        .setSpanStart(this.getResources().getInteger(R.integer.homeowners_insurance_monthly_amount_span_start))
                        .setSpanEnd(this.getResources().getInteger(R.integer.homeowners_insurance_monthly_amount_span_end) + csymOffset)
                        .setHint(this.getString(R.string.homeowners_insurance_hint_monthly_amount).replace("$", csym))
                        .build());
        this.insuranceRow.addLabel(
                new UnitLabeledEdit.UnitLabel.Builder(1).setLabel(this.getString(R.string.homeowners_insurance_monthly_percent))
                        .setSpanStart(this.getResources().getInteger(R.integer.homeowners_insurance_monthly_percent_span_start))
                        .setSpanEnd(this.getResources().getInteger(R.integer.homeowners_insurance_monthly_percent_span_end))
                        .setHint(this.getString(R.string.homeowners_insurance_hint_monthly_percent))
                        .build());
        this.insuranceRow.addLabel(
                new UnitLabeledEdit.UnitLabel.Builder(2).setLabel(
                        this.getString(R.string.homeowners_insurance_annual_amount).replace("$", csym))
                        .setSpanStart(this.getResources().getInteger(R.integer.homeowners_insurance_annual_amount_span_start))
                        .setSpanEnd(this.getResources().getInteger(R.integer.homeowners_insurance_annual_amount_span_end) + csymOffset)
                        .setHint(this.getString(R.string.homeowners_insurance_hint_annual_amount).replace("$", csym))
                        .build());
        this.insuranceRow.addLabel(
                new UnitLabeledEdit.UnitLabel.Builder(3).setLabel(this.getString(R.string.homeowners_insurance_annual_percent))
                        .setSpanStart(this.getResources().getInteger(R.integer.homeowners_insurance_annual_percent_span_start))
                        .setSpanEnd(this.getResources().getInteger(R.integer.homeowners_insurance_annual_percent_span_end))
                        .setHint(this.getString(R.string.homeowners_insurance_hint_annual_percent))
                        .build());
        this.associationRow = new UnitLabeledEdit(this.loanData.associationFees);
        this.unitRows.add(this.associationRow);
        this.associationRow.setClickSpan(this.createUnitSpan(this.associationRow));
        this.associationRow.addLabel(
                new UnitLabeledEdit.UnitLabel.Builder(0).setLabel(
                        this.getString(R.string.association_fees_monthly_amount).replace("$", csym))
                        .setSpanStart(this.getResources().getInteger(R.integer.association_fees_monthly_amount_span_start))
                        .setSpanEnd(this.getResources().getInteger(R.integer.association_fees_monthly_amount_span_end) + csymOffset)
                        .setHint(this.getString(R.string.association_fees_hint_monthly_amount).replace("$", csym))
                        .build());
        this.associationRow.addLabel(
                new UnitLabeledEdit.UnitLabel.Builder(1).setLabel(this.getString(R.string.association_fees_monthly_percent))
                        .setSpanStart(this.getResources().getInteger(R.integer.association_fees_monthly_percent_span_start))
                        .setSpanEnd(this.getResources().getInteger(R.integer.association_fees_monthly_percent_span_end))
                        .setHint(this.getString(R.string.association_fees_hint_monthly_percent))
                        .build());
        this.associationRow.addLabel(
                new UnitLabeledEdit.UnitLabel.Builder(2).setLabel(
                        this.getString(R.string.association_fees_annual_amount).replace("$", csym))
                        .setSpanStart(this.getResources().getInteger(R.integer.association_fees_annual_amount_span_start))
                        .setSpanEnd(this.getResources().getInteger(R.integer.association_fees_annual_amount_span_end) + csymOffset)
                        .setHint(this.getString(R.string.association_fees_hint_annual_amount).replace("$", csym))
                        .build());
        this.associationRow.addLabel(
                new UnitLabeledEdit.UnitLabel.Builder(3).setLabel(this.getString(R.string.association_fees_annual_percent))
                        .setSpanStart(this.getResources().getInteger(R.integer.association_fees_annual_percent_span_start))
                        .setSpanEnd(this.getResources().getInteger(R.integer.association_fees_annual_percent_span_end))
                        .setHint(this.getString(R.string.association_fees_hint_annual_percent))
                        .build());
        this.otherCostRow = new UnitLabeledEdit(this.loanData.otherOwnershipCosts);
        this.unitRows.add(this.otherCostRow);
        this.otherCostRow.setClickSpan(this.createUnitSpan(this.otherCostRow));
        this.otherCostRow.addLabel(
                new UnitLabeledEdit.UnitLabel.Builder(0).setLabel(
                        this.getString(R.string.other_ownership_costs_monthly_amount).replace("$", csym))
                        .setSpanStart(this.getResources().getInteger(R.integer.other_ownership_costs_monthly_amount_span_start))
                        .setSpanEnd(this.getResources().getInteger(R.integer.other_ownership_costs_monthly_amount_span_end) + csymOffset)
                        .setHint(this.getString(R.string.other_ownership_costs_hint_monthly_amount).replace("$", csym))
                        .build());
        this.otherCostRow.addLabel(
                new UnitLabeledEdit.UnitLabel.Builder(1).setLabel(this.getString(R.string.other_ownership_costs_monthly_percent))
                        .setSpanStart(this.getResources().getInteger(R.integer.other_ownership_costs_monthly_percent_span_start))
                        .setSpanEnd(this.getResources().getInteger(R.integer.other_ownership_costs_monthly_percent_span_end))
                        .setHint(this.getString(R.string.other_ownership_costs_hint_monthly_percent))
                        .build());
        this.otherCostRow.addLabel(
                new UnitLabeledEdit.UnitLabel.Builder(2).setLabel(
                        this.getString(R.string.other_ownership_costs_annual_amount).replace("$", csym))
                        .setSpanStart(this.getResources().getInteger(R.integer.other_ownership_costs_annual_amount_span_start))
                        .setSpanEnd(this.getResources().getInteger(R.integer.other_ownership_costs_annual_amount_span_end) + csymOffset)
                        .setHint(this.getString(R.string.other_ownership_costs_hint_annual_amount).replace("$", csym))
                        .build());
        this.otherCostRow.addLabel(
                new UnitLabeledEdit.UnitLabel.Builder(3).setLabel(this.getString(R.string.other_ownership_costs_annual_percent))
                        .setSpanStart(this.getResources().getInteger(R.integer.other_ownership_costs_annual_percent_span_start))
                        .setSpanEnd(this.getResources().getInteger(R.integer.other_ownership_costs_annual_percent_span_end))
                        .setHint(this.getString(R.string.other_ownership_costs_hint_annual_percent))
                        .build());
        this.mortgageInsuranceRow = new UnitLabeledEdit(this.loanData.mortgageInsurance);
        this.unitRows.add(this.mortgageInsuranceRow);
        this.mortgageInsuranceRow.setClickSpan(this.createUnitSpan(this.mortgageInsuranceRow));
        this.mortgageInsuranceRow.addLabel(
                new UnitLabeledEdit.UnitLabel.Builder(0).setLabel(
                        this.getString(R.string.mortgage_insurance_monthly_amount).replace("$", csym))
                        .setSpanStart(this.getResources().getInteger(R.integer.mortgage_insurance_monthly_amount_span_start))
                        .setSpanEnd(this.getResources().getInteger(R.integer.mortgage_insurance_monthly_amount_span_end) + csymOffset)
                        .setHint(this.getString(R.string.mortgage_insurance_hint_monthly_amount).replace("$", csym))
                        .build());
        this.mortgageInsuranceRow.addLabel(
                new UnitLabeledEdit.UnitLabel.Builder(1).setLabel(this.getString(R.string.mortgage_insurance_monthly_percent))
                        .setSpanStart(this.getResources().getInteger(R.integer.mortgage_insurance_monthly_percent_span_start))
                        .setSpanEnd(this.getResources().getInteger(R.integer.mortgage_insurance_monthly_percent_span_end))
                        .setHint(this.getString(R.string.mortgage_insurance_hint_monthly_percent))
                        .build());
        this.mortgageInsuranceRow.addLabel(
                new UnitLabeledEdit.UnitLabel.Builder(2).setLabel(
                        this.getString(R.string.mortgage_insurance_annual_amount).replace("$", csym))
                        .setSpanStart(this.getResources().getInteger(R.integer.mortgage_insurance_annual_amount_span_start))
                        .setSpanEnd(this.getResources().getInteger(R.integer.mortgage_insurance_annual_amount_span_end) + csymOffset)
                        .setHint(this.getString(R.string.mortgage_insurance_hint_annual_amount).replace("$", csym))
                        .build());
        this.mortgageInsuranceRow.addLabel(
                new UnitLabeledEdit.UnitLabel.Builder(3).setLabel(this.getString(R.string.mortgage_insurance_annual_percent))
                        .setSpanStart(this.getResources().getInteger(R.integer.mortgage_insurance_annual_percent_span_start))
                        .setSpanEnd(this.getResources().getInteger(R.integer.mortgage_insurance_annual_percent_span_end))
                        .setHint(this.getString(R.string.mortgage_insurance_hint_annual_percent))
                        .build());

        this.purchasePriceLabel = view.findViewById(R.id.calc_purchase_price_label);
        this.downPaymentLabel = view.findViewById(R.id.calc_down_payment_label);
        this.loanAmountLabel = view.findViewById(R.id.calc_loan_amount_label);
        this.interestRateLabel = view.findViewById(R.id.calc_interest_rate_label);
        this.termLabel = view.findViewById(R.id.calc_loan_term_label);
        this.monthlyPaymentLabel = view.findViewById(R.id.calc_monthly_payment_label);
        this.financedTitle = view.findViewById(R.id.calc_financed_title);
        this.initialPeriodLabel = view.findViewById(R.id.calc_initial_period_label);
        this.firstAdjustmentLabel = view.findViewById(R.id.calc_first_adjustment_label);
        this.monthsBetweenAdjustmentsLabel = view.findViewById(R.id.calc_months_between_adjustments_label);
        this.eachAdjustmentLabel = view.findViewById(R.id.calc_each_adjustment_label);
        this.lifetimeCapLabel = view.findViewById(R.id.calc_lifetime_cap_label);
        this.balloonMonthLabel = view.findViewById(R.id.calc_balloon_month_label);
        // Rows get their label views here and their edit fields further down; refreshView runs on
        // each row only once both are bound.
        this.propertyTaxRow.textView = view.findViewById(R.id.calc_property_taxes_label);
        this.insuranceRow.textView = view.findViewById(R.id.calc_homeowners_insurance_label);
        this.associationRow.textView = view.findViewById(R.id.calc_association_fees_label);
        this.otherCostRow.textView = view.findViewById(R.id.calc_other_ownership_costs_label);
        this.mortgageInsuranceRow.textView = view.findViewById(R.id.calc_mortgage_insurance_label);
        this.expensesTitle = view.findViewById(R.id.calc_expenses_title);
        // Each money label is followed by two spaces and the currency symbol.
        this.loanAmountLabel.setText(this.getString(R.string.calc_loan_amount) + "  " + csym);
        this.purchasePriceLabel.setText(this.getString(R.string.calc_purchase_price) + "  " + csym);
        this.downPaymentLabel.setText(this.getString(R.string.calc_down_payment) + "  " + csym);
        this.monthlyPaymentLabel.setText(this.getString(R.string.calc_monthly_payment) + "  " + csym);

        this.purchasePriceText = view.findViewById(R.id.calc_purchase_price_result);
        this.downPaymentText = view.findViewById(R.id.calc_down_payment_result);
        this.financedAmountText = view.findViewById(R.id.calc_financed_amount_result);
        this.loanAmountText = view.findViewById(R.id.calc_loan_amount_result);
        this.interestRateText = view.findViewById(R.id.calc_interest_rate_result);
        this.termText = view.findViewById(R.id.calc_loan_term_result);
        this.monthlyPaymentText = view.findViewById(R.id.calc_monthly_payment_result);
        this.expensesText = view.findViewById(R.id.calc_monthly_cost_result);
        this.usePurchaseFieldsBox = view.findViewById(R.id.calc_purchase_fields_check);
        this.expensesBox = view.findViewById(R.id.calc_expenses_check);
        this.rateAdjustmentsBox = view.findViewById(R.id.calc_rate_adjustments_check);
        this.balloonBox = view.findViewById(R.id.calc_balloon_check);
        // When restoredFromState is set, the boxes take their state from loanData before the
        // listener is attached, so these setChecked calls do not fire onCheckedChanged. Otherwise
        // onQueryComplete attaches the listeners after loading.
        if (this.restoredFromState) {
            this.usePurchaseFieldsBox.setChecked(this.loanData.usePurchaseFields);
            this.usePurchaseFieldsBox.setOnCheckedChangeListener(this);
            this.expensesBox.setChecked(this.loanData.enterExpenses);
            this.expensesBox.setOnCheckedChangeListener(this);
            this.rateAdjustmentsBox.setChecked(this.loanData.enterRateAdjustments);
            this.rateAdjustmentsBox.setOnCheckedChangeListener(this);
            this.balloonBox.setChecked(this.loanData.enterBalloon);
            this.balloonBox.setOnCheckedChangeListener(this);

        }
        int spinnerContentLayout;
        // Device type 1 uses the large spinner item layout; the drop-down layout is the platform
        // default either way.
        int deviceType = FormatUtil.getDeviceType(this.getResources());
        if (deviceType == 1) {
            spinnerContentLayout = R.layout.spinner_item_large;
        } else {
            spinnerContentLayout = android.R.layout.simple_spinner_item;
        }
        this.loanAdapter = ArrayAdapter
                .createFromResource(context, R.array.solve_for_loan, spinnerContentLayout);
        this.loanAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.purchaseAdapter = ArrayAdapter
                .createFromResource(context, R.array.solve_for_purchase,
                                    spinnerContentLayout);
        this.purchaseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.solveSpinner = view.findViewById(R.id.calc_solve_for_spinner);
        this.solveSpinner.setOnItemSelectedListener(this);
        this.purchasePriceInput = view.findViewById(R.id.calc_purchase_price_input);
        // Money hints are prefixed with the currency symbol and a space.
        this.purchasePriceInput
                .setHint(FormatUtil.getCurrencySymbol() + " " + this.getString(R.string.calc_purchase_price_hint));
        this.purchasePriceWatcher = new PurchasePriceWatcher();
        this.purchasePriceInput.addTextChangedListener(this.purchasePriceWatcher);
        this.purchasePriceInput.setOnEditorActionListener(this);
        this.downPaymentInput = view.findViewById(R.id.calc_down_payment_input);
        this.downPaymentInput
                .setHint(FormatUtil.getCurrencySymbol() + " " + this.getString(R.string.calc_down_payment_hint));
        this.downPaymentWatcher = new DownPaymentWatcher();
        this.downPaymentInput.addTextChangedListener(this.downPaymentWatcher);
        this.downPaymentInput.setOnEditorActionListener(this);
        this.loanAmountInput = view.findViewById(R.id.calc_loan_amount_input);
        this.loanAmountInput
                .setHint(FormatUtil.getCurrencySymbol() + " " + this.getString(R.string.calc_loan_amount_hint));
        this.loanAmountWatcher = new LoanAmountWatcher();
        this.loanAmountInput.addTextChangedListener(this.loanAmountWatcher);
        this.loanAmountInput.setOnEditorActionListener(this);
        this.interestRateInput = view.findViewById(R.id.calc_interest_rate_input);
        this.interestRateWatcher = new InterestRateWatcher();
        this.interestRateInput.addTextChangedListener(this.interestRateWatcher);
        this.interestRateInput.setOnEditorActionListener(this);
        this.termInput = view.findViewById(R.id.calc_loan_term_input);
        this.termWatcher = new TermWatcher();
        this.termInput.addTextChangedListener(this.termWatcher);
        this.termInput.setOnEditorActionListener(this);
        this.monthlyPaymentInput = view.findViewById(R.id.calc_monthly_payment_input);
        this.monthlyPaymentInput
                .setHint(FormatUtil.getCurrencySymbol() + " " + this.getString(R.string.calc_monthly_payment_hint));
        this.monthlyPaymentWatcher = new MonthlyPaymentWatcher();
        this.monthlyPaymentInput.addTextChangedListener(this.monthlyPaymentWatcher);
        this.monthlyPaymentInput.setOnEditorActionListener(this);
        this.initialPeriodInput = view.findViewById(R.id.calc_initial_period_input);
        this.initialPeriodWatcher = new InitialPeriodWatcher();
        this.initialPeriodInput.addTextChangedListener(this.initialPeriodWatcher);
        this.initialPeriodInput.setOnEditorActionListener(this);
        this.firstAdjustmentInput = view.findViewById(R.id.calc_first_adjustment_input);
        this.firstAdjustmentWatcher = new FirstAdjustmentWatcher();
        this.firstAdjustmentInput.addTextChangedListener(this.firstAdjustmentWatcher);
        this.firstAdjustmentInput.setOnEditorActionListener(this);
        this.monthsBetweenAdjustmentsInput = view.findViewById(R.id.calc_months_between_adjustments_input);
        this.monthsBetweenAdjustmentsWatcher = new MonthsBetweenAdjustmentsWatcher();
        this.monthsBetweenAdjustmentsInput.addTextChangedListener(this.monthsBetweenAdjustmentsWatcher);
        this.monthsBetweenAdjustmentsInput.setOnEditorActionListener(this);
        this.eachAdjustmentInput = view.findViewById(R.id.calc_each_adjustment_input);
        this.eachAdjustmentWatcher = new EachAdjustmentWatcher();
        this.eachAdjustmentInput.addTextChangedListener(this.eachAdjustmentWatcher);
        this.eachAdjustmentInput.setOnEditorActionListener(this);
        this.lifetimeCapInput = view.findViewById(R.id.calc_lifetime_cap_input);
        this.lifetimeCapWatcher = new LifetimeCapWatcher();
        this.lifetimeCapInput.addTextChangedListener(this.lifetimeCapWatcher);
        this.lifetimeCapInput.setOnEditorActionListener(this);
        this.balloonMonthInput = view.findViewById(R.id.calc_balloon_month_input);
        this.balloonMonthWatcher = new BalloonMonthWatcher();
        this.balloonMonthInput.addTextChangedListener(this.balloonMonthWatcher);
        this.balloonMonthInput.setOnEditorActionListener(this);
        this.propertyTaxRow.editText = view.findViewById(R.id.calc_property_taxes_input);
        this.propertyTaxRowWatcher = new PropertyTaxRowWatcher();
        // Each cost row's watcher is both stored on the row and registered on its edit field.
        this.propertyTaxRow.textWatcher = this.propertyTaxRowWatcher;
        this.propertyTaxRow.editText.addTextChangedListener(this.propertyTaxRowWatcher);
        this.propertyTaxRow.editText.setOnEditorActionListener(this);
        this.insuranceRow.editText = view.findViewById(R.id.calc_homeowners_insurance_input);
        this.insuranceRowWatcher = new InsuranceRowWatcher();
        this.insuranceRow.textWatcher = this.insuranceRowWatcher;
        this.insuranceRow.editText.addTextChangedListener(this.insuranceRowWatcher);
        this.insuranceRow.editText.setOnEditorActionListener(this);
        this.associationRow.editText = view.findViewById(R.id.calc_association_fees_input);
        this.associationRowWatcher = new AssociationRowWatcher();
        this.associationRow.textWatcher = this.associationRowWatcher;
        this.associationRow.editText.addTextChangedListener(this.associationRowWatcher);
        this.associationRow.editText.setOnEditorActionListener(this);
        this.otherCostRow.editText = view.findViewById(R.id.calc_other_ownership_costs_input);
        this.otherCostRowWatcher = new OtherCostRowWatcher();
        this.otherCostRow.textWatcher = this.otherCostRowWatcher;
        this.otherCostRow.editText.addTextChangedListener(this.otherCostRowWatcher);
        this.otherCostRow.editText.setOnEditorActionListener(this);
        this.mortgageInsuranceRow.editText = view.findViewById(R.id.calc_mortgage_insurance_input);
        this.mortgageInsuranceRowWatcher = new MortgageInsuranceRowWatcher();
        this.mortgageInsuranceRow.textWatcher = this.mortgageInsuranceRowWatcher;
        this.mortgageInsuranceRow.editText.addTextChangedListener(this.mortgageInsuranceRowWatcher);
        this.mortgageInsuranceRow.editText.setOnEditorActionListener(this);
        // updateDisplay reads termWatcher, so it runs only after all watchers exist.
        this.updateDisplay();
        this.propertyTaxRow.refreshView();
        this.insuranceRow.refreshView();
        this.associationRow.refreshView();
        this.otherCostRow.refreshView();
        this.mortgageInsuranceRow.refreshView();
        // The stored row is queried on a fresh create, and on a recreation whose state was saved
        // before it had loaded. Otherwise the fields come from the saved state.
        if (!this.restoredFromState) {
            this.updateLabels();
        }

        if (this.restoredFromState) {
            // A restored fragment goes through updateSpinners, which installs the adapter and
            // recalculates; a fresh one only sets visibility and waits for onQueryComplete to call
            // updateSpinners.
            this.updateSpinners();
        } else {
            this.updateVisibility();
        }

        // These three views are hidden after the first visibility pass. A later updateVisibility
        // shows balloonMonthLabel and balloonMonthInput again whenever enterExpenses is true.
        balloonBox.setVisibility(View.GONE);
        balloonMonthLabel.setVisibility(View.GONE);
        balloonMonthInput.setVisibility(View.GONE);

        return view;
    }

    /**
     * Handles the keyboard action from every input. Done clears focus and hides the keyboard; Next
     * moves focus to the next visible main field, as decided per field below. Both actions return
     * true, so the platform's own handling is skipped; other actions return false.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            textView.clearFocus();
            InputMethodManager inputManager = (InputMethodManager) this.getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = this.getActivity().getCurrentFocus();
            if (currentFocus != null) {
                inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            return true;
        } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
            // Price goes to down payment, or straight to the rate when down payment is being
            // solved.
            if (textView == this.purchasePriceInput) {
                if (this.downPaymentInput.getVisibility() == View.VISIBLE) {
                    this.downPaymentInput.requestFocus();
                } else {
                    this.interestRateInput.requestFocus();
                }
            }
            // Down payment and loan amount both go to the rate, or to term when the rate is being
            // solved.
            if (textView == this.downPaymentInput) {
                if (this.interestRateInput.getVisibility() == View.VISIBLE) {
                    this.interestRateInput.requestFocus();
                } else {
                    this.termInput.requestFocus();
                }
            }
            if (textView == this.loanAmountInput) {
                if (this.interestRateInput.getVisibility() == View.VISIBLE) {
                    this.interestRateInput.requestFocus();
                } else {
                    this.termInput.requestFocus();
                }
            }
            // Rate goes to term, or to the payment when term is being solved.
            if (textView == this.interestRateInput) {
                if (this.termInput.getVisibility() == View.VISIBLE) {
                    this.termInput.requestFocus();
                } else {
                    this.monthlyPaymentInput.requestFocus();
                }
            }
            // Term goes to the payment, else to the first cost row when shown; with neither, focus
            // stays, and updateVisibility gives term the Done action in that case.
            if (textView == this.termInput) {
                if (this.monthlyPaymentInput.getVisibility() == View.VISIBLE) {
                    this.monthlyPaymentInput.requestFocus();
                } else if (this.propertyTaxRow.editText.getVisibility() == View.VISIBLE) {
                    this.propertyTaxRow.editText.requestFocus();
                }
            }
            if (textView == this.monthlyPaymentInput) {
                if (this.propertyTaxRow.editText.getVisibility() == View.VISIBLE) {
                    this.propertyTaxRow.editText.requestFocus();
                }
            }
            // Returning true for fields with no branch, such as the adjustment inputs, means Next
            // there leaves focus where it is.
            return true;
        }
        return false;
    }

    /**
     * Turns a spinner position into a solveFor code through the current mode's list. Only on a
     * real change does it copy the old solved value into its input with updateFieldText and
     * recalculate. Example in purchase mode: position 2 sets solveFor 5; coming from 0, the
     * rounded payment goes into the payment input and case 5 solves the down payment. Visibility
     * is refreshed even when the code is unchanged.
     */
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        int previousSolveFor = loanData.solveFor;
        if (loanData.usePurchaseFields) {
            switch (position) {
                case 0: {
                    loanData.solveFor = 0;
                    break;
                }
                case 1: {
                    loanData.solveFor = 4;
                    break;
                }
                case 2: {
                    loanData.solveFor = 5;
                    break;
                }
                case 3: {
                    loanData.solveFor = 2;
                    break;
                }
                case 4: {
                    loanData.solveFor = 3;
                    break;
                }
            }
        } else {
            switch (position) {
                case 0: {
                    loanData.solveFor = 0;
                    break;
                }
                case 1: {
                    loanData.solveFor = 1;
                    break;
                }
                case 2: {
                    loanData.solveFor = 2;
                    break;
                }
                case 3: {
                    loanData.solveFor = 3;
                    break;
                }
            }

        }
        // updateFieldText goes first, so the value solved under the old code is rounded and placed
        // in its input before the new solve runs.
        if (loanData.solveFor != previousSolveFor) {
            updateFieldText(previousSolveFor);
            recalculate();
        }
        updateVisibility();
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pending refresh is cancelled and the data, once loaded, saved before pausing. All
        // watchers are then muted, so text changed while paused is not written to loanData.
        this.handler.removeCallbacks(this.refreshRunnable);
        if (this.restoredFromState) {
            this.refreshViews();
        }
        this.purchasePriceWatcher.setIgnoreChanges(true);
        this.downPaymentWatcher.setIgnoreChanges(true);
        this.loanAmountWatcher.setIgnoreChanges(true);
        this.interestRateWatcher.setIgnoreChanges(true);
        this.termWatcher.setIgnoreChanges(true);
        this.monthlyPaymentWatcher.setIgnoreChanges(true);
        this.initialPeriodWatcher.setIgnoreChanges(true);
        this.firstAdjustmentWatcher.setIgnoreChanges(true);
        this.monthsBetweenAdjustmentsWatcher.setIgnoreChanges(true);
        this.eachAdjustmentWatcher.setIgnoreChanges(true);
        this.lifetimeCapWatcher.setIgnoreChanges(true);
        this.balloonMonthWatcher.setIgnoreChanges(true);
        this.propertyTaxRowWatcher.setIgnoreChanges(true);
        this.insuranceRowWatcher.setIgnoreChanges(true);
        this.associationRowWatcher.setIgnoreChanges(true);
        this.otherCostRowWatcher.setIgnoreChanges(true);
        this.mortgageInsuranceRowWatcher.setIgnoreChanges(true);
    }

    /**
     * Unmutes every watcher that onPause muted and schedules refreshRunnable half a second later;
     * onPause removes that callback if it has not run yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.purchasePriceWatcher.setIgnoreChanges(false);
        this.downPaymentWatcher.setIgnoreChanges(false);
        this.loanAmountWatcher.setIgnoreChanges(false);
        this.interestRateWatcher.setIgnoreChanges(false);
        this.termWatcher.setIgnoreChanges(false);
        this.monthlyPaymentWatcher.setIgnoreChanges(false);
        this.initialPeriodWatcher.setIgnoreChanges(false);
        this.firstAdjustmentWatcher.setIgnoreChanges(false);
        this.monthsBetweenAdjustmentsWatcher.setIgnoreChanges(false);
        this.eachAdjustmentWatcher.setIgnoreChanges(false);
        this.lifetimeCapWatcher.setIgnoreChanges(false);
        this.balloonMonthWatcher.setIgnoreChanges(false);
        this.propertyTaxRowWatcher.setIgnoreChanges(false);
        this.insuranceRowWatcher.setIgnoreChanges(false);
        this.associationRowWatcher.setIgnoreChanges(false);
        this.otherCostRowWatcher.setIgnoreChanges(false);
        this.mortgageInsuranceRowWatcher.setIgnoreChanges(false);
        this.handler.postDelayed(this.refreshRunnable, 500L);
    }

    /**
     * Receives the stored loan row. It holds the fragment only weakly, so a pending query does not
     * keep a closed fragment in memory; if the fragment is gone, the result is dropped.
     */
    static class LoanQueryHandler extends AsyncQueryHandler {

        private final WeakReference<MortgageFragment> fragmentRef;

        LoanQueryHandler(MortgageFragment mortgageFragment, ContentResolver cr) {
            super(cr);
            this.fragmentRef = new WeakReference<>(mortgageFragment);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            MortgageFragment fragment = this.fragmentRef.get();
            if (fragment == null) {
                return;
            } else {
                // Cursor indexes follow LoanColumns.COLUMNS: 2 purchase flag, 3 solveFor, 4 to 10
                // price, down payment, loan amount, rate, term unit, term months and payment, 11
                // to 15 the adjustment, balloon and expense fields, then five columns per cost row
                // from 16, and 41 the rounder mode. Unparsable flags default to false, and a
                // missing solveFor or unit to 0.
                if (cursor.moveToFirst()) {
                    fragment.loanData.usePurchaseFields = FormatUtil
                            .parseBoolean(cursor.getString(2), Boolean.FALSE);
                    // These setChecked calls do not reach onCheckedChanged, because the listeners
                    // are attached only after the cursor has been read.
                    fragment.usePurchaseFieldsBox.setChecked(fragment.loanData.usePurchaseFields);
                    fragment.loanData.enterExpenses = FormatUtil
                            .parseBoolean(cursor.getString(15), Boolean.FALSE);
                    fragment.expensesBox.setChecked(fragment.loanData.enterExpenses);
                    fragment.loanData.enterRateAdjustments = FormatUtil
                            .parseBoolean(cursor.getString(11), Boolean.FALSE);
                    fragment.rateAdjustmentsBox.setChecked(fragment.loanData.enterRateAdjustments);
                    fragment.loanData.enterBalloon = FormatUtil
                            .parseBoolean(cursor.getString(13), Boolean.FALSE);
                    fragment.balloonBox.setChecked(fragment.loanData.enterBalloon);
                    // solveFor is set without touching the spinner; updateSpinners at the end
                    // selects the matching row.
                    fragment.loanData.solveFor = FormatUtil.parseIntOrDefault(cursor.getString(3), 0);
                    // Each field is written under its muted watcher, so the load does not echo
                    // back through applyInput.
                    fragment.purchasePriceWatcher.setIgnoreChanges(true);
                    fragment.loanData.purchasePrice = FormatUtil.parseDouble(cursor.getString(4));
                    fragment.purchasePriceInput
                            .setText(FormatUtil.toPlainString(fragment.loanData.purchasePrice));
                    fragment.purchasePriceWatcher.setIgnoreChanges(false);
                    fragment.downPaymentWatcher.setIgnoreChanges(true);
                    fragment.loanData.downPayment = FormatUtil.parseDouble(cursor.getString(5));
                    fragment.downPaymentInput
                            .setText(FormatUtil.toPlainString(fragment.loanData.downPayment));
                    fragment.downPaymentWatcher.setIgnoreChanges(false);
                    fragment.loanAmountWatcher.setIgnoreChanges(true);
                    fragment.loanData.loanAmount = FormatUtil.parseDouble(cursor.getString(6));
                    fragment.loanAmountInput
                            .setText(FormatUtil.toPlainString(fragment.loanData.loanAmount));
                    fragment.loanAmountWatcher.setIgnoreChanges(false);
                    fragment.interestRateWatcher.setIgnoreChanges(true);
                    fragment.loanData.interestRate = FormatUtil.parseDouble(cursor.getString(7));
                    fragment.interestRateInput
                            .setText(FormatUtil.toPlainString(fragment.loanData.interestRate));
                    fragment.interestRateWatcher.setIgnoreChanges(false);
                    // The term unit defaults to years, unlike the other flags. updateDisplay reads
                    // both the unit and termMonths to write the label and termInput, so it runs
                    // only after both are set.
                    fragment.loanData.termEnteredInYears = FormatUtil
                            .parseBoolean(cursor.getString(8), Boolean.TRUE);
                    fragment.loanData.termMonths = FormatUtil.parseInt(cursor.getString(9));
                    fragment.updateDisplay();
                    fragment.monthlyPaymentWatcher.setIgnoreChanges(true);
                    fragment.loanData.monthlyPayment = FormatUtil.parseDouble(cursor.getString(10));
                    fragment.monthlyPaymentInput
                            .setText(FormatUtil.toPlainString(fragment.loanData.monthlyPayment));
                    fragment.monthlyPaymentWatcher.setIgnoreChanges(false);
                    // The five adjustment inputs are filled from the parsed summary's text
                    // getters, not from separate columns.
                    fragment.loanData.rateAdjustments.setFromSummary(cursor.getString(12));
                    fragment.initialPeriodWatcher.setIgnoreChanges(true);
                    fragment.initialPeriodInput.setText(fragment.loanData.rateAdjustments.getStartMonthText());
                    fragment.initialPeriodWatcher.setIgnoreChanges(false);
                    fragment.firstAdjustmentWatcher.setIgnoreChanges(true);
                    fragment.firstAdjustmentInput.setText(fragment.loanData.rateAdjustments.getRateText());
                    fragment.firstAdjustmentWatcher.setIgnoreChanges(false);
                    fragment.monthsBetweenAdjustmentsWatcher.setIgnoreChanges(true);
                    fragment.monthsBetweenAdjustmentsInput.setText(fragment.loanData.rateAdjustments.getIntervalText());
                    fragment.monthsBetweenAdjustmentsWatcher.setIgnoreChanges(false);
                    fragment.eachAdjustmentWatcher.setIgnoreChanges(true);
                    fragment.eachAdjustmentInput.setText(fragment.loanData.rateAdjustments.getIncreaseText());
                    fragment.eachAdjustmentWatcher.setIgnoreChanges(false);
                    fragment.lifetimeCapWatcher.setIgnoreChanges(true);
                    fragment.lifetimeCapInput.setText(fragment.loanData.rateAdjustments.getCapText());
                    fragment.lifetimeCapWatcher.setIgnoreChanges(false);
                    fragment.balloonMonthWatcher.setIgnoreChanges(true);
                    fragment.loanData.balloonMonth = FormatUtil.parseInt(cursor.getString(14));
                    fragment.balloonMonthInput.setText(fragment.loanData.balloonMonth == null ? "" : fragment.loanData.balloonMonth.toString());
                    fragment.balloonMonthWatcher.setIgnoreChanges(false);
                    int propertyTaxUnit = FormatUtil.parseIntOrDefault(cursor.getString(16), 0);
                    Double monthlyDollars = FormatUtil.parseDouble(cursor.getString(17));
                    Double monthlyPercent = FormatUtil.parseDouble(cursor.getString(18));
                    Double annualDollars = FormatUtil.parseDouble(cursor.getString(19));
                    Double annualPercent = FormatUtil.parseDouble(cursor.getString(20));
                    // Each cost row is restored with its entered unit, the loaded loanAmount and
                    // all four stored figures, then its row view is switched to that unit.
                    fragment.loanData.propertyTaxes
                            .setAll(propertyTaxUnit, fragment.loanData.loanAmount, monthlyDollars,
                                     monthlyPercent, annualDollars, annualPercent);
                    fragment.propertyTaxRow.setSelectedUnit(propertyTaxUnit);
                    int homeInsuranceUnit = FormatUtil.parseIntOrDefault(cursor.getString(21), 0);
                    monthlyDollars = FormatUtil.parseDouble(cursor.getString(22));
                    monthlyPercent = FormatUtil.parseDouble(cursor.getString(23));
                    annualDollars = FormatUtil.parseDouble(cursor.getString(24));
                    annualPercent = FormatUtil.parseDouble(cursor.getString(25));
                    fragment.loanData.homeownersInsurance
                            .setAll(homeInsuranceUnit, fragment.loanData.loanAmount,
                                     monthlyDollars, monthlyPercent, annualDollars, annualPercent);
                    fragment.insuranceRow.setSelectedUnit(homeInsuranceUnit);
                    int associationUnit = FormatUtil.parseIntOrDefault(cursor.getString(26), 0);
                    monthlyDollars = FormatUtil.parseDouble(cursor.getString(27));
                    monthlyPercent = FormatUtil.parseDouble(cursor.getString(28));
                    annualDollars = FormatUtil.parseDouble(cursor.getString(29));
                    annualPercent = FormatUtil.parseDouble(cursor.getString(30));
                    fragment.loanData.associationFees
                            .setAll(associationUnit, fragment.loanData.loanAmount, monthlyDollars,
                                     monthlyPercent, annualDollars, annualPercent);
                    fragment.associationRow.setSelectedUnit(associationUnit);
                    int otherUnit = FormatUtil.parseIntOrDefault(cursor.getString(31), 0);
                    monthlyDollars = FormatUtil.parseDouble(cursor.getString(32));
                    monthlyPercent = FormatUtil.parseDouble(cursor.getString(33));
                    annualDollars = FormatUtil.parseDouble(cursor.getString(34));
                    annualPercent = FormatUtil.parseDouble(cursor.getString(35));
                    fragment.loanData.otherOwnershipCosts
                            .setAll(otherUnit, fragment.loanData.loanAmount, monthlyDollars,
                                     monthlyPercent, annualDollars, annualPercent);
                    fragment.otherCostRow.setSelectedUnit(otherUnit);
                    int mortInsuranceUnit = FormatUtil.parseIntOrDefault(cursor.getString(36), 0);
                    monthlyDollars = FormatUtil.parseDouble(cursor.getString(37));
                    monthlyPercent = FormatUtil.parseDouble(cursor.getString(38));
                    annualDollars = FormatUtil.parseDouble(cursor.getString(39));
                    annualPercent = FormatUtil.parseDouble(cursor.getString(40));
                    fragment.loanData.mortgageInsurance
                            .setAll(mortInsuranceUnit, fragment.loanData.loanAmount,
                                     monthlyDollars, monthlyPercent, annualDollars, annualPercent);
                    fragment.mortgageInsuranceRow.setSelectedUnit(mortInsuranceUnit);
                    int rounderValue = FormatUtil.parseIntOrDefault(cursor.getString(41), 0);
                    // A new Rounder replaces the previous one, set to the stored mode, or 0 when
                    // that is missing.
                    fragment.loanData.rounder = new Rounder();
                    fragment.loanData.rounder.setMode(rounderValue);
                }
                // The cursor is closed whether or not it held a row.
                cursor.close();
                // Listeners go on only now and restoredFromState is set, so onPause starts saving
                // and a later view rebuild skips the query. updateSpinners then applies solveFor,
                // visibility and a first calculation.
                fragment.usePurchaseFieldsBox.setOnCheckedChangeListener(fragment);
                fragment.expensesBox.setOnCheckedChangeListener(fragment);
                fragment.rateAdjustmentsBox.setOnCheckedChangeListener(fragment);
                fragment.balloonBox.setOnCheckedChangeListener(fragment);
                fragment.restoredFromState = true;
                fragment.updateSpinners();
            }
        }

    }

    /**
     * Projection for updateLabels. _id sits at both 0 and 1, which puts every data column at the
     * index onQueryComplete reads; adding or removing a column means renumbering those reads.
     */
    interface LoanColumns {

        public static final String[] COLUMNS = new String[]{"_id", "_id",
                "loan_use_purchase_fields", "loan_solve_for",
                "purchase_price", "down_payment", "loan_amount",
                "loan_interest_rate", "loan_term_entered_in_years", "loan_term_months",
                "loan_monthly_payment", "enter_rate_adjustments", "rate_adjustments",
                "enter_balloon", "balloon_month", "enter_expenses",

                "property_taxes_unit_entered", "property_taxes_monthly_amount", "property_taxes_monthly_percent",
                "property_taxes_annual_amount", "property_taxes_annual_percent",

                "homeowners_insurance_unit_entered", "homeowners_insurance_monthly_amount",
                "homeowners_insurance_monthly_percent", "homeowners_insurance_annual_amount",
                "homeowners_insurance_annual_percent",

                "association_fees_unit_entered", "association_fees_monthly_amount",
                "association_fees_monthly_percent", "association_fees_annual_amount",
                "association_fees_annual_percent",

                "other_ownership_costs_unit_entered", "other_ownership_costs_monthly_amount",
                "other_ownership_costs_monthly_percent", "other_ownership_costs_annual_amount",
                "other_ownership_costs_annual_percent",

                "mortgage_insurance_unit_entered", "mortgage_insurance_monthly_amount",
                "mortgage_insurance_monthly_percent", "mortgage_insurance_annual_amount",
                "mortgage_insurance_annual_percent", "rounder"};
    }

    /**
     * Each watcher below overrides applyInput to parse its own field and store the result in
     * loanData or one of its parts; the fragment mutes them through setIgnoreChanges around its
     * own writes.
     */
    class MonthsBetweenAdjustmentsWatcher extends LoanTextWatcher {

        @Override
        protected void applyInput() throws Exception {
            loanData.rateAdjustments
                    .setInterval(FormatUtil.readInt(monthsBetweenAdjustmentsInput));
        }
    }

    /**
     * The adjustment step and lifetime cap are read as doubles, while interval and start month are
     * read as ints.
     */
    class EachAdjustmentWatcher extends LoanTextWatcher {

        @Override
        protected void applyInput() throws Exception {
            loanData.rateAdjustments
                    .setIncrease(FormatUtil.readDouble(eachAdjustmentInput));
        }
    }

    class LifetimeCapWatcher extends LoanTextWatcher {

        @Override
        protected void applyInput() throws Exception {
            loanData.rateAdjustments.setCap(FormatUtil.readDouble(lifetimeCapInput));
        }
    }

    /**
     * Stores balloonMonth directly; a null here is what lets unchecking the balloon box skip its
     * confirmation.
     */
    class BalloonMonthWatcher extends LoanTextWatcher {

        @Override
        protected void applyInput() throws Exception {
            loanData.balloonMonth = FormatUtil.readInt(balloonMonthInput);
        }
    }

    /**
     * Cost row watchers set only the row's value; the row's unit changes through onUnitChosen and
     * its amount through syncRowData.
     */
    class PropertyTaxRowWatcher extends LoanTextWatcher {

        @Override
        protected void applyInput() throws Exception {
            loanData.propertyTaxes.setValue(FormatUtil.readDouble(propertyTaxRow.editText));
        }
    }

    class InsuranceRowWatcher extends LoanTextWatcher {

        @Override
        protected void applyInput() throws Exception {
            loanData.homeownersInsurance.setValue(FormatUtil.readDouble(insuranceRow.editText));
        }
    }

    class AssociationRowWatcher extends LoanTextWatcher {

        @Override
        protected void applyInput() throws Exception {
            loanData.associationFees.setValue(FormatUtil.readDouble(associationRow.editText));
        }
    }

    class OtherCostRowWatcher extends LoanTextWatcher {

        @Override
        protected void applyInput() throws Exception {
            loanData.otherOwnershipCosts.setValue(FormatUtil.readDouble(otherCostRow.editText));
        }
    }

    class MortgageInsuranceRowWatcher extends LoanTextWatcher {

        @Override
        protected void applyInput() throws Exception {
            loanData.mortgageInsurance.setValue(FormatUtil.readDouble(mortgageInsuranceRow.editText));
        }
    }

    /**
     * Purchase price and loan amount are the two amounts syncRowData can hand the cost rows, so
     * both watchers resync the rows after storing. syncRowData picks by mode, so a change to the
     * other one passes the same amount again.
     */
    class PurchasePriceWatcher extends LoanTextWatcher {

        @Override
        protected void applyInput() throws Exception {
            loanData.purchasePrice = FormatUtil.readDouble(purchasePriceInput);
            syncRowData();
        }
    }

    /**
     * Down payment is not an amount syncRowData passes, so no resync follows.
     */
    class DownPaymentWatcher extends LoanTextWatcher {

        @Override
        protected void applyInput() throws Exception {
            loanData.downPayment = FormatUtil.readDouble(downPaymentInput);
        }
    }

    class LoanAmountWatcher extends LoanTextWatcher {

        @Override
        protected void applyInput() throws Exception {
            loanData.loanAmount = FormatUtil.readDouble(loanAmountInput);
            syncRowData();
        }
    }

    class InterestRateWatcher extends LoanTextWatcher {

        @Override
        protected void applyInput() throws Exception {
            loanData.interestRate = FormatUtil.readDouble(interestRateInput);
        }
    }

    /**
     * Stores the term in months whatever unit the field shows: 30 typed in years mode is stored as
     * 360, while in months mode 30 stays 30. When readInt gives null, there is no multiplication
     * and termMonths becomes null.
     */
    class TermWatcher extends LoanTextWatcher {

        @Override
        protected void applyInput() throws Exception {
            Integer termMonths = FormatUtil.readInt(termInput);
            if (loanData.termEnteredInYears && termMonths != null) {
                termMonths = termMonths * 12;
            }
            loanData.termMonths = termMonths;
        }
    }

    class MonthlyPaymentWatcher extends LoanTextWatcher {

        @Override
        protected void applyInput() throws Exception {
            loanData.monthlyPayment = FormatUtil.readDouble(monthlyPaymentInput);
        }
    }

    /**
     * Adjustment watchers write straight into loanData.rateAdjustments, the same object whose
     * summary the rate adjustments checkbox tests before asking to clear.
     */
    class InitialPeriodWatcher extends LoanTextWatcher {

        @Override
        protected void applyInput() throws Exception {
            loanData.rateAdjustments
                    .setStartMonth(FormatUtil.readInt(initialPeriodInput));
        }
    }

    class FirstAdjustmentWatcher extends LoanTextWatcher {

        @Override
        protected void applyInput() throws Exception {
            loanData.rateAdjustments
                    .setRate(FormatUtil.readDouble(firstAdjustmentInput));
        }
    }
}
