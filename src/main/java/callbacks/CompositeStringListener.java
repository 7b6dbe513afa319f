package callbacks;

import java.util.ArrayList;
import java.util.List;

import errors.DispatchException;

/**
 * Sends one string to every listener and reports all their failures together at the end.
 */
public class CompositeStringListener {
	/**
	 * Always empty in this class, so dispatch returns at once.
	 */
	private List<StringListener> listeners = new ArrayList<StringListener>();

	public void dispatch(String input) throws DispatchException {
		if (listeners.isEmpty()) {
			return;
		}

        /* if any one of the listeners throws an Exception
		 * we want to be able to report that back to the
		 * client.
		 */
		StringBuilder problemBuilder = null;
		for (StringListener sl : listeners) {
			try
            {
				sl.onInput(input);
			} catch ( DispatchException ex) {
                if (problemBuilder == null) {
                    // Sized from the first message: a 10-character message gives (10+2)*3 = 36,
                    // raised to at least 512. A null message throws here.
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
