/*
 * Its new FileItem holds only the path, and every other field keeps its default.
 */
package com.telrevan.filetransfer.sharefiles.model;

/**
 * Grid cell showing a received photo from its path, as a folder's images show.
 */
public class ImageItem extends GalleryItem {

    public ImageItem(String path) {
        super(new FileItem());
        file.setPath(path);
    }
}
