// Stand-in for xUtils 2 (com.lidroid.xutils.http.RequestParams): the headers and body of a request
// that HttpUtils sends.
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only headers and a body entity; xUtils' RequestParams also takes query and body parameters
 * (addQueryStringParameter, addBodyParameter).
 */
public class RequestParams {

    private final List<Header> headers = new ArrayList<Header>();
    private HttpEntity bodyEntity;

    public void addHeader(String name, String value) {
        headers.add(new BasicHeader(name, value));
    }

    /** Replaces every header of that name. */
    public void setHeader(String name, String value) {
        for (Iterator<Header> it = headers.iterator(); it.hasNext();) {
            if (it.next().getName().equalsIgnoreCase(name)) {
                it.remove();
            }
        }
        addHeader(name, value);
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public HttpEntity getEntity() {
        return bodyEntity;
    }
}
