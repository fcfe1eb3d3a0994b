/*
 * getData is the only way to read the reply. code and msg have no getters and appear only in
 * toString. The data holds the newest version number, change notes, update type and package URL.
 */
package com.calnovan.xinleju.business.update;

/**
 * 版本验证的返回
 */
public final class UpdateInfo {

    private int code;
    private String msg;
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    @Override
    public String toString() {
        return "UpdateInfo{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Static nested, so it can be created without an enclosing UpdateInfo instance.
     */
    public static final class DataEntity {

        /**
         * 最新的版本号
         */
        private String v_num;

        /**
         * 更新说明
         */
        private String log;

        /**
         * 1 为强制更新
         */
        private int update_type;

        /**
         * 安装包的下载地址
         */
        private String update_url;

        public String getV_num() {
            return v_num;
        }

        public String getLog() {
            return log;
        }

        /**
         * Returns the raw flag. An int field left unset reads as 0, so only an explicit 1 marks
         * the update as forced.
         */
        public int getUpdate_type() {
            return update_type;
        }

        public String getUpdate_url() {
            return update_url;
        }

        @Override
        public String toString() {
            return "DataEntity{" +
                    "v_num='" + v_num + '\'' +
                    ", log='" + log + '\'' +
                    ", update_type=" + update_type +
                    ", update_url='" + update_url + '\'' +
                    '}';
        }
    }
}
