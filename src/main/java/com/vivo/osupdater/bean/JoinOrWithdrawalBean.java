package com.vivo.osupdater.bean;

/**
 * Read-only view of a reply: retcode and msg have getters but no setters.
 */
public class JoinOrWithdrawalBean {
    private int retcode;
    private String msg;

    public int getRetcode() {
        return retcode;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Only return code 200 counts as a completed join or withdrawal.
     */
    public boolean isJoinOrWithDrawalSucceed() {
        return retcode == 200;
    }
}
