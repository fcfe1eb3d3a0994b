/*
 * Builds requests and image URLs for the image server. Requests are rooted at the configured image
 * server with a slash before each path, and carry the token as Authorization when one is present.
 * postImage uploads files as a multipart POST to submit. The two getImageUrl methods turn a file
 * id into a full URL, either under /img/orig/ or under one of the fixed sizes in specs.
 */
package com.calnovan.xinleju.common.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.androidquery.AQuery;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.business.account.mine.entity.PostImageResponse;

import java.io.File;
import java.nio.charset.Charset;

public class XyreResApi<T> extends BaseProtocol<T> {
	private final static String TAG = "XyreResApi";

	
	/**
	 * Each SPEC value is an index into specs, and SPEC_MAX equals its length of 11.
	 */
	public final static int SPEC_100 = 0;
	public final static int SPEC_80 = 1;
	public final static int SPEC_800x600 = 2;
	public final static int SPEC_40 = 3;
	public final static int SPEC_480x320 = 4;
	public final static int SPEC_360x200 = 5;
	public final static int SPEC_320x210 = 6;
	public final static int SPEC_640x420 = 7;
	public final static int SPEC_160 = 8;
	public final static int SPEC_800x400 = 9;
	public final static int SPEC_200 = 10;
	public final static int SPEC_MAX = 11;

	private static final String[] specs = new String[] { "100x100", "80x80", "800x600", "40x40",
			"480x320", "360x200", "320x210", "640x420", "160x160", "800x400","200x200" };

	public XyreResApi(Class<T> type, int... estimatedDuration) {
		super(type, estimatedDuration);
		if (!TextUtils.isEmpty(GlobalConstants.token))
			headers("Authorization", GlobalConstants.token);
	}

	@Override
	protected String getRootUrl() {
		return MainApplication.getInstance().getConfig().getServerURLImage();
	}

	@Override
	public BaseProtocol<T> url(String path) {
		return super.url("/" + path);
	}

	public static String getImageUrl(String fid) {
		String url = null;
		if (fid != null && fid.trim().length() != 0) {
			fid = fid.trim();
			url = fid;
			if (!fid.startsWith("http://")) {
				if (fid.startsWith("/")) {
					fid = fid.substring(1);
				}
				url = MainApplication.getInstance().getConfig().getServerURLImage() + "/img/orig/"
						+ fid;
				Log.i(TAG, "[url] getImageUrl -->" + url);
			}
		}
		return url;
	}

	public static BaseProtocol<PostImageResponse> postImage(String... imagePaths) {
		BaseProtocol<PostImageResponse> protocol = new XyreResApi<PostImageResponse>(
				PostImageResponse.class).method(AQuery.METHOD_POST).url("submit");
		Charset chars = Charset.forName("UTF-8");
		MultipartEntity mpEntity = new MultipartEntity();

		if (null != imagePaths   && imagePaths.length > 0) {
			for (int i = 0, length = imagePaths.length; i < length; i++) {
				File file = new File(imagePaths[i]);
				FileBody cbFile = new FileBody(file);
				// Every file goes in under the same part name "file"; with no paths, the entity is
				// posted empty.
				mpEntity.addPart("file", cbFile);
			}
		}

		protocol.postEntity(mpEntity);
		return protocol;
	}

	public static String getImageUrl(int specNo, boolean bCrop, String fid) {
		String url = null;
		if (fid != null && fid.trim().length() != 0) {
			fid = fid.trim();
			url = fid;
			if (!fid.startsWith("http://")) {
				String size = "";
				if (fid.startsWith("/")) {
					fid = fid.substring(1);
				}
				// For SPEC_80 with bCrop false the size segment is "80x80s", so "x.jpg" maps to
				// root + "/img/80x80s/x.jpg". An out-of-range specNo leaves size empty, which
				// gives "/img//x.jpg".
				if (specNo >= 0 && specNo < specs.length) {
					size = specs[specNo];
					if (!bCrop) {
						size += "s";
					}
				}
				url = MainApplication.getInstance().getConfig().getServerURLImage() + "/img/" + size
						+ "/" + fid;
				Log.i(TAG, "[url] getImageUrl -->" + url);
			}
		}
		return url;
	}

}
