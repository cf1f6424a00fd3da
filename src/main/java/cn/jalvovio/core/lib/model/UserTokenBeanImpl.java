/*
 * Holds open_id and access_token. There are no setters, so both stay null until filled in.
 */
package cn.jalvovio.core.lib.model;

/**
 * 功能：注册返回的用户凭证
 */
public class UserTokenBeanImpl {
    private String open_id;
    private String access_token;

    public String getOpen_id() {
        return open_id;
    }

    public String getAccess_token() {
        return access_token;
    }
}
