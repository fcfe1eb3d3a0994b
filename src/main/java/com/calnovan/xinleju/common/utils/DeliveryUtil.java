/*
 * Holds a process-wide mutable switch, isOpen, which starts true.
 */
package com.calnovan.xinleju.common.utils;

public class DeliveryUtil {

    public static boolean isOpen = true;


}
