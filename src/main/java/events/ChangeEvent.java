package events;

/** An event about a changed value or setting. */
public class ChangeEvent {
}
