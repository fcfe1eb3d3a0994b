/*
 * Builds form parameters for the property incident endpoints under BASE_URL and sends them
 * asynchronously through AndroidQueryRequest with the global token. The raw String reply goes to
 * the caller's AjaxCallback. Creating, listing and rating incidents share one path and are told
 * apart by HTTP method, an id in the path and marker parameters.
 */
package com.calnovan.xinleju.business.report;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.callback.AjaxCallback;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.common.O2ORequest;
import com.calnovan.xinleju.framework.net.AndroidQueryRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public final class ReportRequest extends O2ORequest
{
	private ReportRequest()
	{
	}
	
	/**
	 * 新建问题单
	 * @param context
	 * @param corp_name
	 * @param room_id
	 * @param reserve_date
	 * @param incident_content
	 * @param incident_type
	 * @param pic
	 * @param cb
	 */
	public static void submit(Context context, String corp_name, String room_id, String reserve_date, String incident_content, int incident_type, String pic, AjaxCallback<String> cb)
	{
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Every new incident carries an empty "submit" value and "encode" set to "true" alongside
		// its fields.
		params.add(new BasicNameValuePair("submit", ""));
		params.add(new BasicNameValuePair("encode", "true"));
		params.add(new BasicNameValuePair("corp_name", corp_name));
		params.add(new BasicNameValuePair("room_id", room_id));
		params.add(new BasicNameValuePair("reserve_date", reserve_date));
		params.add(new BasicNameValuePair("incident_content", incident_content));
		// The int type is sent as its decimal text, so 3 becomes "3".
		params.add(new BasicNameValuePair("incident_type", ""+incident_type));
		// The pic field is left out entirely when it is null or empty, rather than sent blank.
		if(!TextUtils.isEmpty(pic)) {
			params.add(new BasicNameValuePair("pic", pic));
		}
		
		String url = BASE_URL + "property/incidents";
		AndroidQueryRequest.asyncPostForm(context, url, GlobalConstants.token, params, String.class, cb);
	}
	
	/**
	 * 获取问题单列表
	 * @param context
	 * @param corp_name
	 * @param room_id
	 * @param incident_type
	 * @param page_num
	 * @param page_size
	 * @param cb
	 */
	public static void getHistory(Context context, String corp_name, String room_id, int incident_type, int page_num, int page_size, AjaxCallback<String> cb)
	{
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("corp_name", corp_name));
		params.add(new BasicNameValuePair("room_id", room_id));
		params.add(new BasicNameValuePair("incident_type", ""+incident_type));
		params.add(new BasicNameValuePair("page_num", ""+page_num));
		params.add(new BasicNameValuePair("page_size", ""+page_size));
		
		String url = BASE_URL + "property/incidents";
		// Listing uses GET on the same path that submit posts to. page_num and page_size are sent
		// as decimal strings exactly as given, with no range check here.
		AndroidQueryRequest.asyncGet(context, url, GlobalConstants.token, params, String.class, cb);
	}
	
	/**
	 * 问题单评论
	 * @param context
	 * @param id
	 * @param corp_name
	 * @param appraise_content
	 * @param cust_comments
	 * @param cb
	 */
	public static void comment(Context context, String id, String corp_name, int appraise_content, String cust_comments, AjaxCallback<String> cb)
	{
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The empty "appraise" marker and the incident id in the path select the rating of an
		// existing incident; the rating number travels as text in appraise_content.
		params.add(new BasicNameValuePair("appraise", ""));
		params.add(new BasicNameValuePair("corp_name", corp_name));
		params.add(new BasicNameValuePair("appraise_content", ""+appraise_content));
		params.add(new BasicNameValuePair("cust_comments", cust_comments));
		
		String url = BASE_URL + "property/incidents/" + id;
		// Sent with asyncGet, like the list request, rather than with asyncPostForm.
		AndroidQueryRequest.asyncGet(context, url, GlobalConstants.token, params, String.class, cb);
	}
}
