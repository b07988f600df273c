// Stand-in for the chart renderer's route graphics builder (the real chart engine is not part of
// this project). It builds nothing: in the background it only hands the route back, and when done
// it posts one Message (what = ROUTE_UPDATED, obj = the route) to the handler it was given.
package display;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import app.waypoint.Route;
import chart.AppContext;

public class RouteUpdateTask extends AsyncTask<Void, Void, Route> {

    /** Message code posted when a route's graphics are up to date. */
    public static final int ROUTE_UPDATED = 31;

    private final Handler handler;
    private final Route route;

    public RouteUpdateTask(AppContext appContext, Handler handler, DisplaySettings settings, Route route) {
        this.handler = handler;
        this.route = route;
    }

    @Override
    protected Route doInBackground(Void... params) {
        return route;
    }

    @Override
    protected void onPostExecute(Route result) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, ROUTE_UPDATED, result));
        }
    }
}
