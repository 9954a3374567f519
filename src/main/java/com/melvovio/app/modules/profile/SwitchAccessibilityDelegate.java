/*
 * Accessibility delegate that keeps the default node info but reports the host view's class name
 * as Switch, so accessibility services describe the view as a switch.
 */
package com.melvovio.app.modules.profile;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Switch;

class SwitchAccessibilityDelegate extends View.AccessibilityDelegate {


    final ProfileFragment owner;

    SwitchAccessibilityDelegate(ProfileFragment profileFragment) {
        this.owner = profileFragment;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        Class<Switch> swtch = Switch.class;
        info.setClassName(swtch.getName());
    }
}
