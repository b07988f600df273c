package app.waypoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import app.ixtatro.AppUtils;
import app.ixtatro.DatabaseFile;
import chart.AppContext;
import storage.ServiceLocator;

/**
 * The routes file below the data folder. Little-endian, strings as one length byte and Latin-1:
 * <pre>
 * int routeCount, then per route:
 *   string id, string name, double creationTime (ms), int waterbodyMask, int pointCount,
 *   then per point: double latitude, double longitude (radians), string name,
 *                   string mapId ("" for none), double radius
 * </pre>
 */
public class RouteStorage {

    private final WaypointManager manager;
    private final File file;

    /**
     * @param appContext    Map store (the points are attached to their maps later, by the
     *                      manager's updateWaypointScale)
     * @param path          File path relative to the data folder
     */
    public RouteStorage(WaypointManager manager, AppContext appContext, String path) {
        this.manager = manager;
        // The path is resolved once, here; a later change of the data path does not move this
        // file.
        this.file = new DatabaseFile(ServiceLocator.getInstance().getDataPath(), path).getFile();
    }

    /**
     * Add the stored routes to the manager.
     * @return              False when there is no routes file
     */
    public boolean load() throws IOException {
        if (!file.exists()) {
            return false;
        }
        // Closing the channel at the end also closes its FileInputStream.
        try (FileChannel in = new FileInputStream(file).getChannel()) {
            int routeCount = AppUtils.readInt(in);
            for (int r = 0; r < routeCount; r++) {
                // The id must be UUID text; anything else throws IllegalArgumentException, which
                // the catch below turns into an IOException.
                UUID id = UUID.fromString(AppUtils.readPascalString(in));
                String name = AppUtils.readPascalString(in);
                // The creation time is stored as a double; millisecond counts up to 2^53 come back
                // exact.
                long created = (long) AppUtils.readDouble(in);
                // The mask is read as the last argument, after the id, name and time, which
                // matches its place in the file.
                Route route = manager.loadRoute(id, name, created, AppUtils.readInt(in));
                int pointCount = AppUtils.readInt(in);
                for (int p = 0; p < pointCount; p++) {
                    double lat = AppUtils.readDouble(in);
                    double lon = AppUtils.readDouble(in);
                    String pointName = AppUtils.readPascalString(in);
                    String mapId = AppUtils.readPascalString(in);
                    // The radius is read last, as the final constructor argument; an empty map id
                    // means no map, which is how save writes it.
                    route.points.add(new RoutePoint(route, lat, lon, pointName,
                            mapId.isEmpty() ? null : UUID.fromString(mapId), AppUtils.readDouble(in)));
                }
            }
        } catch (RuntimeException e) {
            // cut short or garbled
            throw new IOException("bad routes file " + file, e);
        }
        return true;
    }

    /**
     * Write all routes, replacing the file.
     */
    public boolean save(ArrayList<Route> routes) throws IOException {
        // The mkdirs result is ignored; a folder that cannot be made makes the stream constructor
        // throw.
        file.getParentFile().mkdirs();
        // FileOutputStream truncates the old file first, so a write error leaves it partly
        // written.
        try (FileChannel out = new FileOutputStream(file).getChannel()) {
            AppUtils.writeInt(out, routes.size());
            for (Route route : routes) {
                // UUID text has 36 ASCII characters, so it passes through writeString unchanged.
                writeString(out, route.getId().toString());
                writeString(out, route.getName());
                AppUtils.writeDouble(out, route.creationTime);
                AppUtils.writeInt(out, route.waterbodyMask);
                // Equals points.size(), so the count matches the number of points the loop below
                // writes.
                AppUtils.writeInt(out, route.getPointCount());
                for (RoutePoint point : route.points) {
                    AppUtils.writeDouble(out, point.getLatitude());
                    AppUtils.writeDouble(out, point.getLongitude());
                    writeString(out, point.getName());
                    // A null map id is written as an empty string, which load turns back into
                    // null.
                    writeString(out, point.mapId != null ? point.mapId.toString() : "");
                    AppUtils.writeDouble(out, point.radius);
                }
            }
        }
        // The visibility is kept with the routes, in the manager's settings.
        manager.saveRouteStates();
        // Reached only after the file is closed and the states are saved; a failure throws instead
        // of returning false.
        return true;
    }

    /* Cut to 255 characters by writePrefixedString; those without a Latin-1 form become '?'. */
    private static void writeString(FileChannel out, String s) throws IOException {
        // Encoding to Latin-1 and decoding back leaves exactly the text the file can hold, so a
        // name that fits is read back by load unchanged.
        AppUtils.writePrefixedString(out, new String(s.getBytes(StandardCharsets.ISO_8859_1),
                StandardCharsets.ISO_8859_1));
    }
}
