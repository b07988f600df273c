/*
 * Checked exception that carries only a message; callers must catch or declare it.
 */
package app.ixtatro;

/** A key or certificate text that is not valid Base64. */
public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }
}
