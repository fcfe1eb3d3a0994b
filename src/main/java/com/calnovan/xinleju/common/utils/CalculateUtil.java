/*
 * Multiplies an int by a BigDecimal exactly and returns the product as a double.
 */
package com.calnovan.xinleju.common.utils;

import java.math.BigDecimal;

public class CalculateUtil {

    public static double mul(int v1, BigDecimal v2){
        BigDecimal b1 = new BigDecimal(Integer.toString(v1));
        return b1.multiply(v2).doubleValue();
    }
}
