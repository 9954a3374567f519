/*
 * Reports the host view to accessibility services as a spinner. After the default node setup, the
 * node's class name is overwritten with android.widget.Spinner, which sets the role that services
 * announce.
 */
package com.melvovio.app.modules.settings;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Spinner;

class SpinnerInfoDelegate
        extends View.AccessibilityDelegate {

    final SettingsFragment owner;

    SpinnerInfoDelegate(final SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final View host, final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(Spinner.class.getName());
    }

}
