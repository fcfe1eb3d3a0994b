/*
 * Declares an empty result type with no fields or methods.
 */
package com.calnovan.xinleju.business.account.mine.entity;

public class UserDetailResult {

}
