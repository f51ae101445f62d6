package com.evtalio.account.service.callback;

/**
 * Results are always delivered through the callback, and some outcomes call no callback method at
 * all. Where a value flag is taken, 1, 2 or 3 selects a target page. Other values only lead to
 * messages, fallbacks or nothing.
 */
public interface AccountDataApi {

    /**
     * 获取资金
     * @param userId
     * @param callback
     */
    void getAssetBalance(String userId, AssetCallback callback);

    /**
     * 我的银行卡 提现 充值
     * @param userId 用户id
     * @param text
     * @param callback
     * @param value 标志
     */
    void getAccountInfo(String userId, String text, BankCardCallback callback, int value);

    /**
     * 授权检验
     * @param userId 用户id
     * @param texts
     * @param callback
     * @param value 标志
     */
    void getFinancialManAuth(String userId, String texts, AuthResultCallback callback, int value);

    /**
     * 获取浮层信息
     * @param userId
     * @param callback
     */
    void getFloatLayerInfo(String userId, FloatLayerCallback callback);

    /**
     * 获取开户信息
     * @param userId
     * @param callback
     */
    void getAccountStatus(String userId, AccountStatusCallback callback);

    /**
     * 投资人认证
     * @param userId
     * @param frontRetUrl
     * @param returnRetUrl
     * @param callback
     */
    void investorAuth(String userId, String frontRetUrl, String returnRetUrl, TradeCallback callback);

    /**
     * 获取交易数据
     * @param dealSN
     * @param callback
     */
    void getTradeProcessing(String dealSN, TradeCallback callback);

    /**
     * 获取用户头像url地址
     * @param userId 用户id
     * @param callback
     */
    void getAvatarUrl(String userId, AvatarCallback callback);

}
