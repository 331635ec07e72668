/*
 * Builds the HTML for one loan card from the cursor's current row. It reads columns by fixed
 * position, parses each value and appends a line only when the value parses as valid, putting a
 * "<br>" before every line after the first. An adjustable-rate loan shows a rate range and a
 * payment range in place of the single values when both bounds are valid and differ. When expenses
 * are enabled and positive, payments that include them are preferred. An extra-payments section is
 * added once if any extra payment amount is positive.
 */
package com.drasadex.mortgage.ui;

import com.drasadex.mortgage.R;
import app.util.FormatUtil;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.drasadex.loanbase.ui.ExtraPayments;
import com.drasadex.loanbase.ui.SelectableCursorAdapter;

import java.text.DateFormatSymbols;

public class MortgageSummary extends SelectableCursorAdapter {
	
	MortgageSummary(Cursor cursor) {
		super(cursor);
	}
	
	@Override
	protected String getItemHtml(Context context) {
		String loanId = cursor.getString(1);
		// A row without a loan id renders as an empty card.
		if (loanId == null) return "";
		Double monthlyExpenses;
		// Expenses count only when column 16 parses as true and column 22 holds a valid
		// amount above zero. The assignment inside the condition runs only when the flag is true.
		boolean hasExpenses = FormatUtil.parseBoolean(cursor.getString(16), false)
				&& !FormatUtil.isInvalid(monthlyExpenses = FormatUtil.parseDouble(cursor.getString(22)))
				&& monthlyExpenses > 0;
		StringBuilder html = new StringBuilder();
		String loanName = cursor.getString(2);
		// The counter is only tested for being above zero, to decide whether a "<br>" separator is
		// needed.
		int descriptions = 0;
		if (!TextUtils.isEmpty(loanName)) {
			html.append("<b>").append(loanName).append("</b>");
			++descriptions;
		}
		String enteredPurchasePrice = cursor.getString(5);
		if (!TextUtils.isEmpty(enteredPurchasePrice)) {
			Double purchasePrice = FormatUtil.parseDouble(enteredPurchasePrice);
			if (!FormatUtil.isInvalid(purchasePrice)) {
				if (descriptions > 0) html.append("<br>");
				html.append(context.getString(R.string.loan_card_purchase_price, FormatUtil.currencyFormat.format(purchasePrice)));
				++descriptions;
			}
		}
		String enteredDownPayment = cursor.getString(6);
		// Decides below whether the loan amount uses the "financed" wording; it stays false when
		// the down payment is empty or invalid.
		boolean haveDownPayment;
		if (!TextUtils.isEmpty(enteredDownPayment)) {
			Double downPayment = FormatUtil.parseDouble(enteredDownPayment);
			if ((haveDownPayment = !FormatUtil.isInvalid(downPayment))) {
				if (descriptions > 0) html.append("<br>");
				html.append(context.getString(R.string.loan_card_down_payment, FormatUtil.currencyFormat.format(downPayment)));
				++descriptions;
			}
		} else haveDownPayment = false;
		
		String enteredLoanAmount = cursor.getString(7);
		if (!TextUtils.isEmpty(enteredLoanAmount)) {
			Double loanAmount = FormatUtil.parseDouble(enteredLoanAmount);
			if (!FormatUtil.isInvalid(loanAmount)) {
				if (descriptions > 0) html.append("<br>");
				String formattedLoanAmount = FormatUtil.currencyFormat.format(loanAmount);
				if (haveDownPayment)
					html.append(context.getString(R.string.loan_card_loan_amount_financed, formattedLoanAmount));
				else
					html.append(context.getString(R.string.loan_card_loan_amount, formattedLoanAmount));
				++descriptions;
			}
		}
		
		boolean enterRateAdjustments = FormatUtil.parseBoolean(cursor.getString(11), false);
		boolean showedRateAdjustments = false;
		if (enterRateAdjustments) {
			String enteredMinInterestRate = cursor.getString(27);
			String enteredMaxInterestRate = cursor.getString(28);
			if (!TextUtils.isEmpty(enteredMinInterestRate) && !TextUtils.isEmpty(enteredMaxInterestRate)) {
				Double minInterestRate = FormatUtil.parseDouble(enteredMinInterestRate);
				Double maxInterestRate = FormatUtil.parseDouble(enteredMaxInterestRate);
				// Equal bounds fall through to the single interest rate line. Rates are stored as
				// percents and divided by 100 before formatting, e.g. a stored 3.5 is passed as
				// 0.035.
				if (!FormatUtil.isInvalid(minInterestRate) && !FormatUtil.isInvalid(maxInterestRate) && !minInterestRate.equals(maxInterestRate)) {
					if (descriptions > 0) html.append("<br>");
					html.append(context.getString(R.string.loan_card_rate_range_heading));
					html.append("<br>");
					html.append(context.getString(R.string.loan_card_rate_range,
							FormatUtil.percentFormat.format(minInterestRate / 100),
							FormatUtil.percentFormat.format(maxInterestRate / 100)));
					// The heading and the range are separate lines, so both are counted.
					descriptions += 2;
					showedRateAdjustments = true;
				}
			}
		}
		if (!showedRateAdjustments) {
			String enteredInterestRate = cursor.getString(10);
			if (!TextUtils.isEmpty(enteredInterestRate)) {
				Double interestRate = FormatUtil.parseDouble(enteredInterestRate);
				if (!FormatUtil.isInvalid(interestRate)) {
					if (descriptions > 0) html.append("<br>");
					html.append(context.getString(R.string.loan_card_interest_rate, FormatUtil.percentFormat.format(interestRate / 100)));
					++descriptions;
				}
			}
		}
		// The term is read before the payment section because the extra-payments code below also
		// uses it, as raw months.
		String enteredTerm = cursor.getString(8);
		if (!TextUtils.isEmpty(enteredTerm)) {
			if (descriptions > 0) html.append("<br>");
			// If the flag is missing or unparseable, the term is treated as years. The stored term
			// is in months and is divided by 12 with integer truncation, e.g. 360 shows 30 and 366
			// also shows 30. A term that is not a number is shown as it is stored.
			boolean isYears = FormatUtil.parseBoolean(cursor.getString(9), true);
			if (isYears) {
				Integer term = FormatUtil.parseInt(enteredTerm);
				term = term == null ? null : term / 12;
				html.append(context.getString(R.string.loan_card_loan_term_years, term == null ? enteredTerm : term.toString()));
			}
			else {
				html.append(context.getString(R.string.loan_card_loan_term_months, enteredTerm));
			}
			++descriptions;
		}
		boolean showedPaymentRange = false;
		if (enterRateAdjustments) {
			String enteredMinMonthlyPayment = cursor.getString(29);
			String enteredMaxMonthlyPayment = cursor.getString(30);
			if (!TextUtils.isEmpty(enteredMinMonthlyPayment) && !TextUtils.isEmpty(enteredMaxMonthlyPayment)) {
				Double minMonthlyPayment = FormatUtil.parseDouble(enteredMinMonthlyPayment);
				Double maxMonthlyPayment = FormatUtil.parseDouble(enteredMaxMonthlyPayment);
				// Equal bounds here skip the range even if the expense-inclusive bounds in columns
				// 31 and 32 would differ.
				if (!FormatUtil.isInvalid(minMonthlyPayment) && !FormatUtil.isInvalid(maxMonthlyPayment) && !minMonthlyPayment.equals(maxMonthlyPayment)) {
					// prefer the values of columns 31 and 32 when both are valid
					if (hasExpenses) {
						String enteredMinOwnershipPayment = cursor.getString(31);
						String enteredMaxOwnershipPayment = cursor.getString(32);
						if (!TextUtils.isEmpty(enteredMinOwnershipPayment) && !TextUtils.isEmpty(enteredMaxOwnershipPayment)) {
							Double minOwnershipPayment = FormatUtil.parseDouble(enteredMinOwnershipPayment);
							Double maxOwnershipPayment = FormatUtil.parseDouble(enteredMaxOwnershipPayment);
							if (!FormatUtil.isInvalid(minOwnershipPayment) && !FormatUtil.isInvalid(maxOwnershipPayment)) {
								minMonthlyPayment = minOwnershipPayment;
								maxMonthlyPayment = maxOwnershipPayment;
							}
						}
					}
					String formattedMinMonthlyPayment = FormatUtil.currencyFormat.format(minMonthlyPayment);
					String formattedMaxMonthlyPayment = FormatUtil.currencyFormat.format(maxMonthlyPayment);
					// The check compares the formatted text, so payments that differ only below
					// currency precision are not shown as a range.
					if (!formattedMinMonthlyPayment.equals(formattedMaxMonthlyPayment)) {
						if (descriptions > 0) html.append("<br>");
						html.append(context.getString(R.string.loan_card_payment_range_heading));
						++descriptions;
						if (hasExpenses) {
							html.append("<br>");
							html.append(context.getString(R.string.loan_card_including_expenses));
							++descriptions;
						}
						html.append("<br>");
						html.append(context.getString(R.string.loan_card_payment_range,
								formattedMinMonthlyPayment, formattedMaxMonthlyPayment));
						++descriptions;
						showedPaymentRange = true;
					}
				}
			}
		}
		// The monthly payment line appears only when no payment range was shown.
		if (!showedPaymentRange) {
			String enteredMonthlyPayment = cursor.getString(26);
			if (!TextUtils.isEmpty(enteredMonthlyPayment)) {
				Double monthlyPayment = FormatUtil.parseDouble(enteredMonthlyPayment);
				if (!FormatUtil.isInvalid(monthlyPayment)) {
					// With expenses, a valid value in column 23 replaces the payment from
					// column 26.
					if (hasExpenses) {
						String enteredTotalMonthlyPayment = cursor.getString(23);
						if (!TextUtils.isEmpty(enteredTotalMonthlyPayment)) {
							Double totalMonthlyPayment = FormatUtil.parseDouble(enteredTotalMonthlyPayment);
							if (!FormatUtil.isInvalid(totalMonthlyPayment)) {
								monthlyPayment = totalMonthlyPayment;
							}
						}
					}
					// With expenses, an "including expenses" line comes before the payment, and
					// each is counted as its own line.
					if (descriptions > 0) html.append("<br>");
					if (hasExpenses) {
						html.append(context.getString(R.string.loan_card_including_expenses));
						++descriptions;
						html.append("<br>");
					}
					html.append(context.getString(R.string.loan_card_monthly_payment, FormatUtil.currencyFormat.format(monthlyPayment)));
					++descriptions;
				}
			}
		}
		String enteredExtraPayments = cursor.getString(36);
		if (!TextUtils.isEmpty(enteredExtraPayments)) {
			new DateFormatSymbols().getMonths();
			ExtraPayments extraPayments = new ExtraPayments();
			extraPayments.setFromText(enteredExtraPayments);
			// The loop only finds the first positive amount and then breaks, so the section
			// appears at most once and not at all when every amount is zero or negative.
			for (int i = 0; i < extraPayments.count; i++) {
				if (extraPayments.amounts[i] <= 0) continue;
				if (descriptions > 0) html.append("<br>");
				html.append(context.getString(R.string.loan_card_extra_payments_heading));
				String enteredInterestSaved = cursor.getString(37);
				if (!TextUtils.isEmpty(enteredInterestSaved)) {
					Double interestSaved = FormatUtil.parseDouble(enteredInterestSaved);
					if (!FormatUtil.isInvalid(interestSaved)) {
						html.append("<br>");
						html.append(context.getString(R.string.loan_card_interest_saved,
								FormatUtil.currencyFormat.format(interestSaved)));
					}
				}
				String enteredPayoffMonths = cursor.getString(38);
				// Months saved is the raw term minus the payoff months, e.g. 360 and 300 show 60.
				// Both must parse as integers, otherwise the line is left out.
				if (FormatUtil.parseInt(enteredPayoffMonths) != null && FormatUtil.parseInt(enteredTerm) != null) {
					html.append("<br>");
					html.append(context.getString(R.string.loan_card_months_saved_heading));
					html.append("<br>");
					html.append(context.getString(R.string.loan_card_months_saved,
							Integer.toString(FormatUtil.parseInt(enteredTerm) - FormatUtil.parseInt(enteredPayoffMonths))));
				}
				break;
			}
		}
		return html.toString();
	}
}
