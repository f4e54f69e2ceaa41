/*
 * Mutable holder for one WeChat Pay account's settings as strings. Nothing is validated, and
 * fields that are not set stay null.
 */
package com.gitee.garsafen.develop.pay.wx;

/**
 * @Description: 微信支付配置
 **/
public class WxPayProperties {
    /**
     * 应用id
     */
    private String appId;
    /**
     * 商户号
     */
    private String mchId;
    /**
     * 商户密钥
     */
    private String mchKey;
    /**
     * 商户证书路径(p12)
     */
    private String keyPath;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMchId() {
        return mchId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

    /**
     * The tests use this as the MD5 signing key, both for order answers and for notifications.
     */
    public String getMchKey() {
        return mchKey;
    }

    public void setMchKey(String mchKey) {
        this.mchKey = mchKey;
    }

    /**
     * The tests point this at stubs/gateway.p12, and the keystore password is the merchant id.
     */
    public String getKeyPath() {
        return keyPath;
    }

    public void setKeyPath(String keyPath) {
        this.keyPath = keyPath;
    }
}
