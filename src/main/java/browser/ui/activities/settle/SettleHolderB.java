/*
 * A public final class with no fields, methods or behavior.
 */
package browser.ui.activities.settle;

final public class SettleHolderB {
}
