/*
 * Holds a parsed "isEmulator;emulatorIdx;matchList" string, and toString writes the same format
 * back. For example, "1;3;abc" gives 1, 3 and "abc". A missing or non-numeric part keeps its
 * default of -1, 0 or "". A matchList that contains ";" keeps only the text up to the next
 * separator.
 */
package com.global.iface;

import android.text.TextUtils;

public class ECResult {
	public int    isEmulator   = -1;
    public int    emulatorIdx  = 0;
    public String matchList    = "";

    public ECResult() {}
    public ECResult(String detect_result) {
        try {
            isEmulator  = -1;
            emulatorIdx = 0;
            matchList   = "";
            if (TextUtils.isEmpty(detect_result)) return;
            String[] arr = detect_result.split(";");
            if (arr.length > 0) try {isEmulator = Integer.parseInt(arr[0]);} catch (Exception e){}
            if (arr.length > 1) try {emulatorIdx = Integer.parseInt(arr[1]);} catch (Exception e){}
            if (arr.length > 2) matchList = arr[2];
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Copies all three fields from other, which must not be null.
     */
    public void Copy(ECResult other) {
        this.isEmulator  = other.isEmulator;
        this.emulatorIdx = other.emulatorIdx;
        this.matchList   = other.matchList;
    }

    @Override
    public String toString(){
        return isEmulator + ";" + emulatorIdx + ";" + matchList;
    }
}
