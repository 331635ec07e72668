package com.drasadex.mortgage.ui;

import com.drasadex.mortgage.R;
import app.util.FormatUtil;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.drasadex.loanbase.ui.ExtraPayments;
import com.drasadex.loanbase.ui.SelectableCursorAdapter;

import java.text.DateFormatSymbols;

/**
 * List card that builds an HTML summary of one loan row. Lines are joined with <br>, and
 * descriptions counts the lines written so far so the first line gets no leading break.
 */
public class MortgageSummary extends SelectableCursorAdapter {
	
	MortgageSummary(Cursor cursor) {
		super(cursor);
	}
	
	@Override
	protected String getItemHtml(Context context) {
		String loanId = cursor.getString(1);
		// A row without a loan id renders as an empty card.
		if (loanId == null) return "";
		Double purchasePrice;
		// Purchase fields count only when column 16 parses as true and column 22 holds a valid
		// price above zero. The assignment inside the condition runs only when the flag is true.
		boolean hasPurchasePrice = FormatUtil.parseBoolean(cursor.getString(16), false)
				&& !FormatUtil.isInvalid(purchasePrice = FormatUtil.parseDouble(cursor.getString(22)))
				&& purchasePrice > 0;
		StringBuilder html = new StringBuilder();
		String loanDescription = cursor.getString(2);
		int descriptions = 0;
		if (!TextUtils.isEmpty(loanDescription)) {
			html.append("<b>").append(loanDescription).append("</b>");
			++descriptions;
		}
		String enteredLoanAmount = cursor.getString(5);
		if (!TextUtils.isEmpty(enteredLoanAmount)) {
			Double loanAmount = FormatUtil.parseDouble(enteredLoanAmount);
			if (!FormatUtil.isInvalid(loanAmount)) {
				if (descriptions > 0) html.append("<br>");
				html.append(context.getString(R.string.loan_card_purchase_price, FormatUtil.currencyFormat.format(loanAmount)));
				++descriptions;
			}
		}
		String enteredDownPayment = cursor.getString(6);
		boolean haveDownPayment;
		if (!TextUtils.isEmpty(enteredDownPayment)) {
			Double downPayment = FormatUtil.parseDouble(enteredDownPayment);
			// haveDownPayment decides which of two strings describes the extra down payment below.
			if ((haveDownPayment = !FormatUtil.isInvalid(downPayment))) {
				if (descriptions > 0) html.append("<br>");
				html.append(context.getString(R.string.loan_card_down_payment, FormatUtil.currencyFormat.format(downPayment)));
				++descriptions;
			}
		} else haveDownPayment = false;
		
		String enteredExtraDownPayment = cursor.getString(7);
		if (!TextUtils.isEmpty(enteredExtraDownPayment)) {
			Double extraDownPayment = FormatUtil.parseDouble(enteredExtraDownPayment);
			if (!FormatUtil.isInvalid(extraDownPayment)) {
				if (descriptions > 0) html.append("<br>");
				String formattedExtraDownPayment = FormatUtil.currencyFormat.format(extraDownPayment);
				if (haveDownPayment)
					html.append(context.getString(R.string.loan_card_loan_amount_financed, formattedExtraDownPayment));
				else
					html.append(context.getString(R.string.loan_card_loan_amount, formattedExtraDownPayment));
				++descriptions;
			}
		}
		
		boolean enterRateAdjustments = FormatUtil.parseBoolean(cursor.getString(11), false);
		boolean showedRateAdjustments = false;
		if (enterRateAdjustments) {
			String enteredInitialInterestRate = cursor.getString(27);
			String enteredFinalInterestRate = cursor.getString(28);
			if (!TextUtils.isEmpty(enteredInitialInterestRate) && !TextUtils.isEmpty(enteredFinalInterestRate)) {
				Double initialInterestRate = FormatUtil.parseDouble(enteredInitialInterestRate);
				Double finalInterestRate = FormatUtil.parseDouble(enteredFinalInterestRate);
				// A rate range is shown only when both ends are valid and differ. Otherwise the
				// single rate below is shown. Rates are stored as percents, so 6.5 becomes 0.065
				// for percentFormat.
				if (!FormatUtil.isInvalid(initialInterestRate) && !FormatUtil.isInvalid(finalInterestRate) && !initialInterestRate.equals(finalInterestRate)) {
					if (descriptions > 0) html.append("<br>");
					html.append(context.getString(R.string.loan_card_rate_range_heading));
					html.append("<br>");
					html.append(context.getString(R.string.loan_card_rate_range,
							FormatUtil.percentFormat.format(initialInterestRate / 100),
							FormatUtil.percentFormat.format(finalInterestRate / 100)));
					// Two lines were written: a heading and the range.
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
		boolean showedVariablePurchasePrice = false;
		if (enterRateAdjustments) {
			String enteredInitialPurchasePrice = cursor.getString(29);
			String enteredFinalPurchasePrice = cursor.getString(30);
			if (!TextUtils.isEmpty(enteredInitialPurchasePrice) && !TextUtils.isEmpty(enteredFinalPurchasePrice)) {
				Double initialPurchasePrice = FormatUtil.parseDouble(enteredInitialPurchasePrice);
				Double finalPurchasePrice = FormatUtil.parseDouble(enteredFinalPurchasePrice);
				if (!FormatUtil.isInvalid(initialPurchasePrice) && !FormatUtil.isInvalid(finalPurchasePrice) && !initialPurchasePrice.equals(finalPurchasePrice)) {
					// prefer the values of columns 31 and 32 when both are valid
					if (hasPurchasePrice) {
						String enteredOverridePurchasePrice = cursor.getString(31);
						String enteredOverrideFinalPurchasePrice = cursor.getString(32);
						if (!TextUtils.isEmpty(enteredOverridePurchasePrice) && !TextUtils.isEmpty(enteredOverrideFinalPurchasePrice)) {
							Double overridePurchasePrice = FormatUtil.parseDouble(enteredOverridePurchasePrice);
							Double overrideFinalPurchasePrice = FormatUtil.parseDouble(enteredOverrideFinalPurchasePrice);
							if (!FormatUtil.isInvalid(overridePurchasePrice) && !FormatUtil.isInvalid(overrideFinalPurchasePrice)) {
								initialPurchasePrice = overridePurchasePrice;
								finalPurchasePrice = overrideFinalPurchasePrice;
							}
						}
					}
					String formattedInitialPurchasePrice = FormatUtil.currencyFormat.format(initialPurchasePrice);
					String formattedFinalPurchasePrice = FormatUtil.currencyFormat.format(finalPurchasePrice);
					// The check compares the formatted text, so prices that differ only below
					// currency precision are not shown as a range.
					if (!formattedInitialPurchasePrice.equals(formattedFinalPurchasePrice)) {
						if (descriptions > 0) html.append("<br>");
						html.append(context.getString(R.string.loan_card_payment_range_heading));
						++descriptions;
						if (hasPurchasePrice) {
							html.append("<br>");
							html.append(context.getString(R.string.loan_card_including_expenses));
							++descriptions;
						}
						html.append("<br>");
						html.append(context.getString(R.string.loan_card_payment_range,
								formattedInitialPurchasePrice, formattedFinalPurchasePrice));
						++descriptions;
						showedVariablePurchasePrice = true;
					}
				}
			}
		}
		// The monthly payment line appears only when no purchase price range was shown.
		if (!showedVariablePurchasePrice) {
			String enteredMonthlyPayment = cursor.getString(26);
			if (!TextUtils.isEmpty(enteredMonthlyPayment)) {
				Double monthlyPayment = FormatUtil.parseDouble(enteredMonthlyPayment);
				if (!FormatUtil.isInvalid(monthlyPayment)) {
					// With purchase fields, a valid value in column 23 replaces the payment from
					// column 26.
					if (hasPurchasePrice) {
						String enteredOverrideMonthlyPayment = cursor.getString(23);
						if (!TextUtils.isEmpty(enteredOverrideMonthlyPayment)) {
							Double overrideMonthlyPayment = FormatUtil.parseDouble(enteredOverrideMonthlyPayment);
							if (!FormatUtil.isInvalid(overrideMonthlyPayment)) {
								monthlyPayment = overrideMonthlyPayment;
							}
						}
					}
					if (descriptions > 0) html.append("<br>");
					if (hasPurchasePrice) {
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
			// Only the first extra payment with a positive amount produces output, because the
			// loop breaks after it. The amount shown comes from column 37, not from extraPayments.
			for (int i = 0; i < extraPayments.count; i++) {
				if (extraPayments.amounts[i] <= 0) continue;
				if (descriptions > 0) html.append("<br>");
				html.append(context.getString(R.string.loan_card_extra_payments_heading));
				String enteredExtraPaymentAmount = cursor.getString(37);
				if (!TextUtils.isEmpty(enteredExtraPaymentAmount)) {
					Double extraPaymentAmount = FormatUtil.parseDouble(enteredExtraPaymentAmount);
					if (!FormatUtil.isInvalid(extraPaymentAmount)) {
						html.append("<br>");
						html.append(context.getString(R.string.loan_card_interest_saved,
								FormatUtil.currencyFormat.format(extraPaymentAmount)));
					}
				}
				String enteredExtraMonths = cursor.getString(38);
				if (FormatUtil.parseInt(enteredExtraMonths) != null && FormatUtil.parseInt(enteredTerm) != null) {
					html.append("<br>");
					html.append(context.getString(R.string.loan_card_months_saved_heading));
					html.append("<br>");
					// Remaining months is the raw term minus column 38, e.g. 360 - 120 = 240.
					html.append(context.getString(R.string.loan_card_months_saved,
							Integer.toString(FormatUtil.parseInt(enteredTerm) - FormatUtil.parseInt(enteredExtraMonths))));
				}
				break;
			}
		}
		return html.toString();
	}
}
