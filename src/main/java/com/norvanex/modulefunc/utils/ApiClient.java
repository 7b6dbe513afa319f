package com.norvanex.modulefunc.utils;

/**
 * Second name of CloudApiClient: the same client of the app's API server, so ApiClient.getInstance()
 * and ApiClient.ApiCallback are CloudApiClient's own.
 */
public class ApiClient extends CloudApiClient {

    private ApiClient() {
    }
}
