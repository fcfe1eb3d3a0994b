/*
 * Sets up the Universal Image Loader singleton and provides static helpers that load images into
 * an ImageView in the background. Images come from a file id turned into a URL by XyreResApi, from
 * a raw URL, or from a drawable resource id. The circle variants differ only in using
 * DISPLAYER_CIRCLE. Every helper goes through ImageLoader.getInstance(), so configImageLoader must
 * run first. Helpers that take a String set defaultRes directly when that string is null or empty.
 */
package com.calnovan.xinleju.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.framework.ui.drawable.CircleImageDrawable;

import java.io.File;

/**
 * 图片工具类
 */
public final class ImageLoadUtil {
	/**
	 * One stateless displayer instance is shared by all three circle variants.
	 */
	private static final BitmapDisplayer DISPLAYER_CIRCLE = new BitmapDisplayer() {
        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            // Instead of setting the decoded bitmap directly, it is wrapped in a
            // CircleImageDrawable and that drawable is set on the view.
            imageAware.setImageDrawable(new CircleImageDrawable(bitmap));
        }
    };
	
    private ImageLoadUtil() {
    	
    }

	/**
	 * 配置图片加载类
	 * @param context
	 * @param cacheDir
	 */

	public static void configImageLoader(Context context, File cacheDir) {
		// UIL
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.diskCache(
						new UnlimitedDiscCache(cacheDir))
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(10 * 1024 * 1024))
				.memoryCacheSize(10 * 1024 * 1024).memoryCacheSizePercentage(13)
				.diskCacheExtraOptions(480, 320, null)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(context))
				.imageDecoder(new BaseImageDecoder(true))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs().build();

		// The configuration uses five loader threads at just below normal priority and serves
		// queued tasks in FIFO order. Disk caching in cacheDir has no size limit and names files
		// by hash code, and memory caching is an LRU of 10 MB. Images that arrive with no per-call
		// options use the plain options from createSimple.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 异步加载图片 
	 * @param imageView
	 * @param fid
	 * @param defaultRes
	 */
	public static void asyncLoad(ImageView imageView, String fid, int defaultRes) {

		// TextUtils.isEmpty also treats null as empty. In that case the default image is shown at
		// once and the loader is not called at all.
		if (TextUtils.isEmpty(fid)) {
			imageView.setImageResource(defaultRes);
		} else {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			// The placeholder is used both for an empty URI and for a download or decode failure,
			// so a broken id still ends with defaultRes shown.
			builder.showImageForEmptyUri(defaultRes);
			builder.showImageOnFail(defaultRes);
			DisplayImageOptions options = builder.build();
			// The size constant and false flag are passed as they stand; the resulting URL is what
			// the loader caches under.
			String img_url = XyreResApi.getImageUrl(XyreResApi.SPEC_200, false, fid);
			ImageLoader.getInstance().displayImage(img_url, imageView, options);
		}
	}

	/**
	 * 异步加载图片 
	 * @param imageView
	 * @param resId
	 */
	public static void asyncLoad(ImageView imageView, int resId) {
		ImageLoader.getInstance().displayImage("drawable://" + resId, imageView);
	}

	/**
	 * 异步从url加载图片 
	 * @param imageView
	 * @param url
	 * @param defaultRes
	 */
	public static void asyncLoadFromUrl(ImageView imageView, String url,
			int defaultRes) {

		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(defaultRes);
		} else {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.showImageForEmptyUri(defaultRes);
			builder.showImageOnFail(defaultRes);
			DisplayImageOptions options = builder.build();
			// The URL is handed to the loader unchanged, so it must already be a full address the
			// downloader can fetch.
			ImageLoader.getInstance().displayImage(url, imageView, options);
		}
	}
	
	/**
	 * 异步加载图片 
	 * @param imageView
	 * @param fid
	 * @param defaultRes
	 */
	public static void asyncLoadAsCircle(ImageView imageView, String fid, int defaultRes) {

		if (TextUtils.isEmpty(fid)) {
			imageView.setImageResource(defaultRes);
		} else {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.showImageForEmptyUri(defaultRes);
			builder.showImageOnFail(defaultRes);
			// This is the only difference from asyncLoad with a file id.
			builder.displayer(DISPLAYER_CIRCLE);
	        DisplayImageOptions options = builder.build();
			String imgUrl = XyreResApi.getImageUrl(XyreResApi.SPEC_200, false, fid);
			ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
		}
	}

	/**
	 * 异步加载图片 
	 * @param imageView
	 * @param resId
	 * @param defaultRes
	 */
	public static void asyncLoadAsCircle(ImageView imageView, int resId, int defaultRes) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(defaultRes);
		builder.showImageOnFail(defaultRes);
		builder.displayer(DISPLAYER_CIRCLE);
	    DisplayImageOptions options = builder.build();
		ImageLoader.getInstance().displayImage("drawable://" + resId, imageView, options);
	}

	/**
	 * 异步从url加载图片 
	 * @param imageView
	 * @param url
	 * @param defaultRes
	 */
	public static void asyncLoadFromUrlAsCircle(ImageView imageView, String url, int defaultRes) {

		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(defaultRes);
		} else {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.showImageForEmptyUri(defaultRes);
			builder.showImageOnFail(defaultRes);
			// The circle displayer here works the same as in the other circle variants.
			builder.displayer(DISPLAYER_CIRCLE);
	        DisplayImageOptions options = builder.build();
			ImageLoader.getInstance().displayImage(url, imageView, options);
		}
	}
}
