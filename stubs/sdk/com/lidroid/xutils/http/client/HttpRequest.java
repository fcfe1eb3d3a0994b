// Stand-in for xUtils 2 (com.lidroid.xutils.http.client.HttpRequest): holds the request methods that
// HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }

    private HttpRequest() {
    }
}
