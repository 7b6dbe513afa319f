/*
 * Unchecked exception with the four usual RuntimeException constructors, each forwarding whichever
 * message and cause it receives to the superclass.
 */
package app.util.lazy;

public final class UninitializedException extends RuntimeException {
    public UninitializedException() {
    }
    
    public UninitializedException(String message) {
        super(message);
    }
    
    public UninitializedException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public UninitializedException(Throwable cause) {
        super(cause);
    }
}
