/*
 * Holds a single total in a tree whose outer object wraps a Message, which carries one float
 * TotalAmount and a Head with only ErrMsg and IsSucc, with no paging values and no row list.
 * Setters replace the nested objects by reference, and toString prints the tree down to Head.
 */
package com.calnovan.xinleju.business.fee.entity;

public final class DebtsTotalResult {

    private Message Message;

    public Message getMessage() {
        return Message;
    }

    public void setMessage(Message message) {
        Message = message;
    }


    @Override
    public String toString() {
        return "DebtsTotalResult [Message=" + Message + "]";
    }


    public static final class Message {
        /**
         * TotalAmount is 0.0 until set and is stored as received; it is not summed from any rows
         * here.
         */
        private float TotalAmount;
        private Head Head;

        public float getTotalAmount() {
            return TotalAmount;
        }

        public void setTotalAmount(float totalAmount) {
            TotalAmount = totalAmount;
        }

        public Head getHead() {
            return Head;
        }

        public void setHead(Head head) {
            Head = head;
        }


        @Override
        public String toString() {
            return "Message [TotalAmount=" + TotalAmount + ", Head=" + Head + "]";
        }

        public static final class Head {
            /**
             * A separate type from the Heads in the other result classes, so a value of one cannot
             * be assigned to a field of another.
             */
            private String ErrMsg;
            private int IsSucc;

            public String getErrMsg() {
                return ErrMsg;
            }

            public void setErrMsg(String errMsg) {
                ErrMsg = errMsg;
            }

            public int getIsSucc() {
                return IsSucc;
            }

            public void setIsSucc(int isSucc) {
                IsSucc = isSucc;
            }

            @Override
            public String toString() {
                return "Head [ErrMsg=" + ErrMsg + ", IsSucc=" + IsSucc + "]";
            }

        }
    }
}
