/*
 * Relays each input, change and data event to every registered listener, in the order the
 * listeners were added. Each listener is held once, because addListener ignores one already in the
 * list.
 */
package app.resources;

import base.BaseComponent;
import events.ChangeEvent;
import events.DataEvent;
import events.EventListener;
import events.InputEvent;

import java.util.ArrayList;

/** Passes every event on to all registered listeners without consuming it. */
public class EventForwarder extends BaseComponent implements EventListener {

    private ArrayList<EventListener> listeners = new ArrayList<>();

    @Override
    public boolean onInput(InputEvent event) {
        for(EventListener listener : this.listeners) listener.onInput(event);
        // The listeners' own return values are ignored and false is returned regardless. A
        // listener that handles the event neither stops later listeners nor marks the event
        // handled for the caller. onChange and onData behave the same way.
        return false;
    }
    @Override
    public boolean onChange(ChangeEvent event) {
        for(EventListener listener : this.listeners) listener.onChange(event);
        return false;
    }
    public void addListener(EventListener listener) {if(!this.listeners.contains(listener)) this.listeners.add(listener);}

    @Override
    public boolean onData(DataEvent event) {
        for(EventListener listener : this.listeners) listener.onData(event);
        return false;
    }
}
