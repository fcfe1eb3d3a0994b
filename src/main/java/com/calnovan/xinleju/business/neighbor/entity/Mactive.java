/*
 * Minimal activity reference inside ActiveComment, carrying only the activity uuid.
 */
package com.calnovan.xinleju.business.neighbor.entity;

import java.io.Serializable;

public class Mactive implements Serializable{

    public long uuid;
}
