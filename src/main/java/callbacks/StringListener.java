/*
 * Callback that receives one String per call and may throw DispatchException.
 */
package callbacks;

import errors.DispatchException;

public interface StringListener {
   void onInput(String input) throws DispatchException;
}
