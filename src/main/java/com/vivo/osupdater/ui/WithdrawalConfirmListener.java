/*
 * Handles confirmation of the exit dialog: starts a withdrawal request whose progress and results
 * go back to UpdaterActivity, then changes its control status.
 */
package com.vivo.osupdater.ui;

import android.content.DialogInterface;

import com.vivo.osupdater.task.RequestWithdrawalTask;
import com.vivo.osupdater.utils.HttpUtils;

class WithdrawalConfirmListener implements DialogInterface.OnClickListener {
    final UpdaterActivity updaterActivity;

    WithdrawalConfirmListener(UpdaterActivity updaterActivity) {
        this.updaterActivity = updaterActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RequestWithdrawalTask withdrawalTask = new RequestWithdrawalTask(updaterActivity, HttpUtils.REQUESTTYPE.STEP_OUT);
        withdrawalTask.setListener(updaterActivity);
        withdrawalTask.execute();
        // With WITHDRAWAL set, pressing the control button reopens the confirmation rather than
        // repeating the earlier action.
        updaterActivity.controlStatus = UpdaterActivity.ControlButtonStatus.WITHDRAWAL;
    }
}
