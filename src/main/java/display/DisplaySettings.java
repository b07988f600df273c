/*
 * Holds five drawing values that can only be changed through setters. A new object starts with
 * fixed scale off, a scale factor of 1, both minimum scales at 0 and a maximum text detail of 1.
 */
package display;

/**
 * Settings for drawing waypoint icons, labels and routes, set by the waypoint manager.
 */
public class DisplaySettings {

    private boolean fixedScale = false;
    private float scaleFactor = 1.0f;
    private float minScale = 0.0f;
    private float minIconScale = 0.0f;
    private float maxTextDetail = 1.0f;

    public void setFixedScale(boolean fixedScale) {
        this.fixedScale = fixedScale;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMinIconScale(float minIconScale) {
        this.minIconScale = minIconScale;
    }

    public void setMaxTextDetail(float maxTextDetail) {
        this.maxTextDetail = maxTextDetail;
    }
}
