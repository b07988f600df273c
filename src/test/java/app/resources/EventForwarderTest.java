/*
 * Checks that EventForwarder passes each input, change and data event to its listeners in the
 * order they were added, ignores a repeated add of the same listener, and returns false for every
 * event even though each listener claims it.
 */
package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import events.ChangeEvent;
import events.DataEvent;
import events.EventListener;
import events.InputEvent;

public class EventForwarderTest {

    /** Records what it receives and claims to consume everything. */
    private static class Recorder implements EventListener {
        final String name;
        final List<String> log;

        Recorder(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        @Override
        public boolean onInput(InputEvent event) {
            log.add(name + " input");
            // Returning true here gives the forwarder's false results their meaning: the forwarder
            // does not pass on that a listener consumed the event.
            return true;
        }

        @Override
        public boolean onChange(ChangeEvent event) {
            log.add(name + " change");
            return true;
        }

        @Override
        public boolean onData(DataEvent event) {
            log.add(name + " data");
            return true;
        }
    }

    @Test
    public void everyEventReachesEachListenerOnceInOrderAndIsNotConsumed() {
        List<String> log = new ArrayList<>();
        Recorder first = new Recorder("a", log);
        EventForwarder forwarder = new EventForwarder();
        forwarder.addListener(first);
        forwarder.addListener(new Recorder("b", log));
        // The repeated add is expected to have no effect; the log shows a only once per event.
        forwarder.addListener(first);

        assertFalse(forwarder.onInput(new InputEvent()));
        assertFalse(forwarder.onChange(new ChangeEvent()));
        assertFalse(forwarder.onData(new DataEvent()));

        assertEquals(List.of("a input", "b input", "a change", "b change", "a data", "b data"), log);
    }
}
