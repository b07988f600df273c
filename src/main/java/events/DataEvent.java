package events;

/** An event about newly arrived data. */
public class DataEvent {
}
