/*
 * Applies a set, clear or no-op change to an int bit mask. The private constructor means the only
 * subclasses are the ones defined here.
 */
package com.ralsadex.android.launcher.util;

public abstract class FlagOp {

    public static FlagOp NO_OP = new FlagOp() {};

    private FlagOp() {}

    public static FlagOp addFlag(final int flag) {
        return new FlagOp() {
            @Override
            public int apply(int flags) {
                // For example, 0b0101 with flag 0b0010 gives 0b0111.
                return flags |= flag;
            }
        };
    }

    public static FlagOp removeFlag(final int flag) {
        return new FlagOp() {
            @Override
            public int apply(int flags) {
                return flags &= ~flag;
            }
        };
    }

    public int apply(int flags) {
        return flags;
    }
}
