/*
 * Describes how waypoints of one type are drawn: an icon placed so its anchor pixel lies on the
 * position, and a text size and colour for each of the three label lines. Sizes and colours are
 * kept in two parallel three-element arrays indexed 0 name, 1 description, 2 comment. Only the
 * name and the editable flag are readable here; editable starts true until setEditable changes it.
 */
package app.waypoint;

import android.graphics.drawable.Drawable;

import java.util.Date;
import java.util.UUID;

/**
 * Display style (type) of waypoints: icon with its anchor point, and size and colour of the three
 * label lines (name, description, comment).
 */
public class WaypointStyle {

    private final UUID id;
    private final String name;
    private final Date created;
    private final Date modified;
    private final Drawable icon;
    private final float anchorX;
    private final float anchorY;
    /**
     * Index 0 is the name, 1 the description and 2 the comment, matching textColours.
     */
    private final byte[] textSizes;
    private final int[] textColours;
    private final boolean labelBackground;
    private boolean editable = true;

    /**
     * @param id            Style id (null for the built-in styles)
     * @param anchorX       Icon pixel placed on the waypoint position
     */
    public WaypointStyle(UUID id, String name, Date created, Date modified, Drawable icon,
                         float anchorX, float anchorY,
                         byte nameSize, int nameColour, byte descriptionSize, int descriptionColour,
                         byte commentSize, int commentColour, boolean labelBackground) {
        this.id = id;
        this.name = name;
        this.created = created;
        this.modified = modified;
        this.icon = icon;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        // Built from the separate parameters so the array order is fixed by this constructor.
        this.textSizes = new byte[]{nameSize, descriptionSize, commentSize};
        this.textColours = new int[]{nameColour, descriptionColour, commentColour};
        this.labelBackground = labelBackground;
    }

    public String getName() {
        return name;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }
}
