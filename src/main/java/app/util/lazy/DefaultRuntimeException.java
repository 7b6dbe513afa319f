/*
 * Unchecked exception with the four usual RuntimeException constructors, each forwarding whichever
 * message and cause it receives to the superclass.
 */
package app.util.lazy;

public final class DefaultRuntimeException extends RuntimeException {
    public DefaultRuntimeException() {
    }
    
    public DefaultRuntimeException(String message) {
        super(message);
    }
    
    public DefaultRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public DefaultRuntimeException(Throwable cause) {
        super(cause);
    }
}
