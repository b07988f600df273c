/*
 * Keeps the licensing state in one SharedPreferences file. The login, account id and note are
 * stored as plain strings, the licences as one JSON object keyed by package name and install
 * identity, and the chart sets as a JSON array mirrored by an in-memory list. init must run first:
 * before it, every read returns "" or the caller's default and no write reaches storage, although
 * the in-memory list and licence object still change. Each write commits the whole changed value,
 * so after a call that is not left early on an error, memory and storage match. Many public
 * methods are alternative names that forward to one implementation.
 */
package licensing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.settings.AppSettings;
import chart.AppContext;
import storage.ServiceLocator;

/**
 * The account and licence store: the login for the licence service, the account id, the
 * licences of this package (one per install identity) and the chart sets with their files. All
 * of it is kept in the app's preferences, so a new process reads back what was stored.
 *
 * The edition of this install is the one of a licence stored here through setLicense or setAppId,
 * which the callers do after a success answer of the licence server; without one it is the default
 * the caller passes (the lite edition from the resources).
 */
public class ChartIndex {

    /**
     * Renaming the file or any key makes earlier stored data unreachable, because init would find
     * nothing under the new names and start empty.
     */
    private static final String PREFS = "licensing.ChartIndex";
    private static final String KEY_USER = "user";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_ACCOUNT = "accountId";
    private static final String KEY_NOTE = "note";
    private static final String KEY_LICENCES = "licences";
    private static final String KEY_SETS = "chartSets";

    /** Product ids of editions, the demo and the data products: no chart products. */
    private static final int[] NON_CHART_PRODUCTS = {
        65682, 69632, 69633, 102402, 102403, 899000, 899922, 899923, 899924,
    };

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static ChartIndex instance;

    /**
     * Null until init. getString and putString test it, which is what makes calls before init
     * harmless.
     */
    private SharedPreferences preferences;
    /**
     * In-memory copy of the stored licences. Each key is the package name, a newline and the
     * identity; each value holds "key" and "edition".
     */
    private JSONObject licences = new JSONObject();
    /**
     * Chart sets and licence records in insertion order. store keeps the pair (productId, module)
     * unique by replacing a matching entry in place.
     */
    private final List<ChartCell> sets = new ArrayList<ChartCell>();

    /**
     * One chart set or licence record. Callers name its key fields in several ways: product id
     * (productId, pid, row) and module (module, mod, category, column); the update stamp is
     * expiry or updateStamp. The methods that take a cell read the names their callers write, and
     * the fill methods set every name.
     */
    public static class ChartCell {
        public int productId;
        public int pid;
        public int row;
        public int module;
        public int mod;
        public int category;
        public int column;
        public int showPid;
        public int newFile;
        public String appId = "";
        public String name = "";
        public String fileName = "";
        public String expiry = "";
        public String updateStamp = "";
        public double lat;
        public double lon;
        public boolean isNew;
        /**
         * Package-private, so only ChartIndex fills it. getChartSet does not copy it into the
         * caller's cell, so file names are read through getFileCount and getFileName.
         */
        ArrayList<String> files = new ArrayList<String>();
    }

    private ChartIndex() {
    }

    public static synchronized ChartIndex getInstance() {
        if (instance == null) {
            instance = new ChartIndex();
        }
        return instance;
    }

    // Loading

    /**
     * Reads the stored state. Until then the index is empty and lookups give their defaults.
     */
    public synchronized void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            // A missing key gives "{}", and a corrupt value is replaced by an empty object, so a
            // bad stored string loses the licences instead of making init fail.
            licences = new JSONObject(preferences.getString(KEY_LICENCES, "{}"));
        } catch (JSONException e) {
            licences = new JSONObject();
        }
        // The list is cleared first so that a second init does not append duplicates. A record
        // that fails to parse empties the whole list, not only that record.
        sets.clear();
        try {
            JSONArray stored = new JSONArray(preferences.getString(KEY_SETS, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                sets.add(fromJson(stored.getJSONObject(i)));
            }
        } catch (JSONException e) {
            sets.clear();
        }
    }

    public void load(Context context) {
        init(context);
    }

    public synchronized boolean isLoaded() {
        // True once init has run; it does not say whether anything was stored.
        return preferences != null;
    }

    private String getString(String key) {
        return preferences == null ? "" : preferences.getString(key, "");
    }

    private void putString(String key, String value) {
        if (preferences != null) {
            // commit writes synchronously, so each setter returns only after the value is on disk.
            // A null is stored as "", so getString never returns null.
            preferences.edit().putString(key, value == null ? "" : value).commit();
        }
    }

    // Credentials and account

    public boolean hasCredentials() {
        // Both parts are required, so after invalidateCredentials the user name is still there but
        // this returns false.
        return getUser().length() > 0 && getPassword().length() > 0;
    }

    public void setCredentials(String user, String password) {
        putString(KEY_USER, user);
        putString(KEY_PASSWORD, password);
    }

    public void clearCredentials() {
        putString(KEY_USER, "");
        putString(KEY_PASSWORD, "");
    }

    /**
     * The server refused the login: the password is dropped, the user name kept.
     */
    public void invalidateCredentials() {
        putString(KEY_PASSWORD, "");
    }

    public String getUser() {
        return getString(KEY_USER);
    }

    /**
     * Same value as getUser.
     */
    public String getUserName() {
        return getUser();
    }

    public String getPassword() {
        return getString(KEY_PASSWORD);
    }

    public String getAccountId() {
        return getString(KEY_ACCOUNT);
    }

    public void setAccountId(String accountId) {
        putString(KEY_ACCOUNT, accountId);
    }

    /**
     * The developer payload of a store purchase: the account's user id and name.
     */
    public String createPayload(int userId, String userName) {
        JSONObject payload = new JSONObject();
        // Example: userId 42 and name "a" give an object with Uid 42 and User "a". A null name is
        // sent as an empty string.
        try {
            payload.put("Uid", userId);
            payload.put("User", userName == null ? "" : userName);
        } catch (JSONException e) {
            // keys and values are plain
        }
        return payload.toString();
    }

    public boolean hasNote() {
        return getNote().length() > 0;
    }

    public String getNote() {
        return getString(KEY_NOTE);
    }

    // Licences

    private static String licenceKey(String packageName, String identity) {
        // The newline separates the two parts and lets clearLicense find every identity of one
        // package by prefix. For example, package p and identity abc give "p\nabc".
        return packageName + "\n" + identity;
    }

    /**
     * The stored licence key of this package and install, "serial_edition"; "" for none.
     */
    public synchronized String getLicenseKey(String packageName, String identity) {
        // optJSONObject gives null when the key is missing or its value is not an object, and that
        // case returns "".
        JSONObject licence = licences.optJSONObject(licenceKey(packageName, identity));
        return licence == null ? "" : licence.optString("key", "");
    }

    /**
     * Stores the licence the licence server granted to this package and install.
     */
    public synchronized void setLicense(String packageName, String identity, String serialNumber, int edition) {
        JSONObject licence = new JSONObject();
        try {
            // Example: serial 1234 with edition 5 stores key "1234_5" and edition 5. A previous
            // licence of the same package and identity is replaced.
            licence.put("key", serialNumber + "_" + edition);
            licence.put("edition", edition);
            licences.put(licenceKey(packageName, identity), licence);
        } catch (JSONException e) {
            // On a JSON error nothing is written to the preferences.
            return;
        }
        putString(KEY_LICENCES, licences.toString());
    }

    /**
     * Drops the licences of the package, for every install identity.
     */
    public synchronized void clearLicense(String packageName) {
        // Keys are collected first and removed after the loop, because removing entries while
        // iterating the object's keys would break the iterator. The newline in the prefix keeps
        // package "a.b" from matching "a.bc". The object is saved even when nothing matched.
        Iterator<String> keys = licences.keys();
        ArrayList<String> drop = new ArrayList<String>();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.startsWith(packageName + "\n")) {
                drop.add(key);
            }
        }
        for (String key : drop) {
            licences.remove(key);
        }
        putString(KEY_LICENCES, licences.toString());
    }

    public String getAppId(String packageName, String identity) {
        return getLicenseKey(packageName, identity);
    }

    public void setAppId(String packageName, String identity, String appId, int productId) {
        // appId is stored as the serial and productId as the edition, so the stored key becomes
        // "appId_productId".
        setLicense(packageName, identity, appId, productId);
    }

    /**
     * The edition of this package and install: the one of its stored licence, else defaultCode.
     */
    public synchronized int getEdition(String packageName, String identity, int defaultCode) {
        JSONObject licence = licences.optJSONObject(licenceKey(packageName, identity));
        // A licence without an edition field falls back to defaultCode, and optInt also falls back
        // when the field cannot be read as a number.
        if (licence == null || !licence.has("edition")) {
            return defaultCode;
        }
        return licence.optInt("edition", defaultCode);
    }

    public int getLicenseStatus(String packageName, String identity, int defaultCode) {
        return getEdition(packageName, identity, defaultCode);
    }

    public int getProductCode(String packageName, String identity, int defaultCode) {
        return getEdition(packageName, identity, defaultCode);
    }

    public int findCode(String packageName, String identity, int defaultCode) {
        return getEdition(packageName, identity, defaultCode);
    }

    public int getAppNumber(String packageName, String identity, int defaultCode) {
        return getEdition(packageName, identity, defaultCode);
    }

    /**
     * True for a product id of a chart product, false for the editions, the demo and the data
     * (tides and network) products.
     */
    public boolean isChartProduct(int productId) {
        // Zero and negative ids are never chart products. Any other id not on the fixed list
        // counts as one, so a new non-chart product has to be added to NON_CHART_PRODUCTS.
        if (productId <= 0) {
            return false;
        }
        for (int id : NON_CHART_PRODUCTS) {
            if (id == productId) {
                return false;
            }
        }
        return true;
    }

    // Chart sets and licence records

    public synchronized int getChartSetCount() {
        return sets.size();
    }

    /**
     * Copies record i into cell under every name.
     */
    public synchronized void getChartSet(int i, ChartCell cell) {
        // Throws if i is outside 0 to getChartSetCount()-1. Example: a record with productId 7 and
        // module 2 gives pid = row = 7 and mod = category = column = 2.
        ChartCell set = sets.get(i);
        cell.productId = cell.pid = cell.row = set.productId;
        cell.module = cell.mod = cell.category = cell.column = set.module;
        cell.showPid = set.showPid;
        cell.newFile = set.newFile;
        cell.appId = set.appId;
        cell.name = set.name;
        cell.fileName = set.fileName;
        cell.expiry = cell.updateStamp = set.expiry;
        cell.lat = set.lat;
        cell.lon = set.lon;
        cell.isNew = set.isNew;
    }

    public void fillCell(int i, ChartCell cell) {
        getChartSet(i, cell);
    }

    /**
     * The position of the record of product and module; -1 when there is none.
     */
    public synchronized int indexOf(int productId, int module) {
        // A linear search that returns the first match, which is the only one because store keeps
        // each pair unique.
        for (int i = 0; i < sets.size(); i++) {
            if (sets.get(i).productId == productId && sets.get(i).module == module) {
                return i;
            }
        }
        return -1;
    }

    public int findLicense(int productId, int module) {
        return indexOf(productId, module);
    }

    public boolean hasCell(int row, int column) {
        // row stands for the product id and column for the module.
        return indexOf(row, column) != -1;
    }

    /**
     * Adds a set as the status check names it (productId, category). The values are copied.
     */
    public void addChartSet(ChartCell cell) {
        store(cell, cell.productId, cell.category);
    }

    /**
     * Adds a set as the promo-code activation names it (pid, mod).
     */
    public void add(ChartCell cell) {
        store(cell, cell.pid, cell.mod);
    }

    /**
     * Adds a licence record as the purchase screen names it (productId, module).
     */
    public void addLicense(ChartCell cell) {
        store(cell, cell.productId, cell.module);
    }

    /**
     * Builds a new record rather than keeping the caller's cell, so later changes to that cell do
     * not reach the index, and null strings become "". The expiry is taken from expiry when that
     * is non-empty, else from updateStamp; for example, expiry "" with updateStamp "s" stores "s".
     */
    private synchronized void store(ChartCell cell, int productId, int module) {
        ChartCell set = new ChartCell();
        set.productId = productId;
        set.module = module;
        set.showPid = cell.showPid;
        set.newFile = cell.newFile;
        set.appId = text(cell.appId);
        set.name = text(cell.name);
        set.fileName = text(cell.fileName);
        set.expiry = text(cell.expiry).length() > 0 ? cell.expiry : text(cell.updateStamp);
        set.lat = cell.lat;
        set.lon = cell.lon;
        set.isNew = cell.isNew;
        int index = indexOf(productId, module);
        if (index == -1) {
            sets.add(set);
        } else {
            // A replaced record keeps its previous file list, which only setChartFiles changes.
            set.files = sets.get(index).files;
            sets.set(index, set);
        }
        // Every add rewrites the whole array in the preferences.
        saveSets();
    }

    public synchronized void removeChartSet(int productId, int category) {
        // category is the module. When no record matches, nothing is written.
        int index = indexOf(productId, category);
        if (index != -1) {
            sets.remove(index);
            saveSets();
        }
    }

    /**
     * Stores the chart file names of a set (copied; the caller reuses its list).
     */
    public synchronized void setChartFiles(int productId, int category, ArrayList<String> chartFiles) {
        int index = indexOf(productId, category);
        // An equal list is not saved again. Copying the list means later changes to the caller's
        // list are not seen.
        if (index != -1 && !sets.get(index).files.equals(chartFiles)) {
            sets.get(index).files = new ArrayList<String>(chartFiles);
            saveSets();
        }
    }

    public synchronized int getFileCount(int row, int column) {
        int index = indexOf(row, column);
        // Returns 0 for an unknown set.
        return index == -1 ? 0 : sets.get(index).files.size();
    }

    public synchronized String getFileName(int row, int column, int fileNo) {
        // Needs a stored set and fileNo below getFileCount. For an unknown set indexOf gives -1,
        // and sets.get throws.
        return sets.get(indexOf(row, column)).files.get(fileNo);
    }

    /**
     * Sets can be picked on the chart-set screen once the account's login is known.
     */
    public boolean canSelectChartSets() {
        return hasCredentials();
    }

    /**
     * The folder of the waterway network data; with file true, the network file in it (the newest
     * complete one), or the folder when there is none yet.
     */
    public String getNetworkPath(Context context, boolean file) {
        // The folder is a "network" subfolder of the data path from ServiceLocator; it is not
        // created here.
        File dir = new File(ServiceLocator.getInstance(context).getDataPath().getFile(), "network");
        if (file) {
            File newest = null;
            // listFiles gives null when the folder is missing or unreadable, and the folder path
            // is then returned.
            File[] entries = dir.listFiles();
            if (entries != null) {
                for (File entry : entries) {
                    // Files ending in .tmp are skipped. Of the rest, the one with the latest
                    // modification time wins; for example, of net1 modified at 100 and net2 at
                    // 200, net2 is chosen.
                    if (entry.isFile() && !entry.getName().endsWith(".tmp")
                            && (newest == null || entry.lastModified() > newest.lastModified())) {
                        newest = entry;
                    }
                }
            }
            if (newest != null) {
                return newest.getPath();
            }
        }
        return dir.getPath();
    }

    /**
     * The task that loads the waterway network with the weather regions of the charts. Run it
     * with AppContext.execute. With markLoaded, a load that ends with the network in memory is
     * noted in the settings, so a later start keeps loading it on a device with little memory.
     */
    public Runnable createWeatherRegionTask(Context context, final boolean markLoaded) {
        // The path is resolved now, on the calling thread, not when the task runs, so a network
        // file added later is not seen by this task.
        final String path = getNetworkPath(context, true);
        // The handler is bound to the main looper, so the completion check runs on the UI thread
        // whatever thread runs the task. Any message counts as completion, and the settings flag
        // is set only when the network really is in memory.
        final Handler done = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (markLoaded && AppContext.getInstance().isNetworkLoaded()) {
                    AppSettings.getInstance().setLoadWWNetworkOk(true);
                }
            }
        };
        return new Runnable() {
            @Override
            public void run() {
                AppContext.loadNetwork(path, done);
            }
        };
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /**
     * Serialises every record. If any record fails, nothing is written and the previously stored
     * array stays.
     */
    private void saveSets() {
        JSONArray stored = new JSONArray();
        try {
            for (ChartCell set : sets) {
                stored.put(toJson(set));
            }
        } catch (JSONException e) {
            return;
        }
        putString(KEY_SETS, stored.toString());
    }

    private static JSONObject toJson(ChartCell set) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("productId", set.productId);
        o.put("module", set.module);
        o.put("showPid", set.showPid);
        o.put("newFile", set.newFile);
        o.put("appId", set.appId);
        o.put("name", set.name);
        o.put("fileName", set.fileName);
        o.put("expiry", set.expiry);
        o.put("lat", set.lat);
        o.put("lon", set.lon);
        o.put("isNew", set.isNew);
        // The file names are written as a JSON array of strings.
        o.put("files", new JSONArray(set.files));
        return o;
    }

    private static ChartCell fromJson(JSONObject o) throws JSONException {
        ChartCell set = new ChartCell();
        // getInt throws when productId or module is missing or not numeric, which makes init drop
        // all records. The other fields default to 0, "" or false.
        set.productId = o.getInt("productId");
        set.module = o.getInt("module");
        set.showPid = o.optInt("showPid");
        set.newFile = o.optInt("newFile");
        set.appId = o.optString("appId");
        set.name = o.optString("name");
        set.fileName = o.optString("fileName");
        set.expiry = o.optString("expiry");
        set.lat = o.optDouble("lat", 0);
        set.lon = o.optDouble("lon", 0);
        set.isNew = o.optBoolean("isNew");
        JSONArray files = o.optJSONArray("files");
        if (files != null) {
            for (int i = 0; i < files.length(); i++) {
                set.files.add(files.getString(i));
            }
        }
        return set;
    }
}
