/*
 * getBitmap checks a byte-bounded LRU map by path and, on a miss, decodes the file at a
 * power-of-two reduction and caches it. hasError reports whether the latest decode of a path
 * failed.
 */
package com.calnovan.xinleju.common.view.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 聊天图片的缩略图缓存：本地文件按约160dp缩小后解码，内存里按路径缓存。
 * 文件还不存在（下载中）时返回null；文件存在却解码不出来的路径记为出错。
 */
public class ImageCache {

	private final LruCache<String, Bitmap> cache;
	private final Set<String> errors = new HashSet<String>();
	private final int maxSide;

	public ImageCache(Context context) {
		maxSide = (int) (160 * context.getResources().getDisplayMetrics().density);
		// One eighth of the VM heap limit, capped at 8 MiB: a 64 MiB heap gives 8 MiB, a 32 MiB
		// heap 4 MiB.
		int maxBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 8 * 1024 * 1024);
		cache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Bitmaps are weighed in bytes, so the limit above is a byte count, not an entry
				// count.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public Bitmap getBitmap(String path) {
		Bitmap bitmap = cache.get(path);
		// A missing file returns null without recording an error, so the path is tried again on
		// the next call.
		if (bitmap != null || !new File(path).exists()) {
			return bitmap;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles sample while a further halving would still keep the longest side at least
		// maxSide. Example: maxSide 320, side 2000: 1000 and 500 pass, 250 fails, so sample 4 and
		// a side near 500. If the bounds pass cannot read the file, outWidth and outHeight are -1
		// and sample stays 1.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			errors.add(path);
		} else {
			// A later successful decode clears an earlier error for the same path.
			errors.remove(path);
			cache.put(path, bitmap);
		}
		return bitmap;
	}

	public boolean hasError(String path) {
		return errors.contains(path);
	}
}
