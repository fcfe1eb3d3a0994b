// Stand-in for the UMPay quick-pay SDK (com.umpay.quickpay.UmpPayInfoBean): the payer details the app
// may fill in before paying; the app passes it empty.
package com.umpay.quickpay;

public class UmpPayInfoBean {
}
