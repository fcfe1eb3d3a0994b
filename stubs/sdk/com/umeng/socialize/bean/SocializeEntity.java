// Stand-in for the Umeng social SDK (com.umeng.socialize.bean.SocializeEntity): the shared entity
// handed to share listeners; the app only logs it.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
