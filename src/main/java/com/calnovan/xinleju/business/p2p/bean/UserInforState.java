/*
 * Holds a response header and a body with the user's status, registration details and bound card
 * details. Body and its two nested classes are inner classes, not static ones, so each instance of
 * them belongs to an enclosing instance.
 */
package com.calnovan.xinleju.business.p2p.bean;

public class UserInforState {
    public ResponseHeader header;

    public class Body{
        public String status;
        public RegisterInfo registerInfo;
        public BandCardInfo bandCardInfo;

        public class RegisterInfo{
            public String userName;
            public String mobile;
            public String identifyNum;
        }

        public class BandCardInfo{
            public String mobile;
            public String cardNo;
            public String bankName;
        }
    }

    public Body body;
}
