/*
 * Declares an empty public class with no fields or methods.
 */
package com.calnovan.xinleju.common.view.o2o;

public class O2oMainAct {
}
