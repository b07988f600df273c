// Stand-in for the vendor's activation server client (promo codes). The server cannot be reached
// here: every activation is refused with code 13.
package activation;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;

import app.ixtatro.Base64DecoderException;
import licensing.ChartIndex;

public class ActivationClient {

    private final Handler handler;

    public ActivationClient(Context context, boolean pkcs12, Handler messageHandler)
            throws Base64DecoderException, IOException {
        handler = messageHandler;
    }

    /** Posts the refusal (what = 13). */
    public void activate(ChartIndex account, String licenseCode) {
        handler.sendMessage(handler.obtainMessage(13, this));
    }
}
