/*
 * Shows five feedback types as a grid of two rows with three columns. Each cell is an icon with a
 * label taken from string resources. Tapping a cell sets selectedIndex to its position plus one
 * and moves the "selected" icon onto that cell. selectedIndex starts at 0 even though the first
 * cell starts with the selected icon. The grid's onMeasure works out cellWidth, cellHeight and the
 * gaps; onLayout places the cells; and each FeedbackTypeItem reads labelGap from the grid when it
 * lays out its own icon and label.
 */
package com.sysato.game.sdk.feedback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.game.sdk.utils.IdUtils;

public class FeedbackTypeGrid extends ViewGroup {
    private int gridWidth;
    private int gridHeight;
    private int cellWidth;
    private int cellHeight;
    private int rowGap;
    private Rect[] cellBounds;
    private int labelGap;
    private FeedbackTypeItem[] items;
    /**
     * Stays 0 until a tap; after a tap it ranges from 1 to 5, one higher than the array index.
     */
    public int selectedIndex = 0;
    /**
     * Each key serves as the string resource name for the label and as the cell's view tag. The
     * array order matches the cell order.
     */
    public String[] feedbackKeys = new String[]{"feedback_question",
            "feedback_improve", "feedback_content", "feedback_novice", "feedback_other"};

    public FeedbackTypeGrid(Context context) {
        super(context);
        // The count of five is written directly into the code here and in every loop, so it must
        // stay equal to the length of feedbackKeys.
        items = new FeedbackTypeItem[5];
        cellBounds = new Rect[5];
        for (int i = 0; i < 5; i++) {
            // A final copy of the loop index, so each click listener remembers its own cell.
            final int position = i;
            items[i] = new FeedbackTypeItem(context);
            items[i].icon.setImageBitmap(IdUtils.getBitmap(context, "more_feedback_type_unselect_dark"));
            items[i].label.setText(IdUtils.getString(context, feedbackKeys[i]));
            items[i].setTag(feedbackKeys[i]);
            items[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = position + 1;
                    // Every icon is reset to unselected first, so only the tapped cell shows as
                    // selected.
                    for (int j = 0; j < 5; j++) {
                        items[j].icon.setImageBitmap(IdUtils.getBitmap(context, "more_feedback_type_unselect_dark"));
                    }
                    items[position].icon.setImageBitmap(IdUtils.getBitmap(context, "more_feedback_type_select_dark"));
                }
            });
            addView(items[i]);
        }
        // The first cell is highlighted only visually; selectedIndex is not changed.
        selectDefault(context);
    }

    private void selectDefault(Context context) {
        items[0].icon.setImageBitmap(IdUtils.getBitmap(context, "more_feedback_type_select_dark"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each item is measured at its natural size; the cell sizes come from the offered width,
        // not from the item widths.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < 5; i++) {
            items[i].measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Each cell takes a third of the offered width. For example, 720 gives 240. cellHeight
            // ends up following the last item's height, plus the row gap added below.
            cellWidth = width / 3;
            cellHeight = items[i].getMeasuredHeight();
        }
        // Integer division can make the grid slightly narrower than offered: 721 gives cellWidth
        // 240 and gridWidth 720.
        gridWidth = cellWidth * 3;
        // Both gaps scale from a 640-pixel reference width, so 720 gives rowGap 39 and labelGap
        // 11.
        rowGap = 35 * gridWidth / 640;
        labelGap = 10 * gridWidth / 640;
        cellHeight += rowGap;
        // Five cells need two rows: cells 0 to 2 go in row 0 and cells 3 and 4 in row 1.
        gridHeight = 2 * cellHeight;
        setMeasuredDimension(gridWidth, gridHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cell 4 has column 4 % 3 = 1 and row 4 / 3 = 1, so with cellWidth 240 its left edge is
        // 240. Each cell includes the row gap in its height, and since item content is centered
        // only within its own measured height, the gap ends up below the icon and label.
        for (int i = 0; i < 5; i++) {
            cellBounds[i] = new Rect();
            int columnIndex = i % 3;
            int rowIndex = i / 3;
            cellBounds[i].left = columnIndex * cellWidth;
            cellBounds[i].top = rowIndex * cellHeight;
            cellBounds[i].right = cellBounds[i].left + cellWidth;
            cellBounds[i].bottom = cellBounds[i].top + cellHeight;
            items[i].layout(cellBounds[i].left, cellBounds[i].top, cellBounds[i].right, cellBounds[i].bottom);
        }
    }

    /**
     * Draws an icon with its label to the right, both centered vertically on the taller of the
     * two.
     */
    private class FeedbackTypeItem extends ViewGroup {
        private Rect textBounds;
        private int textWidth;
        private int textHeight;
        private Rect iconBounds;
        private int iconWidth;
        private int iconHeight;
        private int contentWidth;
        private int contentHeight;
        private TextView label;
        private ImageView icon;

        public FeedbackTypeItem(Context context) {
            super(context);
            label = new TextView(context);
            label.setTextColor(Color.GRAY);
            icon = new ImageView(context);
            addView(label);
            addView(icon);

            textBounds = new Rect();
            iconBounds = new Rect();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // measure text
            label.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            textWidth = label.getMeasuredWidth();
            textHeight = label.getMeasuredHeight();
            // measure icon
            icon.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            iconWidth = icon.getMeasuredWidth();
            iconHeight = icon.getMeasuredHeight();

            // Only the icon and label widths are added here; the space between them, labelGap, is
            // added during layout.
            contentWidth = textWidth + iconWidth;
            contentHeight = Math.max(textHeight, iconHeight);
            setMeasuredDimension(contentWidth, contentHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            iconBounds.left = 0;
            // Content 40 pixels tall with a 24-pixel icon places the icon at top 8.
            iconBounds.top = (contentHeight - iconHeight) / 2;
            iconBounds.right = iconBounds.left + iconWidth;
            iconBounds.bottom = iconBounds.top + iconHeight;
            icon.layout(iconBounds.left, iconBounds.top, iconBounds.right, iconBounds.bottom);

            // labelGap comes from the grid's onMeasure, which runs before the items are laid out.
            textBounds.left = iconBounds.right + labelGap;
            textBounds.top = (contentHeight - textHeight) / 2;
            textBounds.right = textBounds.left + textWidth;
            textBounds.bottom = textBounds.top + textHeight;
            label.layout(textBounds.left, textBounds.top, textBounds.right, textBounds.bottom);
        }
    }
}
