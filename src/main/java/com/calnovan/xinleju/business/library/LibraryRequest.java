/*
 * Builds protocol objects for the library book and borrow-order endpoints. Each static method sets
 * the response class, the verb and the path, adds a JSON body where needed, and returns the
 * object; nothing here runs the request. Books are under /library/books and orders under
 * /library/borrowRequests, with a uuid appended to address a single item.
 */
package com.calnovan.xinleju.business.library;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.business.library.entity.BorrowBookAllResultInfoResponse;
import com.calnovan.xinleju.business.library.entity.BorrowBookComment;
import com.calnovan.xinleju.business.library.entity.BorrowPlanBook;
import com.calnovan.xinleju.business.library.entity.LibraryInfoResponse;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.protocol.XyreO2oApi;

/**
 * Description: o2o图书馆请求生成器<br>
 */
public final class LibraryRequest {
    /**
     * Sends every book field as one JSON map to /library/books/{uuid} with METHOD_PUT, the same
     * method borrowerRequests uses to change an order.
     */
    public static BaseProtocol<LibraryInfoResponse> updateBook(String name,String douban_score,String author,String tag,String desc,String price,String stock,String cover,String uuid){
        BaseProtocol<LibraryInfoResponse> protocol = new XyreO2oApi<LibraryInfoResponse>(LibraryInfoResponse.class).method(AQuery.METHOD_PUT).url("/library/books/" + uuid);
        // The arguments are passed as alternating key and value, and the keys match the
        // LibraryBookInfo fields. Every value, including score, price and stock, is sent as a
        // String.
        protocol.postJsonMap("name", name, "douban_score", douban_score,"author", author,"tag", tag,"desc",desc,"price",price,"stock",stock,"cover",cover);

        return protocol;
    }

    /**
     * This is a plain GET of the whole collection. The reply's data holds book_list with
     * total_count and borrowed_count.
     */
    public static BaseProtocol<LibraryInfoResponse> getBookList() {
        BaseProtocol<LibraryInfoResponse> protocol = new XyreO2oApi<LibraryInfoResponse>(LibraryInfoResponse.class).method(AQuery.METHOD_GET).url("/library/books");

        return protocol;
    }

    public static BaseProtocol<O2oResponse> borrowerBook(BorrowBookComment c) {
        BaseProtocol<O2oResponse> protocol = new XyreO2oApi<O2oResponse>(O2oResponse.class).method(AQuery.METHOD_POST).url("/library/borrowRequests");
        // Gson uses the BorrowBookComment field names as JSON keys and nests the book uuid under
        // book. By Gson's default, null fields are left out of the body.
        protocol.postString(new Gson().toJson(c), "UTF-8", "application/json");
        return protocol;
    }

    public static BaseProtocol<BorrowPlanBook> getBorrowPlanBook() {
        // Same path as getBorrowBookMsg, but with a bare nowDate query key. The reply is a
        // BorrowPlanBook holding two dates instead of a list.
        BaseProtocol<BorrowPlanBook> protocol = new XyreO2oApi<BorrowPlanBook>(BorrowPlanBook.class).method(AQuery.METHOD_GET).url("/library/borrowRequests?nowDate");
        return protocol;
    }

    public static BaseProtocol<BorrowBookAllResultInfoResponse> getBorrowBookMsg() {
        BaseProtocol<BorrowBookAllResultInfoResponse> protocol = new XyreO2oApi<BorrowBookAllResultInfoResponse>(BorrowBookAllResultInfoResponse.class).method(AQuery.METHOD_GET).url("/library/borrowRequests");
        return protocol;
    }

    public static BaseProtocol<O2oResponse> borrowerRequests(String borrow_status,String uuid) {
        BaseProtocol<O2oResponse> protocol = new XyreO2oApi<O2oResponse>(O2oResponse.class).method(AQuery.METHOD_PUT).url("/library/borrowRequests/" + uuid);
        // The one-key body is built by hand: for status RETURNED it sends
        // {"borrow_status":"RETURNED"}.
        protocol.postString("{\"borrow_status\":\""+borrow_status+"\"}","utf-8","application/json");

        return protocol;
    }

    /**
     * Same fields as updateBook, but METHOD_POST to the collection path, with no uuid.
     */
    public static BaseProtocol<LibraryInfoResponse> createBook(String name,String douban_score,String author,String tag,String desc,String price,String stock,String cover) {
        BaseProtocol<LibraryInfoResponse> protocol = new XyreO2oApi<LibraryInfoResponse>(LibraryInfoResponse.class).method(AQuery.METHOD_POST).url("/library/books");
        protocol.postJsonMap("name", name, "douban_score", douban_score,"author", author,"tag", tag,"desc",desc,"price",price,"stock",stock,"cover",cover);
        return protocol;
    }

    private LibraryRequest() {
    }
}
