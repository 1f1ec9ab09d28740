/*
 * Builds the strings and maps of an order: fen to yuan, JSON bodies for an Alipay or WeChat order,
 * the form for the game's order server and Alipay's app-pay fields. The builders fill
 * LinkedHashMaps, but buildOrderParam copies any map into a TreeMap, so its output is key-sorted
 * whatever order the fields went in.
 */
package com.zalvitec.xzn2;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

//! 订单参数: 发给游戏服务器的下单请求, 以及支付宝的订单串
public class OrderInfoUtil2_0 {

    //! 分 -> 元 (两位小数): "600" -> "6.00"
    public static String getRealPrice(String fen)
    {
        // movePointLeft(2) divides by 100 and leaves scale 2, so "1" gives 0.01; a fen string with
        // a fraction such as "1.5" ends at scale 3, and setScale(2), given no rounding mode,
        // throws ArithmeticException, while a non-number throws NumberFormatException.
        return new BigDecimal(fen).movePointLeft(2).setScale(2).toPlainString();
    }

    //! 支付宝下单参数, 价格为元
    public static String buildServerParamAlipayJson(String appid, String name, String body, String price, String notifyUrl, String time)
    {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("app_id", appid);
        map.put("subject", name);
        map.put("body", body);
        map.put("total_amount", price);
        map.put("notify_url", notifyUrl);
        map.put("timestamp", time);
        return new JSONObject(map).toString();
    }

    //! 微信下单参数, 价格为分
    public static String buildServerParamWXJson(String appid, String name, String body, String price, String mchId, String notifyUrl)
    {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("appid", appid);
        map.put("mch_id", mchId);
        // The product name goes under body and the body text under detail.
        map.put("body", name);
        map.put("detail", body);
        map.put("total_fee", price);
        map.put("notify_url", notifyUrl);
        map.put("trade_type", "APP");
        return new JSONObject(map).toString();
    }

    //! 下单请求: type 为 "alipay" 或 "wepay", price 为分; 未编码的串加上支付密钥即是签名原文
    public static String buildServerParam(String payParam, String json, boolean encode, String type, String price)
    {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("param", payParam);
        map.put("json", json);
        map.put("type", type);
        map.put("price", price);
        // Sorted, the fields come out as json, param, price, type, e.g.
        // json=…&param=…&price=600&type=alipay.
        return buildOrderParam(map, encode);
    }

    //! 支付宝 APP 支付的订单参数
    public static Map<String, String> buildOrderParamAlipayMap(String appid, String name, String body, String price, String notifyUrl, String orderId, String time)
    {
        Map<String, String> biz = new LinkedHashMap<>();
        biz.put("out_trade_no", orderId);
        biz.put("total_amount", price);
        biz.put("subject", name);
        biz.put("body", body);
        biz.put("product_code", "QUICK_MSECURITY_PAY");

        Map<String, String> map = new LinkedHashMap<>();
        map.put("app_id", appid);
        map.put("biz_content", new JSONObject(biz).toString());
        map.put("charset", "utf-8");
        map.put("method", "alipay.trade.app.pay");
        map.put("notify_url", notifyUrl);
        map.put("sign_type", "RSA2");
        map.put("timestamp", time);
        map.put("version", "1.0");
        return map;
    }

    //! "key=value&..." 按 key 排序, encode 时 value 做 URL 编码
    public static String buildOrderParam(Map<String, String> map, boolean encode)
    {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts keys in String order and leaves the caller's map as it was; a
        // null key throws NullPointerException.
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet())
        {
            if (sb.length() > 0) sb.append('&');
            // Unencoded, a null value prints as "null"; encoded, URLEncoder is handed null and
            // throws.
            sb.append(entry.getKey()).append('=').append(encode ? encode(entry.getValue()) : entry.getValue());
        }
        return sb.toString();
    }

    private static String encode(String value)
    {
        try
        {
            // Form encoding: a space becomes "+" and characters outside the unreserved set become
            // %XX of their UTF-8 bytes.
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return value;
        }
    }
}
