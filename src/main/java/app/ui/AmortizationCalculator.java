/*
 * Keeps four linked forms of one loan's payment consistent with the loan amount: monthly payment,
 * monthly rate, yearly payment and yearly rate percent. unitIndex picks the form being edited.
 * setValue stores into that field and recalculateFields derives the other three from it;
 * setLoanAmount recalculates the same way while holding the current unit's value fixed. The
 * UnitModel methods let a unit-labelled edit field read the current value and switch units. Nulls
 * spread: when the edited value or the loan amount is missing, the derived fields become null.
 */
package app.ui;

import app.ui.dialogs.UnitLabeledEdit;

public class AmortizationCalculator implements UnitLabeledEdit.UnitModel {
    /**
     * Base for every conversion. Units 0 and 2 divide by it, so a zero amount gives a null rate
     * there.
     */
    private Double loanAmount;
    public Double monthlyPayment;
    public Double monthlyRate;
    public Double yearlyPayment;
    public Double ratePercent;
    /**
     * 0 monthly payment, 1 monthly rate, 2 yearly payment, 3 yearly rate percent; the same order
     * is used by getValue and setValue.
     */
    private int unitIndex = 0;

    // Derives the other three values from the one in the current unit
    private void recalculateFields() {
        // Unit 0 example: loan 100000, monthly 500 gives yearly 6000, rate 6000*100/100000 = 6.0
        // and monthly rate 6.0/12 = 0.5.
        switch (this.unitIndex) {
            case 0:
                Double monthly = this.monthlyPayment;
                Double yearly = monthly == null ? null : Double.valueOf(monthly.doubleValue() * 12.0d);
                this.yearlyPayment = yearly;
                if (yearly == null || this.loanAmount == null || this.loanAmount.doubleValue() == 0.0d) {
                    this.ratePercent = null;
                } else {
                    this.ratePercent = Double.valueOf((this.yearlyPayment.doubleValue() * 100.0d) / this.loanAmount.doubleValue());
                }
                Double rate = this.ratePercent;
                this.monthlyRate = rate == null ? null : Double.valueOf(rate.doubleValue() / 12.0d);
                break;
            // Unit 1 example: monthly rate 0.5 gives rate 6.0, yearly 0.06*100000 = 6000 and
            // monthly 500. This branch only multiplies by the loan amount, so a zero amount yields
            // zero payments rather than null.
            case 1:
                Double monthlyRate = this.monthlyRate;
                Double ratePercent = monthlyRate == null ? null : Double.valueOf(monthlyRate.doubleValue() * 12.0d);
                this.ratePercent = ratePercent;
                if (ratePercent == null || this.loanAmount == null) {
                    this.yearlyPayment = null;
                } else {
                    this.yearlyPayment = Double.valueOf((this.ratePercent.doubleValue() / 100.0d) * this.loanAmount.doubleValue());
                }
                this.monthlyPayment = this.yearlyPayment == null ? null : Double.valueOf(this.yearlyPayment.doubleValue() / 12.0d);
                break;
            case 2:
                // Unit 2 follows the same rate path as unit 0 after halving the year into months.
                // Example: yearly 6000 gives monthly 500.
                this.monthlyPayment = this.yearlyPayment == null ? null : Double.valueOf(this.yearlyPayment.doubleValue() / 12.0d);
                if (this.yearlyPayment == null || this.loanAmount == null || this.loanAmount.doubleValue() == 0.0d) {
                    this.ratePercent = null;
                } else {
                    this.ratePercent = Double.valueOf((this.yearlyPayment.doubleValue() * 100.0d) / this.loanAmount.doubleValue());
                }
                this.monthlyRate = this.ratePercent == null ? null : Double.valueOf(this.ratePercent.doubleValue() / 12.0d);
                break;
            case 3:
                // Unit 3 is the reverse of unit 2. Example: rate 6.0 on 100000 gives monthly rate
                // 0.5, yearly 6000 and monthly 500.
                this.monthlyRate = this.ratePercent == null ? null : Double.valueOf(this.ratePercent.doubleValue() / 12.0d);
                Double ratePercent2 = this.ratePercent;
                if (ratePercent2 == null || this.loanAmount == null) {
                    this.yearlyPayment = null;
                } else {
                    this.yearlyPayment = Double.valueOf((ratePercent2.doubleValue() / 100.0d) * this.loanAmount.doubleValue());
                }
                this.monthlyPayment = this.yearlyPayment == null ? null : Double.valueOf(this.yearlyPayment.doubleValue() / 12.0d);
                break;
            default:
                throw new IllegalStateException("Unit index is invalid [" + this.unitIndex + "]");
        }
    }

    @Override // app.ui.dialogs.UnitLabeledEdit.UnitModel
    public int getUnitCount() {
        return 4;
    }

    @Override // app.ui.dialogs.UnitLabeledEdit.UnitModel
    public int getSavedIndex() {
        return this.unitIndex;
    }

    @Override // app.ui.dialogs.UnitLabeledEdit.UnitModel
    public Double getValue() {
        switch (this.unitIndex) {
            case 0:
                return this.monthlyPayment;
            case 1:
                return this.monthlyRate;
            case 2:
                return this.yearlyPayment;
            case 3:
                return this.ratePercent;
            default:
                throw new IllegalStateException("Unit index is invalid [" + this.unitIndex + "]");
        }
    }

    @Override // app.ui.dialogs.UnitLabeledEdit.UnitModel
    public void saveUnitIndex(int unitIndex) {
        if (unitIndex == 0 || unitIndex == 1 || unitIndex == 2 || unitIndex == 3) {
            this.unitIndex = unitIndex;
            return;
        }
        throw new IllegalArgumentException("Illegal unit index [" + unitIndex + "]");
    }

    /**
     * Assigns every field as given, with no check of unitIndex and no recalculation, so the caller
     * must pass values that already agree. An out-of-range index only surfaces later, as an
     * IllegalStateException from getValue or setValue.
     */
    public void setAll(int unitIndex, Double loanAmount, Double monthlyPayment, Double monthlyRate, Double yearlyPayment, Double ratePercent) {
        this.unitIndex = unitIndex;
        this.loanAmount = loanAmount;
        this.monthlyPayment = monthlyPayment;
        this.monthlyRate = monthlyRate;
        this.yearlyPayment = yearlyPayment;
        this.ratePercent = ratePercent;
    }

    public void setValue(Double value) {
        switch (this.unitIndex) {
            case 0:
                this.monthlyPayment = value;
                break;
            case 1:
                this.monthlyRate = value;
                break;
            case 2:
                this.yearlyPayment = value;
                break;
            case 3:
                this.ratePercent = value;
                break;
            default:
                throw new IllegalStateException("Unit index is invalid [" + this.unitIndex + "]");
        }
        recalculateFields();
    }

    /**
     * Keeps the current unit's value and recomputes the other three against the new amount.
     */
    public void setLoanAmount(Double loanAmount) {
        this.loanAmount = loanAmount;
        recalculateFields();
    }
}
