package com.gitee.garsafen.develop.pay.ali;

/**
 * @Description: 支付宝下单方式
 **/
public enum AliPayTradeType {
    /**
     * app支付
     */
    SDK,
    /**
     * 网页支付,或手机网页支付
     */
    PAGE;
}
