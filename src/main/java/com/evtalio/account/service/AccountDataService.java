/*
 * Implements AccountDataApi by building a request CDO that names a service and transaction plus
 * the user's fields, then sending it through MineForm.clientEngine.invokeNative together with
 * MineForm.instance. Each reply arrives in an anonymous CdoResultCallback, which reads nested CDO
 * values and either calls the caller's callback or opens a form with createForm. In most methods,
 * a user id that is empty or the literal text "null" is sent as -1, and other text is parsed
 * before any request goes out. Several methods also write app config values on the shared client
 * engine. investorAuth hands back a deal serial number, which is the key getTradeProcessing takes
 * to fetch that trade's result.
 */
package com.evtalio.account.service;

import android.text.TextUtils;

import com.soldenix.cdolib.data.cdo.CDO;
import com.evtalio.CGUtils.PageUrls;
import com.evtalio.servicecallback.CdoResultCallback;
import com.evtalio.account.service.callback.AccountDataApi;
import com.evtalio.account.service.callback.AccountStatusCallback;
import com.evtalio.account.service.callback.AssetCallback;
import com.evtalio.account.service.callback.AuthResultCallback;
import com.evtalio.account.service.callback.AvatarCallback;
import com.evtalio.account.service.callback.BankCardCallback;
import com.evtalio.account.service.callback.FloatLayerCallback;
import com.evtalio.account.service.callback.TradeCallback;
import com.evtalio.bean.LoginInfo;
import com.evtalio.homemodule.MineForm;

public class AccountDataService implements AccountDataApi {

    @Override
    public void getAssetBalance(String userId, final AssetCallback callback) {
        CDO cdo = new CDO();
        cdo.setStringValue("strServiceName", "LendIntentService");
        cdo.setStringValue("strTransName", "getAssetByLenderId");
        // The id is parsed as int here, while the other methods parse it as long, so an id above
        // 2147483647 throws NumberFormatException before the request is built.
        if (!TextUtils.isEmpty(userId) && !userId.equals("null")) {
            cdo.setIntegerValue("lLenderId", Integer.parseInt(userId));
        } else {
            cdo.setIntegerValue("lLenderId", -1);
        }

        MineForm.clientEngine.invokeNative(new CdoResultCallback() {
            @Override
            public void onSuccess(CDO rst) {
                // LoginInfo is used as a carrier for asset figures. Account holds the available
                // balance, password holds the received interest, accessToken holds the amount
                // lending, and uid holds the computed total.
                LoginInfo oLoginInfo = new LoginInfo();
                // This assumes the reply always holds cdoAsset; each figure is read from it as
                // text.
                CDO cdoAsset = rst.getCDOValue("cdoAsset");
                String lAvailableBalance = cdoAsset.getStringValue("lAvailableBalance");
                oLoginInfo.setAccount(lAvailableBalance);
                oLoginInfo.setPassword(cdoAsset.getStringValue("lReceivedInterest"));
                String lLending = cdoAsset.getStringValue("lLending");
                oLoginInfo.setAccessToken(lLending);

                // Total is available balance plus lending; for example, "1500" and "3000" give
                // "4500". If either text fails to parse as long, onSuccess throws and the
                // failure reaches onAssetFailed.
                long totalAsset = Long.parseLong(lAvailableBalance) + Long.parseLong(lLending);
                // The sum goes back to decimal text, so 4500 becomes "4500".
                oLoginInfo.setUid(totalAsset + "");

                callback.onAssetLoaded(oLoginInfo);
            }

            @Override
            public void onFailure(String error) {
                callback.onAssetFailed(error);
            }
        }, cdo, MineForm.instance);
    }

    @Override
    public void getAccountInfo(String userId, String text, final BankCardCallback callback, final int value) {
        // LINKURL is written before the request is sent, so it is set even if no reply ever comes.
        MineForm.clientEngine.putAppConfig("LINKURL", PageUrls.mineFormPath);
        long mUserId;
        if (!TextUtils.isEmpty(userId) && !userId.equals("null")) {
            mUserId = Long.parseLong(userId);
        } else {
            mUserId = -1;
        }
        CDO cdo = new CDO();
        cdo.setStringValue("strServiceName", "AccountSearchService");
        cdo.setStringValue("strTransName", "getAccountInfo");
        cdo.setLongValue("lUserId", mUserId);
        cdo.setStringValue("text", text);

        MineForm.clientEngine.invokeNative(new CdoResultCallback() {
            @Override
            public void onSuccess(CDO rst) {
                // Without cdoAccountInfo, the else branch at the end sends onFallback. With it,
                // the auth and bank states choose exactly one of five branches.
                if (!rst.isEmpty("cdoAccountInfo")) {
                    CDO cdoAccountInfo = rst.getCDOValue("cdoAccountInfo");
                    String nThirdAuthState0 = cdoAccountInfo.getStringValue("nThirdAuthState0");
                    String nThirdBankState0 = cdoAccountInfo.getStringValue("nThirdBankState0");
                    String nUserAccountType = cdoAccountInfo.getStringValue("nUserAccountType");
                    // Each state arrives as text. A missing or non-numeric value makes parseInt
                    // throw inside onSuccess, so no callback branch runs.
                    Integer mnThirdAuthState = Integer.parseInt(nThirdAuthState0);
                    Integer mnThirdBankState = Integer.parseInt(nThirdBankState0);
                    Integer mnUserAccountType = Integer.parseInt(nUserAccountType);
                    // The first four conditions never overlap, so only one branch matches. For
                    // example, auth 100 with bank 20 shows the processing message and opens no
                    // form.
                    if (mnThirdAuthState == 100 && mnThirdBankState == 20) {//开户成功/绑卡申请中
                            callback.onMessage("正在处理中，请稍候");
                    } else if (mnThirdAuthState == 100 && mnThirdBankState != 20 && mnThirdBankState != 100) {//开户成功/未绑卡
                        callback.onMessage("未绑卡，请先绑卡");
                           // Only bank state 10 together with value 3 opens bindPath. For example,
                           // bank 10 with value 1, or bank 0 with value 3, opens bindCardBPath
                           // instead.
                           if(mnThirdBankState == 10&&value==3){
                              MineForm.clientEngine.createForm(PageUrls.bindPath, "认证绑卡", 0, "", 1);
                           }else{
                               MineForm.clientEngine.createForm(PageUrls.bindCardBPath, "认证绑卡", 0, "", 1);
                           }
                    } else if (mnThirdAuthState == 20) {
                        callback.onMessage("正在开户中，请耐心等待");
                    } else if (mnThirdAuthState == 100 && mnThirdBankState == 100) {
                        // With the account opened and the card bound, value selects the form: 3, 2
                        // or 1. Any other value opens nothing and sends no callback.
                        if (value == 3) {
                            MineForm.clientEngine.createForm(PageUrls.bankCardPath, "我的银行卡", 0, "", 1);
                        }
                        if (value == 2) {
                            // For the two money forms, the mine form path goes in as a "LINKURL="
                            // parameter, as well as in the app config written at the top of the
                            // method.
                            String linkUrl = "LINKURL=" + PageUrls.mineFormPath;
                            MineForm.clientEngine.createForm(PageUrls.rechargePath, "提现", 0, linkUrl, 1);
                        }
                        if (value == 1) {
                            String linkUrl = "LINKURL=" + PageUrls.mineFormPath;
                            MineForm.clientEngine.createForm(PageUrls.withdrawalsPath, "充值", 0, linkUrl, 1);
                        }
                    } else { //开户失败/绑卡失败
                        // This branch is reached for auth states other than 20 and 100, for
                        // example 0 or 30. Value 3 opens the bind-card form and records
                        // strJumpPage, while 1, 2 or any other value falls back.
                        if (value == 3) {//点击银行卡  跳绑卡页面
                            MineForm.clientEngine.createForm(PageUrls.bindCardPath, "认证绑卡", 0, "", 1);
                            MineForm.clientEngine.putAppConfig("strJumpPage", "home/MineForm");
                        } else {//点击提现和充值
                            callback.onFallback();
                        }
                    }
                } else {
                    callback.onFallback();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        }, cdo, MineForm.instance);
    }

    @Override
    public void getFinancialManAuth(String userId, String texts, final AuthResultCallback callback, final int value) {
        long mUserId;
        if (!TextUtils.isEmpty(userId) && !userId.equals("null")) {
            mUserId = Long.parseLong(userId);
        } else {
            mUserId = -1;
        }
        CDO cdo = new CDO();
        cdo.setStringValue("strServiceName", "AccountSearchService");
        cdo.setStringValue("strTransName", "getFinancialManAuth");
        cdo.setLongValue("lUserId", mUserId);
        cdo.setStringValue("texts", texts);
        MineForm.clientEngine.invokeNative(new CdoResultCallback() {
            @Override
            public void onSuccess(CDO rst) {
                // A null reply or a missing auth message counts as not yet authorized, so the code
                // 0 is sent with the authorization label and page.
                if (rst == null || rst.isEmpty("cdoAccountAuthMsg")) {
                    callback.onAuthResult(0, "授权", PageUrls.authorizationPath, "");
                } else {
                    CDO cdoAccountAuthMsg = rst.getCDOValue("cdoAccountAuthMsg");
                    String nState = cdoAccountAuthMsg.getStringValue("nState");
                    // Only states 0, 20, 30, 40 and 100 produce a callback; any other number ends
                    // the method silently. State 0 is the only one that sends the code 0, and the
                    // others send -1.
                    Integer nAuthState = Integer.parseInt(nState);
                    if (nAuthState == 0) {
                        callback.onAuthResult(0, "授权", PageUrls.authorizationPath, "");
                    } else if (nAuthState == 20) {
                        // While authorization is processing, no navigation target is given, only
                        // the wait message.
                        callback.onAuthResult(-1, "", null, "正在处理中，请稍候");
                    } else if (nAuthState == 30) {
                        callback.onAuthResult(-1, "授权", PageUrls.authorizationPath, "授权失败,请授权");
                    } else if (nAuthState == 40) {
                        callback.onAuthResult(-1, "授权", PageUrls.authorizationPath, "授权时间已过期，请重新授权");
                    } else if (nAuthState == 100) {
                        // State 100 with value 1, 2 or 3 sends -1 with the matching label and page
                        // and no message. Other values send nothing.
                        if (value == 1) {
                            callback.onAuthResult(-1, "充值", PageUrls.withdrawalsPath, null);
                        } else if (value == 2) {
                            callback.onAuthResult(-1, "提现", PageUrls.rechargePath, null);
                        } else if (value == 3) {
                            callback.onAuthResult(-1, "我的银行卡", PageUrls.bankCardPath, null);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                // A failed request is reported exactly like an unauthorized account, so the caller
                // is steered to the authorization page.
                callback.onAuthResult(0, "授权", PageUrls.authorizationPath, "");
            }
        }, cdo, MineForm.instance);
    }

    @Override
    public void getFloatLayerInfo(String userId, final FloatLayerCallback callback) {
        long mUserId;
        if (!TextUtils.isEmpty(userId) && !userId.equals("null")) {
            mUserId = Long.parseLong(userId);
        } else {
            mUserId = -1;
        }
        final CDO searchCdo = new CDO();
        searchCdo.setStringValue("strServiceName", "NoticeMsgConsumerService");
        searchCdo.setStringValue("strTransName", "getFloatLayerInfo");
        searchCdo.setIntegerValue("nChannel", 7);
        searchCdo.setLongValue("lUserId", mUserId);
        MineForm.clientEngine.invokeNative(new CdoResultCallback() {
            @Override
            public void onSuccess(CDO rst) {
                // No callback fires when the field is absent. For example, "3" gives
                // onHasUnread(true) and "0" gives onHasUnread(false).
                if (!rst.isEmpty("nMineUnreadCount")) {
                    String nMineUnreadCount = rst.getStringValue("nMineUnreadCount");
                    boolean hasUnread = false;
                    int count = Integer.parseInt(nMineUnreadCount);
                    if (count > 0) {
                        hasUnread = true;
                    }
                    if (TextUtils.isEmpty(nMineUnreadCount) || !hasUnread) {
                        callback.onHasUnread(false);
                    } else {
                        callback.onHasUnread(true);
                    }
                }
            }

            @Override
            public void onFailure(String error) {
            }

        }, searchCdo, MineForm.instance);
    }

    @Override
    public void getAccountStatus(final String userId, final AccountStatusCallback callback) {
        long mUserId;
        if (!TextUtils.isEmpty(userId) && !userId.equals("null")) {
            mUserId = Long.parseLong(userId);
        } else {
            mUserId = -1;
        }
        CDO cdo = new CDO();
        cdo.setStringValue("strServiceName", "AccountSearchService");
        // This is the same transaction getAccountInfo uses, sent without the text field.
        cdo.setStringValue("strTransName", "getAccountInfo");
        cdo.setLongValue("lUserId", mUserId);

        MineForm.clientEngine.invokeNative(new CdoResultCallback() {
            @Override
            public void onSuccess(CDO rst) {
                if (!rst.isEmpty("cdoAccountInfo")) {
                    CDO cdoAccountInfo = rst.getCDOValue("cdoAccountInfo");
                    String nThirdAuthState0 = cdoAccountInfo.getStringValue("nThirdAuthState0");
                    String nThirdBankState0 = cdoAccountInfo.getStringValue("nThirdBankState0");
                    String nUserAccountType = cdoAccountInfo.getStringValue("nUserAccountType");

                    int mnThirdAuthState0 = Integer.parseInt(nThirdAuthState0);
                    int mnThirdBankState0 = Integer.parseInt(nThirdBankState0);
                    int mnUserAccountType = Integer.parseInt(nUserAccountType);

                    // These four flags match the first four state branches in getAccountInfo. If
                    // any of them holds, the method returns without a callback.
                    boolean cardBinding = mnThirdAuthState0 == 100 && mnThirdBankState0 == 20;
                    boolean cardNotBound = mnThirdAuthState0 == 100 && (mnThirdBankState0 != 20 && mnThirdBankState0 != 100);
                    boolean accountOpening = mnThirdAuthState0 == 20;
                    boolean cardBound = mnThirdAuthState0 == 100 && mnThirdBankState0 == 100;
                    if (cardBinding || cardNotBound || accountOpening || cardBound) {
                        return;
                    }

                    // This is reached only for the remaining states, such as auth 30 with bank 0.
                    // Account type 10 calls onPersonalAccount, type 20 calls onCorporateAccount,
                    // and any other type produces no callback.
                    if (mnUserAccountType == 10) {
                        callback.onPersonalAccount();
                    } else if (mnUserAccountType == 20) {
                        callback.onCorporateAccount();
                    }
                } else {
                    // A reply without account info is treated as a personal account.
                    callback.onPersonalAccount();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        }, cdo, MineForm.instance);
    }

    @Override
    public void investorAuth(String userId, String frontRetUrl, String returnRetUrl, final TradeCallback callback) {
        long mUserId;
        if (!TextUtils.isEmpty(userId) && !userId.equals("null")) {
            mUserId = Long.parseLong(userId);
        } else {
            mUserId = -1;
        }
        final CDO cdo = new CDO();
        cdo.setStringValue("strServiceName", "MobileService");
        cdo.setStringValue("strTransName", "investorAuth");
        cdo.setLongValue("lUserId", mUserId);
        cdo.setStringValue("frontRetUrl", frontRetUrl);
        cdo.setStringValue("returnRetUrl", returnRetUrl);

        // These config values are set before the request and written again on success, so they are
        // in place whether or not a deal number comes back.
        MineForm.clientEngine.putAppConfig("strJumpPage", "my/my.htm");
        MineForm.clientEngine.putAppConfig("nNoticeService", "0");
        MineForm.clientEngine.putAppConfig("nNoticeService", "0");

        MineForm.clientEngine.invokeNative(new CdoResultCallback() {
            @Override
            public void onSuccess(CDO rst) {
                // Only a reply that holds strDealSN reaches the caller. The serial is stored in
                // config as strDealSN and also passed to onMessage for use with
                // getTradeProcessing.
                if (rst.exists("strDealSN")) {
                    String dealSn = rst.getStringValue("strDealSN");
                    MineForm.clientEngine.putAppConfig("strJumpPage", "my/my.htm");
                    MineForm.clientEngine.putAppConfig("nNoticeService", "0");
                    MineForm.clientEngine.putAppConfig("strDealSN", dealSn);
                    callback.onMessage(dealSn);
                }
            }

            @Override
            public void onFailure(String error) {
            }
        }, cdo, MineForm.instance);
    }

    @Override
    public void getTradeProcessing(String dealSN, final TradeCallback callback) {
        final CDO searchCdo = new CDO();
        searchCdo.setStringValue("strServiceName", "BusinessService");
        searchCdo.setStringValue("strTransName", "getTradeProcessing");
        searchCdo.setStringValue("strDealSN", dealSN);
        MineForm.clientEngine.invokeNative(new CdoResultCallback() {
            @Override
            public void onSuccess(CDO rst) {
                // The presence check covers only cdoTradeDetailResult. The state is then read from
                // the separate cdoTrade value, and the response text and URL come from the nested
                // strData CDO.
                if (rst.exists("cdoTradeDetailResult")) {
                    CDO cdoDetail = rst.getCDOValue("cdoTrade");
                    CDO cdoData = rst.getCDOValue("cdoTradeDetailResult").getCDOValue("strData");
                    int nState = cdoDetail.getIntegerValue("nState");
                    String respTx = cdoData.getStringValue("resptx");
                    String respUrl = cdoData.getStringValue("respUrl");
                    callback.onResult(nState, respTx, respUrl);
                }
            }

            @Override
            public void onFailure(String error) {
            }

        }, searchCdo, MineForm.instance);
    }

    @Override
    public void getAvatarUrl(String userId, final AvatarCallback callback) {
        CDO cdo = new CDO();
        cdo.setStringValue("strServiceName", "UserService");
        cdo.setStringValue("strTransName", "queryHeadPortrait");
        // Unlike the other methods, the id is sent as the raw string without the -1 substitution,
        // so empty or "null" ids go through unchanged.
        cdo.setStringValue("lUserId", userId);
        cdo.setIntegerValue("nTypeCode", 0);

        MineForm.clientEngine.invokeNative(new CdoResultCallback() {
            @Override
            public void onSuccess(CDO rst) {
                // The callback fires only when the reply holds cdoUser, and it passes the strPath
                // value as the URL.
                if (rst.exists("cdoUser")) {
                    CDO cdoUser = rst.getCDOValue("cdoUser");
                    String url = cdoUser.getStringValue("strPath");
                    callback.onAvatarLoaded(url);
                }
            }

            @Override
            public void onFailure(String error) {
            }
        }, cdo, MineForm.instance);
    }

}
