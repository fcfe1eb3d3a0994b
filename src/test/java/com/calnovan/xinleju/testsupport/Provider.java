package com.calnovan.xinleju.testsupport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/** A device's content provider that only answers queries (the media store, the contacts), as tests give it. */
public abstract class Provider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	/** The system's gallery: every picture it is asked about is the test's file. */
	public static class Gallery extends Provider {
		static String path;

		/** Registers the gallery under the media store's authority; every picked picture is then this file. */
		public static void serve(String file) {
			path = file;
			Robolectric.buildContentProvider(Gallery.class).create("media");
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {path});
			return c;
		}
	}
}
