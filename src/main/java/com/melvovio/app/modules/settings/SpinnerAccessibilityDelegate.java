/*
 * Makes accessibility services treat the host view as a spinner. The default node info is built
 * first, then its class name is set to android.widget.Spinner so the view is announced with that
 * role.
 */
package com.melvovio.app.modules.settings;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Spinner;

class SpinnerAccessibilityDelegate
        extends View.AccessibilityDelegate {

    final SettingsFragment owner;

    SpinnerAccessibilityDelegate(final SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(Spinner.class.getName());
    }

}
