/*
 * A bean for one page of records plus the paging counters; all three ints read 0 until they are
 * set.
 */
package homesafe.yunos.com;

import java.util.ArrayList;
import java.util.Map;

/**
 * An answer of the device manager that lists records (one map of fields per device or
 * account), a page at a time.
 */
public class PagingResponseObj extends ResponseObj {
    private ArrayList<Map<String, String>> records;
    private int total;
    private int pageNo;
    private int pageSize;

    public ArrayList<Map<String, String>> getRecords() {
        // Never null: when no records were set, it answers a fresh empty list on each call, so
        // anything added to that list is not kept in the object.
        return records == null ? new ArrayList<Map<String, String>>() : records;
    }

    public void setRecords(ArrayList<Map<String, String>> records) {
        this.records = records;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
