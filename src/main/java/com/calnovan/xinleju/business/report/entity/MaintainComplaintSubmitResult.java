/*
 * Holds the parsed reply to a comment submission. CommentActivity reads it with Gson, checks
 * Head.IsSucc for 1 and falls back to Head.ErrMsg for the failure text. Capitalised field names
 * match JSON keys under Gson's default naming, so renaming a field leaves it silently unset.
 */
package com.calnovan.xinleju.business.report.entity;

public final class MaintainComplaintSubmitResult {
    private Message Message;

    public Message getMessage() {
        return Message;
    }

    public void setMessage(Message message) {
        Message = message;
    }

    @Override
    public String toString() {
        return "ComplaintResult [Message=" + Message + "]";
    }

    public static final class Message {
        /**
         * The incident identifier carried in the reply; CommentActivity does not read it.
         */
        private String IncidentID;
        private Head Head;

        public String getIncidentID() {
            return IncidentID;
        }

        public void setIncidentID(String IncidentID) {
            this.IncidentID = IncidentID;
        }

        public Head getHead() {
            return Head;
        }

        public void setHead(Head head) {
            Head = head;
        }

        @Override
        public String toString() {
            return "Message [IncidentID=" + IncidentID + ", Head=" + Head + "]";
        }

        public static final class Head {
            private String ErrMsg;
            /**
             * CommentActivity treats 1 as success; any other value, including the default 0 when
             * the key is absent, is handled as failure.
             */
            private int IsSucc;

            public String getErrMsg() {
                return ErrMsg;
            }

            public void setErrMsg(String ErrMsg) {
                this.ErrMsg = ErrMsg;
            }

            public int getIsSucc() {
                return IsSucc;
            }

            public void setIsSucc(int IsSucc) {
                this.IsSucc = IsSucc;
            }

            @Override
            public String toString() {
                return "Head [ErrMsg=" + ErrMsg + ", IsSucc=" + IsSucc + "]";
            }
        }
    }
}
