/*
 * Lays out one outgoing chat message: a gray timestamp centered across the full width, with a
 * black-text speech bubble below it placed against the right edge. onMeasure stores the measured
 * sizes in fields that onLayout then reads, so each layout pass depends on the measure pass that
 * ran before it.
 */
package com.sysato.game.sdk.feedback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysato.game.sdk.utils.IdUtils;

public class ChatBubbleRight extends ViewGroup {
    private int width;
    private int height;
    private int timeWidth;
    private int timeHeight;
    private int bubbleWidth;
    private int bubbleHeight;
    private Rect timeBounds;
    private Rect bubbleBounds;
    /**
     * Padding in pixels, used as padding inside the bubble, as extra size around the timestamp,
     * and as the bubble's margin from the right edge.
     */
    private int paddingV;
    private int paddingH;
    private float timeTextSize = 12;
    private float bubbleTextSize = 14;
    public TextView timeText;
    public TextView bubbleText;

    public ChatBubbleRight(Context context) {
        super(context);
        initDefaults();
        timeText = new TextView(context);
        timeText.setGravity(Gravity.CENTER);
        timeText.setTextColor(Color.parseColor("#9e9e9e"));
        timeText.setTextSize(timeTextSize);
        addView(timeText);
        bubbleText = new TextView(context);
        bubbleText.setAutoLinkMask(Linkify.WEB_URLS);
        bubbleText.setGravity(Gravity.LEFT);
        bubbleText.setTextColor(Color.BLACK);
        bubbleText.setBackgroundDrawable(IdUtils.getDrawable(context, "bubble_right"));
        bubbleText.setTextSize(bubbleTextSize);
        // Keeps the text clear of the edges of the bubble_right background.
        bubbleText.setPadding(paddingH, paddingV, paddingH, paddingV);
        addView(bubbleText);
    }

    private void initDefaults() {
        timeBounds = new Rect();
        bubbleBounds = new Rect();
        paddingV = 25;
        paddingH = 45;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row always takes the full offered width, whatever the measure mode.
        width = MeasureSpec.getSize(widthMeasureSpec);
        // The timestamp is measured at its natural size, then measured exactly with paddingH added
        // on both sides and paddingV above and below.
        timeText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        timeWidth = timeText.getMeasuredWidth();
        timeHeight = timeText.getMeasuredHeight();
        timeWidth += paddingH * 2;
        timeHeight += paddingV * 2;
        timeText.measure(MeasureSpec.makeMeasureSpec(timeWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(timeHeight, MeasureSpec.EXACTLY));

        // The bubble's width is capped at four fifths of the row, but AT_MOST lets short text
        // measure narrower.
        int bubbleMaxWidth = width * 4 / 5;
        bubbleText.measure(MeasureSpec.makeMeasureSpec(bubbleMaxWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        bubbleWidth = bubbleText.getMeasuredWidth();
        bubbleHeight = bubbleText.getMeasuredHeight();
        // The row's height is the timestamp's height plus the bubble's height.
        height = timeHeight + bubbleHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centers the padded timestamp in the row.
        timeBounds.left = (width - timeWidth) / 2;
        timeBounds.top = 0;
        timeBounds.right = timeBounds.left + timeWidth;
        timeBounds.bottom = timeBounds.top + timeHeight;
        timeText.layout(timeBounds.left, timeBounds.top, timeBounds.right, timeBounds.bottom);

        // Right-aligns the bubble: with width 720 and bubbleWidth 300, it spans 375 to 675.
        bubbleBounds.right = width - paddingH;
        bubbleBounds.left = bubbleBounds.right - bubbleWidth;
        bubbleBounds.top = timeBounds.bottom;
        // The bottom is the row's measured height, which equals timeBounds.bottom plus
        // bubbleHeight.
        bubbleBounds.bottom = height;
        bubbleText.layout(bubbleBounds.left, bubbleBounds.top, bubbleBounds.right, bubbleBounds.bottom);
    }
}
