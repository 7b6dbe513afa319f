package callbacks;

import java.util.ArrayList;
import java.util.List;

import errors.DispatchException;

/**
 * Sends one string array to every listener and reports all their failures together at the end.
 */
public class CompositeStringArrayListener {
	/**
	 * Always empty in this class, so dispatchAll returns at once.
	 */
	private List<StringArrayListener> listeners = new ArrayList<StringArrayListener>();

	public void dispatchAll(String[] inputs) throws DispatchException {
		if (listeners.isEmpty()) {
			return;
		}

        /* if any one of the listeners throws an Exception
		 * we want to be able to report that back to the
		 * client.
		 */
		StringBuilder problemBuilder = null;
		for (StringArrayListener sl : listeners) {
			try {
				sl.onInputs(inputs);
			} catch ( DispatchException ex) {
                if (problemBuilder == null) {
                    // Same sizing as the single-string case: a 10-character message gives 36,
                    // raised to at least 512.
                    int initialSize = (ex.getMessage().length() + 2) * 3;
                    problemBuilder = new StringBuilder(Math.max(initialSize, 512));
                }
                problemBuilder.append(ex.getMessage());
                problemBuilder.append("\n");
			}
		}
		// Throws one exception whose message is the failure messages, one per line, in listener
		// order.
		if (problemBuilder != null && problemBuilder.length() > 0) {
			throw new DispatchException(problemBuilder.toString());
		}
	}
}
