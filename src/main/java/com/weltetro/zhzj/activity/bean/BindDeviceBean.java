/*
 * Holds one device record as plain data. Each field is set and read only through its own setter
 * and getter, with no checks, conversions or derived values. The class implements Serializable and
 * its fields are all primitives or Strings, so Java serialization can write an instance and read
 * it back whole. Besides the shared device fields, it keeps a remark name and a selection flag as
 * plain mutable state that no other field depends on.
 */
package com.weltetro.zhzj.activity.bean;

import java.io.Serializable;

public class BindDeviceBean implements Serializable {

    private String productModel;
    private long gmtModified;
    private String categoryImage;
    private String netType;
    private String nickName;
    private String nodeType;
    private String productKey;
    private String deviceName;
    private String identityAlias;
    private String productName;
    private String iotId;
    /**
     * This is an int rather than a boolean, so it reads 0 until setOwned is called. The class
     * accepts any value and gives none of them a meaning.
     */
    private int owned;
    private String identityId;
    private String thingType;
    /**
     * Status is stored as an int here. NotifyShareBean and DeviceBindBean also use an int, while
     * CategoryBean stores status as a String.
     */
    private int status;
    /**
     * This is declared as an int, so it reads 0 until setStrDeviceID runs, and it is reachable
     * only through its own accessors.
     */
    private int strDeviceID;

    //备注名称
    private String remarkName;
    //是否被选中
    private boolean isChecked;

    public int getStrDeviceID() {
        return strDeviceID;
    }

    public void setStrDeviceID(int strDeviceID) {
        this.strDeviceID = strDeviceID;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getNetType() {
        return netType;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setIdentityAlias(String identityAlias) {
        this.identityAlias = identityAlias;
    }

    public String getIdentityAlias() {
        return identityAlias;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }

    public int getOwned() {
        return owned;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }

    public String getThingType() {
        return thingType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    /**
     * The accessors follow the JavaBean boolean pattern, isChecked paired with setChecked, so bean
     * tools that match accessors by that pattern see a property named checked.
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
