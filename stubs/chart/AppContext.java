// Stand-in for the chart engine's map store (the real chart engine is not part of this project).
// It keeps its maps in memory. The only maps it knows are waterway networks that loadNetwork reads
// from a file in the stand-in's own plain-text format:
//
//   Waterway network file (UTF-8 text, one record per line, fields separated by blanks;
//   blank lines and lines starting with '#' are ignored):
//     map <uuid> <scale> <name...>     first record: map id, scale factor (e.g. 1.5), map name
//     title <text...>                  optional chart title; without it the map has no chart info
//     section <from> <to>              starts a section; it covers route positions from <= pos < to
//   Records for the last section started (each optional):
//     distance <metres>                distance shown for the section
//     speed <m/s>                      current speed
//     depthIndex <n>                   depth class 0..7
//     measures <depth> <cableLength> <dioptricRange> <lightRange>   metres, '-' for none
//     clearance left|right|vertical <value> [<name...>]           clearance value and its name
//   Example:
//     map 6f1c2a7e-0000-4000-8000-000000000001 1.0 River Waal
//     title Rivers of the east
//     section 0 1000
//     distance 12500
//     clearance vertical 9 Railway bridge
//
// A malformed file loads nothing. execute(task, handler) runs a task on a background thread.
package chart;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import results.IndexResult;

public class AppContext {

    /** Message code posted to execute's handler when the task has run. */
    public static final int TASK_DONE = 40;

    private static AppContext instance;

    private final ArrayList<ChartMap> maps = new ArrayList<>();
    private ChartMap network;
    private volatile boolean loading;

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public static AppContext getInstance(Context context) {
        return getInstance();
    }

    /** True while a network file is being read. */
    public boolean isLoading() {
        return loading;
    }

    /** Look up a map by id; on success its index is written into result. */
    public synchronized boolean findMap(UUID id, IndexResult result) {
        for (int i = 0; i < maps.size(); i++) {
            if (maps.get(i).getId().equals(id)) {
                result.setIndex(i);
                return true;
            }
        }
        return false;
    }

    public synchronized ChartMap getMap(int index) {
        return maps.get(index);
    }

    public synchronized boolean isNetworkLoaded() {
        return network != null;
    }

    public synchronized void unloadNetwork() {
        maps.remove(network);
        network = null;
    }

    /**
     * Read a waterway network file in the background and make it the loaded network.
     * @param path      Network file
     * @param handler   Gets TASK_DONE when the read has ended (may be null)
     */
    public static void loadNetwork(final String path, Handler handler) {
        final AppContext store = getInstance();
        store.loading = true;
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ChartMap map = readNetwork(path);
                    synchronized (store) {
                        store.maps.remove(store.network);
                        store.network = map;
                        store.maps.add(map);
                    }
                } catch (IOException | RuntimeException e) {
                    // A missing or malformed file loads nothing.
                } finally {
                    store.loading = false;
                }
            }
        }, handler);
    }

    /**
     * Run a task off the main thread.
     * @param task      Task to run
     * @param handler   Gets TASK_DONE when the task has run (may be null)
     */
    public static void execute(final Runnable task, final Handler handler) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
                if (handler != null) {
                    handler.sendMessage(Message.obtain(handler, TASK_DONE));
                }
            }
        });
    }

    static ChartMap readNetwork(String path) throws IOException {
        ChartMap map = null;
        ChartMap.Section section = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\s+");
                if (map == null) {
                    if (!f[0].equals("map") || f.length < 3) {
                        throw new IOException("network file must start with a map record");
                    }
                    map = new ChartMap(UUID.fromString(f[1]), Double.parseDouble(f[2]), rest(line, 3));
                } else if (f[0].equals("title")) {
                    map.chartInfo = new ChartMap.ChartInfo(rest(line, 1));
                } else if (f[0].equals("section")) {
                    section = new ChartMap.Section();
                    section.from = Double.parseDouble(f[1]);
                    section.to = Double.parseDouble(f[2]);
                    map.sections.add(section);
                } else if (section == null) {
                    throw new IOException("record before the first section: " + line);
                } else if (f[0].equals("distance")) {
                    section.distance = Double.parseDouble(f[1]);
                } else if (f[0].equals("speed")) {
                    section.speed = Float.parseFloat(f[1]);
                } else if (f[0].equals("depthIndex")) {
                    section.depthIndex = Integer.parseInt(f[1]);
                } else if (f[0].equals("measures")) {
                    for (int i = 0; i < 4; i++) {
                        section.measures[i] = f[i + 1].equals("-") ? ChartMap.ABSENT : Float.parseFloat(f[i + 1]);
                    }
                } else if (f[0].equals("clearance")) {
                    int kind = java.util.Arrays.asList("left", "right", "vertical").indexOf(f[1]);
                    if (kind < 0) {
                        throw new IOException("unknown clearance: " + line);
                    }
                    section.clearance[kind] = Integer.parseInt(f[2]);
                    section.clearanceName[kind] = rest(line, 3);
                } else {
                    throw new IOException("unknown record: " + line);
                }
            }
        }
        if (map == null) {
            throw new IOException("empty network file");
        }
        return map;
    }

    /* The text after the first n fields of a line ("" when there is none). */
    private static String rest(String line, int n) {
        String[] parts = line.split("\\s+", n + 1);
        return parts.length > n ? parts[n] : "";
    }
}
