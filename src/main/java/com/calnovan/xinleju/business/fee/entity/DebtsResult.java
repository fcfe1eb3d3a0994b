/*
 * Holds a paged result tree in which the outer object wraps a Message, and that Message pairs a
 * Head of status and paging values with a Lists wrapper around DebtsBill rows. Each row carries
 * room, cost, date and amount fields. Every nested class is a mutable holder: getters return the
 * stored references as they are and setters replace them, so a caller that edits a returned list
 * edits this object. toString chains down the tree, so printing the outer object prints the Head
 * and, for the usual list types, every row.
 */
package com.calnovan.xinleju.business.fee.entity;

import java.util.List;

public final class DebtsResult {

    /**
     * Only getNotifyUrl reads this field, no method in this class writes it, and toString leaves
     * it out, so it reads null on any object built through these methods alone.
     */
    private String notifyUrl;
    /**
     * The field shares its name with the nested type Message; Java keeps variable and type names
     * apart, so in declarations Message still means the type.
     */
    private Message Message;

    public String getNotifyUrl() {
        return notifyUrl;
    }

    /**
     * The return type names the nested Message type in full; the simple name would resolve to the
     * same type here, because a type position cannot refer to the field.
     */
    public com.calnovan.xinleju.business.fee.entity.DebtsResult.Message getMessage() {
        return Message;
    }

    public void setMessage(com.calnovan.xinleju.business.fee.entity.DebtsResult.Message message) {
        Message = message;
    }

    @Override
    public String toString() {
        // Only Message is printed, and a null Message prints as Message=null.
        return "DebtsResult [Message=" + Message + "]";
    }

    public static final class Message {

        /**
         * Nothing here creates Head or Lists, so either stays null until its setter runs, and
         * callers must check before reading through them.
         */
        private Head Head;
        private Lists Lists;

        public Head getHead() {
            return Head;
        }

        public void setHead(Head head) {
            Head = head;
        }

        public Lists getLists() {
            return Lists;
        }

        public void setLists(Lists lists) {
            Lists = lists;
        }

        @Override
        public String toString() {
            return "Message [Head=" + Head + ", Lists=" + Lists + "]";
        }

        public static final class Head {

            private String ErrMsg;
            /**
             * IsSucc is kept as an int rather than a boolean, so the exact integer set is
             * preserved; all three ints default to 0 and ErrMsg to null when never set.
             */
            private int IsSucc;
            /**
             * Counts and PageCount are stored as given; nothing ties them to each other or to the
             * size of the list in Lists.
             */
            private int Counts;
            private int PageCount;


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

            public int getCounts() {
                return Counts;
            }

            public void setCounts(int counts) {
                Counts = counts;
            }

            public int getPageCount() {
                return PageCount;
            }

            public void setPageCount(int pageCount) {
                PageCount = pageCount;
            }

            @Override
            public String toString() {
                return "Head [ErrMsg=" + ErrMsg + ", IsSucc=" + IsSucc + ", Counts=" + Counts + ", PageCount=" + PageCount + "]";
            }

        }

        public static final class Lists {
            /**
             * The field is named List while its type is java.util.List; in a type position the
             * name resolves to the imported interface, so the clash compiles, and the list is held
             * by reference and may be null or empty.
             */
            private List<DebtsBill> List;

            public List<DebtsBill> getList() {
                return List;
            }

            public void setList(List<DebtsBill> list) {
                List = list;
            }

            @Override
            public String toString() {
                return "Lists [List=" + List + "]";
            }

            public static final class DebtsBill {
                /**
                 * All date fields are plain strings, so no format is parsed or checked here.
                 */
                private String FeesID;
                private String RoomSign;
                private String CostName;
                private String FeesDueDate;
                private String AccountsDueDate;
                private String FeesStartDate;
                private String FeesEndDate;
                /**
                 * Amounts are float with about seven significant digits: 123456.78 is held as
                 * 123456.78125 and prints back as 123456.78. No relation among the five amounts is
                 * computed or enforced, and each holds whatever was set.
                 */
                private float DueAmount;
                private float PaidAmount;
                private float PrecAmount;
                private float WaivAmount;
                private float DebtsAmount;

                public String getFeesID() {
                    return FeesID;
                }

                public void setFeesID(String feesID) {
                    FeesID = feesID;
                }

                public String getRoomSign() {
                    return RoomSign;
                }

                public void setRoomSign(String roomSign) {
                    RoomSign = roomSign;
                }

                public String getCostName() {
                    return CostName;
                }

                public void setCostName(String costName) {
                    CostName = costName;
                }

                public String getFeesDueDate() {
                    return FeesDueDate;
                }

                public void setFeesDueDate(String feesDueDate) {
                    FeesDueDate = feesDueDate;
                }

                public String getAccountsDueDate() {
                    return AccountsDueDate;
                }

                public void setAccountsDueDate(String accountsDueDate) {
                    AccountsDueDate = accountsDueDate;
                }

                public String getFeesStartDate() {
                    return FeesStartDate;
                }

                public void setFeesStartDate(String feesStartDate) {
                    FeesStartDate = feesStartDate;
                }

                public String getFeesEndDate() {
                    return FeesEndDate;
                }

                public void setFeesEndDate(String feesEndDate) {
                    FeesEndDate = feesEndDate;
                }

                public float getDueAmount() {
                    return DueAmount;
                }

                public void setDueAmount(float dueAmount) {
                    DueAmount = dueAmount;
                }

                public float getPaidAmount() {
                    return PaidAmount;
                }

                public void setPaidAmount(float paidAmount) {
                    PaidAmount = paidAmount;
                }

                public float getPrecAmount() {
                    return PrecAmount;
                }

                public void setPrecAmount(float precAmount) {
                    PrecAmount = precAmount;
                }

                public float getWaivAmount() {
                    return WaivAmount;
                }

                public void setWaivAmount(float waivAmount) {
                    WaivAmount = waivAmount;
                }

                public float getDebtsAmount() {
                    return DebtsAmount;
                }

                public void setDebtsAmount(float debtsAmount) {
                    DebtsAmount = debtsAmount;
                }

                @Override
                public String toString() {
                    // The printed label is the literal Debt, not the class name; null strings
                    // print as null and floats print through Float.toString, so an unset amount
                    // shows as 0.0.
                    return "Debt [FeesID=" + FeesID + ", RoomSign=" + RoomSign + ", CostName=" + CostName + ", FeesDueDate=" + FeesDueDate + ", AccountsDueDate=" + AccountsDueDate + ", FeesStartDate=" + FeesStartDate + ", FeesEndDate=" + FeesEndDate + ", DueAmount=" + DueAmount + ", PaidAmount=" + PaidAmount + ", PrecAmount=" + PrecAmount + ", WaivAmount=" + WaivAmount + ", DebtsAmount=" + DebtsAmount + "]";
                }

            }

        }
    }
}
