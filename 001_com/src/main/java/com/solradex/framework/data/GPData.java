package com.solradex.framework.data;

/**
 * Base of the data that a GPDataManager keeps, stores and sorts.
 */
public class GPData {

    /**
     * The weight that GPDataManager.sortAsBig / sortAsSmall order by; plain data weighs 0.
     */
    public long getDataWeight() {
        return 0;
    }
}
