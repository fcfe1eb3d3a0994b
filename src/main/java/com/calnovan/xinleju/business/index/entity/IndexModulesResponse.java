/*
 * Holds the parsed reply of the home-module request: a code, a message and a data block with a
 * list of modules, each given a name, a key and a url. Its fields are private with getters only,
 * and unlike the other index responses it has no toString, so printing it shows the default object
 * text.
 */
package com.calnovan.xinleju.business.index.entity;

import java.util.List;

public final class IndexModulesResponse {

    private int code;
    private String msg;
    private DataEntity data;

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        /**
         * Returns the module_list field directly, so it is null if the reply had no module list
         * and changes to it affect this entity.
         */
        public List<IndexModule> getIndexModules() {
            return module_list;
        }

        private List<IndexModule> module_list;

        public static class IndexModule {

            public String getModule_name() {
                return module_name;
            }

            public String getModule_key() {
                return module_key;
            }

            public String getUrl() {
                return url;
            }

            private String module_name;
            private String module_key;
            private String url;
        }

    }

}
