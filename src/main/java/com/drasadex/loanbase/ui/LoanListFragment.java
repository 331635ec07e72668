/*
 * Shows the stored loans as cards in a staggered grid filled by a loader, and lets the user pick
 * loans in a contextual action mode to delete, share or duplicate them. The first finished load
 * creates the adapter, so most handlers return early until then. A tap either opens the loan
 * through the host's LoanListCallbacks or, while the action mode is open, toggles its selection.
 * The actionMode field and the adapter's selection are shared state: the mode ends when the
 * selection empties, on pause, after a confirmed delete and after a rename. Share and duplicate
 * results come back through onShareRequested and onRename.
 */
package com.drasadex.loanbase.ui;

import app.ui.ComponentFactory;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.drasadex.loanbase.ui.widget.RecyclerViewEnhanced;

import java.util.LinkedHashSet;
import com.drasadex.mortgage.R;

public class LoanListFragment extends Fragment implements LoaderManager.LoaderCallbacks, SelectableCursorAdapter.ItemClickListener, ActionMode.Callback, ShareDialogFragment.ShareListener, RenameFileDialogFragment.RenameListener {

    /**
     * Stands in for the host while detached, so callbacks never needs a null check.
     */
    private static LoanListCallbacks NO_OP_CALLBACKS = new LoanListCallbacks() {
        @Override
        public void onActionModeCreated() {
        }

        @Override
        public void onItemClicked(String loanId, View itemView) {
        }

        @Override
        public void onActionModeDestroyed() {
        }
    };

    private RecyclerViewEnhanced recyclerView;
    private SelectableCursorAdapter adapter;

    private LoanListCallbacks callbacks = NO_OP_CALLBACKS;
    /**
     * Non-null only while the contextual mode is open; onItemClick uses it to choose between
     * toggling a selection and opening a loan.
     */
    private ActionMode actionMode;
    /**
     * Set in onCreateActionMode and read by updateActionMode to show or hide the single-loan
     * actions.
     */
    private MenuItem shareItem;
    private MenuItem duplicateItem;

    /**
     * Keeps the mode in step with the selection: an empty selection ends the mode, which runs
     * onDestroyActionMode. Otherwise the title shows the count and share and duplicate show only
     * for exactly one loan, because both read just the first selected row; with 3 selected both
     * are hidden.
     */
    private void updateActionMode() {
        if (adapter == null) {
            return;
        }
        int selectedCount = adapter.getSelectedCount();
        if (selectedCount == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(getResources().getQuantityString(R.plurals.selected_count, selectedCount, selectedCount));
            if (selectedCount == 1) {
                shareItem.setEnabled(true);
                shareItem.setVisible(true);
                duplicateItem.setEnabled(true);
                duplicateItem.setVisible(true);
            } else {
                shareItem.setEnabled(false);
                shareItem.setVisible(false);
                duplicateItem.setEnabled(false);
                duplicateItem.setVisible(false);
            }
        }
    }

    /**
     * The first cursor builds the adapter and makes this fragment its click listener; later
     * cursors go into that same adapter.
     */
    public void swapCursor(Loader<Cursor> loader, Cursor cursor) {
        if (adapter == null) {
            adapter = ComponentFactory.instance.createCardsAdapter(cursor);
            recyclerView.setAdapter(adapter);
            adapter.setListener(this);
        } else {
            adapter.swapCursor(cursor);
        }
    }

    public interface LoanListCallbacks {
        void onActionModeCreated();

        void onItemClicked(String loanId, View itemView);

        void onActionModeDestroyed();
    }

    /**
     * Asks before deleting the given ids. The mode is captured now so OK ends the mode that was
     * open when the dialog appeared, and Cancel leaves the mode and selection as they are.
     */
    public void confirmDelete(final LinkedHashSet loanIds) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        final ActionMode mode = actionMode;
        new AlertDialog.Builder(getActivity())
                .setTitle("Delete")
                .setMessage("Delete all selected loans?")
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int deleted = ComponentFactory.instance.createLoanStore().deleteByIds(getActivity(), loanIds);
                        mode.finish();
                        // The count actually deleted picks the plural form of the toast, so 1 and
                        // 3 deleted read differently.
                        String message = getResources().getQuantityString(R.plurals.loans_deleted, deleted, deleted);
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Proposes a copy name built from the first selected loan's name and opens the rename dialog
     * on that loan's URI; the result arrives in onRename.
     */
    public void showDuplicateDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null || adapter == null) {
            return;
        }
        Cursor c = adapter.getFirstSelectedCursor();
        // A null or exhausted cursor means there is no selected row to read.
        if (c == null || c.isAfterLast()) {
            return;
        }
        BaseLoanRawData rawData = ComponentFactory.instance.createRawData(c);
        String name = ComponentFactory.instance.createLoanStore().makeCopyName(activity, rawData.loanName);
        DialogFragment dialog = RenameFileDialogFragment.newInstance(this, ComponentFactory.instance.createLoanStore().loanUri(rawData.loanId), name);
        // show throws IllegalStateException once the activity's state is saved; the dialog is then
        // not shown.
        try {
            dialog.show(activity.getSupportFragmentManager(), "fragment_duplicatedialog");
        }
        catch (IllegalStateException ex) {
            // no op
        }
    }

    /**
     * Opens the share options for the first selected loan; the chosen options come back in
     * onShareRequested.
     */
    public void showShareDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null || adapter == null) {
            return;
        }

        Cursor c = adapter.getFirstSelectedCursor();
        if (c == null || c.isAfterLast()) {
            return;
        }
        BaseLoanRawData rawData = ComponentFactory.instance.createRawData(c);
        DialogFragment dialog = ShareDialogFragment.newInstance(this, rawData);
        try {
            dialog.show(activity.getSupportFragmentManager(), "fragment_sharedialog");
        }
        catch (IllegalStateException ex) {
            // no op
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        callbacks.onActionModeCreated();
        // Returning false tells the mode that the menu was not changed.
        return false;
    }

    /**
     * In selection mode a tap toggles the item and refreshes the title and actions; otherwise the
     * row id goes to the host as a string.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (adapter == null) {
            return;
        }
        if (actionMode != null) {
            adapter.toggleSelection(position);
            updateActionMode();
        } else {
            try {
                long id = adapter.getItemId(position);
                // Negative ids are not passed to the host.
                if (id > -1) {
                    callbacks.onItemClicked(Long.toString(id), view);
                }
            } catch (CursorIndexOutOfBoundsException ex) {
                // no op;
            }
        }
    }

    /**
     * Runs however the mode ends, so clearing the selection and nulling actionMode here returns
     * taps to opening loans.
     */
    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        if (adapter == null) {
            return;
        }
        adapter.clearSelection();
        this.actionMode = null;
        callbacks.onActionModeDestroyed();
    }

    /**
     * The first long press starts the mode with that item selected and consumes the event; during
     * the mode it returns false and does not consume it.
     */
    @Override
    public boolean onItemLongClick(int position) {
        if (adapter == null) {
            return true;
        }
        if (actionMode == null) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                // startSupportActionMode calls onCreateActionMode before returning, so shareItem
                // and duplicateItem are set before updateActionMode reads them.
                actionMode = activity.startSupportActionMode(this);
                adapter.setItemSelected(position, true);
                updateActionMode();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        swapCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (adapter == null) {
            return;
        }
        // Drops the old cursor so the adapter stops reading it once the loader releases it.
        adapter.swapCursor(null);
    }


    /**
     * The list is looked up in the activity's layout, so the activity's view must exist by now.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        actionMode = null;

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        recyclerView = activity.findViewById(R.id.loanList);

        // The column count is a resource, so the grid can differ per configuration; with 2 it
        // shows two vertical staggered columns.
        int columns = getResources().getInteger(R.integer.list_columns);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setEmptyView(activity.findViewById(android.R.id.empty));
        // initLoader reuses an existing loader with id 1 and delivers its last data instead of
        // starting a new load.
        LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement LoanListCallbacks or attaching fails.
        if (context instanceof LoanListCallbacks) {
            callbacks = (LoanListCallbacks) context;
        } else {
            throw new IllegalStateException("Context must implement fragment's callbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loan_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Callbacks after detach go to the no-op and no longer reach the old activity.
        callbacks = NO_OP_CALLBACKS;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Finishing here means a selection never survives a pause.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Every known action is handled, and so returns true even when nothing is selected; unknown
     * ids return false.
     */
    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        if (adapter == null) {
            return true;
        }
        int id = menuItem.getItemId();
        if (id == R.id.menuDelete) {
            if (adapter.getSelectedCount() == 0) {
                return true;
            }
            confirmDelete(adapter.getSelectedItemIds());
            return true;
        } else if (id == R.id.menuShare) {
            if (adapter.getSelectedCount() == 0) {
                return true;
            }
            showShareDialog();
            return true;
        } else if (id == R.id.menuDuplicate) {
            if (adapter.getSelectedCount() == 0) {
                return true;
            }
            showDuplicateDialog();
            return true;
        }
        return false;
    }

    /**
     * The menu references are kept for updateActionMode.
     */
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.loan_actions, menu);
        shareItem = menu.findItem(R.id.menuShare);
        duplicateItem = menu.findItem(R.id.menuDuplicate);
        return true;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The host activity must be a LoanCardsActivity for this cast; the loader reads the
        // store's base URI.
        return ComponentFactory.instance.createCardsLoader((LoanCardsActivity) getActivity(), ComponentFactory.instance.createLoanStore().baseUri());
    }

    @Override
    public void onShareRequested(BaseLoanRawData rawData, boolean includeLoanData, boolean includeAmortization, boolean attachAmortization) {
        Intent intent = ComponentFactory.instance.createShareBuilder().createShareIntent(getActivity(), rawData, includeLoanData, includeAmortization, attachAmortization);
        // The chooser lets the user pick the target app and has no title.
        startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public void onRename(String newName) {
        // A pause while the dialog was open has already finished the mode.
        if (actionMode != null) {
            actionMode.finish();
        }
        // The toast names the new copy.
        String message = getString(R.string.copy_saved_FORMAT, newName);
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

}
