/*
 * Draws a column header over a RecyclerView and reserves room for it above adapter position 1. The
 * header is inflated on the first onDrawOver from one of two layouts chosen by useAlternateStyle.
 * It is then measured and laid out once by hand and reused on later frames. getItemOffsets gives
 * the row at position 1 a top inset, from a dimension chosen by the same flag. The header is drawn
 * just above the first visible row from position 1 on, and stays pinned at the top once that row
 * is near the top edge.
 */
package app.ui;

import com.drasadex.mortgage.R;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class SeparatorDecoration extends RecyclerView.ItemDecoration {
    /**
     * Built on the first draw and reused for every later frame.
     */
    private View headerView;
    private final boolean useAlternateStyle;

    public SeparatorDecoration(boolean useAlternateStyle) {
        this.useAlternateStyle = useAlternateStyle;
    }

    /**
     * Moves the canvas to just above the child's top, clamped at 0 so the header never rises past
     * the top edge. Example: with a header 100 high, a child top of 250 gives y 150, and a child
     * top of 40 gives y 0.
     */
    private void drawHeader(Canvas canvas, int left, View child, View header) {
        canvas.save();
        canvas.translate(left, Math.max(0, child.getTop() - header.getHeight()));
        header.draw(canvas);
        canvas.restore();
    }

    /**
     * The header is never attached to a parent, so it must be measured and laid out by hand before
     * it can draw. The width matches the parent exactly and the height is free.
     */
    private void measureAndLayout(View header, ViewGroup parent) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // UNSPECIFIED lets a wrap_content header take the height it wants.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, 0, header.getLayoutParams().width);

        int parentVertical = parent.getPaddingTop() + parent.getPaddingBottom();
        int headerHeight = header.getLayoutParams().height;
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parentVertical, headerHeight);

        header.measure(childWidthSpec, childHeightSpec);
        // Laid out at the origin; drawHeader's translate places it on screen.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    private View createHeaderView(RecyclerView parent) {
        int layout = R.layout.amortization_header;
        if (useAlternateStyle) {
            layout = R.layout.amortization_header_full;
        }

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layout, parent, false);
        return view;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position;
        int topInset;
        super.getItemOffsets(outRect, view, parent, state);
        // Only the row at adapter position 1 gets the inset; other rows keep the offsets from
        // super.
        position = parent.getChildAdapterPosition(view);
        if (position == 1) {
            // Holds a resource id at first and is then replaced by that dimension's pixel size.
            topInset = R.dimen.header_offset;
            if (useAlternateStyle) {
                topInset = R.dimen.header_offset_full;
            }
            Resources resources = parent.getResources();
            topInset = resources.getDimensionPixelSize(topInset);
            outRect.top = topInset;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        // Creation waits for the first draw, when the parent has a width to measure against.
        if (headerView == null) {
            headerView = createHeaderView(parent);
            measureAndLayout(headerView, parent);
        }

        parent.getPaddingLeft();
        boolean drawn = false;

        // The header is drawn once, above the first visible child from position 1 on
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);

            int position = parent.getChildAdapterPosition(child);
            // Children at position 0, or at NO_POSITION (-1) while they are being removed, are
            // skipped.
            if (position >= 1) {
                if (!drawn) {
                    drawHeader(canvas, 0, child, headerView);
                    drawn = true;
                }
            }
        }
    }
}
