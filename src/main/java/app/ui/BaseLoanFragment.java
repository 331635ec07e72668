package app.ui;

import androidx.fragment.app.Fragment;

/**
 * Contract for the results fragment: the detail activity asks it to reload, to clear what a
 * recalculation drops, and tells it when the enter animation has finished.
 */
public abstract class BaseLoanFragment extends Fragment {
    public abstract void reloadResults();

    public abstract void clearExtraPaymentsAndStartDate();

    public abstract void onEnterAnimationDone();
}
