// Stand-in for xUtils 2 (com.lidroid.xutils.exception.HttpException): why a request failed; its
// message is the HTTP reason phrase or the I/O error's message.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
