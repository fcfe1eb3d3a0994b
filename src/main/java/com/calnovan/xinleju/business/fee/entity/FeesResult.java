/*
 * Holds a paged list of fee entries grouped by a YearMonth string, in a tree whose outer object
 * wraps a Message with a Head of status and paging values and a Lists wrapper around Fee entries.
 * Each Fee has ten float totals and a DetailList of Detail rows, and each Detail carries a FeesID,
 * a CostName and ten amounts that match those totals one for one. The data therefore runs two
 * levels below Lists. All types are plain mutable holders: no total is computed from its details,
 * and toString walks the whole tree down to every Detail.
 */
package com.calnovan.xinleju.business.fee.entity;

import java.util.List;

public final class FeesResult {


    /**
     * Stays null until setMessage is called.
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
        // The prefix printed is this literal, FeetsResult, not the class name, so log text carries
        // that spelling.
        return "FeetsResult [Message=" + Message + "]";
    }


    public static final class Message {

        /**
         * Head and Lists are set separately, and either may be null.
         */
        private Head Head;

        /**
         * toString sits between the two field declarations; Java lets a method read an instance
         * field declared after it, so Lists here is the field below.
         */
        @Override
        public String toString() {
            return "Message [Head=" + Head + ", Lists=" + Lists + "]";
        }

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

        /**
         * It has the same four fields as the Heads in DebtsResult and FeesPaidResult but is a
         * separate type, so values cannot be assigned across them.
         */
        public static final class Head {
            private String ErrMsg;
            private int IsSucc;
            /**
             * Counts and PageCount are held as given and default to 0; nothing derives PageCount
             * from Counts or checks either against the list size.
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
             * In a type position the name List resolves to the imported java.util.List, so the
             * field named List compiles despite the clash; it is held by reference and may be null
             * or empty.
             */
            private List<Fee> List;

            public List<Fee> getList() {
                return List;
            }

            public void setList(List<Fee> list) {
                List = list;
            }

            @Override
            public String toString() {
                return "Lists [List=" + List + "]";
            }

            /**
             * Code outside refers to this class as FeesResult.Message.Lists.Fee, and to Detail one
             * level further down.
             */
            public static final class Fee {
                /**
                 * YearMonth is unparsed text, so the grouping key is whatever string was set, and
                 * nothing checks that each Fee in the list has a distinct YearMonth.
                 */
                private String YearMonth;
                /**
                 * Totals are stored, not recalculated from DetailList, so a caller that edits
                 * Detail rows and wants the totals to agree must update them itself.
                 */
                private float TotalDueAmount;
                private float TotalBankAmount;
                private float TotalFreezeAmount;
                /**
                 * The totals are floats: if a caller adds ten details of 0.1f in float arithmetic,
                 * the sum comes out as 1.0000001 rather than 1.0.
                 */
                private float TotalMayPayAmount;
                private float TotalPaidAmount;
                private float TotalPrePaidAmount;
                private float TotalPrecAmount;
                private float TotalDebtsAmount;
                private float TotalWaivAmount;
                private float TotalRefundAmount;
                /**
                 * DetailList is held by reference and may be null or empty, and an empty list
                 * prints as [].
                 */
                private List<Detail> DetailList;

                public List<Detail> getDetailList() {
                    return DetailList;
                }

                public void setDetailList(List<Detail> detailList) {
                    DetailList = detailList;
                }

                public float getTotalBankAmount() {
                    return TotalBankAmount;
                }

                public void setTotalBankAmount(float totalBankAmount) {
                    TotalBankAmount = totalBankAmount;
                }

                public float getTotalDebtsAmount() {
                    return TotalDebtsAmount;
                }

                public void setTotalDebtsAmount(float totalDebtsAmount) {
                    TotalDebtsAmount = totalDebtsAmount;
                }

                public float getTotalDueAmount() {
                    return TotalDueAmount;
                }

                public void setTotalDueAmount(float totalDueAmount) {
                    TotalDueAmount = totalDueAmount;
                }

                public float getTotalFreezeAmount() {
                    return TotalFreezeAmount;
                }

                public void setTotalFreezeAmount(float totalFreezeAmount) {
                    TotalFreezeAmount = totalFreezeAmount;
                }

                public float getTotalMayPayAmount() {
                    return TotalMayPayAmount;
                }

                public void setTotalMayPayAmount(float totalMayPayAmount) {
                    TotalMayPayAmount = totalMayPayAmount;
                }

                public float getTotalPaidAmount() {
                    return TotalPaidAmount;
                }

                public void setTotalPaidAmount(float totalPaidAmount) {
                    TotalPaidAmount = totalPaidAmount;
                }

                public float getTotalPrecAmount() {
                    return TotalPrecAmount;
                }

                public void setTotalPrecAmount(float totalPrecAmount) {
                    TotalPrecAmount = totalPrecAmount;
                }

                public float getTotalPrePaidAmount() {
                    return TotalPrePaidAmount;
                }

                public void setTotalPrePaidAmount(float totalPrePaidAmount) {
                    TotalPrePaidAmount = totalPrePaidAmount;
                }

                public float getTotalRefundAmount() {
                    return TotalRefundAmount;
                }

                public void setTotalRefundAmount(float totalRefundAmount) {
                    TotalRefundAmount = totalRefundAmount;
                }

                public float getTotalWaivAmount() {
                    return TotalWaivAmount;
                }

                public void setTotalWaivAmount(float totalWaivAmount) {
                    TotalWaivAmount = totalWaivAmount;
                }

                public String getYearMonth() {
                    return YearMonth;
                }

                public void setYearMonth(String yearMonth) {
                    YearMonth = yearMonth;
                }

                @Override
                public String toString() {
                    // DetailList prints first, so the text for one Fee holds the full text of
                    // every Detail before its totals.
                    return "Fee [DetailList=" + DetailList + ", TotalBankAmount=" + TotalBankAmount + ", TotalDebtsAmount=" + TotalDebtsAmount + ", TotalDueAmount=" + TotalDueAmount + ", TotalFreezeAmount=" + TotalFreezeAmount + ", TotalMayPayAmount=" + TotalMayPayAmount + ", TotalPaidAmount=" + TotalPaidAmount + ", TotalPrecAmount=" + TotalPrecAmount + ", TotalPrePaidAmount=" + TotalPrePaidAmount + ", TotalRefundAmount=" + TotalRefundAmount + ", TotalWaivAmount=" + TotalWaivAmount + ", YearMonth=" + YearMonth + "]";
                }


                public static final class Detail {

                    /**
                     * FeesID and CostName are stored as given; nothing requires FeesID to be
                     * unique within a DetailList.
                     */
                    private String FeesID;
                    private String CostName;
                    /**
                     * Each amount defaults to 0.0 when unset, so a missing value and a real zero
                     * look the same.
                     */
                    private float BankAmount;
                    private float DebtsAmount;
                    private float DueAmount;
                    private float FreezeAmount;
                    private float MayPayAmount;
                    private float PaidAmount;
                    private float PrecAmount;
                    private float PrePaidAmount;
                    private float RefundAmount;
                    private float WaivAmount;

                    public String getFeesID() {
                        return FeesID;
                    }

                    public void setFeesID(String feesID) {
                        FeesID = feesID;
                    }

                    public String getCostName() {
                        return CostName;
                    }

                    public void setCostName(String costName) {
                        CostName = costName;
                    }

                    public float getBankAmount() {
                        return BankAmount;
                    }

                    public void setBankAmount(float bankAmount) {
                        BankAmount = bankAmount;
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

                    public float getFreezeAmount() {
                        return FreezeAmount;
                    }

                    public void setFreezeAmount(float freezeAmount) {
                        FreezeAmount = freezeAmount;
                    }

                    public float getMayPayAmount() {
                        return MayPayAmount;
                    }

                    public void setMayPayAmount(float mayPayAmount) {
                        MayPayAmount = mayPayAmount;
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

                    public float getPrePaidAmount() {
                        return PrePaidAmount;
                    }

                    public void setPrePaidAmount(float prePaidAmount) {
                        PrePaidAmount = prePaidAmount;
                    }

                    public float getRefundAmount() {
                        return RefundAmount;
                    }

                    public void setRefundAmount(float refundAmount) {
                        RefundAmount = refundAmount;
                    }

                    public float getWaivAmount() {
                        return WaivAmount;
                    }

                    public void setWaivAmount(float waivAmount) {
                        WaivAmount = waivAmount;
                    }

                    @Override
                    public String toString() {
                        // Prints FeesID and CostName first, then the ten amounts in field
                        // declaration order.
                        return "Detail [FeesID=" + FeesID + ", CostName=" + CostName + ", BankAmount=" + BankAmount + ", DebtsAmount=" + DebtsAmount + ", DueAmount=" + DueAmount + ", FreezeAmount=" + FreezeAmount + ", MayPayAmount=" + MayPayAmount + ", PaidAmount=" + PaidAmount + ", PrecAmount=" + PrecAmount + ", PrePaidAmount=" + PrePaidAmount + ", RefundAmount=" + RefundAmount + ", WaivAmount=" + WaivAmount + "]";
                    }

                }

            }
        }
    }
}
