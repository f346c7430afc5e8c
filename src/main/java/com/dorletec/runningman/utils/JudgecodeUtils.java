/*
 * Stateless static predicates that each compare an integer order status with a fixed set of codes
 * by exact equality, so a value combining several codes matches nothing; the sets overlap, so one
 * status can pass several checks.
 */
package com.dorletec.runningman.utils;

public class JudgecodeUtils {

    /**接单中判断*/
    public static boolean getTakeing(int orderStatus){
        // The sets overlap: 256 also passes getWaitExptTakeing, 512 passes getWaitExptPaying, and
        // 1024 passes getfinishPaying.
        if (orderStatus == 256 || orderStatus == 512 || orderStatus == 1024){
            return true;
        }else {
            return false;
        }
    }

    /**配送中判断*/
    public static boolean getSending(int orderStatus){
        if (orderStatus == 2048 || orderStatus == 4096){
            return true;
        }else {
            return false;
        }
    }

    /**待接单判断*/
    public static boolean getWaitTakeing(int orderStatus){
        if (orderStatus==64){
            return true;
        }else {
            return false;
        }
    }

    /**待付款判断*/
    public static boolean getWaitPaying(int orderStatus){
        if (orderStatus==32){
            return true;
        }else {
            return false;
        }
    }

    /**待接单异常判断*/
    public static boolean getWaitExptTakeing(int orderStatus){
        // 32 and 64 also pass getWaitPaying and getWaitTakeing; a combined value such as 96 passes
        // none of these.
        if (orderStatus==32 || orderStatus==64 || orderStatus==128 || orderStatus==256){
            return true;
        }else {
            return false;
        }
    }

    /**待付款异常判断*/
    public static boolean getWaitExptPaying(int orderStatus){
        if (orderStatus==512){
            return true;
        }else {
            return false;
        }
    }

    /**已付款判断*/
    public static boolean getfinishPaying(int orderStatus){
        if (orderStatus==1024){
            return true;
        }else {
            return false;
        }
    }
}
