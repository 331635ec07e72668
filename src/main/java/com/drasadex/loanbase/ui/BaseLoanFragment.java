/*
 * Abstract base fragment that holds one loan record, lets the user switch the loan term between
 * years and months, and keeps the record, the focused field and its cursor position across a saved
 * state. onCreate loads the record from the saved Bundle or builds a new one from the "loan_id"
 * argument, and creates a runnable that, once posted, re-posts itself every 500 ms and calls
 * refreshViews when a restored fragment has a refresh pending. Subclasses supply the record
 * accessors and the view methods. toggleMode drives them by calling refreshViews, updateDisplay
 * and recalculate in that order, and LoanTextWatcher calls recalculate after each accepted edit.
 */
package com.drasadex.loanbase.ui;

import app.ui.ComponentFactory;
import app.ui.dialogs.SuppressibleTextListener;
import com.drasadex.mortgage.R;
import app.util.FormatUtil;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public abstract class BaseLoanFragment extends Fragment {
  protected static final String FOCUS_VIEW_ID = "state_focus_view_id";
  protected static final String FOCUS_CURSOR_POS = "state_focus_cursor_pos";
  /**
   * Read from the saved "state_loaded" flag and written back under the same key; the refresh
   * runnable acts only while this and pendingRefresh are both true.
   */
  protected boolean restoredFromState = false;
  /**
   * Cleared by the refresh runnable right after its refreshViews call, so each pending request
   * gives one refresh.
   */
  protected boolean pendingRefresh = false;
  /**
   * The no-argument Handler uses the looper of the thread that constructs the fragment, and the
   * refresh runnable re-posts itself there.
   */
  protected Handler handler = new Handler();

  protected int screenSizeClass;
  protected Runnable refreshRunnable;

  public abstract void setLoanData(BaseLoanData loanData);

  public abstract BaseLoanData getLoanData();


  /**
   * Flips termEnteredInYears. When the current term can't be carried over cleanly, it asks for
   * confirmation first, and cancelling leaves both the term and the unit unchanged.
   */
  public void toggleMode() {
    final BaseLoanData loanData = getLoanData();

    // Going from years to months, a term above 999 months is capped at 999 once confirmed. For
    // example, 90 years is 1080 months, which becomes 999.
    if (loanData.termEnteredInYears
        && loanData.termMonths != null && loanData.termMonths > 999) {
    BaseAdActivity activity = (BaseAdActivity) getActivity();
    if(activity != null) {
      activity.showConfirmDialog(getString(R.string.term_too_long),
          new BaseAdActivity.ConfirmCallback() {
            @Override
          public void onConfirm() {
            if (loanData.termMonths != null) {
              loanData.termMonths = 999;
            }

            loanData.termEnteredInYears = !loanData.termEnteredInYears;
            refreshViews();
            updateDisplay();
            recalculate();
          }

          @Override
          public void cancel() {
            //don't change anything
          }
        });
      }

        // Don't continue with the toggle.
        return;
      }

    // Going from months to years, a month count not divisible by 12 is rounded to the nearest year
    // once confirmed. For example, 30 months has a drift of 6, which is above 5, so it becomes 36;
    // 29 months has a drift of 5 and drops to 24.
    if (!loanData.termEnteredInYears &&
        loanData.termMonths != null && loanData.termMonths % 12 != 0) {
    final BaseAdActivity activity = (BaseAdActivity) getActivity();
    if (activity != null) {
      activity.showConfirmDialog(getString(R.string.term_not_whole_years), new BaseAdActivity.ConfirmCallback() {
        @Override
        public void onConfirm() {
          if (loanData.termMonths != null) {
            //round to nearest whole year
            int drift = loanData.termMonths % 12;
            if (drift > 5) {
              loanData.termMonths += 12 - drift;
            } else {
              loanData.termMonths -= drift;
            }
          }

          loanData.termEnteredInYears = !loanData.termEnteredInYears;
          refreshViews();
          updateDisplay();
          recalculate();
        }

        @Override
        public void cancel() {
          //don't change anything
        }
      });
    }
      // Don't continue with the toggle.
      return;
    }

    // No adjustment is needed, so the toggle happens at once, with the same refresh order as the
    // confirmed paths.
    loanData.termEnteredInYears = !loanData.termEnteredInYears;
    refreshViews();
    updateDisplay();
    recalculate();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    screenSizeClass = FormatUtil.getDeviceType(getResources());

    if (savedInstanceState != null) {
      // Marks the restore so the refresh runnable knows a refresh may be owed, unless the state
      // was saved before the stored row had loaded.
      setLoanData((BaseLoanData) savedInstanceState.getParcelable("loan_data"));
      restoredFromState = savedInstanceState.getBoolean("state_loaded");
    } else {
      // A fresh fragment needs arguments carrying "loan_id"; without any arguments getArguments()
      // returns null and this line throws.
      String loanId = getArguments().getString("loan_id");
      setLoanData(ComponentFactory.instance.createBaseLoanData(loanId));
    }

    // The runnable does not stop itself; it keeps re-posting every 500 ms for as long as it stays
    // queued on the handler.
    refreshRunnable = new Runnable() {
      @Override
      public void run() {
        if (restoredFromState && pendingRefresh) {
          pendingRefresh = false;
          refreshViews();
        }

        handler.postDelayed(refreshRunnable, 500);
      }
    };
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putParcelable("loan_data", getLoanData());
    outState.putBoolean("state_loaded", restoredFromState);

    // getActivity() must be attached here. The focused view id, plus the cursor start for text
    // fields, is saved so that onViewStateRestored can put the focus back.
    View focus = getActivity().getCurrentFocus();
    if (focus != null) {
      outState.putInt(FOCUS_VIEW_ID, focus.getId());
      if (focus instanceof EditText) {
        int cursorPos = ((EditText) focus).getSelectionStart();
        outState.putInt(FOCUS_CURSOR_POS, cursorPos);
      }
    }
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);

    if (savedInstanceState != null) {
      // Bundle.get returns null for an absent key, so a save made without focus skips the restore;
      // the casts match the putInt calls.
      Integer focusId = (Integer) (savedInstanceState.get(FOCUS_VIEW_ID));
      if (focusId != null) {
        // The view is looked up across the whole activity, matching getCurrentFocus on the save
        // side.
        View focusView = getActivity().findViewById(focusId);
        if (focusView != null) {
          focusView.requestFocus();
          if (focusView instanceof EditText) {
            Integer cursorPos = (Integer) (savedInstanceState.get(FOCUS_CURSOR_POS));
            if (cursorPos != null) {
              ((EditText) focusView).setSelection(cursorPos);
            }
          }
        }
      }
    }
  }

  /**
   * Base class for field watchers. Edits are ignored until setIgnoreChanges(false) is called;
   * after that, each edit runs applyInput and shows any exception message as a short toast.
   */
  public abstract class LoanTextWatcher implements TextWatcher, SuppressibleTextListener {
    private boolean ignoreChanges = true;

    protected LoanTextWatcher() {
    }

    protected abstract void applyInput() throws Exception;

    @Override
    public void setIgnoreChanges(boolean ignore) {
      ignoreChanges = ignore;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      if (ignoreChanges) {
        return;
      }

      try {
        applyInput();
      } catch (Exception e) {
        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
      }

      // This runs even when applyInput threw, so the totals are recalculated from whatever state
      // the subclass left.
      recalculate();
    }
  }

  public abstract void refreshViews();

  public abstract void bindViews();

  public abstract void updateDisplay();

  public abstract void updateLabels();

  public abstract void recalculate();

  public abstract void updateSummary();
}
