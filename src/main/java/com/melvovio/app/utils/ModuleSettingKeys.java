package com.melvovio.app.utils;

/**
 * Column names of the usermodulesettings table: a user's setting of a module and its value.
 */
public class ModuleSettingKeys {

    public static final String USER_COLUMN = "userid";
    public static final String MODULE_COLUMN = "moduleid";
    public static final String SETTING_COLUMN = "setting";
    public static final String VALUE_COLUMN = "value";
}
