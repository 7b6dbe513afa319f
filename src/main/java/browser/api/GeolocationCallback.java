/*
 * Answers one origin's location request; retain says whether to keep the choice.
 */
package browser.api;

public interface GeolocationCallback {

    void invoke(String origin, boolean allow, boolean retain);
}
