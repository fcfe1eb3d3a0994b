/*
 * Short entry in user lists, with uuid, nickname and user_logo as strings.
 */
package com.calnovan.xinleju.business.neighbor.entity;

import java.io.Serializable;

public class User implements Serializable {

    public String uuid;
    public String nickname;
    public String user_logo;
}
