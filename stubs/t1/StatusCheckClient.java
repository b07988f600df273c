// Stand-in for the vendor's status and licence server client (status, tides, charts, network and
// file downloads). The server cannot be reached here: every request is refused with code 13.
package t1;

import android.app.Activity;
import android.os.Handler;

import java.io.IOException;

import app.ixtatro.Base64DecoderException;
import licensing.ChartIndex;

public class StatusCheckClient {

    private final Handler handler;
    private boolean cancelled = false;

    public StatusCheckClient(Activity activity, Handler messageHandler)
            throws Base64DecoderException, IOException {
        handler = messageHandler;
    }

    /** Posts the refusal (what = 13) and returns 0: the request was started. */
    private int refuse() {
        if (!cancelled) {
            handler.sendMessage(handler.obtainMessage(13, this));
        }
        return 0;
    }

    public int checkStatus(String serverKey, ChartIndex accountStore) {
        return refuse();
    }

    public int checkTides() {
        return refuse();
    }

    public int checkNetwork() {
        return refuse();
    }

    public int checkCharts(ChartIndex accountStore) {
        return refuse();
    }

    public void listChartSets(String user, String pass) {
        refuse();
    }

    public void selectChartSets(String user, String pass, String csResult) {
        refuse();
    }

    public int downloadFile(int productId, int category, String fileName, long startBytes) {
        return refuse();
    }

    public int downloadChartFile(ChartIndex accountStore, int productId, int category,
                                 String source, String fileName, long startBytes) {
        return refuse();
    }

    /** Stops further posts and drops a refusal not yet delivered. */
    public void cancel() {
        cancelled = true;
        handler.removeMessages(13, this);
    }
}
