/*
 * An implementation must answer all three callbacks, returning false for the kinds it ignores.
 */
package events;

/** Receives events; each method returns true when it consumed the event. */
public interface EventListener {

    boolean onInput(InputEvent event);

    boolean onChange(ChangeEvent event);

    boolean onData(DataEvent event);
}
