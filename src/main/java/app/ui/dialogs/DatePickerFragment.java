/*
 * Shows a date-picker dialog seeded from a three-element date array and forwards the chosen date
 * to its target fragment. newInstance stores year, month and day in the arguments, and
 * onCreateDialog reads them back and binds the target as listener if it implements
 * DateSetCallback. onDateSet passes the picked date on, and onDestroy drops the reference.
 */
package app.ui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private DateSetCallback listener;

    public interface DateSetCallback {
        void onDateSelected(int year, int month, int day);
    }

    /**
     * date must hold at least three entries, in the order year, month, day. The month goes
     * unchanged to DatePickerDialog, which counts months from 0, so January is 0.
     */
    public static DatePickerFragment newInstance(Fragment target, int[] date) {
        DatePickerFragment ret = new DatePickerFragment();
        ret.setTargetFragment(target, 0);
        Bundle args = new Bundle();
        args.putInt("calendar_year", date[0]);
        args.putInt("calendar_month", date[1]);
        args.putInt("calendar_day_of_month", date[2]);
        ret.setArguments(args);
        return ret;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        Fragment target = getTargetFragment();
        // If the target does not implement the callback, listener stays null and onDateSet drops
        // the selection.
        if (target instanceof DateSetCallback) {
            this.listener = (DateSetCallback) target;
        }

        Bundle args = getArguments();
        int year = args.getInt("calendar_year");
        int month = args.getInt("calendar_month");
        int day = args.getInt("calendar_day_of_month");

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        DateSetCallback dateSetCallback = this.listener;
        if (dateSetCallback != null) {
            dateSetCallback.onDateSelected(year, month, dayOfMonth);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener keeps this fragment from holding the target after destruction.
        this.listener = null;
    }
}
