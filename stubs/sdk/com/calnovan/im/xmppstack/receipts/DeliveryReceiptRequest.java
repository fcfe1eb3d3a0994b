package com.calnovan.im.xmppstack.receipts;

/**
 * Stand-in for DeliveryReceiptRequest of the maker's copy of Smack 4.0: Smack 4.0.7's XEP-0184
 * request.
 */
public class DeliveryReceiptRequest extends org.jivesoftware.smackx.receipts.DeliveryReceiptRequest {
}
