/*
 * Holds a parsed reply that lists incident records as nested plain objects. The outer wrapper
 * carries one Message, which splits into a Head with status and paging figures and a Lists holder
 * whose List has one History per incident. Every field name is capitalised, so with Gson's default
 * naming (which CommentActivity uses for the sibling submit result) each field binds to the JSON
 * key of identical spelling and case. Nothing here validates or computes: values arrive through
 * the setters or by reflection and leave through the getters and toString. Only History defines
 * equals and hashCode, so rows compare by content while the wrapper types compare by identity.
 */
package com.calnovan.xinleju.business.report.entity;

import java.util.List;

/**
 * Instances start with a null Message until a setter or a JSON reader fills them, so callers must
 * null-check at each level before descending.
 */
public final class MaintainComplaintHistoryResult {
    /**
     * Field and nested type share the name Message; Java reads the first word as the type, and
     * later bare uses inside methods refer to this field.
     */
    private Message Message;

    public Message getMessage() {
        return Message;
    }

    /**
     * The parameter is lower-case, so the bare capitalised name on the left of the assignment is
     * the field and no this prefix is needed.
     */
    public void setMessage(Message message) {
        Message = message;
    }

    @Override
    public String toString() {
        // Delegates to Message.toString, which in turn nests Head and Lists, so one call renders
        // the whole tree; a null Message prints as the text null instead of throwing.
        return "ComplaintResult [Message=" + Message + "]";
    }

    /**
     * Top level of the reply body, with Head for status and Lists for the rows; either stays null
     * if the reply lacks that part.
     */
    public static final class Message {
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
            // String concatenation turns a null Head or Lists into the literal null rather than
            // throwing.
            return "Message [Head=" + Head + ", Lists=" + Lists + "]";
        }

        /**
         * Status and paging block of the reply; it only stores values and draws no conclusions
         * from them.
         */
        public static final class Head {

            private String ErrMsg;
            /**
             * In the submit reply CommentActivity treats 1 as success, but here the flag is only
             * stored; as an int it stays 0 if never set, so an absent flag reads the same as 0.
             */
            private int IsSucc;
            /**
             * Counts and PageCount are independent ints with no relation between them enforced
             * here; both stay 0 if never set.
             */
            private int Counts;
            private int PageCount;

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

            public int getCounts() {
                return Counts;
            }

            public void setCounts(int Counts) {
                this.Counts = Counts;
            }

            public int getPageCount() {
                return PageCount;
            }

            public void setPageCount(int PageCount) {
                this.PageCount = PageCount;
            }

            @Override
            public String toString() {
                return "Head [ErrMsg=" + ErrMsg + ", IsSucc=" + IsSucc + ", Counts=" + Counts + ", PageCount=" + PageCount + "]";
            }
        }

        public static final class Lists {
            /**
             * Named after the java.util type; the declaration still reads List<History> as the
             * type, and bare uses of the name in methods refer to this field.
             */
            private List<History> List;

            /**
             * Returns the stored reference itself, so changes the caller makes to the list show up
             * here; it is null if never set.
             */
            public List<History> getList() {
                return List;
            }

            /**
             * Keeps the caller's list reference as given, with no copy and no null check.
             */
            public void setList(List<History> list) {
                List = list;
            }

            @Override
            public String toString() {
                return "Lists [List=" + List + "]";
            }

            /**
             * One incident row; all sixteen fields are strings, including dates and fees, so this
             * class does no parsing or formatting of them.
             */
            public static final class History {

                private String CustComments;
                private String DealMan;
                private String DealSituation;
                private String DealState;
                private String DispDate;
                private String DispMan;
                private String DispType;
                private String IncidentContent;
                private String IncidentDate;
                /**
                 * Held as text, so any arithmetic on the fee needs a conversion by the caller.
                 */
                private String IncidentFees;
                private String IncidentID;
                private String MainEndDate;
                private String Pic;
                private String RoomSign;
                private String ServiceQuality;
                private String SignDate;

                public String getCustComments() {
                    return CustComments;
                }

                public void setCustComments(String CustComments) {
                    this.CustComments = CustComments;
                }

                public String getDealMan() {
                    return DealMan;
                }

                public void setDealMan(String DealMan) {
                    this.DealMan = DealMan;
                }

                public String getDealSituation() {
                    return DealSituation;
                }

                public void setDealSituation(String DealSituation) {
                    this.DealSituation = DealSituation;
                }

                public String getDealState() {
                    return DealState;
                }

                public void setDealState(String DealState) {
                    this.DealState = DealState;
                }

                public String getDispDate() {
                    return DispDate;
                }

                public void setDispDate(String DispDate) {
                    this.DispDate = DispDate;
                }

                public String getDispMan() {
                    return DispMan;
                }

                public void setDispMan(String DispMan) {
                    this.DispMan = DispMan;
                }

                public String getDispType() {
                    return DispType;
                }

                public void setDispType(String DispType) {
                    this.DispType = DispType;
                }

                public String getIncidentContent() {
                    return IncidentContent;
                }

                public void setIncidentContent(String IncidentContent) {
                    this.IncidentContent = IncidentContent;
                }

                public String getIncidentDate() {
                    return IncidentDate;
                }

                public void setIncidentDate(String IncidentDate) {
                    this.IncidentDate = IncidentDate;
                }

                public String getIncidentFees() {
                    return IncidentFees;
                }

                public void setIncidentFees(String IncidentFees) {
                    this.IncidentFees = IncidentFees;
                }

                public String getIncidentID() {
                    return IncidentID;
                }

                public void setIncidentID(String IncidentID) {
                    this.IncidentID = IncidentID;
                }

                public String getMainEndDate() {
                    return MainEndDate;
                }

                public void setMainEndDate(String MainEndDate) {
                    this.MainEndDate = MainEndDate;
                }

                public String getPic() {
                    return Pic;
                }

                public void setPic(String Pic) {
                    this.Pic = Pic;
                }

                public String getRoomSign() {
                    return RoomSign;
                }

                public void setRoomSign(String RoomSign) {
                    this.RoomSign = RoomSign;
                }

                public String getServiceQuality() {
                    return ServiceQuality;
                }

                public void setServiceQuality(String ServiceQuality) {
                    this.ServiceQuality = ServiceQuality;
                }

                public String getSignDate() {
                    return SignDate;
                }

                public void setSignDate(String SignDate) {
                    this.SignDate = SignDate;
                }

                @Override
                public String toString() {
                    // Prints every field in declaration order; null fields appear as the text
                    // null.
                    return "History [CustComments=" + CustComments + ", DealMan=" + DealMan + ", DealSituation=" + DealSituation + ", DealState=" + DealState + ", DispDate=" + DispDate + ", DispMan=" + DispMan + ", DispType=" + DispType + ", "
                            + "IncidentContent=" + IncidentContent + ", IncidentDate=" + IncidentDate + ", IncidentFees=" + IncidentFees + ", IncidentID=" + IncidentID + ", MainEndDate=" + MainEndDate + ", Pic=" + Pic + ", RoomSign=" + RoomSign
                            + ", ServiceQuality=" + ServiceQuality + ", SignDate=" + SignDate + "]";
                }

                /**
                 * Two rows are equal only when both are exactly History and all sixteen fields
                 * match, with two nulls counting as a match and a null against a non-null as a
                 * mismatch.
                 */
                @Override
                public boolean equals(Object o) {
                    if (this == o) {
                        return true;
                    }
                    // getClass compares exact runtime classes; because History is final, this
                    // behaves the same as an instanceof check.
                    if (o == null || getClass() != o.getClass()) {
                        return false;
                    }

                    History history = (History) o;

                    // Each check returns on the first differing field, so the order of the checks
                    // affects only speed, not the result.
                    if (CustComments != null ? !CustComments.equals(history.CustComments) : history.CustComments != null) {
                        return false;
                    }
                    if (DealMan != null ? !DealMan.equals(history.DealMan) : history.DealMan != null) {
                        return false;
                    }
                    if (DealSituation != null ? !DealSituation.equals(history.DealSituation) : history.DealSituation != null) {
                        return false;
                    }
                    if (DealState != null ? !DealState.equals(history.DealState) : history.DealState != null) {
                        return false;
                    }
                    if (DispDate != null ? !DispDate.equals(history.DispDate) : history.DispDate != null) {
                        return false;
                    }
                    if (DispMan != null ? !DispMan.equals(history.DispMan) : history.DispMan != null) {
                        return false;
                    }
                    if (DispType != null ? !DispType.equals(history.DispType) : history.DispType != null) {
                        return false;
                    }
                    if (IncidentContent != null ? !IncidentContent.equals(history.IncidentContent) : history.IncidentContent != null) {
                        return false;
                    }
                    if (IncidentDate != null ? !IncidentDate.equals(history.IncidentDate) : history.IncidentDate != null) {
                        return false;
                    }
                    if (IncidentFees != null ? !IncidentFees.equals(history.IncidentFees) : history.IncidentFees != null) {
                        return false;
                    }
                    if (IncidentID != null ? !IncidentID.equals(history.IncidentID) : history.IncidentID != null) {
                        return false;
                    }
                    if (MainEndDate != null ? !MainEndDate.equals(history.MainEndDate) : history.MainEndDate != null) {
                        return false;
                    }
                    if (Pic != null ? !Pic.equals(history.Pic) : history.Pic != null) {
                        return false;
                    }
                    if (RoomSign != null ? !RoomSign.equals(history.RoomSign) : history.RoomSign != null) {
                        return false;
                    }
                    if (ServiceQuality != null ? !ServiceQuality.equals(history.ServiceQuality) : history.ServiceQuality != null) {
                        return false;
                    }
                    // The last field's comparison is returned directly instead of going through
                    // one more if.
                    return SignDate != null ? SignDate.equals(history.SignDate) : history.SignDate == null;

                }

                /**
                 * Combines the same sixteen fields as equals, in the same order, so equal rows
                 * always get equal hashes.
                 */
                @Override
                public int hashCode() {
                    // A null field contributes 0. Example: if only CustComments is set, with hash
                    // h, the fifteen later steps each multiply by 31 and add 0, giving h times 31
                    // to the 15th, wrapped into int range.
                    int result = CustComments != null ? CustComments.hashCode() : 0;
                    result = 31 * result + (DealMan != null ? DealMan.hashCode() : 0);
                    result = 31 * result + (DealSituation != null ? DealSituation.hashCode() : 0);
                    result = 31 * result + (DealState != null ? DealState.hashCode() : 0);
                    result = 31 * result + (DispDate != null ? DispDate.hashCode() : 0);
                    result = 31 * result + (DispMan != null ? DispMan.hashCode() : 0);
                    result = 31 * result + (DispType != null ? DispType.hashCode() : 0);
                    result = 31 * result + (IncidentContent != null ? IncidentContent.hashCode() : 0);
                    result = 31 * result + (IncidentDate != null ? IncidentDate.hashCode() : 0);
                    result = 31 * result + (IncidentFees != null ? IncidentFees.hashCode() : 0);
                    result = 31 * result + (IncidentID != null ? IncidentID.hashCode() : 0);
                    result = 31 * result + (MainEndDate != null ? MainEndDate.hashCode() : 0);
                    result = 31 * result + (Pic != null ? Pic.hashCode() : 0);
                    result = 31 * result + (RoomSign != null ? RoomSign.hashCode() : 0);
                    result = 31 * result + (ServiceQuality != null ? ServiceQuality.hashCode() : 0);
                    result = 31 * result + (SignDate != null ? SignDate.hashCode() : 0);
                    // Int overflow wraps silently and does not break the equals contract; a row
                    // whose fields are all null hashes to 0.
                    return result;
                }
            }
        }
    }
}
