/*
 * Keeps returned byte arrays for reuse, up to a total byte limit. Each pooled array sits in two
 * lists at once: lruList holds arrays in return order and is used to evict the oldest first.
 * sizeSortedList holds them by ascending length and is used to hand out the smallest array that is
 * big enough. currentSize is the sum of all pooled lengths.
 */
package com.garrira.android.common.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ByteArrayPool {
    private List<byte[]> lruList = new LinkedList<byte[]>();
    private List<byte[]> sizeSortedList = new ArrayList<byte[]>(64);
    private static ByteArrayPool instance = null;
    private int currentSize = 0;
    private final int sizeLimit;

    protected static final Comparator<byte[]> SIZE_COMPARATOR = new Comparator<byte[]>() {
        public int compare(byte[] lhs, byte[] rhs) {
            return compareSizes(lhs, rhs);
        }


        public int compareSizes(byte[] lhs, byte[] rhs) {
            return lhs.length - rhs.length;
        }
    };

    public ByteArrayPool(int sizeLimit) {
        // Limits below 156 bytes are replaced with 4096.
        if (sizeLimit < 156) {
            this.sizeLimit = 4096;
        } else {
            this.sizeLimit = sizeLimit;
        }
    }

    public static ByteArrayPool getInstance(){
        if(instance==null){
            //128k内存池
            instance = new ByteArrayPool(128*1024);
        }
        return instance;
    }

    public synchronized byte[] getBuffer(int len) {
        for (int i = 0; i < sizeSortedList.size(); i++) {
            byte[] buf = sizeSortedList.get(i);
            // The list is ascending, so the first match is the smallest fit; the array handed out
            // may be longer than len.
            if (buf.length >= len) {
                //拿到以后从pool中移除
                currentSize -= buf.length;
                sizeSortedList.remove(i);
                // Arrays compare by identity, so this removes that exact instance.
                lruList.remove(buf);
                return buf;
            }
        }
        return new byte[len];
    }

    public synchronized void returnBuffer(byte[] buf) {
        // Null arrays and arrays larger than the whole limit are not kept.
        if (buf == null || buf.length > sizeLimit) {
            return;
        }
        lruList.add(buf);

        int pos = Collections.binarySearch(sizeSortedList, buf, SIZE_COMPARATOR);
        // A miss returns -(insertion point) - 1, which is turned back into the insertion point so
        // the list stays sorted.
        if (pos < 0) {
            pos = -pos - 1;
        }
        sizeSortedList.add(pos, buf);
        currentSize += buf.length;

        trimToSize();
    }

    private synchronized void trimToSize() {
        // Evicts from the front of lruList; with a 4096 limit already holding 3000 bytes,
        // returning a 2000-byte array drops the oldest arrays until the total is at most 4096.
        while (currentSize > sizeLimit) {
            byte[] buf = lruList.remove(0);
            sizeSortedList.remove(buf);
            currentSize -= buf.length;
        }
    }
}
