package webapi;

/**
 * A web view's back/forward history as WebRequestConverter hands it out.
 */
public interface BackForwardList {
}
