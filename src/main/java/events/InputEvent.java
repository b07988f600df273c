package events;

/** An event about user input, such as a touch or a key. */
public class InputEvent {
}
