/*
 * Holds the server's reply to a code lookup: a success flag, a message, and a nested record
 * carrying the unit's request path. MainActivity branches on result, shows msg when the lookup
 * fails, and builds the web URL from data.reqpath; the whole object is also saved to shared
 * preferences.
 */
package com.dorrilia.university.bean;

public class ResultScan {

    private String msg;
    /**
     * When false, msg carries the text that MainActivity shows to the user.
     */
    private boolean result;
    private DataEntity data;
    private String baseFileUrl;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setBaseFileUrl(String baseFileUrl) {
        this.baseFileUrl = baseFileUrl;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isResult() {
        return result;
    }

    public DataEntity getData() {
        return data;
    }

    public String getBaseFileUrl() {
        return baseFileUrl;
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing ResultScan object.
     */
    public class DataEntity {

        private String code;
        private String unitId;
        private int id;
        /**
         * Concatenated directly with "appschool/", so only a value ending in a slash gives a
         * separate path segment.
         */
        private String reqpath;

        public void setCode(String code) {
            this.code = code;
        }

        public void setUnitId(String unitId) {
            this.unitId = unitId;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setReqpath(String reqpath) {
            this.reqpath = reqpath;
        }

        public String getCode() {
            return code;
        }

        public String getUnitId() {
            return unitId;
        }

        public int getId() {
            return id;
        }

        public String getReqpath() {
            return reqpath;
        }
    }
}
