/*
 * Declares an empty final class with no fields or methods.
 */
package browser.jiexi;

public final class EmptyHolder {

}
