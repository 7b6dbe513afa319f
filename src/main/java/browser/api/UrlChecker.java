/*
 * Static check whose canHandleUrl answers false for every tab and URL.
 */
package browser.api;

public final class UrlChecker{
	
	public static boolean canHandleUrl(WebTab webview,String url){
		return false;
	}
	
}
