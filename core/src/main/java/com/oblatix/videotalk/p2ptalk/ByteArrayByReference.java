/*
 * Allocates a JNA by-reference block of the given byte length, one byte by default, and then
 * zeroes every byte.
 */
package com.oblatix.videotalk.p2ptalk;

import com.sun.jna.ptr.ByReference;

/**
 * 指向一段字节内存的引用，分配后全部清零
 */

public class ByteArrayByReference extends ByReference {
    public ByteArrayByReference() {
        this(1);
    }

    public ByteArrayByReference(int len) {
        super(len);
        for (int i=0; i<len; i++) {
            getPointer().setByte(i, (byte)0);
        }
    }
}
