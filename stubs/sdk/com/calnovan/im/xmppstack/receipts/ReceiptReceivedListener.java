package com.calnovan.im.xmppstack.receipts;

/**
 * Stand-in for ReceiptReceivedListener of the maker's copy of Smack 4.0: besides Smack 4.0.7's
 * from, to and id it is handed the receipt's ret, time and reason.
 */
public interface ReceiptReceivedListener {

	void onReceiptReceived(String fromJid, String toJid, String receiptId, boolean ret, String time, String reason);
}
