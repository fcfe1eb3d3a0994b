/*
 * Defines a checked exception for the IM SDK with five nested subclasses, one for each kind of
 * failure: a parameter over its length limit, a bad file message, a receipt id that cannot be
 * obtained, an illegal message type, and no usable connection. Each subclass offers the same three
 * constructors (a cause, a message, or nothing) and passes them on to the base class. Callers can
 * catch XYREIMException to handle every kind at once, or catch one subclass to handle a single
 * case.
 */
package com.calnovan.imsdk.exception;

/**
 * This extends Exception, not RuntimeException. Any method that throws it or a subclass must
 * declare it, and callers must catch or rethrow it.
 */
public class XYREIMException extends Exception {
    private static final long serialVersionUID = -6950454360338141169L;

    public XYREIMException(String erroMsg) {
        super(erroMsg);
    }

    /**
     * When only a cause is given, Throwable sets the message to the cause's toString.
     */
    public XYREIMException(Throwable e) {
        super(e);
    }

    /**
     * 部分参数超过最大长度.
     */
    public static class ParameterLengthException extends XYREIMException {
        private static final long serialVersionUID = 7113262920286745295L;

        public ParameterLengthException(Throwable cause) {
            super(cause);
        }

        public ParameterLengthException(String msg) {
            super(msg);
        }

        /**
         * The no-argument form passes an empty message, so getMessage returns an empty string
         * rather than null.
         */
        public ParameterLengthException() {
            super("");
        }
    }

    /**
     * 非法文件消息.
     */
    public static class WrongFileMessageException extends XYREIMException {
        private static final long serialVersionUID = -7473870307549596661L;

        public WrongFileMessageException(Throwable cause) {
            super(cause);
        }

        public WrongFileMessageException(String msg) {
            super(msg);
        }

        public WrongFileMessageException() {
            super("");
        }
    }

    /**
     * 无法获得回执Id.
     */
    public static class WrongReceiptIDException extends XYREIMException {
        private static final long serialVersionUID = -4427489306041206843L;

        public WrongReceiptIDException(Throwable cause) {
            super(cause);
        }

        public WrongReceiptIDException(String msg) {
            super(msg);
        }

        public WrongReceiptIDException() {
            super("");
        }
    }

    /**
     * 非法的消息类型.
     */
    public static class MessageTypeException extends XYREIMException {

        private static final long serialVersionUID = 4243403608040524505L;

        public MessageTypeException(Throwable cause) {
            super(cause);
        }

        public MessageTypeException(String msg) {
            super(msg);
        }

        public MessageTypeException() {
            super("");
        }
    }

    /**
     * 无可用连接
     */
    public static class NoConnectionException extends XYREIMException {

        public NoConnectionException(Throwable cause) {
            super(cause);
        }

        public NoConnectionException(String msg) {
            super(msg);
        }

        public NoConnectionException() {
            super("");
        }

        private static final long serialVersionUID = 825230628654101081L;

    }
}
