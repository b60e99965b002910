/*
 * Shows a static text page with a back button, an optional custom title and an optional version
 * block. onCreate inflates the layout, then init finds the views and colors the system bars, and
 * only then does initVersionInfo read the intent, so the views it hides already exist. The extras
 * it reads, "title" and "show_version", are the keys UpdaterActivity puts on its about and
 * disclaimer intents.
 */
package com.vivo.osupdater.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.app.VivoBaseActivity;
import com.vivo.common.BbkTitleView;
import com.vivo.osupdater.R;
import com.vivo.osupdater.utils.CommonUtils;
import com.vivo.osupdater.utils.SystemUtils;

public class DisclaimerActivity extends VivoBaseActivity {
    private LinearLayout versionLayout;
    private TextView versionNameView;
    private ImageView versionDividerTop;
    private ImageView versionDividerBottom;
    private TextView disclaimerTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disclaimer_layout);

        // The back button finishes this activity through FinishOnClickListener.
        initTitleLeftButton("", BbkTitleView.TITLE_BTN_BACK, new FinishOnClickListener(this));

        init();
        initVersionInfo();
    }

    private void init() {
        Window window = getWindow();
        if (null != window) {
            window.setStatusBarColor(getResources().getColor(R.color.bg_color));
            window.setNavigationBarColor(getResources().getColor(R.color.bg_color));
            // The light status bar flag exists only from API 23, so older releases keep the
            // default status bar icon colors.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        versionLayout = (LinearLayout) findViewById(R.id.version);
        versionNameView = (TextView) findViewById(R.id.version_name);
        versionDividerTop = (ImageView) findViewById(R.id.version_divide_top);
        versionDividerBottom = (ImageView) findViewById(R.id.version_divide_bottom);
        disclaimerTitleView = (TextView) findViewById(R.id.disclaimer_title);
        if (CommonUtils.isIqooSeries()) {
            disclaimerTitleView.setText(R.string.disclaimer_details_title_iqoo_monster);
        }
    }

    private void initVersionInfo() {
        Intent intent = getIntent();

        if (null != intent) {
            String title = intent.getStringExtra("title");
            // A missing extra defaults to true, so the version block shows unless the caller
            // passes false.
            boolean isShowVersion = intent.getBooleanExtra("show_version", true);

            // An empty or missing title keeps the layout's default title.
            if (!TextUtils.isEmpty(title)) {
                setTitleCenterText(title);
            }

            if (!isShowVersion) {
                versionLayout.setVisibility(View.GONE);
                versionDividerTop.setVisibility(View.GONE);
                versionDividerBottom.setVisibility(View.GONE);
            }
        }
        // Runs even when there is no intent.
        if (SystemUtils.isSmallScreen(4f)) {
            findViewById(R.id.title_divide).setVisibility(View.GONE);
        }

        // The version name is set even when its block has been hidden.
        String versionName = SystemUtils.getVersionName(this);
        versionNameView.setText(versionName);
    }
}
