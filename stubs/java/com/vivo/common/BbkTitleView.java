/*
 * Stand-in for the system's title bar view, which comes with the phone maker's framework and
 * can't be had here: a left button and a centre text in a row. The left button has the id
 * android.R.id.button1 and the centre text android.R.id.title.
 */
package com.vivo.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BbkTitleView extends LinearLayout {
    public static final int TITLE_BTN_BACK = 1;

    private final Button leftButton;
    private final TextView centerView;

    public BbkTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        leftButton = new Button(context);
        leftButton.setId(android.R.id.button1);
        leftButton.setVisibility(View.GONE);
        centerView = new TextView(context);
        centerView.setId(android.R.id.title);
        centerView.setGravity(Gravity.CENTER);
        centerView.setTextSize(18);
        addView(leftButton);
        addView(centerView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * A back button with no text of its own reads "Back".
     */
    public void setLeftButton(String text, int type, View.OnClickListener listener) {
        leftButton.setText(type == TITLE_BTN_BACK && (text == null || text.isEmpty()) ? "Back" : text);
        leftButton.setOnClickListener(listener);
        leftButton.setVisibility(View.VISIBLE);
    }

    public void setCenterText(String text) {
        centerView.setText(text);
    }
}
