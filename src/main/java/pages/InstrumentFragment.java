/*
 * Inflates the Instrument settings page's layout and returns it; the fragment binds no controls
 * and keeps no state.
 */
package pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.resources.LayoutIds;

/**
 * Settings page "Instrument": the button that opens the instrument settings; the buttons call the settings activity's handlers.
 */
public class InstrumentFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(LayoutIds.pageInstrument, container, false);
    }
}
