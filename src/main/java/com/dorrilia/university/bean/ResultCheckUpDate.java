package com.dorrilia.university.bean;

/**
 * The answer of common/checkVersion: app is set when a newer version exists.
 */
public class ResultCheckUpDate {

    private boolean result;
    private String msg;
    private AppEntity app;

    public boolean isResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public AppEntity getApp() {
        return app;
    }

    public static class AppEntity {
        /**
         * 1 for an update that may not be declined.
         */
        private int isForced;
        private String downUrl;

        public int getIsForced() {
            return isForced;
        }

        public String getDownUrl() {
            return downUrl;
        }
    }
}
