/*
 * Seeds the loans table with twelve ready-made loans in one bulkInsert through the content
 * resolver at MortgageContract.Loans.CONTENT_URI. Each example is filled into a SampleLoan, and
 * the list is then turned into one ContentValues per loan using the same fixed set of column
 * names. The resulting array goes over in a single call. Payments, totals and solved-for figures
 * are stored as precomputed strings; nothing is calculated here, so they must be kept consistent
 * with one another by hand.
 */
package com.drasadex.mortgage.provider;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

public abstract class SampleLoans {

    /**
     * Builds and sends the full set of twelve on every call, with no check here for rows that
     * already exist; context must be non-null for getContentResolver.
     */
    public static void insertSampleLoans(Context context) {

        // create sample loan list
        ArrayList<SampleLoan> sampleLoanList = new ArrayList<>();

        // The variable loan is reassigned to a new SampleLoan for each sample, so every list entry
        // is a separate object. Here 200000 at 3.9% a year (0.325% a month) over 360 months gives
        // about 943.3 by the usual amortization formula, matching the stored payment.
        SampleLoan loan = new SampleLoan();
        loan.name = "Mortgage Payment";
        loan.description = "I can type multiple lines of notes here to keep track of additional information associated with this saved loan calculation.";
        loan.loanAmount = "200000";
        loan.interestRate = "3.9";
        loan.termMonths = "360";
        loan.monthlyPayment = "943.34";
        loan.startDate = "2025-6-4";
        sampleLoanList.add(loan);

        loan = new SampleLoan();
        loan.name = "Adjustable Rate Mortgage";
        loan.loanAmount = "250000";
        loan.interestRate = "4.2";
        loan.termMonths = "360";
        loan.monthlyPayment = "1222.54";
        loan.startDate = "2025-6-4";
        loan.enterRateAdjustments = true;
        // Five tab-separated numbers kept as one text value in rate_adjustments, and sample 8
        // stores the same record. The stored min and max rates, 4.2 and 9.2, are 5.0 apart, which
        // is the record's last number.
        loan.rateAdjustments = "60\t1.0\t12\t0.25\t5.0";
        loan.minInterestRate = "4.2";
        loan.maxInterestRate = "9.2";
        loan.minMonthlyPayment = "1222.54";
        loan.maxMonthlyPayment = "1766.96";
        sampleLoanList.add(loan);

        loan = new SampleLoan();
        loan.name = "Pay Off Early With Extra Payments";
        loan.description = "Extra payments: $50 each month, $250 each year, $1000 in December 2025";
        // With purchase fields on, the amounts agree: 320000 price minus 40000 down leaves the
        // 280000 loan amount.
        loan.usePurchaseFields = true;
        loan.purchasePrice = "320000";
        loan.downPayment = "40000";
        loan.loanAmount = "280000";
        loan.interestRate = "4.9";
        loan.termMonths = "360";
        loan.monthlyPayment = "1486.03";
        loan.enterExpenses = true;
        loan.propertyTaxesUnitEntered = Integer.toString(0);
        loan.propertyTaxesMonthlyAmount = "250";
        loan.monthlyExpenses = "250";
        // Three newline-separated rows of three tab-separated fields, one row per extra named in
        // the description; the first field of each row is the amount (50.0, 250.0, 1000.0).
        loan.extraPayments = "50.0\t-1\t-1\n250.0\t4\t-1\n1000.0\t11\t2025";
        loan.startDate = "2025-6-4";
        loan.totalInterestSaved = "30105.88";
        // 324 months with extras against the 360-month term means payoff 36 months sooner,
        // alongside the stored 30105.88 interest saved.
        loan.payoffMonthsWithExtras = "324";
        sampleLoanList.add(loan);

        loan = new SampleLoan();
        loan.name = "What Loan Amount Could I Pay Off At $1200/Month?";
        // solveFor is put as-is into loan_solve_for. Here 245390.15 at 0.35% a month for 360
        // months gives about 1200, the stored payment.
        loan.solveFor = 1;
        loan.loanAmount = "245390.15";
        loan.interestRate = "4.2";
        loan.termMonths = "360";
        loan.monthlyPayment = "1200";
        loan.startDate = "2025-6-4";
        sampleLoanList.add(loan);

        loan = new SampleLoan();
        loan.name = "Pay Off Mortgage In 15 Years";
        loan.loanAmount = "180000";
        loan.interestRate = "3.7";
        loan.termMonths = "180";
        loan.monthlyPayment = "1304.54";
        loan.startDate = "2025-6-4";
        sampleLoanList.add(loan);

        loan = new SampleLoan();
        loan.name = "Total House Payment With Expenses";
        loan.loanAmount = "310000";
        loan.interestRate = "3.2";
        loan.termMonths = "360";
        loan.monthlyPayment = "1340.65";
        loan.enterExpenses = true;
        loan.propertyTaxesUnitEntered = Integer.toString(0);
        loan.propertyTaxesMonthlyAmount = "175";
        loan.monthlyExpenses = "175";
        // Total equals payment plus expenses: 1340.65 + 175 = 1515.65.
        loan.totalMonthlyPayment = "1515.65";
        loan.startDate = "2025-6-4";
        sampleLoanList.add(loan);

        loan = new SampleLoan();
        loan.name = "What House Price Can I Afford?";
        loan.solveFor = 4;
        loan.usePurchaseFields = true;
        // Price less down payment gives the loan: 253333.85 - 25000 = 228333.85.
        loan.purchasePrice = "253333.85";
        loan.downPayment = "25000";
        loan.loanAmount = "228333.85";
        loan.interestRate = "3.3";
        loan.termMonths = "360";
        loan.monthlyPayment = "1000";
        loan.startDate = "2025-6-4";
        sampleLoanList.add(loan);

        loan = new SampleLoan();
        loan.name = "40 Year Mortgage";
        loan.loanAmount = "300000";
        loan.interestRate = "4.1";
        loan.termMonths = "480";
        loan.monthlyPayment = "1272.54";
        loan.startDate = "2025-6-4";
        loan.enterRateAdjustments = true;
        // Same rate-adjustment record as sample 2, with min and max rates again 5.0 apart (4.1 to
        // 9.1).
        loan.rateAdjustments = "60\t1.0\t12\t0.25\t5.0";
        loan.minInterestRate = "4.1";
        loan.maxInterestRate = "9.1";
        loan.minMonthlyPayment = "1272.54";
        loan.maxMonthlyPayment = "2111.59";
        sampleLoanList.add(loan);

        loan = new SampleLoan();
        loan.name = "What Interest Rate Do I Need To Keep My Monthly Payment At $1500?";
        loan.solveFor = 3;
        loan.loanAmount = "300000";
        loan.interestRate = "4.387";
        loan.termMonths = "360";
        loan.monthlyPayment = "1500";
        loan.startDate = "2025-6-4";
        sampleLoanList.add(loan);

        loan = new SampleLoan();
        loan.name = "Down Payment Needed";
        loan.solveFor = 5;
        loan.usePurchaseFields = true;
        loan.purchasePrice = "430000";
        // The down payment closes the gap between price and loan: 430000 - 83152.62 = 346847.38.
        loan.downPayment = "83152.62";
        loan.loanAmount = "346847.38";
        loan.interestRate = "3.2";
        loan.termMonths = "360";
        loan.monthlyPayment = "1500";
        loan.startDate = "2025-6-4";
        sampleLoanList.add(loan);

        loan = new SampleLoan();
        loan.name = "Dream Home :)";
        loan.usePurchaseFields = true;
        loan.purchasePrice = "2000000";
        loan.downPayment = "400000";
        loan.loanAmount = "1600000";
        loan.interestRate = "4.2";
        loan.termMonths = "360";
        loan.monthlyPayment = "7824.27";
        loan.startDate = "2025-6-4";
        sampleLoanList.add(loan);

        loan = new SampleLoan();
        loan.name = "My New House";
        loan.description = "I can type multiple lines of notes here to keep track of additional information associated with this saved loan calculation.";
        loan.usePurchaseFields = true;
        loan.purchasePrice = "250000";
        loan.downPayment = "50000";
        loan.loanAmount = "200000";
        loan.interestRate = "3.4";
        loan.termMonths = "360";
        loan.monthlyPayment = "886.96";
        loan.startDate = "2025-6-4";
        sampleLoanList.add(loan);

        // create cv array
        ArrayList<ContentValues> insertValuesList = new ArrayList<>();

        // add loans to cv array
        for (SampleLoan sampleLoan : sampleLoanList) {

            // A fresh ContentValues per sample, each with the same keys; string fields a sample
            // left unset are put as null, so every row writes the same columns.
            ContentValues values = new ContentValues();
            values.put("loan_name", sampleLoan.name);
            values.put("loan_desc", sampleLoan.description);
            values.put("loan_solve_for", sampleLoan.solveFor);
            // Booleans are put as Boolean values into INTEGER columns; flags a sample never set go
            // in as false.
            values.put("loan_use_purchase_fields", sampleLoan.usePurchaseFields);
            values.put("purchase_price", sampleLoan.purchasePrice);
            values.put("down_payment", sampleLoan.downPayment);
            values.put("loan_amount", sampleLoan.loanAmount);
            values.put("loan_interest_rate", sampleLoan.interestRate);
            values.put("loan_term_months", sampleLoan.termMonths);
            // Set true for every sample regardless of the preference that insertNewLoan reads. All
            // sample terms are whole years (180, 360, 480).
            values.put("loan_term_entered_in_years", true);
            values.put("loan_monthly_payment", sampleLoan.monthlyPayment);
            values.put("rate_adjustments", sampleLoan.rateAdjustments);
            values.put("enter_expenses", sampleLoan.enterExpenses);
            values.put("total_monthly_payment", sampleLoan.totalMonthlyPayment);
            // Stored as the string "0". The INTEGER column's affinity converts it to 0, the same
            // value insertNewLoan writes as an int.
            values.put("property_taxes_unit_entered", sampleLoan.propertyTaxesUnitEntered);
            values.put("property_taxes_monthly_amount", sampleLoan.propertyTaxesMonthlyAmount);
            values.put("monthly_expenses", sampleLoan.monthlyExpenses);
            values.put("loan_start_date", sampleLoan.startDate);
            // Only samples 2 and 8 set this flag, together with the min and max rate and payment
            // fields below.
            values.put("enter_rate_adjustments", sampleLoan.enterRateAdjustments);
            values.put("extra_payments", sampleLoan.extraPayments);
            values.put("total_interest_saved", sampleLoan.totalInterestSaved);
            values.put("payoff_months_with_extras", sampleLoan.payoffMonthsWithExtras);
            values.put("min_loan_interest_rate", sampleLoan.minInterestRate);
            values.put("max_loan_interest_rate", sampleLoan.maxInterestRate);
            values.put("min_loan_monthly_payment", sampleLoan.minMonthlyPayment);
            values.put("max_loan_monthly_payment", sampleLoan.maxMonthlyPayment);
            // No sample sets these two fields, so both are put as null in every row.
            values.put("min_ownership_monthly_payment", sampleLoan.minOwnershipMonthlyPayment);
            values.put("max_ownership_monthly_payment", sampleLoan.maxOwnershipMonthlyPayment);
            insertValuesList.add(values);
        }

        // The empty array argument lets toArray allocate one of the right size. The row count
        // bulkInsert returns is not used.
        ContentValues[] insertValuesArray = insertValuesList.toArray(new ContentValues[]{});
        context.getContentResolver().bulkInsert(MortgageContract.Loans.CONTENT_URI, insertValuesArray);
    }

    /**
     * Field holder used only inside insertSampleLoans; unset String fields stay null and booleans
     * false, and the loop copies them into ContentValues unchanged.
     */
    private static class SampleLoan {

        String name, description, purchasePrice, downPayment, loanAmount, interestRate, termMonths, monthlyPayment, rateAdjustments, monthlyExpenses, totalMonthlyPayment, startDate, extraPayments, totalInterestSaved, payoffMonthsWithExtras;
        String minInterestRate, maxInterestRate, minMonthlyPayment, maxMonthlyPayment, minOwnershipMonthlyPayment, maxOwnershipMonthlyPayment;
        String propertyTaxesUnitEntered, propertyTaxesMonthlyAmount;
        boolean enterRateAdjustments, enterExpenses;
        /**
         * 0 for samples that set no solveFor, matching the value insertNewLoan gives a new loan.
         */
        int solveFor = 0;
        /**
         * Defaults to false. The five samples that set it to true also store a purchase price and
         * down payment whose difference equals the loan amount.
         */
        boolean usePurchaseFields = false;
    }

}
