/*
 * Checked exception that carries a message and an underlying cause, with no fields or behaviour of
 * its own.
 */
package si.elrarix.biview.Exceptions;

public class RowCountException extends Exception {
    public RowCountException(String message, Throwable cause) {
        super(message, cause);
    }
}
