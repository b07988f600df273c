package app.resources;

import com.seltefen.wingps_marine_lite.R;

/**
 * Ids of the app's raw resources, read from R at run time. Every field is a blank final set in the
 * static block, so none is a compile-time constant; a field has the name of its resource.
 */
public final class SoundRes {

    public static final int click_sound;
    static {
        click_sound = R.raw.click_sound;
    }
}
