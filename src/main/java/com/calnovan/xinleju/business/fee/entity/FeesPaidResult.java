/*
 * Holds a paged list of paid-fee rows in a tree whose outer object wraps a Message, and that
 * Message has a Head of status and paging values and a Lists wrapper around FeesPaid rows. The
 * layout follows DebtsResult's, but each FeesPaid row adds charge fields such as ChargeDate,
 * ChargeMode, BillsSign, LateFeeAmount, ChargeAmount and ChargeAllAmount. Values enter only
 * through setters and leave through getters and toString, and nothing here computes, validates or
 * converts them.
 */
package com.calnovan.xinleju.business.fee.entity;

import java.util.List;

public final class FeesPaidResult {

    /**
     * Stays null until setMessage is called, and toString then prints Message=null.
     */
    private Message Message;

    public Message getMessage() {
        return Message;
    }

    public void setMessage(Message message) {
        Message = message;
    }

    @Override
    public String toString() {
        return "FeesPaidResult [Message=" + Message + "]";
    }

    public static final class Message {

        /**
         * Head and Lists are independent references, so setting one leaves the other as it was.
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
             * IsSucc, Counts and PageCount default to 0, so a Head that was never filled looks the
             * same as one that reports zero in each field.
             */
            private int IsSucc;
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
             * The list reference is stored and returned as is, so changes made through getList
             * show up in this object and in its toString.
             */
            private List<FeesPaid> List;

            public List<FeesPaid> getList() {
                return List;
            }

            public void setList(List<FeesPaid> list) {
                List = list;
            }

            @Override
            public String toString() {
                return "Lists [List=" + List + "]";
            }


            public static final class FeesPaid {
                /**
                 * This field alone starts with a lower-case letter; its accessors follow the same
                 * pattern as the rest, but any code that reaches fields by name must use this
                 * exact spelling.
                 */
                private String feesEndDate;
                private String FeesID;
                private String CostName;
                /**
                 * ChargeDate, FeeDueYearMonth and the other dates are plain strings, with no
                 * parsing or format check.
                 */
                private String ChargeDate;
                private String FeesDueDate;
                private String AccountsDueDate;
                private String FeesStateDate;
                private String BillsSign;
                private String RoomSign;
                private String FeeDueYearMonth;
                private String BusinessTypeName;
                private String ChargeMode;
                /**
                 * Amounts are float with about seven significant digits: 1000000.05 is held as
                 * 1000000.0625 and prints back as 1000000.06. No sum of DueAmount, WaivAmount and
                 * LateFeeAmount is checked against ChargeAmount, ChargeAllAmount or DebtsAmount.
                 */
                private float DueAmount;
                private float WaivAmount;
                private float LateFeeAmount;
                private float ChargeAmount;
                private float ChargeAllAmount;
                private float DebtsAmount;

                /**
                 * Accessors appear in alphabetical order, not field order, and each one reads or
                 * writes a single field.
                 */
                public String getAccountsDueDate() {
                    return AccountsDueDate;
                }

                public void setAccountsDueDate(String accountsDueDate) {
                    AccountsDueDate = accountsDueDate;
                }

                public String getBillsSign() {
                    return BillsSign;
                }

                public void setBillsSign(String billsSign) {
                    BillsSign = billsSign;
                }

                public String getBusinessTypeName() {
                    return BusinessTypeName;
                }

                public void setBusinessTypeName(String businessTypeName) {
                    BusinessTypeName = businessTypeName;
                }

                public float getChargeAllAmount() {
                    return ChargeAllAmount;
                }

                public void setChargeAllAmount(float chargeAllAmount) {
                    ChargeAllAmount = chargeAllAmount;
                }

                public float getChargeAmount() {
                    return ChargeAmount;
                }

                public void setChargeAmount(float chargeAmount) {
                    ChargeAmount = chargeAmount;
                }

                public String getChargeDate() {
                    return ChargeDate;
                }

                public void setChargeDate(String chargeDate) {
                    ChargeDate = chargeDate;
                }

                public String getChargeMode() {
                    return ChargeMode;
                }

                public void setChargeMode(String chargeMode) {
                    ChargeMode = chargeMode;
                }

                public String getCostName() {
                    return CostName;
                }

                public void setCostName(String costName) {
                    CostName = costName;
                }

                public float getDebtsAmount() {
                    return DebtsAmount;
                }

                public void setDebtsAmount(float debtsAmount) {
                    DebtsAmount = debtsAmount;
                }

                public float getDueAmount() {
                    return DueAmount;
                }

                public void setDueAmount(float dueAmount) {
                    DueAmount = dueAmount;
                }

                public String getFeeDueYearMonth() {
                    return FeeDueYearMonth;
                }

                public void setFeeDueYearMonth(String feeDueYearMonth) {
                    FeeDueYearMonth = feeDueYearMonth;
                }

                public String getFeesDueDate() {
                    return FeesDueDate;
                }

                public void setFeesDueDate(String feesDueDate) {
                    FeesDueDate = feesDueDate;
                }

                public String getFeesEndDate() {
                    return feesEndDate;
                }

                public void setFeesEndDate(String feesEndDate) {
                    // this. is required because the parameter has the same name as the field; a
                    // bare assignment would set the parameter to itself and leave the field null.
                    this.feesEndDate = feesEndDate;
                }

                public String getFeesID() {
                    return FeesID;
                }

                public void setFeesID(String feesID) {
                    FeesID = feesID;
                }

                public String getFeesStateDate() {
                    return FeesStateDate;
                }

                public void setFeesStateDate(String feesStateDate) {
                    FeesStateDate = feesStateDate;
                }

                public float getLateFeeAmount() {
                    return LateFeeAmount;
                }

                public void setLateFeeAmount(float lateFeeAmount) {
                    LateFeeAmount = lateFeeAmount;
                }

                public String getRoomSign() {
                    return RoomSign;
                }

                public void setRoomSign(String roomSign) {
                    RoomSign = roomSign;
                }

                public float getWaivAmount() {
                    return WaivAmount;
                }

                public void setWaivAmount(float waivAmount) {
                    WaivAmount = waivAmount;
                }

                @Override
                public String toString() {
                    // Fields print in case-insensitive alphabetical order, with feesEndDate in its
                    // lower-case form; null strings print as null and floats print through
                    // Float.toString.
                    return "FeesPaid [AccountsDueDate=" + AccountsDueDate + ", BillsSign=" + BillsSign + ", BusinessTypeName=" + BusinessTypeName + ", ChargeAllAmount=" + ChargeAllAmount + ", ChargeAmount=" + ChargeAmount + ", ChargeDate=" + ChargeDate + ", ChargeMode=" + ChargeMode + ", CostName=" + CostName + ", DebtsAmount=" + DebtsAmount + ", DueAmount=" + DueAmount + ", FeeDueYearMonth=" + FeeDueYearMonth + ", FeesDueDate=" + FeesDueDate + ", feesEndDate=" + feesEndDate + ", FeesID=" + FeesID + ", FeesStateDate=" + FeesStateDate + ", LateFeeAmount=" + LateFeeAmount + ", RoomSign=" + RoomSign + ", WaivAmount=" + WaivAmount + "]";
                }

            }
        }
    }
}
