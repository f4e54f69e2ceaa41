/*
 * Mutable holder for one Alipay account's settings as plain strings. Nothing is validated, so a
 * field that is never set stays null.
 */
package com.gitee.garsafen.develop.pay.ali;

/**
 * @Description: 支付宝支付配置
 **/
public class AliPayProperties {
    /**
     * 应用id
     */
    private String appId;
    /**
     * 应用私钥
     */
    private String privateKey;
    /**
     * 支付宝公钥
     */
    private String publicKey;
    /**
     * 卖家id
     */
    private String sellerId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The tests fill this with the Base64 of an encoded RSA private key read from a PKCS12
     * keystore.
     */
    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * The tests fill this with the Base64 of the matching X.509-encoded public key, which is used
     * to verify signatures.
     */
    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Alipay notifications whose seller id differs from this value are expected to make the check
     * throw.
     */
    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }
}
