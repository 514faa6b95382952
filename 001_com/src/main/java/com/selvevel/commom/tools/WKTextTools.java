/*
 * Returns "-" plus a random integer from 0 to 99999, e.g. "-12345".
 */
package com.selvevel.commom.tools;

public class WKTextTools {
    
    
    /**
     * 获取用户程序的Qid
     * @return  是一个以"-"开头的 随机数
     */
    public static String getRandomQid(){
        return "-"+ ((int) (100000 * Math.random()));
    }

}
