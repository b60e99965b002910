/*
 * Main screen that runs check, join and withdrawal tasks and turns the integer codes they report
 * into view states. Tasks report back through onProgress and onResult, which map each code to a
 * layout group in showStateViews, a control button label and a new controlStatus; onClick then
 * dispatches on controlStatus, so the button's action follows the last result rendered.
 * showAlertDialog builds the dialogs for missing network, repeated joins and withdrawal
 * confirmation. If the stored already-checked flag is set, a check starts as soon as the activity
 * is created.
 */
package com.vivo.osupdater.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vivo.osupdater.R;
import com.vivo.osupdater.task.BaseTask;
import com.vivo.osupdater.task.CheckTask;
import com.vivo.osupdater.task.RequestJoinTask;
import com.vivo.osupdater.utils.CommonUtils;
import com.vivo.osupdater.utils.HttpUtils;
import com.vivo.osupdater.utils.LogUtils;
import com.vivo.osupdater.utils.PreferencesUtils;

public class UpdaterActivity extends Activity implements View.OnClickListener, BaseTask.UpdateListener {
    private static final String TAG = "OsUpdater/Activity";
    /**
     * Dialog kinds for showAlertDialog, separate from the result codes handled in onResult;
     * STATE_CHECK is the no-network dialog.
     */
    private static final int STATE_CHECK = 1;
    private static final int STATE_JOIN = 2;
    private static final int STATE_EXIT = 3;
    private AlertDialog frequentOperationDialog;
    private AlertDialog networkDialog;
    private AlertDialog exitDialog;
    private TextView aboutView;
    private TextView planInfoView;
    private TextView titleView;
    private TextView tipsView;
    private TextView disclaimerView;
    private CheckBox readCheckBox;
    private Button controlButton;
    private LinearLayout disclaimerRadio;
    private LinearLayout loadingLayout;
    private TextView loadingTextView;
    private ProgressBar progressBar;
    private TextView withdrawalButton;
    /**
     * Decides what the control button does in onClick; starts at CHECK and is changed by onResult
     * and by WithdrawalConfirmListener, hence package-private visibility.
     */
    ControlButtonStatus controlStatus = ControlButtonStatus.CHECK;
    /**
     * Persisted flag read in onCreate; when false, no request starts until the user presses the
     * control button.
     */
    private boolean alreadyChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        LogUtils.debug("TAG", getResources().getConfiguration().toString());
        init();

        alreadyChecked = PreferencesUtils.getBoolean(this, PreferencesUtils.ALREADY_CHECKED_KEY,
                false, PreferencesUtils.PREFS_FILE_NAME);
        boolean isNetworkAvailable = CommonUtils.isNetworkConnected();
        // After an earlier check the button is enabled without the read checkbox; offline, the
        // network dialog appears and onProgress(1) renders the connection error with a retry
        // label, and since controlStatus is still CHECK, pressing it reruns the check.
        if (alreadyChecked) {
            aboutView.setVisibility(View.VISIBLE);
            controlButton.setEnabled(true);
            if (!isNetworkAvailable) {
                showAlertDialog(STATE_CHECK);
                onProgress(1);
            } else {
                CheckTask checkTask = new CheckTask(this, HttpUtils.REQUESTTYPE.CHECK);
                checkTask.setListener(this);
                checkTask.execute();
            }
        }
    }

    private void init() {
        Window window = getWindow();
        if (null != window) {
            // Fullscreen layout flags with a transparent status bar let the content draw behind
            // the status bar.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(getResources().getColor(android.R.color.white));
        }
        aboutView = (TextView) findViewById(R.id.about);
        titleView = (TextView) findViewById(R.id.title);
        tipsView = (TextView) findViewById(R.id.tips);
        disclaimerView = (TextView) findViewById(R.id.disclaimer);
        readCheckBox = (CheckBox) findViewById(R.id.read_select);
        controlButton = (Button) findViewById(R.id.control_button);
        withdrawalButton = (TextView) findViewById(R.id.withdrawal_button);
        disclaimerRadio = (LinearLayout) findViewById(R.id.disclaimer_radio);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        loadingTextView = (TextView) findViewById(R.id.loading_text);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        planInfoView = (TextView) findViewById(R.id.plan_info);
        if (CommonUtils.isIqooSeries()) {
            titleView.setText(R.string.iqoo_monster_title);
            tipsView.setText(R.string.join_des_iqoo_monster);
        }

        aboutView.setOnClickListener(this);
        disclaimerView.setOnClickListener(this);
        readCheckBox.setOnClickListener(this);
        controlButton.setOnClickListener(this);
        withdrawalButton.setOnClickListener(this);
        // A fixed height, radio_button_margin minus loading_margin_top in pixels, plus a scrolling
        // movement method lets long plan text scroll inside the view instead of growing the
        // layout.
        planInfoView.setMovementMethod(ScrollingMovementMethod.getInstance());
        planInfoView.setHeight(getResources().getDimensionPixelSize(R.dimen.radio_button_margin)
                - getResources().getDimensionPixelSize(R.dimen.loading_margin_top));
    }

    /**
     * Progress updates reuse onResult with an empty plan text, so every code rendered this way
     * falls back to the default strings.
     */
    @Override
    public void onProgress(Integer... value) {
        onResult("", value);
    }

    /**
     * Needs at least one value, since result[0] is read unconditionally and an empty array throws.
     * A non-empty planInfo replaces the default text for codes 2, 3, 4 and 13; unknown codes leave
     * the screen unchanged.
     */
    @Override
    public void onResult(String planInfo, Integer... result) {
        int state = result[0];
        LogUtils.debug(TAG, "toast:" + state);
        switch (state) {
            // Codes 1, 6 and 8 end here (6 and 8 via onProgress(1)); controlStatus is not touched,
            // so with CHECK the retry label reruns the check.
            case 1:
                LogUtils.debug(TAG,"ERROR_CONNECT_TO_SERVER");
                showMessage(3, getString(R.string.connect_error));
                setControlButton(true, getString(R.string.retry));
                break;
            case 2:
                // already joined the plan
                if (!TextUtils.isEmpty(planInfo)) {
                    showMessage(4, planInfo);
                } else {
                    showStateViews(4, CommonUtils.isIqooSeries()
                            ? getString(R.string.has_joined_title_iqoo_monster)
                            : getString(R.string.has_joined_title), getString(R.string.has_joined_des));
                }
                setControlButton(true, getString(R.string.go2updater));
                // Withdrawal is offered only in the joined state; the loading layouts in
                // showStateViews hide it again.
                withdrawalButton.setVisibility(View.VISIBLE);
                controlStatus = ControlButtonStatus.GO2UPDATER;
                break;
            case 3:
                // device not supported
                showMessage(5, TextUtils.isEmpty(planInfo) ? getString(R.string.not_support) : planInfo);
                setControlButton(true, getString(R.string.exit));
                controlStatus = ControlButtonStatus.EXIT;
                break;
            case 4:
                // plan can be joined
                if (!TextUtils.isEmpty(planInfo)) {
                    showMessage(4, planInfo);
                } else if (CommonUtils.isIqooSeries()) {
                    showStateViews(6, getString(R.string.join_os_plan_iqoo_monster),
                            getString(R.string.has_plan_iqoo_monster));
                } else {
                    showStateViews(6, getString(R.string.join_os_plan), getString(R.string.has_plan));
                }
                setControlButton(true, getString(R.string.join));
                controlStatus = ControlButtonStatus.JOIN_IN;
                break;
            case 5:
                // Code 5 renders as joined with default texts: onProgress(2) passes an empty plan
                // text, so case 2 takes its showStateViews branch.
                onProgress(2);
                break;
            case 6:
                onProgress(1);
                break;
            case 7:
                // Code 7 first broadcasts to the com.bbk.updater package, then renders the
                // joinable state through case 4 with default texts.
                sendCheckBroadcast();
                onProgress(4);
                break;
            case 8:
                onProgress(1);
                break;
            // Codes 10 to 12 show the loading row; showStateViews hides the control button there,
            // and it reappears only when a later result calls setControlButton(true, ...).
            case 10:
                LogUtils.debug(TAG,"START_CHECK_REQUEST");
                showMessage(12, getString(R.string.checking));
                break;
            case 11:
                LogUtils.debug(TAG,"START_JOIN_REQUEST");
                showMessage(13, getString(R.string.joining));
                break;
            case 12:
                LogUtils.debug(TAG,"START_WITHDRAWAL_REQUEST");
                showMessage(14, getString(R.string.exiting));
                break;
            case 13:
                showMessage(15, TextUtils.isEmpty(planInfo) ? getString(R.string.beta_pool_full) : planInfo);
                setControlButton(true, getString(R.string.exit));
                controlStatus = ControlButtonStatus.EXIT;
                break;
        }
    }

    /**
     * The second text is empty, so in the title layouts (4 or 6) the tips line is cleared; for
     * example showMessage(4, planInfo) puts planInfo in the title and blanks the tips.
     */
    private void showMessage(int state, String text) {
            showStateViews(state, text, "");
    }

    /**
     * Here state is a layout group, not an onResult code: 3, 5 and 15 show only the scrollable
     * plan text, 12 to 14 the loading row, 4 and 6 the title with buttonText placed in the tips
     * line; any other value changes nothing.
     */
    private void showStateViews(int state, String showText, String buttonText){
        switch (state){
            case 3:
            case 5:
            case 15:
                disclaimerRadio.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                tipsView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                planInfoView.setVisibility(View.VISIBLE);
                planInfoView.setText(showText);
                break;
            case 12:
            case 13:
            case 14:
                disclaimerRadio.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                tipsView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                planInfoView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                controlButton.setVisibility(View.GONE);
                withdrawalButton.setVisibility(View.GONE);
                loadingTextView.setText(showText);
                break;
            case 4:
            case 6:
                disclaimerRadio.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                planInfoView.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                tipsView.setVisibility(View.VISIBLE);
                titleView.setText(showText);
                tipsView.setText(buttonText);
                break;
        }
    }

    /**
     * The explicit package limits delivery to receivers in com.bbk.updater.
     */
    private void sendCheckBroadcast() {
        Intent broadcastIntent = new Intent("com.bbk.updater.action.CHECK_INSTANTLY");
        broadcastIntent.setPackage("com.bbk.updater");
        sendBroadcast(broadcastIntent);
    }

    private void setControlButton(boolean show, String text) {
        if (show) {
            controlButton.setVisibility(View.VISIBLE);
            controlButton.setText(text);
        } else {
            controlButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Every click builds this intent, but only the about and disclaimer cases launch it, with
        // the extras DisclaimerActivity reads ("title", and "show_version" false to hide the
        // version block).
        Intent intent = new Intent("com.vivo.action.osupdater.disclainer");
        boolean isNetworkAvailable = CommonUtils.isNetworkConnected();
        switch (view.getId()) {
            case R.id.about:
                intent.putExtra("title", getString(R.string.about));
                startActivity(intent);
                break;
            case R.id.disclaimer:
                intent.putExtra("title", getString(R.string.disclaimer));
                intent.putExtra("show_version", false);
                startActivity(intent);
                break;
            case R.id.read_select:
                // Keeps the control button enabled only while the read checkbox is ticked.
                if (readCheckBox.isChecked()) {
                    controlButton.setEnabled(true);
                } else {
                    controlButton.setEnabled(false);
                }
                break;
            case R.id.withdrawal_button:
                // Withdrawal needs the network: offline, the network dialog shows instead of the
                // confirmation.
                if (!isNetworkAvailable) {
                    showAlertDialog(STATE_CHECK);
                } else {
                    showAlertDialog(STATE_EXIT);
                }

                break;
            case R.id.control_button:
                // Offline, only GO2UPDATER and EXIT act, since neither sends a request; every
                // other status gets the network dialog.
                if (!isNetworkAvailable
                        && (controlStatus != ControlButtonStatus.GO2UPDATER)
                        && (controlStatus != ControlButtonStatus.EXIT)) {
                    showAlertDialog(STATE_CHECK);
                } else {
                    switch (controlStatus) {
                        case CHECK:
                            CheckTask checkTask = new CheckTask(this, HttpUtils.REQUESTTYPE.CHECK);
                            checkTask.setListener(this);
                            checkTask.execute();
                            aboutView.setVisibility(View.VISIBLE);
                            break;
                        case JOIN_IN:
                            long lastTime = PreferencesUtils.getLong(this,
                                    PreferencesUtils.LAST_REQUEST_JOIN_TIME_KEY, 0L,
                                    PreferencesUtils.PREFS_FILE_NAME);
                            // Joins are limited to one per 600000 ms (10 minutes); the stored
                            // default of 0 lets the first join through, and Math.abs also blocks
                            // when the clock has moved back by less than that. Example: a join 4
                            // minutes ago gives 240000, so the frequent-operation dialog shows.
                            if (Math.abs(System.currentTimeMillis() - lastTime) > 600000L) {
                                RequestJoinTask joinTask = new RequestJoinTask(this, HttpUtils.REQUESTTYPE.JOIN_IN);
                                joinTask.setListener(this);
                                joinTask.execute();
                            } else {
                                showAlertDialog(STATE_JOIN);
                            }
                            break;
                        case EXIT:
                            finish();
                            break;
                        case GO2UPDATER:
                            Intent updaterIntent = new Intent("com.vivo.action.ACTION_SYSTEM_UPDATER");
                            try {
                                // The catch keeps the screen open when no activity handles the
                                // updater action.
                                startActivity(updaterIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case WITHDRAWAL:
                            // While status is WITHDRAWAL, pressing the button reopens the exit
                            // confirmation.
                            showAlertDialog(STATE_EXIT);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Each call builds and shows a fresh dialog and overwrites the matching field; cancel buttons
     * pass null listeners, so they only dismiss. Values other than the three STATE constants show
     * nothing.
     */
    private void showAlertDialog(int state) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (state) {
            case STATE_EXIT:
                builder.setTitle(getString(R.string.caution))
                        .setMessage(getString(R.string.exit_tips))
                        .setPositiveButton(getString(R.string.exit), new WithdrawalConfirmListener(this))
                        .setNegativeButton(getString(R.string.cancel), null);
                exitDialog = builder.create();
                exitDialog.show();
                break;
            case STATE_JOIN:
                builder.setTitle(getString(R.string.caution))
                        .setMessage(getString(R.string.frequent_operations))
                        .setPositiveButton(getString(R.string.knew), null);
                frequentOperationDialog = builder.create();
                frequentOperationDialog.show();
                break;
            case STATE_CHECK:
                builder.setTitle(getString(R.string.network_disconnect))
                        .setMessage(getString(R.string.network_setting_now))
                        .setPositiveButton(getString(R.string.set_network), new NetworkSettingsListener(this))
                        .setNegativeButton(getString(R.string.cancel), null);
                networkDialog = builder.create();
                networkDialog.show();
                break;
        }
    }

    /**
     * Selects the control button's action; in this class onResult never sets WITHDRAWAL, only
     * WithdrawalConfirmListener does.
     */
    enum ControlButtonStatus {
        CHECK, JOIN_IN, GO2UPDATER, WITHDRAWAL, EXIT,
    }
}
