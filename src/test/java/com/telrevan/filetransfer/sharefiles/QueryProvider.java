/*
 * Gives the tests' media stores one base class. Each subclass only implements query, and every
 * write operation does nothing.
 */
package com.telrevan.filetransfer.sharefiles;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** The tests' media stores: content providers that only answer queries. */
public abstract class QueryProvider extends ContentProvider {
    /**
     * Returning true lets Robolectric treat the provider as created and ready for queries.
     */
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
