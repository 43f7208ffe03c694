/*
 * Holds one device record as plain data, with one getter and one setter per field and no logic.
 * Most of its fields share names and types with BindDeviceBean. The differences are that it
 * carries description instead of nickName, it lacks strDeviceID, remarkName and isChecked, and it
 * does not implement Serializable. Because of that, Java serialization of an instance throws
 * NotSerializableException. Every field stays null or 0 until its setter runs.
 */
package com.weltetro.zhzj.activity.bean;

public class DeviceBindBean {

    private String productModel;
    private long gmtModified;
    private String categoryImage;
    private String netType;
    /**
     * This is the one field that has no counterpart in BindDeviceBean, so copying between the two
     * classes cannot carry it across.
     */
    private String description;
    private String nodeType;
    private String productKey;
    private String deviceName;
    private String productName;
    private String identityAlias;
    private String iotId;
    /**
     * This is an int, as in BindDeviceBean, so it reads 0 until set, and any value is accepted.
     */
    private int owned;
    private String identityId;
    private String thingType;
    /**
     * Status is an int with no range check, and it reads 0 before setStatus is called.
     */
    private int status;


    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public long getGmtModified() {
        return gmtModified;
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

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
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

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public void setIdentityAlias(String identityAlias) {
        this.identityAlias = identityAlias;
    }

    public String getIdentityAlias() {
        return identityAlias;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getIotId() {
        return iotId;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }

    public int getOwned() {
        return owned;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public String getIdentityId() {
        return identityId;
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
}
