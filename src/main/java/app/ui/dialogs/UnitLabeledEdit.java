/*
 * Keeps unit labels keyed by unit id, tracks the selected one, and pushes its text, hint and
 * length filter into a TextView and EditText pair together with the model's current value.
 * UnitModel supplies the starting selection, the unit count used to size the map and the value,
 * and it persists selection changes. UnitLabel.Builder validates each label, and addLabel attaches
 * the shared click span to it. The positions used by getSelectedIndex, getLabelTexts and
 * selectUnitAt all follow the SparseArray's ascending key order.
 */
package app.ui.dialogs;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Binds an edit field and a clickable label to one of several units keyed by unit id. editText,
 * textView and textWatcher must be assigned before setSelectedUnit or refreshView runs.
 */
public class UnitLabeledEdit {
    /**
     * Maps unit id to UnitLabel with keys kept sorted, so list positions follow ascending id, not
     * insertion order.
     */
    private SparseArray unitLabels;
    /**
     * Holds a unit id, not a position. The constructor uses getSavedIndex's value as that id,
     * which is the same kind of value later passed to saveUnitIndex.
     */
    private int selectedUnit;
    /**
     * One span shared by every label; it is still null if setClickSpan was not called before
     * addLabel.
     */
    private ClickableSpan clickSpan;
    private UnitModel dataSource;

    public EditText editText;
    public TextView textView;
    public SuppressibleTextListener textWatcher;

    public interface UnitModel {
        int getSavedIndex();

        int getUnitCount();

        Double getValue();

        void saveUnitIndex(int selectedUnitId);
    }

    public static class UnitLabel {
        public InputFilter[] filters;
        public String hint;
        public int spanEnd;
        public int spanStart;
        public SpannableString text;
        public int unitId;

        public static class Builder {
            /**
             * -1 marks a builder field that has not been set.
             */
            private static int UNSET_VALUE = -1;
            private String hint;
            private String label;
            private int maxLength;
            private int spanEnd;
            private int spanStart;
            private int unitId;

            /**
             * Every optional position starts unset, so build can tell which ones the caller
             * supplied.
             */
            public Builder(int unitId) {
                int i = UNSET_VALUE;
                this.spanStart = i;
                this.spanEnd = i;
                this.maxLength = i;
                this.unitId = unitId;
            }

            public Builder setSpanStart(int spanStart) {
                if (spanStart >= 0) {
                    this.spanStart = spanStart;
                    return this;
                }
                throw new IllegalArgumentException("spanStart cannot be less than zero.");
            }

            public Builder setLabel(String labelText) {
                this.label = labelText;
                return this;
            }

            public Builder setSpanEnd(int spanEnd) {
                if (spanEnd >= 0) {
                    this.spanEnd = spanEnd;
                    return this;
                }
                throw new IllegalArgumentException("spanEnd cannot be less than zero.");
            }

            public Builder setHint(String hint) {
                this.hint = hint;
                return this;
            }

            /**
             * Requires a non-empty label and a span start. spanEnd defaults to label.length() - 1,
             * for example 4 for a five-character label.
             */
            public UnitLabel build() {
                UnitLabel ret = new UnitLabel();
                ret.unitId = this.unitId;
                String str = this.label;
                // Because the label is checked first, a builder missing both the label and the
                // span start reports the missing label.
                if (str == null || str.equals("")) {
                    throw new IllegalStateException("Cannot build OneUnitLabeledEdit without label text.");
                } else if (this.spanStart != UNSET_VALUE) {
                    if (this.spanEnd == UNSET_VALUE) {
                        this.spanEnd = this.label.length() - 1;
                    }
                    ret.text = new SpannableString(this.label);
                    ret.spanStart = this.spanStart;
                    ret.spanEnd = this.spanEnd;
                    ret.hint = this.hint;
                    if (this.maxLength != UNSET_VALUE) {
                        ret.filters = new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)};
                    }
                    return ret;
                } else {
                    throw new IllegalStateException("Cannot build OneUnitLabeledEdit without span start.");
                }
            }
        }

        private UnitLabel() {
        }
    }

    /**
     * data is required; getUnitCount only sets the map's initial capacity, not a limit.
     */
    public UnitLabeledEdit(UnitModel data) {
        if (data != null) {
            this.dataSource = data;
            this.selectedUnit = this.dataSource.getSavedIndex();
            this.unitLabels = new SparseArray(this.dataSource.getUnitCount());
            return;
        }
        throw new IllegalArgumentException("data is null");
    }

    public void addLabel(UnitLabel unitLabel) {
        // setClickSpan must run before labels are added, since the span is attached here.
        unitLabel.text.setSpan(this.clickSpan, unitLabel.spanStart, unitLabel.spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // An existing unit id is replaced rather than duplicated.
        this.unitLabels.append(unitLabel.unitId, unitLabel);
    }

    public int getSelectedIndex() {
        // Gives the selected unit's position in key order, or a negative number when no label has
        // that id.
        return this.unitLabels.indexOfKey(this.selectedUnit);
    }

    public String[] getLabelTexts() {
        // Returns null, not an empty array, when no labels have been added.
        if (this.unitLabels.size() > 0) {
            String[] labels = new String[this.unitLabels.size()];
            for (int i = 0; i < this.unitLabels.size(); i++) {
                labels[i] = ((UnitLabel) this.unitLabels.valueAt(i)).text.toString();
            }
            return labels;
        }
        return null;
    }

    public void setClickSpan(ClickableSpan clickSpan) {
        this.clickSpan = clickSpan;
    }

    /**
     * An unknown id throws before anything changes. A known id is stored, persisted through the
     * model and then shown.
     */
    public void setSelectedUnit(int selectedUnitId) {
        if (this.unitLabels.get(selectedUnitId) != null) {
            this.selectedUnit = selectedUnitId;
            this.dataSource.saveUnitIndex(selectedUnitId);
            refreshView();
            return;
        }
        throw new IllegalArgumentException("The given unit identifier is not defined.");
    }

    /**
     * position runs from 0 to size - 1 in ascending id order. For example, after adding ids 5 and
     * 2, position 0 selects id 2.
     */
    public void selectUnitAt(int position) {
        if (position < 0 || position >= this.unitLabels.size()) {
            throw new IllegalArgumentException("There is no unit definition at the given index.");
        }
        setSelectedUnit(this.unitLabels.keyAt(position));
    }

    public void refreshView() {
        // The selected unit must have a label, because labelOptions is used without a null check.
        UnitLabel labelOptions = (UnitLabel) this.unitLabels.get(this.selectedUnit);
        this.textView.setText(labelOptions.text);
        this.textView.setMovementMethod(LinkMovementMethod.getInstance());
        this.editText.setHint(labelOptions.hint);
        InputFilter[] filters = labelOptions.filters;
        // When the label has no filters, whatever filters the edit already had are left in place.
        if (filters != null) {
            this.editText.setFilters(filters);
        }
        // Changes made while the value is filled in programmatically are not reported
        this.textWatcher.setIgnoreChanges(true);
        Double value = this.dataSource.getValue();
        // A null value clears the field. Otherwise Double.toString is used, so 1500 shows as
        // "1500.0" and 12000000 as "1.2E7".
        this.editText.setText(value == null ? "" : value.toString());
        this.textWatcher.setIgnoreChanges(false);
    }
}
