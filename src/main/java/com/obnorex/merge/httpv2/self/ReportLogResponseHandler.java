/*
 * Logs the reply to the 51000 report under "51000 biz:" and otherwise ignores it; the empty check
 * leads to no action either way.
 */
package com.obnorex.merge.httpv2.self;

import android.text.TextUtils;

import com.obnorex.merge.http.HttpResponseHandler;
import com.obnorex.merge.util.LogInfo;

/**
 * 请求上报SDK统计调用日志
 */
public final class ReportLogResponseHandler extends HttpResponseHandler {

    @Override
    public final void handleResponse(String biz) {
        LogInfo.info("51000 biz:" + biz);
        if (!TextUtils.isEmpty(biz)) {
            // 不处理
        }
    }
}
