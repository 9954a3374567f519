/*
 * Makes accessibility services describe the host view as a button. The default node info is built
 * first, then its class name is replaced with android.widget.Button, which screen readers use to
 * announce the role.
 */
package com.melvovio.app.modules.settings;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

class ButtonAccessibilityDelegate
        extends View.AccessibilityDelegate {

    final SettingsFragment owner;

    ButtonAccessibilityDelegate(final SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(Button.class.getName());
    }

}
