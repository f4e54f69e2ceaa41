/*
 * Static helpers that take a configured WxPay or AliPay wrapper and run an order, callback check
 * or transfer through its client. Ordering methods turn the provider's reply into a string map
 * that a front end can pass to the payment SDK; callback checks verify the reply against the
 * wrapper's stored keys and ids; transfer methods forward the request and return the provider's
 * result unchanged. Failures surface as WxPayException or AlipayApiException.
 */
package com.gitee.garsafen.develop.pay.util;

import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.AlipayRequest;
import com.alipay.api.AlipayResponse;
import com.alipay.api.internal.util.AlipaySignature;
import com.alipay.api.request.AlipayFundTransToaccountTransferRequest;
import com.alipay.api.response.AlipayFundTransToaccountTransferResponse;
import com.gitee.garsafen.develop.pay.ali.AliPay;
import com.gitee.garsafen.develop.pay.ali.AliPayTradeType;
import com.gitee.garsafen.develop.pay.wx.WxPay;
import com.github.binarywang.wxpay.bean.entpay.EntPayRequest;
import com.github.binarywang.wxpay.bean.entpay.EntPayResult;
import com.github.binarywang.wxpay.bean.notify.WxPayOrderNotifyResult;
import com.github.binarywang.wxpay.bean.request.WxPayUnifiedOrderRequest;
import com.github.binarywang.wxpay.bean.result.WxPayUnifiedOrderResult;
import com.github.binarywang.wxpay.exception.WxPayException;
import com.github.binarywang.wxpay.service.WxPayService;
import com.github.binarywang.wxpay.util.SignUtils;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 支付工具类
 **/
public class PayUtil {
    /**
     * @param wxPay   微信支付对象
     * @param request 微信下单请求对象
     * @return 微信返回数据
     * @throws WxPayException 微信下单失败
     * @Description: 微信下单
     **/
    public static Map<String, String> wxPayInfo(WxPay wxPay, WxPayUnifiedOrderRequest request) throws WxPayException {
        WxPayService wxPayService = wxPay.getWxPayService();
        // Places the order with the wrapper's service; only the return code is then checked, and
        // anything but "SUCCESS" throws with the whole result as message.
        WxPayUnifiedOrderResult unifiedOrderResult = wxPayService.unifiedOrder(request);
        if ("SUCCESS".equals(unifiedOrderResult.getReturnCode())) {
            String prepayId = unifiedOrderResult.getPrepayId();
            Map<String, String> payInfo = new HashMap<>();
            // One instant feeds both values: at 12.345 s after the epoch timeStamp is "12" and
            // nonceStr "12345", so the nonce is the millisecond count, not a random string.
            Instant now = Instant.now();
            String timeStamp = String.valueOf(now.getEpochSecond());
            String nonceStr = String.valueOf(now.toEpochMilli());
            //判断交易类型
            if ("APP".equals(request.getTradeType())) {
                //app支付参数
                String appId = wxPay.getWxPayProperties().getAppId();
                // The APP signature is computed over this separate map with lowercase keys, while
                // payInfo returns the same values under camel-case keys, so the two maps must hold
                // identical values.
                Map<String, String> configMap = new HashMap<>();
                String partnerId = wxPay.getWxPayProperties().getMchId();
                configMap.put("prepayid", prepayId);
                configMap.put("partnerid", partnerId);
                String packageValue = "Sign=WXPay";
                configMap.put("package", packageValue);
                configMap.put("timestamp", timeStamp);
                configMap.put("noncestr", nonceStr);
                configMap.put("appid", appId);
                // Signed with the request's sign type and the configured merchant key; the
                // signature covers exactly the six entries put above.
                payInfo.put("sign", SignUtils.createSign(configMap, request.getSignType(), wxPay.getWxPayProperties().getMchKey(), null));
                payInfo.put("prepayId", prepayId);
                payInfo.put("partnerId", partnerId);
                payInfo.put("appId", appId);
                payInfo.put("package", packageValue);
                payInfo.put("timeStamp", timeStamp);
                payInfo.put("nonceStr", nonceStr);
            } else if ("NATIVE".equals(request.getTradeType())) {
                //扫码支付参数
                payInfo.put("codeUrl", unifiedOrderResult.getCodeURL());
            } else if ("JSAPI".equals(request.getTradeType())) {
                //js参数
                payInfo.put("appId", unifiedOrderResult.getAppid());
                // For JSAPI the app id comes from the order result rather than the configuration.
                payInfo.put("timeStamp", timeStamp);
                payInfo.put("nonceStr", nonceStr);
                payInfo.put("package", "prepay_id=" + prepayId);
                payInfo.put("signType", request.getSignType());
                // paySign is computed over payInfo before it is added, so it covers appId,
                // timeStamp, nonceStr, package and signType but not itself; inserting more entries
                // before this line would change the signature.
                payInfo.put("paySign", SignUtils.createSign(payInfo, request.getSignType(), wxPay.getWxPayProperties().getMchKey(), null));
            }
            // For a trade type other than APP, NATIVE or JSAPI this map is returned empty.
            return payInfo;
        } else {
            throw new WxPayException(unifiedOrderResult.toString());
        }
    }

    /**
     * @param wxPay   微信支付对象
     * @param xmlData 回调数据
     * @return 返回支付结果
     * @throws WxPayException 通知验证失败错误
     * @Description: 微信回调验证
     **/
    public static WxPayOrderNotifyResult wxCheck(WxPay wxPay, String xmlData) throws WxPayException {
        WxPayService wxPayService = wxPay.getWxPayService();
        // Parsing and checking the XML is left to the service configured with this wrapper's
        // merchant settings; a failed check surfaces as WxPayException.
        return wxPayService.parseOrderNotifyResult(xmlData);
    }

    /**
     * @param aliPay   支付宝对象
     * @param request  下单请求对象
     * @param type     下单方式
     * @param <T>      请求对象泛型
     * @return 支付宝返回数据
     * @throws AlipayApiException 下单失败后抛出
     * @Description: 支付宝下单
     **/
    public static <T extends AlipayResponse> Map<String, String> aliPayInfo(AliPay aliPay, AlipayRequest<T> request, AliPayTradeType type) throws AlipayApiException {
        AlipayClient alipayClient = aliPay.getAlipayClient();
        T response;
        // A null type matches neither branch and lands in the parameter-error exception.
        if (type == AliPayTradeType.SDK) {
            response = alipayClient.sdkExecute(request);
        } else if (type == AliPayTradeType.PAGE) {
            response = alipayClient.pageExecute(request);
        } else {
            throw new AlipayApiException("参数错误");
        }
        // Only the response body is returned, under the key "body"; an unsuccessful response
        // throws instead of returning it.
        if (response.isSuccess()) {
            Map<String, String> map = new HashMap<>(1);
            map.put("body", response.getBody());
            return map;
        } else {
            throw new AlipayApiException("下单失败");
        }
    }

    /**
     * @param aliPay 支付宝对象
     * @param params 回调参数
     * @return 交易是否成功
     * @throws AlipayApiException 验签或应用校验失败后抛出
     * @Description: 支付宝回调验证
     **/
    public static boolean aliCheck(AliPay aliPay, Map<String, String> params) throws AlipayApiException {
        // Verifies the callback signature with the configured public key using UTF-8 and RSA2; a
        // false result throws rather than returning false.
        boolean flag = AlipaySignature.rsaCheckV1(params, aliPay.getAliPayProperties().getPublicKey(), "UTF-8", "RSA2");
        if (flag) {
            String app_id = params.get("app_id");
            String seller_id = params.get("seller_id");
            String trade_status = params.get("trade_status");
            // The configured appId and sellerId must be non-null, since equals is called on them;
            // a missing parameter in the callback gives null here, which fails the match and
            // throws.
            if (aliPay.getAliPayProperties().getAppId().equals(app_id)
                    && aliPay.getAliPayProperties().getSellerId().equals(seller_id)) {
                // A verified callback for this account returns false for other statuses, for
                // example "WAIT_BUYER_PAY", so false means not yet paid rather than invalid.
                return "TRADE_SUCCESS".equals(trade_status) || "TRADE_FINISHED".equals(trade_status);
            } else {
                throw new AlipayApiException("验证失败");
            }
        } else {
            throw new AlipayApiException("验证失败");
        }
    }

    /**
     * @param wxPay        微信支付对象
     * @param entPayRequest 转账请求对象
     * @return 返回转账结果
     * @throws WxPayException 转账失败异常
     * @Description: 微信转账
     **/
    public static EntPayResult wxEntPay(WxPay wxPay, EntPayRequest entPayRequest) throws WxPayException {
        WxPayService wxPayService = wxPay.getWxPayService();
        // Goes through the enterprise payment sub-service of the wrapper's service; the result is
        // returned without checking its codes.
        return wxPayService.getEntPayService().entPay(entPayRequest);
    }

    /**
     * @param aliPay  支付宝对象
     * @param request 转账请求对象
     * @return 支付宝转账结果
     * @throws AlipayApiException 支付宝转账失败抛出异常
     * @Description: 支付宝转账接口
     **/
    public static AlipayFundTransToaccountTransferResponse aliTransfer(AliPay aliPay, AlipayFundTransToaccountTransferRequest request) throws AlipayApiException {
        AlipayClient alipayClient = aliPay.getAlipayClient();
        // Uses the plain execute call, unlike aliPayInfo's sdk or page calls, and returns the
        // response without checking isSuccess.
        return alipayClient.execute(request);
    }
}
