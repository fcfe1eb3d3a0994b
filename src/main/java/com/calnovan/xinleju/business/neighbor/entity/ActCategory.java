/*
 * Category reference sent inside ActiveCreate, carrying only the uuid, as a string.
 */
package com.calnovan.xinleju.business.neighbor.entity;

import java.io.Serializable;

/**
 * @desc 类别数据类
 */
public class ActCategory implements Serializable {


    public String uuid;
    @Override
    public String toString() {
        return "ActiveCategory [uuid=" + uuid + " ]";
    }

}
