/*
 * RecyclerView adapter that shows cursor rows as cards and tracks selected rows by position.
 * swapCursor installs a cursor and finds its id column through the loan store; getItemCount and
 * getItemId read through that cursor, and the ids serve as stable ids. Each bind moves the shared
 * cursor to the row, sets the card margins, sets text from the subclass's getItemHtml and a
 * background that reflects the selection, and wires clicks to the ItemClickListener with the row
 * position. Every selection change calls notifyDataSetChanged, so all cards redraw their
 * backgrounds.
 */
package com.drasadex.loanbase.ui;

import app.ui.ComponentFactory;
import com.drasadex.mortgage.R;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;
import java.util.LinkedHashSet;

public abstract class SelectableCursorAdapter extends RecyclerView.Adapter {
  /**
   * Holds positions in insertion order, so getSelectedItemIds and getFirstSelectedCursor follow
   * the order items were selected. swapCursor leaves this set as it is.
   */
  private final LinkedHashSet selectedPositions = new LinkedHashSet();
  private ItemClickListener listener;
  private int idColumnIndex;
  /**
   * True only while a non-null cursor is installed; it gates both the item count and binding.
   */
  private boolean cursorValid;
  protected Cursor cursor;

  public SelectableCursorAdapter(Cursor cursor) {
    setHasStableIds(true);
    swapCursor(cursor);
  }

  public void clearSelection() {
    selectedPositions.clear();
    notifyDataSetChanged();
  }

  public LinkedHashSet getSelectedItemIds() {
    LinkedHashSet ids = new LinkedHashSet();

    for (Iterator i = selectedPositions.iterator(); i.hasNext(); ) {
      int pos = (Integer) i.next();
      // getItemId moves the shared cursor, so afterwards the cursor sits on the last selected row.
      ids.add(getItemId(pos));
    }

    return ids;
  }

  /**
   * Returns the adapter's own cursor moved to the earliest-selected row, or null when nothing is
   * selected or no cursor is set. Any later bind or getItemId call moves that cursor again.
   */
  public Cursor getFirstSelectedCursor() {
    for (Iterator i = selectedPositions.iterator(); i.hasNext() && cursor != null; ) {
      int pos = (Integer) i.next();
      cursor.moveToPosition(pos);
      return cursor;
    }

    return null;
  }

  public int getSelectedCount() {
    return selectedPositions.size();
  }

  public void bindItem(SelectableCursorAdapter.CursorViewHolder holder, final int position) {
    if(!cursorValid) {
      throw new IllegalStateException("called with an invalid cursor");
    }

    if(!cursor.moveToPosition(position)) {
      throw new IllegalStateException("could not move cursor to position " + position);
    }


    int spanCount = holder.rootView.getResources().getInteger(R.integer.list_columns);
    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
    int margin = holder.rootView.getResources().getDimensionPixelSize(R.dimen.item_margin);
    // Only the first grid row gets a top margin; with 2 columns, that is positions 0 and 1. Lower
    // rows sit below the previous row's bottom margin.
    int topMargin = position < spanCount ? margin : 0;
    layoutParams.setMargins(margin, topMargin, 0, margin);
    holder.rootView.setLayoutParams(layoutParams);

    // getItemHtml takes no position, so it reads the cursor at the row moved to above.
    String html = getItemHtml(holder.textView.getContext());
    holder.textView.setText(Html.fromHtml(html));

    // There are three looks: plain when nothing is selected, and otherwise selected or unselected.
    // This is why any selection change redraws every row.
    if (selectedPositions.isEmpty()) {
      holder.rootView.setBackgroundResource(R.drawable.card_background_plain);
    } else {
      int backgroundResource = !selectedPositions.contains(cursor.getPosition())
          ? R.drawable.card_background_unselected
          : R.drawable.card_background_selected;
      holder.rootView.setBackgroundResource(backgroundResource);
    }

    // The listeners get the position this row was bound with.
    holder.container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onItemClick(v, position);
        }
      }
    });

    holder.container.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // Without a listener, the long click is not consumed.
        return listener != null && listener.onItemLongClick(position);
      }
    });
  }

  protected abstract String getItemHtml(Context context);

  @Override
  public CursorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    LayoutInflater infl = LayoutInflater.from(viewGroup.getContext());
    int layout = R.layout.loan_card;
    View itemView = infl.inflate(layout, viewGroup, false);
    return new CursorViewHolder(itemView);
  }

  public void setListener(ItemClickListener listener) {
    this.listener = listener;
  }

  public void setItemSelected(int position, boolean selected) {
    if (selected) {
      selectedPositions.add(position);
    } else {
      selectedPositions.remove(position);
    }

    notifyDataSetChanged();
  }

  /**
   * Returns the previous cursor, or null when the same cursor is passed again. A null cursor first
   * notifies removal of the current rows while getItemCount still counts them, and only then
   * invalidates.
   */
  public Cursor swapCursor(Cursor newCursor) {
    Cursor oldCursor = cursor;
    if (newCursor == oldCursor) {
      return null;
    } else if (newCursor != null) {
      cursor = newCursor;
      // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the store's id
      // column.
      idColumnIndex = newCursor.getColumnIndexOrThrow(ComponentFactory.instance.createLoanStore().getIdColumn());
      cursorValid = true;
      notifyDataSetChanged();
      return oldCursor;
    } else {
      notifyItemRangeRemoved(0, getItemCount());
      cursor = null;
      idColumnIndex = -1;
      cursorValid = false;
      return oldCursor;
    }
  }

  public void toggleSelection(int position) {
    if (selectedPositions.contains(position)) {
      selectedPositions.remove(position);
    } else {
      selectedPositions.add(position);
    }
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    if(cursorValid) {
      return cursor.getCount();
    }
    return 0;
  }

  @Override
  public long getItemId(int position) {
    if (cursorValid && cursor != null && cursor.moveToPosition(position)) {
      return cursor.getLong(idColumnIndex);
    }
    // Returns -1 when no valid cursor is installed or the position is outside the cursor.
    return -1;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((CursorViewHolder) holder, position);
  }

  static class CursorViewHolder extends RecyclerView.ViewHolder {
    View rootView;
    LinearLayout container;
    TextView textView;

    CursorViewHolder(View v) {
      super(v);
      rootView = v;
      container = v.findViewById(R.id.container);
      textView = v.findViewById(R.id.itemText);
    }
  }

  interface ItemClickListener {
    void onItemClick(View view, int position);

    boolean onItemLongClick(int position);
  }
}
