/*
 * Click listener that closes the DisclaimerActivity it was given; that screen uses it for its back
 * button.
 */
package com.vivo.osupdater.ui;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
    final DisclaimerActivity disclaimerActivity;

    FinishOnClickListener(DisclaimerActivity disclaimerActivity) {
        this.disclaimerActivity = disclaimerActivity;
    }

    @Override
    public void onClick(View v) {
        disclaimerActivity.finish();
    }
}
