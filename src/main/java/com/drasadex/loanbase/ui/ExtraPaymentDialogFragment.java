/*
 * Dialog that picks how an extra payment recurs: not at all, in a month alone, or in a month and
 * year, with spinners for the month and the year. newInstance packs the row index, the current
 * choice, the year range and fallback values into arguments. onCreate unpacks them and retains the
 * instance, and onCreateDialog builds the spinners and radio group from those fields. On OK,
 * submitSelection reports the row index, the month position and the year to the target fragment,
 * using -1 for any part the chosen option leaves out. onAttach takes the target as listener, and
 * onDestroy drops it.
 */
package com.drasadex.loanbase.ui;

import com.drasadex.mortgage.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.text.DateFormatSymbols;

public class ExtraPaymentDialogFragment extends DialogFragment {

  public interface ExtraPaymentListener {
    /**
     * month is the 0-based spinner position and year is the calendar year; either one is -1 when
     * the chosen option leaves it out.
     */
    void onSelected(int clickedIndex, int month, int year);
  }

  private ExtraPaymentListener listener;
  private int clickedIndex;
  /**
   * Here -1 means unset. A month of -1 checks the none option, and a year of -1 with a month set
   * checks the month-only option.
   */
  private int month;
  private int year;
  private Spinner monthSpinner;
  /**
   * Fallback spinner selections, used when month or year is -1.
   */
  private int initMonth;
  private int initYear;
  /**
   * Inclusive bounds for the year spinner. Any year or initYear must fall inside them for the
   * computed spinner index to be valid.
   */
  private int endYearRange;
  private int startYearRange;

  private Spinner yearSpinner;
  private RadioButton noneOption;
  private RadioButton monthOption;
  private RadioButton monthYearOption;

  /**
   * f gets the result only if it implements ExtraPaymentListener; otherwise OK does nothing.
   */
  public static ExtraPaymentDialogFragment newInstance(Fragment f, int clickedIndex, int month, int year,
                                                       int startYearRange, int endYearRange, int initMonth, int initYear) {
    ExtraPaymentDialogFragment frag = new ExtraPaymentDialogFragment();

    frag.setTargetFragment(f,0);

    Bundle args = new Bundle();
    args.putInt("clicked_index", clickedIndex);
    args.putInt("month", month);
    args.putInt("year", year);
    args.putInt("start_year_range", startYearRange);
    args.putInt("end_year_range", endYearRange);
    args.putInt("init_month", initMonth);
    args.putInt("init_year", initYear);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A retained instance is attached again after rotation, to the target's new instance.
    Fragment target = getTargetFragment();
    if(target instanceof ExtraPaymentListener) {
      listener = (ExtraPaymentListener)target;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A retained instance skips onCreate when it is recreated, so these fields keep their values
    // across rotation.
    setRetainInstance(true);

    if (getArguments() != null) {
      clickedIndex = getArguments().getInt("clicked_index");
      month = getArguments().getInt("month");
      year = getArguments().getInt("year");
      startYearRange = getArguments().getInt("start_year_range");
      endYearRange = getArguments().getInt("end_year_range");
      initMonth = getArguments().getInt("init_month");
      initYear = getArguments().getInt("init_year");
    }
  }

  /**
   * Shows only the spinners that the checked option needs. INVISIBLE keeps their space in the
   * layout, so the dialog doesn't resize.
   */
  private void updateSpinnerVisibility() {
    if (noneOption.isChecked()) {
      monthSpinner.setVisibility(View.INVISIBLE);
      yearSpinner.setVisibility(View.INVISIBLE);
    } else if (monthOption.isChecked()) {
      monthSpinner.setVisibility(View.VISIBLE);
      yearSpinner.setVisibility(View.INVISIBLE);
    } else {
      monthSpinner.setVisibility(View.VISIBLE);
      yearSpinner.setVisibility(View.VISIBLE);
    }
  }

  public void submitSelection() {
    if (listener != null) {
      // These locals shadow the fields and start at -1, so the none option reports -1 for both.
      int month = -1;
      int year = -1;

      if (monthOption.isChecked()) {
        month = monthSpinner.getSelectedItemPosition();
      } else if (monthYearOption.isChecked()) {
        month = monthSpinner.getSelectedItemPosition();
        // The cast holds because the year adapter is built from Integer items.
        year = (Integer) yearSpinner.getSelectedItem();
      }

      listener.onSelected(clickedIndex, month, year);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle("Extra Payment Frequency")
        .setPositiveButton(R.string.dialog_ok,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                submitSelection();
              }
            })
        .setNegativeButton(R.string.cancel,
            null);

    LayoutInflater inflater = getActivity().getLayoutInflater();
    View view = inflater.inflate(R.layout.dialog_extra_payment, null);

    // month spinner
    monthSpinner = view.findViewById(R.id.monthSpinner);
    DateFormatSymbols symbols = new DateFormatSymbols();
    // The array is in the default locale, and its index matches the stored month value.
    String[] monthNames = symbols.getMonths();
    ArrayAdapter<String> monthsAdapter =
        new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, monthNames);
    monthsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    monthSpinner.setAdapter(monthsAdapter);

    // A stored month takes priority over initMonth.
    if (month != -1) {
      monthSpinner.setSelection(month);
    } else {
      monthSpinner.setSelection(initMonth);
    }

    //year spinner
    yearSpinner = view.findViewById(R.id.yearSpinner);
    // A range of 2020 to 2050 gives 31 entries, with 2020 at position 0.
    Integer[] years = new Integer[endYearRange - startYearRange + 1];
    for (int i=0; i < years.length; i++) {
      years[i] = startYearRange + i;
    }
    ArrayAdapter<Integer> yearsAdapter =
        new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, years);
    yearsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    yearSpinner.setAdapter(yearsAdapter);

    if (year != -1) {
      // The position is the offset from startYearRange; for example, 2025 with a start of 2020 is
      // position 5.
      yearSpinner.setSelection(year - startYearRange);
    } else {
      yearSpinner.setSelection(initYear - startYearRange);
    }

    RadioGroup frequencyRadio = view.findViewById(R.id.radioGroup);
    frequencyRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        updateSpinnerVisibility();
      }
    });

    // These are assigned before the default check below, because checking a radio fires the group
    // listener, which reads these fields.
    noneOption = view.findViewById(R.id.noneRadio);
    monthOption = view.findViewById(R.id.monthRadio);
    monthYearOption = view.findViewById(R.id.monthYearRadio);

    // default radio option
    if (month == -1) {
      noneOption.setChecked(true);
    } else if (year == -1) {
      monthOption.setChecked(true);
    } else {
      monthYearOption.setChecked(true);
    }

    builder.setView(view);
    AlertDialog dialog = builder.create();

    return dialog;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Once cleared, submitSelection does nothing.
    listener = null;
  }

  @Override
  public void onDestroyView() {
    // For a retained dialog, clearing the dismiss message stops the view teardown during rotation
    // from dismissing the dialog.
    if (getDialog() != null && getRetainInstance()) {
      getDialog().setDismissMessage(null);
    }
    super.onDestroyView();
  }
}
