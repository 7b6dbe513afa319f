/*
 * Marker interface that declares no methods.
 */
package browser.api;

public interface WebViewHistory{
}
