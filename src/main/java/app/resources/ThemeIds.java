package app.resources;

import com.seltefen.wingps_marine_lite.R;

/**
 * These are not compile-time constants, and themeA to themeD are greater than any literal
 * ResourceIds value.
 */
public final class ThemeIds {
    public static final int themeA;
    public static final int themeB;
    public static final int themeC;
    public static final int themeD;
    public static final int settingsTheme;
    public static final int dialogTheme;
    public static final int appTheme;
    public static final int rteManagerTheme;

    static {
        themeA = 2131558400;
        themeB = 2131558403;
        themeC = 2131558404;
        themeD = 2131558422;
        settingsTheme = R.style.settingsTheme;
        dialogTheme = R.style.dialogTheme;
        appTheme = R.style.appTheme;
        rteManagerTheme = R.style.rteManagerTheme;
    }
}
