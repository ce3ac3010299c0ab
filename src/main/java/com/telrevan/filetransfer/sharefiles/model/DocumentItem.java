/*
 * Inherits ApkItem's fields and view holder and changes only the layout and the type.
 * item_document_file must therefore contain icon_view, tv_name and tv_size for the inherited bind
 * to work.
 */
package com.telrevan.filetransfer.sharefiles.model;

import android.graphics.drawable.Drawable;

import com.telrevan.filetransfer.sharefiles.R;

/**
 * Row for a received document: the same name and size as an APK row, with the document or PDF
 * icon.
 */
public class DocumentItem extends ApkItem {

    public DocumentItem(String name, long length, Drawable icon) {
        super(name, length, icon);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_document_file;
    }

    @Override
    public int getType() {
        return R.id.document_file_id;
    }
}
