/*
 * Holds a response header and a body listing repayment options.
 */
package com.calnovan.xinleju.business.p2p.bean;

import java.util.List;

public class P2pRepaymentBeen {
    public ResponseHeader header;

    public class Body{
    	public List<P2pRepaymentChildBeen> repaymentLimitlist;
    }

    public Body body;
}
