/*
 * Holds a list of Quote2 items plus paging and price-range numbers that this code only stores.
 */
package obnonia.qlmobile.data;

import java.util.ArrayList;

public class RecordList {

    public int startIndex;
    public int endIndex;
    public int pageSize;
    public int total;
    public int extra;
    public int seqNo;
    public int dayCode;
    public int startPrice;
    public int endPrice;
    public ArrayList<Quote2> items = new ArrayList<Quote2>();

    public int size() {
        return items.size();
    }

    /**
     * Returns null instead of throwing when index is negative or past the end.
     */
    public Quote2 get(int index) {
        if (index < items.size() && index >= 0) {
            return items.get(index);
        } else {
            return null;
        }
    }
}
