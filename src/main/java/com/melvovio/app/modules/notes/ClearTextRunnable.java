/*
 * Runnable that empties the fragment's input field by setting its text to an empty string.
 */
package com.melvovio.app.modules.notes;

class ClearTextRunnable implements Runnable
{
    final BaseListFragment fragment;

    ClearTextRunnable(BaseListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        this.fragment.inputField.setText("");
    }
}
