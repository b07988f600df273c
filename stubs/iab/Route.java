// Stand-in for the vendor's licence service client (product list, licence key check, purchase
// nonce). The service cannot be reached here: every request is refused with code 13.
package iab;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

import java.io.IOException;

import app.ixtatro.Base64DecoderException;
import licensing.ChartIndex;

public class Route {

    private final Handler handler;
    private final JSONObject response = new JSONObject();
    private boolean closed = false;

    public Route(Context context, Handler messageHandler) throws Base64DecoderException, IOException {
        handler = messageHandler;
    }

    /** Posts the refusal (what = 13) for one request. */
    private void refuse() {
        if (!closed) {
            handler.sendMessage(handler.obtainMessage(13, this));
        }
    }

    public void requestProducts(ChartIndex index) {
        refuse();
    }

    public void checkLicenseNumber(ChartIndex index, String licenseNumber) {
        refuse();
    }

    public void requestNonce() {
        refuse();
    }

    /** The body of the latest answer: always the same, empty, object. */
    public JSONObject getResponse() {
        return response;
    }

    /** Stops further posts and drops a refusal not yet delivered. */
    public void close() {
        closed = true;
        handler.removeMessages(13, this);
    }
}
