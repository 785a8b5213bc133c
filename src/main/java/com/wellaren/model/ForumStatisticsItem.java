/*
 * A plain pair of display texts with no behaviour of its own.
 */
package com.wellaren.model;

/** One row of the statistics card. */
public final class ForumStatisticsItem {
    public String label;
    public String value;
}
