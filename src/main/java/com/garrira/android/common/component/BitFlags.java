/*
 * Wraps one int as a set of bit flags, with instance methods that test, add, remove and mask bits
 * on the held value and static helpers that do the same on plain ints. The short methods near the
 * end only forward to add, contains, remove, masked or setFlags under other names. Instances are
 * mutable and cloneable; obtain copies the shared EMPTY instance, so EMPTY itself keeps its value.
 */
package com.garrira.android.common.component;

import java.io.Serializable;

public class BitFlags implements Serializable, Cloneable {

    public static final BitFlags EMPTY = new BitFlags(0);

    private int flags = 0;

    public BitFlags(int flags) {
        this.flags = flags;
    }

    public final int getFlags() {
        return flags;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * 校验flag是否同时包含队形的所有Flag
     *
     * @param flags 需要校验的值
     * @param flag  被校验的值
     */
    public static final boolean containsAll(int flags, int flag) {
        // True only when every bit of flag is also in flags, and a zero flag always gives false.
        // Example: flags 0b0111 with flag 0b0110 gives 0b0110, which equals flag, so true; flag
        // 0b1010 gives 0b0010, so false.
        return flag != 0 && flag == (flags & flag);
    }

    /**
     * 校验flag是否同时包含对象的所有Flag
     *
     * @param flag 被校验的值
     */
    public final boolean contains(int flag) {
        // Same test as containsAll, run against the held value.
        return flag != 0 && flag == (flags & flag);
    }

    /**
     * 向当前flag中添加指定的flag
     */
    public final void add(int flag) {
        flags |= flag;
    }

    /**
     * 合并两个flag
     */
    public static int combine(int flag1, int flag2) {
        return flag1 | flag2;
    }

    /**
     * 去除当前flag中的指定flag
     */
    public final void remove(int flag1) {
        if (flag1 != 0) {
            // Clears each bit that is set in flag1; flags 0b1101 minus 0b0100 leaves 0b1001.
            flags &= ~flag1;
        }
    }

    /**
     * 去除flag1中的flag2
     */
    public static final int subtract(int flag1, int flag2) {
        return flag2 != 0 ? flag1 & ~flag2 : flag1;
    }

    /**
     * 获取flag中的指定字段
     */
    public final int masked(int flag) {
        return flags & flag;
    }

    public static final int and(int flag1, int flag2) {
        return flag1 & flag2;
    }

    @Deprecated
    public static final BitFlags obtain(int flag) {
        // Clones EMPTY and then overwrites the copy's value, so the shared EMPTY stays at 0; if
        // clone returns null, a fresh instance is built instead.
        BitFlags v = EMPTY == null ? null : (BitFlags) EMPTY.clone();
        if (v == null) {
            v = new BitFlags(flag);
        } else {
            v.setFlags(flag);
        }
        return v;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    @Override
    public String toString() {
        // Prints binary digits without leading zeros, so 5 becomes "101"; a negative value prints
        // all 32 bits.
        return Integer.toBinaryString(flags);
    }

    public void set(int flag) {
        add(flag);
    }

    public void setFlag(int flag) {
        add(flag);
    }

    public void addFlag(int flag) {
        add(flag);
    }

    public boolean isSet(int flag) {
        return contains(flag);
    }

    public boolean has(int flag) {
        return contains(flag);
    }

    public boolean hasFlag(int flag) {
        return contains(flag);
    }

    public void clear(int flag) {
        remove(flag);
    }

    public void clearFlag(int flag) {
        remove(flag);
    }

    public void removeFlag(int flag) {
        remove(flag);
    }

    public int get(int flag) {
        return masked(flag);
    }

    public int getValue(int flag) {
        return masked(flag);
    }

    public void setLimit(int flags) {
        setFlags(flags);
    }
}
