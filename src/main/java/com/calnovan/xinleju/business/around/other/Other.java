/*
 * Declares an empty public class with no members written in its body.
 */
package com.calnovan.xinleju.business.around.other;

public class Other {
}
