/*
 * Callback that receives a whole String array per call and may throw DispatchException.
 */
package callbacks;

import errors.DispatchException;

public interface StringArrayListener {
	void onInputs(String[] inputs) throws DispatchException;
}
