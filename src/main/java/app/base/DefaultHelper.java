/*
 * Declares a final helper that adds nothing to BaseHelper beyond a public no-argument constructor.
 */
package app.base;

public final class DefaultHelper extends BaseHelper {


    public DefaultHelper() {
    }
}
