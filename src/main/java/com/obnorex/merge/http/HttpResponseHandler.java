/*
 * Receives the biz part of a server reply as text.
 */
package com.obnorex.merge.http;

/**
 * 处理服务器返回的 biz
 */
public abstract class HttpResponseHandler {

    public abstract void handleResponse(String biz);
}
