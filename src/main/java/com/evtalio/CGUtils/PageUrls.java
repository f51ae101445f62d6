package com.evtalio.CGUtils;

/**
 * The pages the tabs open. Each path is a route of the bundle's urlmapping (config.json);
 * filePrefix turns a page path of the bundle (a banner link) into an address the engine opens.
 */
public class PageUrls {

    public static final String filePrefix = "file://";

    /** 产品详情，读取 productId */
    public static final String productPath = "index/product";
    /** 公告详情，读取 id */
    public static final String myNoticeDetailsPath = "index/noticedetails";
    /** 风险控制 */
    public static final String riskControlPath = "index/riskcontrol";
    /** 银行资金存管 */
    public static final String bankDepositPath = "index/bankdeposit";
    /** 存管银行（底部滚动提示） */
    public static final String bankDepositAltPath = "index/bankdeposit2";
    /** 信息披露 */
    public static final String infoDisclosurePath = "index/infodisclosure";
    /** 如约兑付（底部滚动提示） */
    public static final String infoDisclosureAltPath = "index/infodisclosure2";
    /** VIP */
    public static final String feicunVipPath = "index/vip";

    /** 我的 tab: the route the login and account pages return to (LINKURL) */
    public static final String mineFormPath = "home/MineForm";
    /** 登录 */
    public static final String pwdLoginPath = "login/pwdlogin";
    /** The login page's way back: the home tab, as the gesture forms open it. */
    public static final String backPageParams = "backPage=home/CGForm&backPageName=CGForm&&backPageMod=2&backPageAnmtion=1";
    /** 注册 */
    public static final String register1Path = "login/register1";
    /** 总资产 */
    public static final String myTotalAssetsPath = "my/totalassets";
    /** 消息 */
    public static final String messagesPath = "my/messages";
    /** 我的投资 */
    public static final String myLendIndexPath = "my/mylend";
    /** 交易记录 */
    public static final String billPath = "my/bill";
    /** 理财经理 */
    public static final String reasonPath = "my/manager";
    /** 常见问题 */
    public static final String faqPath = "my/faq";
    /** 个人信息 */
    public static final String personalInfoPath = "my/personalinfo";
    /** 风险评测 (the questionnaire) */
    public static final String riskWarningPath = "my/riskwarning";
    /** 风险结果，读取 uu */
    public static final String riskResultPath = "my/riskresult";
    /** 服务协议 */
    public static final String serviceAgreementPath = "my/serviceagreement";
    /** 安全设置 */
    public static final String setPath = "my/set";
    /** 关于我们 */
    public static final String aboutUsPath = "my/aboutus";
    /** 意见反馈 */
    public static final String feedbackPath = "my/feedback";
    /** 我的银行卡 */
    public static final String bankCardPath = "my/bankcard";
    /** 认证绑卡: three pages, by the account's state */
    public static final String bindPath = "my/bind";
    public static final String bindCardBPath = "my/bindcardb";
    public static final String bindCardPath = "my/bindcard";
    /** 充值 (opened with that title, whatever the name says) */
    public static final String withdrawalsPath = "my/recharge";
    /** 提现 (opened with that title, whatever the name says) */
    public static final String rechargePath = "my/withdraw";
    /** 授权 */
    public static final String authorizationPath = "my/authorization";
}
