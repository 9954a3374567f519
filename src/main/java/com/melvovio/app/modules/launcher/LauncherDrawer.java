package com.melvovio.app.modules.launcher;

/** The home activity's module menu: a module screen shown in the home's content frame tells it so. */
public interface LauncherDrawer {

    /** A module screen now fills the content frame: the menu steps aside. */
    void setFragmentContext();
}
