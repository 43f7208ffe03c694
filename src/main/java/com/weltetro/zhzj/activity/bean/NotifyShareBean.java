/*
 * Holds one record that links an initiator alias and a receiver alias to a target id and target
 * type, together with device and product details. It is plain getter and setter data with no logic
 * between fields, and it does not implement Serializable. Strings read null and numbers read 0
 * until their setters run.
 */
package com.weltetro.zhzj.activity.bean;

public class NotifyShareBean {

    private String recordId;
    /**
     * gmtModified and gmtCreate are stored as raw longs, and the class does no conversion or
     * ordering check between them.
     */
    private long gmtModified;
    private String deviceName;
    private long gmtCreate;
    /**
     * This is an int with no constants or range check in this class, so any value is stored as
     * given.
     */
    private int status;
    private String description;
    private String receiverAlias;
    private String categoryImage;
    private String initiatorAlias;
    private String targetId;
    private String productName;
    /**
     * This is an int rather than a boolean, so it reads 0 until setIsReceiver runs, and any value
     * is kept.
     */
    private int isReceiver;
    /**
     * targetType is a String, and only this field describes what targetId refers to.
     */
    private String targetType;

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setReceiverAlias(String receiverAlias) {
        this.receiverAlias = receiverAlias;
    }

    public String getReceiverAlias() {
        return receiverAlias;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setInitiatorAlias(String initiatorAlias) {
        this.initiatorAlias = initiatorAlias;
    }

    public String getInitiatorAlias() {
        return initiatorAlias;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public void setIsReceiver(int isReceiver) {
        this.isReceiver = isReceiver;
    }

    public int getIsReceiver() {
        return isReceiver;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getTargetType() {
        return targetType;
    }
}
