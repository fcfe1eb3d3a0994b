/*
 * Holds a response header and a body describing a bank card: its image, name, number and amount
 * limits.
 */
package com.calnovan.xinleju.business.p2p.bean;

public class P2pVoucherBeen {
    public ResponseHeader header;

    /**
     * An inner class rather than a static one, so each Body belongs to an enclosing instance.
     */
    public class Body{
    	public String cardimgurl;
    	public String cardname;
    	public String cardnum;
    	public String singelmaxamount;
    	public String maxamount;
    	public String monthamount;
    	public String counterFee;
    }

    public Body body;
}
