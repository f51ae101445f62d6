package com.evtalio.data;

import com.evtalio.account.service.AccountDataService;
import com.evtalio.account.service.callback.AccountDataApi;
import com.evtalio.account.service.callback.AccountStatusCallback;
import com.evtalio.account.service.callback.AssetCallback;
import com.evtalio.account.service.callback.AuthResultCallback;
import com.evtalio.account.service.callback.AvatarCallback;
import com.evtalio.account.service.callback.BankCardCallback;
import com.evtalio.account.service.callback.FloatLayerCallback;
import com.evtalio.account.service.callback.TradeCallback;
import com.evtalio.bean.LoginInfo;
import com.evtalio.homemodule.view.MineView;

/**
 * Loads what the mine tab (MineView) shows and runs its account checks, handing each
 * answer to the view. The user is the view's getUserId (the login id).
 */
public class DataLoader {

    private final MineView view;
    private final AccountDataApi api = new AccountDataService();

    public DataLoader(MineView view) {
        this.view = view;
    }

    /** The amounts; when they cannot be had, the cached ones stay shown. */
    public void loadAssets() {
        api.getAssetBalance(view.getUserId(), new AssetCallback() {
            @Override
            public void onAssetLoaded(LoginInfo data) {
                view.showInfo(data);
            }

            @Override
            public void onAssetFailed(String error) {
            }
        });
    }

    /** The red dot on messages: shown with unread messages, hidden without. */
    public void loadMessageState() {
        api.getFloatLayerInfo(view.getUserId(), new FloatLayerCallback() {
            @Override
            public void onUnreadCountText(String text) {
            }

            @Override
            public void onHasUnread(boolean hasUnread) {
                if (hasUnread) {
                    view.showUnreadDot();
                } else {
                    view.hideUnreadDot();
                }
            }

            @Override
            public void onFloatLayerError(String error) {
            }
        });
    }

    public void loadAvatar() {
        api.getAvatarUrl(view.getUserId(), new AvatarCallback() {
            @Override
            public void onAvatarLoaded(String url) {
                view.showAvatar(url);
            }
        });
    }

    /** A user whose account is not opened gets the new-user sheet: showPersonalAccountSheet or showCorporateAccountSheet. */
    public void checkNewDialog() {
        api.getAccountStatus(view.getUserId(), new AccountStatusCallback() {
            @Override
            public void onPersonalAccount() {
                view.showPersonalAccountSheet();
            }

            @Override
            public void onCorporateAccount() {
                view.showCorporateAccountSheet();
            }
        });
    }

    /**
     * 我的银行卡 提现 充值 (value 3, 2, 1): the account state opens the page or gives a message; an
     * account not opened goes on to the authorisation check (jumpTo).
     */
    public void openAccountPage(final String title, final int value) {
        api.getAccountInfo(view.getUserId(), title, new BankCardCallback() {
            @Override
            public void onFallback() {
                jumpTo(title, "", value);
            }

            @Override
            public void onNavigate(String navigateUrl, String navigateText) {
                view.jumpTo(navigateText, navigateUrl, value);
            }

            @Override
            public void onMessage(String message) {
                view.showFailure(message);
            }

            @Override
            public void onDone() {
            }
        }, value);
    }

    /** 授权检验: showDetailResult opens the page, gives the message or asks for authorisation. */
    public void jumpTo(String title, String url, int flag) {
        api.getFinancialManAuth(view.getUserId(), title, new AuthResultCallback() {
            @Override
            public void onAuthResult(int value, String navigateText, String navigateUrl, String message) {
                view.showDetailResult(value, navigateText, navigateUrl, message);
            }
        }, flag);
    }

    /** Authorises the investor, then gives the deal's state and result page to showTradeResult. */
    public void openAuthorization(String frontRetUrl, String returnRetUrl) {
        api.investorAuth(view.getUserId(), frontRetUrl, returnRetUrl, new TradeCallback() {
            @Override
            public void onMessage(String dealSN) {
                api.getTradeProcessing(dealSN, this);
            }

            @Override
            public void onResult(int state, String respTx, String respUrl) {
                view.showTradeResult(state, respTx, respUrl);
            }
        });
    }

    /** A message only: shown by the view as a result without a page. */
    public void handleFailure(String msg) {
        view.showDetailResult(-1, "", null, msg);
    }
}
