/*
 * Record of one quote's display fields and sequence while reordering.
 */
package com.htc.android.Stock;

public class Rearrange {
    Float change;
    boolean delflag;
    String name;
    Float originseq;
    Float percent;
    Float price;
    String symbol;
    Float toseq;
    String type;
}
