/*
 * Holds a parsed check response: a return code, a message and a data part with two support flags.
 * The two convenience checks return true only when the code is 200, data is present and the
 * matching flag is set, so a null data part or any other code reads as unsupported.
 */
package com.vivo.osupdater.bean;

public class CheckResultInfo {
    private int retcode;
    private String msg;
    private DataBean data;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public boolean isModelSupport() {
        return retcode == 200 && data != null && data.isModelSupport();
    }

    public boolean isImeiSupport() {
        return retcode == 200 && data != null && data.isImeiSupport();
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing CheckResultInfo.
     */
    public class DataBean {
        private boolean modelSupport;
        private boolean imeiSupport;

        public boolean isModelSupport() {
            return modelSupport;
        }

        public void setModelSupport(boolean modelSupport) {
            this.modelSupport = modelSupport;
        }

        public boolean isImeiSupport() {
            return imeiSupport;
        }

        public void setImeiSupport(boolean imeiSupport) {
            this.imeiSupport = imeiSupport;
        }

        @Override
        public boolean equals(Object obj) {
            return obj == this
                    || obj instanceof DataBean
                    && obj != null
                    && ((DataBean) obj).modelSupport == modelSupport
                    && ((DataBean) obj).imeiSupport == imeiSupport;
        }
    }
}
