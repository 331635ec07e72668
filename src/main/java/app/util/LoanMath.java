/*
 * Performs monthly annuity math on annual percentage rates, turning them into monthly decimals by
 * dividing by 1200 (12 months times 100). It solves for the payment, rate, present value or number
 * of periods, and builds a month-by-month amortization that also tracks a second schedule
 * including extra payments. Each solver first rejects zero inputs and then negative ones with an
 * IllegalArgumentException built from localized labels, then applies the closed form and
 * optionally rounds through a Rounder. buildSchedule calls calcPayment again whenever the rate
 * changes, and uses FormatUtil.calendarPlusMonths to date each period for extra-payment lookup.
 */
package app.util;

import android.content.Context;

import com.drasadex.mortgage.R;

import com.drasadex.loanbase.ui.ExtraPayments;
import com.drasadex.loanbase.ui.RateAdjustments;
import com.drasadex.loanbase.util.Rounder;

import java.util.Calendar;

import static java.lang.Math.log;
import static java.lang.Math.pow;
import static java.lang.Math.round;

public abstract class LoanMath {

    /**
     * Returns an annual percentage. For 100000 borrowed at 599.55 over 360 periods the result is
     * about 6. Zero checks come before negative checks, so a zero field is reported even if
     * another field is negative.
     */
    public static double calcRate(final Context context, final Rounder r, final double principal, final double payment, final double numPeriods) {
        if (principal == 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_zero_error_FORMAT, context.getString(R.string.amount_borrowed_label)));
        }
        if (payment == 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_zero_error_FORMAT, context.getString(R.string.monthly_payment_label)));
        }
        if (numPeriods == 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_zero_error_FORMAT, context.getString(R.string.loan_term_label)));
        }
        if (principal < 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_negative_amount_error_FORMAT, context.getString(R.string.amount_borrowed_label)));
        }
        if (payment < 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_negative_amount_error_FORMAT, context.getString(R.string.monthly_payment_label)));
        }
        if (numPeriods < 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_negative_amount_error_FORMAT, context.getString(R.string.loan_term_label)));
        }
        // estimateRate returns an annual percentage, so it is scaled to the monthly decimal that
        // the Newton step works in.
        double rate = estimateRate(principal, payment, numPeriods) / 1200.0;

        // Newton's method on the annuity equation, starting from the estimate.
        for (int x = 0; x < 20; x++) {
            // f(i) = payment·(1 − (1+i)^−n) − i·principal is zero at the true monthly rate, and
            // the denominator is its derivative. The loop runs a fixed 20 steps with no
            // convergence test.
            rate = rate - (payment - payment * pow(rate + 1, -numPeriods) - rate * principal) /
                    (numPeriods * payment * pow(rate + 1, -numPeriods - 1) - principal);
        }

        // Converts the monthly decimal back to an annual percentage before the optional rounding.
        rate *= 1200.0;

        return (r == null ? rate : r.roundRate(rate));
    }

    /**
     * A closed-form approximation used to seed Newton's method. For 100000, 599.55 and 360, calc
     * is about 0.0040, and the result works out to about 5.97 against the exact 6.
     */
    private static double estimateRate(final double principal, final double payment, final double numPeriods) {
        double calc = log((1 / numPeriods) + 1) / log(2);

        return ((pow(pow((payment / principal) + 1, 1 / calc) - 1, calc) - 1) * 1200.0);
    }

    /**
     * Compounds the monthly rate over twelve months: 6 gives (1.005^12 − 1)·100 ≈ 6.168. NaN or
     * infinite input, and any NaN or infinite result, is returned without rounding.
     */
    public static double toEffectiveRate(double rate, final Rounder r) {
        if (!Double.isInfinite(rate) && !Double.isNaN(rate)) {
            rate = (pow((rate / 100) / 12.0 + 1, 12.0) - 1) * 100;

            if (!Double.isInfinite(rate) && !Double.isNaN(rate) && r != null) {
                rate = r.roundRate(rate);
            }
        }

        return rate;
    }

    /**
     * A zero rate divides evenly, so 12000 over 12 periods gives 1000. Otherwise the annuity
     * formula applies, so 100000 at 6 over 360 gives about 599.55.
     */
    public static double calcPayment(final Context context, final Rounder r, final double principal, final double rate, final double numPeriods) {
        if (principal == 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_zero_error_FORMAT, context.getString(R.string.amount_borrowed_label)));
        }
        if (numPeriods == 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_zero_error_FORMAT, context.getString(R.string.loan_term_label)));
        }
        if (principal < 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_negative_amount_error_FORMAT, context.getString(R.string.amount_borrowed_label)));
        }
        if (rate < 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_negative_amount_error_FORMAT, context.getString(R.string.interest_rate_label)));
        }
        if (numPeriods < 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_negative_amount_error_FORMAT, context.getString(R.string.loan_term_label)));
        }

        double payment;

        if (rate == 0) {
            payment = principal / numPeriods;
        } else {
            payment = (principal * (rate / 1200.0) /
                    (1 - pow((rate / 1200.0) + 1, -numPeriods)));
        }

        if (r != null) {
            payment = r.roundAmount(payment);
        }

        return payment;
    }

    /**
     * Each array, when non-null, holds the starting state at index 0 and the state after period k
     * at index k, so it needs numPeriods + 1 slots. paymentArr[0] is left unset. out needs 11
     * slots. The extra-payment schedule runs alongside the plain one using the same rate for each
     * period.
     */
    public static void buildSchedule(final Context context, final Rounder r, final Double[] out,
                                     final double[] paymentArr, final double[] interestArr,
                                     final double[] balanceArr, final double[] extraPaymentArr,
                                     final double[] extraInterestArr, final double[] extraBalanceArr,
                                     final double[] extraPrincipalArr, final double[] extraPaymentInterestArr,
                                     final double principal, final double rate, final RateAdjustments rateAdjustments,
                                     final double payment, final int numPeriods, final int[] firstPaymentDate,
                                     final ExtraPayments extraPayments, final double currentPayment) {
        if (principal == 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_zero_error_FORMAT, context.getString(R.string.amount_borrowed_label)));
        }
        if (payment == 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_zero_error_FORMAT, context.getString(R.string.monthly_payment_label)));
        }
        if (numPeriods == 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_zero_error_FORMAT, context.getString(R.string.loan_term_label)));
        }

        // Rounder.DEFAULT is used when no rounder is given, so each amount in the schedule is
        // rounded even then.
        Rounder rd = r == null ? Rounder.DEFAULT : r;
        double adjustedRate;
        // The min and max track the range of annual rates seen, while calcPayment and lastPayment
        // track the smallest and largest monthly payment.
        double minRatePct = rate;
        double maxRatePct = rate;
        double monthPayment = payment;
        double lastPayment = payment;
        double calcPayment = payment;
        double totalInterest = 0d;
        double balance = principal;
        double totalInterestEx = 0d;
        double balanceEx = principal;
        double paymentEx;
        int numPaymentsEx = numPeriods;
        double monthlyRate = rate / 1200.0;
        // mo is the monthly rate currently in effect. When a period's rate differs from it, the
        // payment is recomputed.
        double mo = monthlyRate;

        if (interestArr != null) {
            interestArr[0] = 0d;
        }

        if (balanceArr != null) {
            balanceArr[0] = principal;
        }

        if (extraInterestArr != null) {
            extraInterestArr[0] = 0d;
        }

        if (extraPaymentArr != null) {
            extraPaymentArr[0] = 0d;
        }

        if (extraBalanceArr != null) {
            extraBalanceArr[0] = principal;
        }

        for (int month = 0; month < numPeriods; ++month) {

            // The adjusted rate is used as a monthly decimal, like monthlyRate: it is compared
            // with mo and scaled by 1200 below.
            adjustedRate = rateAdjustments == null ? monthlyRate : rateAdjustments.adjustedRate(rate, month);

            if (adjustedRate != mo) {
                if ((adjustedRate * 1200.0) < minRatePct) {
                    minRatePct = adjustedRate * 1200.0;
                }

                if ((adjustedRate * 1200.0) > maxRatePct) {
                    maxRatePct = adjustedRate * 1200.0;
                }

                // Re-amortizes the current balance over the periods left. A change at month 60 of
                // 360 spreads it over 300. The assignment inside the argument records the new rate
                // in mo.
                monthPayment = calcPayment(context, rd, balance, (mo = adjustedRate) * 1200.0, numPeriods - month);
            }

            // Interest is rounded each period on the plain schedule's balance, so rounding drift
            // builds up over the term.
            double interest = rd.roundAmount(balance * adjustedRate);

            // The last period pays exactly the remaining balance plus interest, which absorbs that
            // drift and brings the balance to zero.
            if (month == numPeriods - 1) {
                monthPayment = rd.roundAmount(balance + interest);
            }

            if (monthPayment < calcPayment) {
                calcPayment = monthPayment;
            }

            if (monthPayment > lastPayment) {
                lastPayment = monthPayment;
            }

            if (paymentArr != null) {
                paymentArr[month + 1] = monthPayment;
            }

            // The balance is clamped at zero so that an overpaid period cannot make later interest
            // negative.
            double principalPayment = rd.roundAmount(monthPayment - interest);

            balance = rd.roundAmount(balance - principalPayment);

            if (balance < 0) {
                balance = 0;
            }

            totalInterest += interest;

            if (balanceArr != null) {
                balanceArr[month + 1] = balance;
            }

            if (interestArr != null) {
                interestArr[month + 1] = totalInterest;
            }

            // Once the extra schedule is paid off, its per-period entries are zero. Its balance
            // and cumulative interest arrays are still written below, holding their final values.
            if (balanceEx == 0) {

                if (extraPaymentArr != null) {
                    extraPaymentArr[month + 1] = 0d;
                }

                if (extraPrincipalArr != null) {
                    extraPrincipalArr[month + 1] = 0d;
                }

                if (extraPaymentInterestArr != null) {
                    extraPaymentInterestArr[month + 1] = 0d;
                }

            } else {
                double interestEx;
                double paymentPrinEx;
                // Period month + 1 is dated that many months after firstPaymentDate, and the extra
                // payments due in that month are added on top of the regular payment.
                Calendar c = FormatUtil.calendarPlusMonths(firstPaymentDate, month + 1);
                paymentEx = monthPayment + (extraPayments == null ? 0d : extraPayments.sumPaymentsForMonth(c));

                interestEx = rd.roundAmount(balanceEx * adjustedRate);

                paymentPrinEx = rd.roundAmount(paymentEx - interestEx);

                // When the principal part would clear the balance, the payment is reduced to
                // exactly balance plus interest, and the period count is recorded. If the loan is
                // never paid off early, numPaymentsEx stays at numPeriods.
                if (paymentPrinEx >= balanceEx) { // Final payment.
                    paymentEx = balanceEx + interestEx;
                    paymentPrinEx = balanceEx;
                    numPaymentsEx = month + 1;
                }

                balanceEx = rd.roundAmount(balanceEx - paymentPrinEx);

                if (balanceEx < 0) {
                    balanceEx = 0;
                }

                totalInterestEx += interestEx;

                if (extraPaymentArr != null) {
                    extraPaymentArr[month + 1] = paymentEx;
                }

                if (extraPrincipalArr != null) {
                    // extraPrincipalArr receives the principal part of the payment, and
                    // extraPaymentInterestArr receives the interest part.
                    extraPrincipalArr[month + 1] = paymentPrinEx;
                }

                if (extraPaymentInterestArr != null) {
                    extraPaymentInterestArr[month + 1] = interestEx;
                }
            }

            if (extraBalanceArr != null) {
                extraBalanceArr[month + 1] = balanceEx;
            }

            if (extraInterestArr != null) {
                extraInterestArr[month + 1] = totalInterestEx;
            }
        }

        // Index 0 and 1 hold the interest with and without extras, and 2 and 3 the total paid as
        // principal plus that interest. Index 4 holds the number of payments with extras, 5 and 6
        // the lowest and highest annual rate, and 7 and 8 the smallest and largest monthly
        // payment. Index 9 and 10 hold those payments shifted by currentPayment − payment: with
        // 599.55 and 650, 50.45 is added to each.
        if (out != null) {
            out[0] = totalInterestEx;
            out[1] = totalInterest;
            out[2] = principal + totalInterestEx;

            out[3] = principal + totalInterest;
            out[4] = (double) numPaymentsEx;
            out[5] = minRatePct;
            out[6] = maxRatePct;
            out[7] = calcPayment;
            out[8] = lastPayment;
            double diff = (currentPayment - payment);
            out[9] = calcPayment + diff;
            out[10] = lastPayment + diff;
        }
    }

    /**
     * annualRate is an annual percentage: it is divided by 1200 as elsewhere. A payment
     * of 599.55 at 6 over 360 periods gives about 100000.
     */
    public static double calcPresentValue(final Context context, final Rounder r, final double payment, final double annualRate, final double numPeriods) {
        // Unlike calcPayment, a zero principal is not possible here; the payment is validated
        // instead.
        if (payment == 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_zero_error_FORMAT, context.getString(R.string.monthly_payment_label)));
        }
        if (numPeriods == 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_zero_error_FORMAT, context.getString(R.string.loan_term_label)));
        }
        if (payment < 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_negative_amount_error_FORMAT, context.getString(R.string.monthly_payment_label)));
        }
        if (annualRate < 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_negative_amount_error_FORMAT, context.getString(R.string.interest_rate_label)));
        }
        if (numPeriods < 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_negative_amount_error_FORMAT, context.getString(R.string.loan_term_label)));
        }

        double presentVal;

        // With a zero rate the payments are simply summed, so 500 over 24 periods gives 12000.
        if (annualRate == 0) {
            presentVal = payment * numPeriods;
        } else {
            double rate = annualRate / 1200.0;
            presentVal = payment * (1 - 1 / (pow((rate + 1), numPeriods))) / rate;
        }

        if (r != null) {
            presentVal = r.roundAmount(presentVal);
        }

        return presentVal;
    }

    /**
     * Solves n = log(P / (P − B·i)) / log(1 + i) and rounds it to the nearest whole period. 100000
     * repaid at 599.55 with a rate of 6 gives 360. The payment has to exceed the first month's
     * interest (B·i) for the logarithm to be finite.
     */
    public static int calcPeriods(final Context context, final double principal, final double payment, final double annualRate) {
        if (principal == 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_zero_error_FORMAT, context.getString(R.string.amount_borrowed_label)));
        }
        if (payment == 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_zero_error_FORMAT, context.getString(R.string.monthly_payment_label)));
        }
        if (principal < 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_negative_amount_error_FORMAT, context.getString(R.string.amount_borrowed_label)));
        }
        if (payment < 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_negative_amount_error_FORMAT, context.getString(R.string.monthly_payment_label)));
        }
        if (annualRate < 0) {
            throw new IllegalArgumentException(context.getString(R.string.calculations_negative_amount_error_FORMAT, context.getString(R.string.interest_rate_label)));
        }

        double periods;
        if (annualRate == 0) {
            // With a zero rate the count is a plain division, so 12000 at 1000 gives 12, and 12400
            // gives 12.4, which rounds to 12.
            periods = principal / payment;
        } else {
            double rate = annualRate / 1200.0;
            periods = log(payment / (payment - principal * rate)) / log(rate + 1);
        }

        return (int) round(periods);
    }

    /**
     * Unrounded and unvalidated. annualRate is an annual percentage. Once the balance is clamped
     * at 0, later periods add no interest.
     */
    public static double calcInterestTotal(double principal, double annualRate, double payment, int numPeriods) {
        // A zero rate returns 0 without running the loop.
        if (annualRate == 0) {
            return 0d;
        }

        double rateDec = annualRate / 1200.0;
        double totalInterest = 0d;

        // Each period charges interest on the current balance and reduces the balance by the
        // payment minus that interest. For 1000 at 12 with a payment of 510, period 1 charges 10
        // and leaves 500, and period 2 charges 5 and the balance is clamped from −5 to 0, so the
        // total is 15.
        for (int i = 0; i < numPeriods; ++i) {
            double interest = principal * rateDec;

            principal -= payment - interest;

            if (principal < 0) {
                principal = 0;
            }

            totalInterest += interest;
        }

        return totalInterest;
    }
}
