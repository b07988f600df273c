// Stand-in for the Google Play account check (a sign-in service that cannot be reached here). It
// reads the device's first Google account through AccountManager and reports it on the handler.
package t1;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import licensing.PackageIdentity;

public class GPlayChecker {

    private int result;

    /**
     * Starts the check: posts one Message (what = the result) whose data carries "Gebruiker", the
     * name of the first account of type com.google, on messageHandler.
     */
    public GPlayChecker(Context context, PackageIdentity identity, Handler messageHandler) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        Message msg = Message.obtain(messageHandler, 1002);
        if (accounts.length > 0) {
            msg.what = 1001;
            msg.getData().putString("Gebruiker", accounts[0].name);
        }
        result = msg.what;
        messageHandler.sendMessage(msg);
    }

    /** 1001 when an account was found, else 1002. */
    public int getResult() {
        return result;
    }
}
