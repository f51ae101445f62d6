/*
 * A Handler bound to the creating thread's Looper that turns request messages into callbacks: what
 * 0 calls onStart, 1 dispatches on the arg1 status, and 2 maps an error object to a message. Every
 * failure is reported twice, once as plain text through onFailure and once through onFailureXml.
 * onFailureXml also gets a built CDO XML reply carrying nCode -90000, the error text and strInfo
 * failure, so XML consumers can handle it like a server response. onFinish follows every message.
 */
package com.evtalio.ziru.net.handler;

import android.os.Handler;
import android.os.Message;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * 外部回调接口
 */
public class XmlResponseHandler extends Handler {


    public void onStart() {
        // 开始发送请求时回调
    }

    /**
     * 请求成功时回调
     *
     * @param xmlContent 返回内容
     */
    public void onSuccess(String xmlContent) {
    }

    /**
     * error is the user-facing text; msg is the Message that caused it, or null when handleMessage
     * was given null.
     */
    public void onFailure(String error, Object msg) {
    }

    public void onFailureXml(String error, Object msg, String content) {
    }

    public void onFinish() {
        // 请求结束时回调
    }

    @Override
    public final void handleMessage(Message msg) {

        // A null message only arrives through a direct call; it is reported as bad server data,
        // with null passed as the message object.
        if (msg == null) {
            String error = "服务器返回数据有误";
            onFailure(error, msg);
            onFailureXml(error, msg, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CDO><CDOF N=\"cdoReturn\"><CDO><NF N=\"nCode\" V=\"-90000\"/><STRF N=\"strText\" V=\"" + error + "\"/><STRF N=\"strInfo\" V=\"failure\"/></CDO></CDOF><CDOF N=\"cdoResponse\"><CDO></CDO></CDOF></CDO>");
        } else {
            switch (msg.what) {
                case 0: // 开始
                    onStart();
                    break;
                case 1: // 返回结果
                    dispatchResult(msg);
                    break;
                case 2: // 异常
                    handleException(msg);
                    break;
            }
        }
        onFinish();
    }

    /**
     * 异常结果
     */
    private void handleException(Message msg) {
        String error = "网络出现异常，请重新检查网络并重试 !(10000)";
        // A String object is used as the error text as it is. Exception types are tested subclass
        // first, since HttpHostConnectException extends ConnectException, which extends
        // SocketException, and unmatched objects keep the 10000 text.
        if (msg.obj instanceof String) {
            error = (String) msg.obj;
        } else if (msg.obj instanceof UnknownHostException) {
            error = "网络出现异常，请重新检查网络并重试 !(10003)";
        } else if (msg.obj instanceof HttpHostConnectException) {
            error = "网络出现异常，请重新检查网络并重试 !(10002)";
        } else if (msg.obj instanceof ConnectTimeoutException) {
            error = "网络出现异常，请重新检查网络并重试 !(10011)";
        } else if (msg.obj instanceof ConnectException) {
            error = "网络出现异常，请重新检查网络并重试 !(10008)";
        } else if (msg.obj instanceof SocketException) {
            error = "网络出现异常，请重新检查网络并重试 !(10007)";
        } else if (msg.obj instanceof SocketTimeoutException) {
            error = "网络出现异常，请重新检查网络并重试 !(10012)";
        } else if (msg.obj instanceof SSLException) {
            error = "网络出现异常，请重新检查网络并重试 !(10006)";
        } else if (msg.obj instanceof ConnectionPoolTimeoutException) {
            error = "网络出现异常，请重新检查网络并重试 !(10010)";
        } else if (msg.obj instanceof NoHttpResponseException) {
            error = "网络出现异常，请重新检查网络并重试 !(1009)";
        }
        onFailure(error, msg);

        // The error text is placed as it is into the V attribute of strText, so for the 10003 case
        // the reply contains V="网络出现异常，请重新检查网络并重试 !(10003)".
        onFailureXml(error, msg, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CDO><CDOF N=\"cdoReturn\"><CDO><NF N=\"nCode\" V=\"-90000\"/><STRF N=\"strText\" V=\"" + error + "\"/><STRF N=\"strInfo\" V=\"failure\"/></CDO></CDOF><CDOF N=\"cdoResponse\"><CDO></CDO></CDOF></CDO>");
    }

    /**
     * 正常返回结果，不同的状态处理
     *
     * @param msg
     */
    private void dispatchResult(Message msg) {
        // Status 0 with a body calls only onSuccess, which receives just the body cast to String,
        // while the failure callbacks also receive the Message itself. A null body, or any arg1
        // other than 0, 4, 5 and 6, gives no callback besides onFinish.
        String error = "";
        switch (msg.arg1) {
            case 0: // 成功
                if (msg.obj != null) {
                    onSuccess((String) msg.obj);
                }
                break;
            case 4:
                error = "服务器返回数据有误";
                onFailure(error, msg);
                onFailureXml(error, msg, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CDO><CDOF N=\"cdoReturn\"><CDO><NF N=\"nCode\" V=\"-90000\"/><STRF N=\"strText\" V=\"" + error + "\"/><STRF N=\"strInfo\" V=\"failure\"/></CDO></CDOF><CDOF N=\"cdoResponse\"><CDO></CDO></CDOF></CDO>");
                break;
            case 5:
                error = "网络出现异常，请重新检查网络并重试 !(10013)";
                onFailure(error, msg);
                onFailureXml(error, msg, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CDO><CDOF N=\"cdoReturn\"><CDO><NF N=\"nCode\" V=\"-90000\"/><STRF N=\"strText\" V=\"" + error + "\"/><STRF N=\"strInfo\" V=\"failure\"/></CDO></CDOF><CDOF N=\"cdoResponse\"><CDO></CDO></CDOF></CDO>");
                break;
            case 6:
                error = "请求的服务器地址已发生改变";
                onFailure(error, msg);
                onFailureXml(error, msg, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CDO><CDOF N=\"cdoReturn\"><CDO><NF N=\"nCode\" V=\"-90000\"/><STRF N=\"strText\" V=\"" + error + "\"/><STRF N=\"strInfo\" V=\"failure\"/></CDO></CDOF><CDOF N=\"cdoResponse\"><CDO></CDO></CDOF></CDO>");
                break;
        }
    }
}
