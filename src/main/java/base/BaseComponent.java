package base;

/** Base class of the app's non-visual components, such as event forwarders. */
public class BaseComponent {
}
