package app.base;

/**
 * Base of the helpers; declares no behaviour.
 */
public abstract class BaseHelper {
}
