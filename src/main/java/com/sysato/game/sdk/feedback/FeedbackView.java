/*
 * Builds the feedback screen as a header over two pages that swap by visibility inside one
 * vertical layout. The home page holds a scrolling conversation area and a write button; the write
 * page holds a type panel, a multi-line message field, and submit and back buttons. The write
 * button is wired here to switch pages, while submit, back and close are public for the owner to
 * wire. goBack and showHomePage return to the conversation, and isHomePage lets the owner choose
 * what a back press does.
 */
package com.sysato.game.sdk.feedback;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sysato.game.sdk.utils.IdUtils;

/**
 * The feedback screen: a home page with the conversation so far (contentLayout, filled with chat
 * bubbles by FeedbackFragment) and a button that opens the write page, where the user picks a type
 * and writes a message. The close button in the header stays on both pages.
 */
public class FeedbackView extends LinearLayout {
    public LinearLayout contentLayout;
    public Button backButton;
    public Button submitButton;
    public ImageView closeButton;
    public EditText inputText;
    public TypePanel typePanel;
    private LinearLayout homePage;
    private LinearLayout writePage;

    public FeedbackView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setPadding(45, 25, 45, 25);

        LinearLayout header = new LinearLayout(context);
        // Zero width with weight 1 makes the title take all the space the close icon leaves,
        // pushing the icon to the right edge.
        header.addView(FormViews.title(context, "feedback_title"), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        closeButton = new ImageView(context);
        closeButton.setImageBitmap(IdUtils.getBitmap(context, "sdk_close"));
        header.addView(closeButton);
        addView(header);

        homePage = new LinearLayout(context);
        homePage.setOrientation(VERTICAL);
        ScrollView scroll = new ScrollView(context);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(VERTICAL);
        scroll.addView(contentLayout);
        // Zero height with weight 1 lets the scroll area fill whatever the write button leaves,
        // keeping that button on screen however long the conversation grows.
        homePage.addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        Button writeButton = FormViews.button(context, "button_feedback_write");
        writeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showWritePage();
            }
        });
        homePage.addView(writeButton);
        // The home page takes the space under the header. The write page is added without weight
        // because it starts hidden.
        addView(homePage, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        writePage = new LinearLayout(context);
        writePage.setOrientation(VERTICAL);
        typePanel = new TypePanel(context);
        writePage.addView(typePanel);
        inputText = FormViews.edit(context, "feedback_hint", false);
        // FormViews.edit makes every field single-line, so that is undone here for a message that
        // may span lines, at least four lines tall.
        inputText.setSingleLine(false);
        inputText.setMinLines(4);
        writePage.addView(inputText);
        submitButton = FormViews.button(context, "button_submit");
        writePage.addView(submitButton);
        backButton = FormViews.button(context, "button_back");
        writePage.addView(backButton);
        // Starts hidden, so only the home page shows at first. Each switch method hides one page
        // and shows the other, so the two are never visible together.
        writePage.setVisibility(GONE);
        addView(writePage);
    }

    public void showHomePage() {
        writePage.setVisibility(GONE);
        homePage.setVisibility(VISIBLE);
    }

    private void showWritePage() {
        homePage.setVisibility(GONE);
        writePage.setVisibility(VISIBLE);
    }

    public boolean isHomePage() {
        // Reads the home page's own visibility, so it stays true even while the whole FeedbackView
        // is hidden.
        return homePage.getVisibility() == VISIBLE;
    }

    /** The write page's back button: back to the conversation. */
    public void goBack() {
        showHomePage();
    }

    /** The feedback types, as a label over the grid the user picks one from. */
    public static class TypePanel extends LinearLayout {
        public FeedbackTypeGrid selectedType;

        public TypePanel(Context context) {
            super(context);
            setOrientation(VERTICAL);
            TextView label = new TextView(context);
            label.setText(IdUtils.getString(context, "feedback_type"));
            label.setTextColor(Color.GRAY);
            addView(label);
            selectedType = new FeedbackTypeGrid(context);
            addView(selectedType);
        }
    }
}
