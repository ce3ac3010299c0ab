/*
 * Cache limits shared by the viewer's rendering classes, grouped under CacheConfig.
 */
package com.telrevan.filetransfer.sharefiles.pdfviewer.util;

public class Constants {

    public static class CacheConfig {
        /** Rendered pages kept by RenderCache, active and passive together. */
        public static final int CACHE_SIZE = 6;
        public static final int CACHE_LIST_SIZE = 8;
    }
}
