package app.ui;

import androidx.fragment.app.Fragment;

/**
 * Contract for a fragment showing loan content, an empty state or progress.
 */
public abstract class BaseLoanFragment extends Fragment {
    public abstract void hideProgress();

    public abstract void refreshContent();

    public abstract void showEmptyState();
}
