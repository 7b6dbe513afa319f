package errors;

/**
 * A listener's failure to handle what was dispatched to it.
 */
public class DispatchException extends Exception {

    public DispatchException(String message) {
        super(message);
    }
}
