package com.evtalio.bean;

import java.io.Serializable;

/**
 * One row of a product list: each field holds the product key of its name (lId in id, strName in
 * name, nDayCount in dayCount, ...); every value is text. Serializable because the lists are cached
 * on disk.
 */
public class ProductInfo implements Serializable {

    private String id;
    private String productId;
    private String name;
    private String dayCount;
    private String dayUnit;
    private String investCount;
    private String deptCode;
    private String deptName;
    private String lendProductCode;
    private String lendModelCode;
    private String state;
    private String range;
    private String predrawFlag;
    private String minInvestAmount;
    private String predrawYearRate;
    private String penaltyRate;
    private String predrawTimeRange;
    private String predrawTimeUnit;
    private String payRange;
    private String interestRange;
    private String redemptionRange;
    private String endDate;
    private String preSalesTime;
    private String salesAmount;
    private String preSalesAmount;
    private String limitAmount;
    private String productIntro;
    private String periodCount;
    private String financingCreditRate;
    private String incomeWay;
    private String financeWay;
    private String sortNum;
    private String lendCategoryCode;
    private String publishState;
    private String lendExtRate;
    private String displayRate;
    private String creatorId;
    private String creatorName;
    private String createTime;
    private String modifierId;
    private String modifierName;
    private String modifyTime;
    private String testFlag;
    private String changeRateState;
    private String refreshTime;
    private String moBaoRate;
    private String productLabel;
    private String limitAmountFlag;
    private String purchaseRuleCode;
    private String lenderYearRate;
    private String periodAmount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDayCount() {
        return dayCount;
    }

    public void setDayCount(String dayCount) {
        this.dayCount = dayCount;
    }

    public void setDayUnit(String dayUnit) {
        this.dayUnit = dayUnit;
    }

    public void setInvestCount(String investCount) {
        this.investCount = investCount;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setLendProductCode(String lendProductCode) {
        this.lendProductCode = lendProductCode;
    }

    public void setLendModelCode(String lendModelCode) {
        this.lendModelCode = lendModelCode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setPredrawFlag(String predrawFlag) {
        this.predrawFlag = predrawFlag;
    }

    public String getMinInvestAmount() {
        return minInvestAmount;
    }

    public void setMinInvestAmount(String minInvestAmount) {
        this.minInvestAmount = minInvestAmount;
    }

    public void setPredrawYearRate(String predrawYearRate) {
        this.predrawYearRate = predrawYearRate;
    }

    public void setPenaltyRate(String penaltyRate) {
        this.penaltyRate = penaltyRate;
    }

    public void setPredrawTimeRange(String predrawTimeRange) {
        this.predrawTimeRange = predrawTimeRange;
    }

    public void setPredrawTimeUnit(String predrawTimeUnit) {
        this.predrawTimeUnit = predrawTimeUnit;
    }

    public void setPayRange(String payRange) {
        this.payRange = payRange;
    }

    public void setInterestRange(String interestRange) {
        this.interestRange = interestRange;
    }

    public void setRedemptionRange(String redemptionRange) {
        this.redemptionRange = redemptionRange;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setPreSalesTime(String preSalesTime) {
        this.preSalesTime = preSalesTime;
    }

    public String getSalesAmount() {
        return salesAmount;
    }

    public void setSalesAmount(String salesAmount) {
        this.salesAmount = salesAmount;
    }

    public void setPreSalesAmount(String preSalesAmount) {
        this.preSalesAmount = preSalesAmount;
    }

    public String getLimitAmount() {
        return limitAmount;
    }

    public void setLimitAmount(String limitAmount) {
        this.limitAmount = limitAmount;
    }

    public void setProductIntro(String productIntro) {
        this.productIntro = productIntro;
    }

    public void setPeriodCount(String periodCount) {
        this.periodCount = periodCount;
    }

    public void setFinancingCreditRate(String financingCreditRate) {
        this.financingCreditRate = financingCreditRate;
    }

    public void setIncomeWay(String incomeWay) {
        this.incomeWay = incomeWay;
    }

    public void setFinanceWay(String financeWay) {
        this.financeWay = financeWay;
    }

    public void setSortNum(String sortNum) {
        this.sortNum = sortNum;
    }

    public void setLendCategoryCode(String lendCategoryCode) {
        this.lendCategoryCode = lendCategoryCode;
    }

    public void setPublishState(String publishState) {
        this.publishState = publishState;
    }

    public void setLendExtRate(String lendExtRate) {
        this.lendExtRate = lendExtRate;
    }

    public String getDisplayRate() {
        return displayRate;
    }

    public void setDisplayRate(String displayRate) {
        this.displayRate = displayRate;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setModifierId(String modifierId) {
        this.modifierId = modifierId;
    }

    public void setModifierName(String modifierName) {
        this.modifierName = modifierName;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setTestFlag(String testFlag) {
        this.testFlag = testFlag;
    }

    public void setChangeRateState(String changeRateState) {
        this.changeRateState = changeRateState;
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }

    public void setMoBaoRate(String moBaoRate) {
        this.moBaoRate = moBaoRate;
    }

    public String getProductLabel() {
        return productLabel;
    }

    public void setProductLabel(String productLabel) {
        this.productLabel = productLabel;
    }

    public void setLimitAmountFlag(String limitAmountFlag) {
        this.limitAmountFlag = limitAmountFlag;
    }

    public void setPurchaseRuleCode(String purchaseRuleCode) {
        this.purchaseRuleCode = purchaseRuleCode;
    }

    public void setLenderYearRate(String lenderYearRate) {
        this.lenderYearRate = lenderYearRate;
    }

    public void setPeriodAmount(String periodAmount) {
        this.periodAmount = periodAmount;
    }
}
