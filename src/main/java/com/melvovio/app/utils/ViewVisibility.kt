package com.melvovio.app.utils

import android.view.View

/** Shows the view ([VisibilityUtils.show]). */
fun View.show() = VisibilityUtils.show(this)

/** Hides the view ([VisibilityUtils.hide]). */
fun View.hide() = VisibilityUtils.hide(this)
