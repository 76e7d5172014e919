package ru.lanvivan.vvvshop.net.HistoryBonus;

import java.io.Serializable;

/**
 * One line of the loyalty points history (/api/loyalty_stats, array "stats").
 */
public class HistoryBonusItem implements Serializable {

    /** "dd-MM-yyyy" */
    private String date;
    private String comment;
    /** points added (positive) or spent (negative) */
    private String count;
    /** kind of the operation, shown when there is no comment */
    private String typeOp;

    public String getDate() {
        return date;
    }

    public String getComment() {
        return comment;
    }

    public String getCount() {
        return count;
    }

    public String getTypeOp() {
        return typeOp;
    }
}
