/*
 * Always reports failure to the callback; selector goes unused.
 */
package com.norvanex.modulefunc.utils;

public final class ViewHelper {

  public static void apply(CloudApiClient.ApiCallback callback,
      String selector) {
    callback.onFailure2();
  }
}
