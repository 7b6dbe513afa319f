/*
 * Non-final unchecked exception, so it can be subclassed; its four constructors forward whichever
 * message and cause they receive to RuntimeException.
 */
package app.util.lazy;

public class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException() {
    }
    
    public WrappedRuntimeException(String message) {
        super(message);
    }
    
    public WrappedRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public WrappedRuntimeException(Throwable cause) {
        super(cause);
    }
}
