/*
 * Builds a string post for a gateway API. The url is a base plus an action. The body comes from
 * infoMap, after buildRequestCall folds in selected dataMap entries and default client fields. An
 * Authorization entry is ensured whenever a headers map exists. buildRequestCall mutates the url
 * and infoMap fields, and infoMap may be a map the caller passed in.
 */
package com.hw.houwang.http.builder;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.github.shadowsocks.utils.CommonUtil;
import com.github.shadowsocks.utils.Constants;
import com.github.shadowsocks.utils.LogUtils;
import com.github.shadowsocks.utils.StringUtils;
import com.hw.houwang.http.request.PostStringRequest;
import com.hw.houwang.http.request.RequestCall;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class PostStringBuilderForMoneyBox extends BaseRequestBuilder {
    private String action;
    private String to;
    private Map<String, Object> dataMap;
    private Map<String, Object> infoMap;
    private Map<String, Object> sessionMap;

    public PostStringBuilderForMoneyBox(Context context){
        super(context);
    }

    @Override
    public PostStringBuilderForMoneyBox url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public PostStringBuilderForMoneyBox tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public RequestCall buildRequestCall() {
        // An empty url selects the fixed gateway endpoint and ignores action. Otherwise action is
        // appended with no separator, so url "base/" and action "login" give "base/login".
        if (CommonUtil.isEmpty(url)){
            url = "https://gateway.example/api/v1";
        }else {
            url = url + action;
        }
        if (infoMap == null) {
            infoMap = new LinkedHashMap<>();
        }
        // Only sign, extend_source and cur_version are read from dataMap. cur_version must be a
        // String, or the cast throws ClassCastException.
        if (dataMap != null) {
            // sign and extend_source are copied even when absent, writing null. A null
            // extend_source is then replaced by Constants.EXTEND_SOURCE below. So once dataMap
            // exists, an extend_source set in infoMap is always lost: infoMap "a" with no dataMap
            // value ends as EXTEND_SOURCE.
            infoMap.put("sign", dataMap.get("sign"));
            infoMap.put("extend_source", dataMap.get("extend_source"));
            String cur_version = (String) dataMap.get("cur_version");
            if (cur_version != null && cur_version.length() > 0) {
                infoMap.put("cur_version", cur_version);
            }
        }
        // fill in default client info for any field the caller did not set
        if (infoMap.get("platform") == null) {
            infoMap.put("platform", 1);
        }

        // Defaults are tested with get() == null, so a key that is present with a null value is
        // filled in as well.
        if (infoMap.get("app_name") == null) {
            infoMap.put("app_name", "houwang");
        }
        if (infoMap.get("app_version") == null) {
            infoMap.put("app_version", "020202");
        }
        if (infoMap.get("device_id") == null) {
            infoMap.put("device_id", Constants.UUID);
        }
        if (infoMap.get("device_name") == null) {
            infoMap.put("device_name", Build.MODEL);
        }
        if (infoMap.get("extend_source") == null) {
            infoMap.put("extend_source", Constants.EXTEND_SOURCE);
        }
        // Runs only after all defaults are in place, so both the body and the log line see the
        // completed infoMap.
        String content = StringUtils.getParamSrc(infoMap);
        LogUtils.loge(StringUtils.getDateString(new Date()) + "-PostString请求参数url：" + url + " 请求参数：" + content);

        // With no headers map, nothing is added. When one exists, a missing or empty Authorization
        // is set to "", and the log shows "***" in place of any non-empty token.
        if (headers != null) {
            if (TextUtils.isEmpty(headers.get("Authorization"))) {
                headers.put("Authorization", "");
            }
            LogUtils.loge("请求参数headers:Authorization="+(TextUtils.isEmpty(headers.get("Authorization")) ? "" : "***"));
        }

        return new RequestCall(context, new PostStringRequest(url, tag, content, headers), showLoadingDialog, false);
    }

    @Override
    public PostStringBuilderForMoneyBox addHeader(String k, String v) {
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(k, v);
        return this;
    }

    @Override
    public PostStringBuilderForMoneyBox setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public PostStringBuilderForMoneyBox showLoadingDialog(boolean showLoadingDialog) {
        this.showLoadingDialog = showLoadingDialog;
        return this;
    }

    public PostStringBuilderForMoneyBox to(String to) {
        this.to = to;
        return this;
    }

    public PostStringBuilderForMoneyBox action(String action) {
        this.action = action;
        return this;
    }


    public PostStringBuilderForMoneyBox addDataMapParam(String key, Object val) {
        if (this.dataMap == null) {
            dataMap = new LinkedHashMap<>();
        }
        dataMap.put(key, val);
        return this;
    }

    public PostStringBuilderForMoneyBox addDataMap(Map<String, Object> dataMap) {
        if (this.dataMap == null) {
            this.dataMap = dataMap;
        } else {
            this.dataMap.putAll(dataMap);
        }
        return this;
    }


    public PostStringBuilderForMoneyBox setDataMap(Map<String, Object> dataMap) {
        this.dataMap = dataMap;
        return this;
    }


    public PostStringBuilderForMoneyBox addInfoMapParam(String key, Object val) {
        if (this.infoMap == null) {
            infoMap = new LinkedHashMap<>();
        }
        infoMap.put(key, val);
        return this;
    }

    /**
     * Follows the same rule as addDataMap: the caller's map is adopted when none exists, otherwise
     * merged. An adopted map also receives the defaults that buildRequestCall writes.
     */
    public PostStringBuilderForMoneyBox addInfoMap(Map<String, Object> infoMap) {
        if (this.infoMap == null) {
            this.infoMap = infoMap;
        } else {
            this.infoMap.putAll(infoMap);
        }
        return this;
    }

    public PostStringBuilderForMoneyBox setInfoMap(Map<String, Object> infoMap) {
        this.infoMap = infoMap;
        return this;
    }
}
