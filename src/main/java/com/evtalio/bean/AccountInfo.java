/*
 * A serializable row of text fields, each held as a String that stays null until its setter is
 * called. The class declares no serialVersionUID, so Java derives one from the class's structure.
 * Adding, removing or renaming a field, or changing its type, therefore changes that ID and makes
 * lists cached on disk under the old shape fail to deserialize with an InvalidClassException.
 */
package com.evtalio.bean;

import java.io.Serializable;

/**
 * One row of a product list. The repositories use the fields as slots for the product keys (lId in
 * RealName, strName in ProductName, nDayCount in IdCard, ...); every value is text. Serializable
 * because the lists are cached on disk.
 */
public class AccountInfo implements Serializable {

    /**
     * Default serialization matches fields by name, not by declaration order, so reordering these
     * lines keeps cached data readable, but renaming a field does not.
     */
    private String realName;
    private String phone;
    private String productName;
    private String idCard;
    private String bankName;
    private String cardNo;
    private String bankCode;
    /**
     * The ext fields are declared out of numeric order; that order has no effect on serialization
     * or on the setters.
     */
    private String ext5;
    private String bankBranch;
    private String balance;
    private String frozen;
    private String avatar;
    private String nickname;
    private String email;
    private String birthday;
    private String address;
    private String province;
    private String district;
    private String city;
    private String zipCode;
    private String remark;
    private String level;
    private String status;
    private String score;
    private String grade;
    private String workUnit;
    private String mobile;
    private String updateTime;
    private String createTime;
    private String job;
    private String income;
    private String marital;
    private String riskType;
    private String accountType;
    private String channel;
    private String gender;
    private String lastLogin;
    private String ext6;
    private String ext7;
    private String ext8;
    private String nationality;
    private String ext10;
    private String lastIp;
    private String deviceId;
    private String appVersion;
    private String platform;
    private String ext1;
    private String ext2;
    private String ext9;
    private String ext3;
    private String ext4;

    /**
     * Returns null until setRealName is called, or when the row was cached without a value.
     */
    public String getRealName() {
        return realName;
    }

    /**
     * Every setter stores the reference exactly as passed, null or empty text included, with no
     * trimming or checking.
     */
    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public void setExt5(String ext5) {
        this.ext5 = ext5;
    }

    public void setBankBranch(String bankBranch) {
        this.bankBranch = bankBranch;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * Like every getter here, this returns the stored reference itself.
     */
    public String getFrozen() {
        return frozen;
    }

    public void setFrozen(String frozen) {
        this.frozen = frozen;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getWorkUnit() {
        return workUnit;
    }

    public void setWorkUnit(String workUnit) {
        this.workUnit = workUnit;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setMarital(String marital) {
        this.marital = marital;
    }

    public void setRiskType(String riskType) {
        this.riskType = riskType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public void setExt6(String ext6) {
        this.ext6 = ext6;
    }

    public void setExt7(String ext7) {
        this.ext7 = ext7;
    }

    public void setExt8(String ext8) {
        this.ext8 = ext8;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setExt10(String ext10) {
        this.ext10 = ext10;
    }

    public void setLastIp(String lastIp) {
        this.lastIp = lastIp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Returns null when ext1 was never set, including for rows deserialized from a cache written
     * without it.
     */
    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public void setExt9(String ext9) {
        this.ext9 = ext9;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }

    public void setExt4(String ext4) {
        this.ext4 = ext4;
    }
}
