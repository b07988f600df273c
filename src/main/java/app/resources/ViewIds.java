package app.resources;

import com.seltefen.wingps_marine_lite.R;

/**
 * Ids of the app's view and menu-item resources, read from R at run time. Every field is a blank final set in the
 * static block, so none is a compile-time constant; a field has the name of its resource.
 */
public final class ViewIds {
    public static final int titleText;
    public static final int logoImage;
    public static final int mainProgress;
    public static final int fileProgress;
    public static final int statusText;
    public static final int detailText;
    public static final int cancelButton;
    public static final int accountDescription;
    public static final int accountUser;
    public static final int accountPassword;
    public static final int accountCancel;

    static {
        titleText = R.id.titleText;
        logoImage = R.id.logoImage;
        mainProgress = R.id.mainProgress;
        fileProgress = R.id.fileProgress;
        statusText = R.id.statusText;
        detailText = R.id.detailText;
        cancelButton = R.id.cancelButton;
        accountDescription = R.id.accountDescription;
        accountUser = R.id.accountUser;
        accountPassword = R.id.accountPassword;
        accountCancel = R.id.accountCancel;
    }
}
