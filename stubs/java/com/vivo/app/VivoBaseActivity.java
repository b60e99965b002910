/*
 * Stand-in for the phone maker's base activity, which comes with its framework and can't be had
 * here: an Activity that puts a title bar (BbkTitleView) above the content it is given.
 */
package com.vivo.app;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.vivo.common.BbkTitleView;

public class VivoBaseActivity extends Activity {
    private BbkTitleView titleView;

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new BbkTitleView(this);
        root.addView(titleView);
        getLayoutInflater().inflate(layoutResID, root, true);
        super.setContentView(root);
    }

    public void initTitleLeftButton(String text, int type, View.OnClickListener listener) {
        titleView.setLeftButton(text, type, listener);
    }

    public void setTitleCenterText(String text) {
        titleView.setCenterText(text);
    }
}
