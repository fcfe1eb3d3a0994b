/*
 * Wrapper that lets the detail JSON's data.active map onto one Active.
 */
package com.calnovan.xinleju.business.neighbor.entity;

public class ActiveSingle {

   public Active active;
}
