/*
 * Keeps rendered page parts and recycles each part's bitmap when it is dropped. Parts for the
 * current view live in two priority queues ordered by cacheOrder and guarded by lock. makePassive
 * moves every active part to passive, usePage promotes a passive hit back to active, and
 * addToActive first trims the queues, dropping passive parts and the lowest orders first. A
 * separate list, guarded by its own monitor, holds up to CACHE_LIST_SIZE parts in insertion order
 * and drops the oldest. Because eviction recycles bitmaps, a part taken from getAllPages or
 * getCacheList can become unusable once it is evicted.
 */
package com.telrevan.filetransfer.sharefiles.pdfviewer;

import android.graphics.RectF;

import com.telrevan.filetransfer.sharefiles.pdfviewer.model.PagePart;
import com.telrevan.filetransfer.sharefiles.pdfviewer.util.Constants.CacheConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

class RenderCache {

    private final Object lock = new Object();

    private final PageComparator comparator = new PageComparator();

    /**
     * The comparator orders by ascending cacheOrder, so poll removes the part with the lowest
     * order first.
     */
    private final PriorityQueue<PagePart> activeCache = new PriorityQueue<PagePart>(CacheConfig.CACHE_SIZE, comparator);
    private final PriorityQueue<PagePart> passiveCache = new PriorityQueue<PagePart>(CacheConfig.CACHE_SIZE, comparator);

    private final List<PagePart> cacheList = new ArrayList<>();

    public RenderCache() {

    }

    /**
     * On a duplicate the existing part stays and the new item's bitmap is recycled, so the caller
     * must not draw that item afterwards.
     */
    private void addIfAbsent(Collection<PagePart> collection, PagePart item) {
        for(PagePart part: collection) {
            if(part.equals(item)) {
                item.getRenderedBitmap().recycle();
                return;
            }
        }
        collection.add(item);
    }

    private static PagePart findEqual(PriorityQueue<PagePart> queue, PagePart part) {
        for(PagePart p: queue) {
            if(p.equals(part))
                return p;
        }
        return null;
    }

    /**
     * Evicts until the two queues together hold fewer than CACHE_SIZE parts, passive before
     * active, recycling each bitmap. With a limit of 5 and 3 active plus 2 passive parts, one
     * passive part goes. The monitor is reentrant, so calling this from addToActive while holding
     * lock is fine.
     */
    private void trimCache() {
        synchronized (lock) {
            while (activeCache.size() + passiveCache.size() >= CacheConfig.CACHE_SIZE && !passiveCache.isEmpty()) {
                passiveCache.poll().getRenderedBitmap().recycle();
            }
            while (activeCache.size() + passiveCache.size() >= CacheConfig.CACHE_SIZE && !activeCache.isEmpty()) {
                activeCache.poll().getRenderedBitmap()
                        .recycle();
            }
        }
    }
    public void addToActive(PagePart part) {
        synchronized(lock) {
            trimCache();
            activeCache.offer(part);
        }
    }

    public void addToCacheList(PagePart part) {
        synchronized (cacheList) {
            // Oldest entries at index 0 go first, and this eviction runs before the duplicate
            // check.
            while (cacheList.size() >= CacheConfig.CACHE_LIST_SIZE) {
                cacheList.remove(0).getRenderedBitmap().recycle();
            }
            addIfAbsent(cacheList, part);
        }
    }

    /**
     * Checks only the list, not the two queues.
     */
    public boolean containsPage(int page, RectF bounds) {
        PagePart target = new PagePart(page, null, bounds, true, 0);
        synchronized (cacheList) {
            for(PagePart part: cacheList) {
                if(part.equals(target))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns a copy with passive parts first; queue iteration order is not sorted by cacheOrder.
     */
    public List<PagePart> getAllPages() {
        synchronized(lock) {
            List<PagePart> list = new ArrayList<PagePart>(passiveCache);
            list.addAll(activeCache);
            return  list;
        }
    }

    /**
     * Returns the live list. The lock covers only the return, so callers that iterate it need to
     * synchronize on the list themselves.
     */
    public List<PagePart> getCacheList() {
        synchronized(cacheList) {
            return cacheList;
        }
    }

    public void makePassive() {
        synchronized(lock) {
            passiveCache.addAll(activeCache);
            activeCache.clear();
        }
    }

    class PageComparator implements Comparator<PagePart> {
        @Override
        public int compare(PagePart part1,PagePart part2) {
            if(part1.getCacheOrder() == part2.getCacheOrder())
                return 0;
            return part1.getCacheOrder() > part2.getCacheOrder() ? 1: -1;
        }
    }

    public void recycleAll() {
        synchronized (lock) {
            for(PagePart part: passiveCache) {
                part.getRenderedBitmap().recycle();
            }
            passiveCache.clear();
            for(PagePart part: activeCache) {
                part.getRenderedBitmap().recycle();
            }
            activeCache.clear();
        }

        synchronized (cacheList) {
            for(PagePart part: cacheList){
                part.getRenderedBitmap().recycle();
            }
            cacheList.clear();
        }
    }

    /**
     * Returns true if a matching part is cached. A passive hit is moved to active with cacheOrder so
     * it ranks as recent; an active hit is left unchanged.
     */
    public boolean usePage(int page, RectF bounds, int cacheOrder) {

        // Lookup key only, with no bitmap; matching relies on PagePart.equals.
        PagePart target = new PagePart(page, null, bounds, false, 0);
        synchronized (lock) {
            PagePart part = findEqual(passiveCache, target);
            if(part != null) {
                // The part is removed before its cacheOrder changes, because changing the key of
                // an element still inside a PriorityQueue would break its ordering.
                passiveCache.remove(part);
                part.setCacheOrder(cacheOrder);
                activeCache.offer(part);
                return true;
            }
            return findEqual(activeCache, target) != null;
        }
    }

}
