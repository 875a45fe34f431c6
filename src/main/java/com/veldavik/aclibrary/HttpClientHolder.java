/*
 * Holds one shared HttpClient, created when this class is first used.
 */
package com.veldavik.aclibrary;

class HttpClientHolder {
    static final HttpClient httpClient = new HttpClient();
}
