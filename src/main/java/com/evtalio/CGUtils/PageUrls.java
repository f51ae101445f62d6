package com.evtalio.CGUtils;

/**
 * The pages the home tabs open. Each path is a route of the bundle's urlmapping (config.json);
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
}
