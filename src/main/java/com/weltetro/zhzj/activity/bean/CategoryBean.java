/*
 * Holds one product or category description as plain data, with one getter and one setter per
 * field and no logic between them. Unlike BindDeviceBean, it does not implement Serializable.
 * Several field names match fields in CategoryDeviceBean but have different types: accessMethod,
 * dataFormat, netType, nodeType and status are Strings here and ints there, so values need
 * conversion to move between the two classes. Numeric and boolean fields read 0 or false, and
 * String fields read null, until their setters run.
 */
package com.weltetro.zhzj.activity.bean;

public class CategoryBean {

    private String accessMethod;
    private String productModel;
    private long gmtModified;
    private String modifier;
    private String description;
    private String productKey;
    /**
     * This is stored as a long with no bounds check, so any value given, including a negative one,
     * is kept as it is.
     */
    private long deviceNumLimit;
    private String creator;
    /**
     * productId is a long while categoryId is an int, so the two identifiers cannot be swapped for
     * each other without narrowing or widening.
     */
    private long productId;
    private String netType;
    private String dataFormat;
    private String aliyunCommodityCode;
    /**
     * This defaults to false. It is read through getUseId2Auth, which uses the get prefix instead
     * of is, so callers must use that exact method name.
     */
    private boolean useId2Auth;
    private String productSecret;
    private long gmtCreate;
    private String nodeType;
    private String domain;
    private String name;
    private String region;
    private String rbacTenantId;
    /**
     * This is an int with no range check, and it reads 0 if setCategoryId is never called.
     */
    private int categoryId;
    /**
     * Status is kept as a String here, unlike the int status in the other beans, so callers
     * compare it as text.
     */
    private String status;

    public void setAccessMethod(String accessMethod) {
        this.accessMethod = accessMethod;
    }

    public String getAccessMethod() {
        return accessMethod;
    }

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

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public String getModifier() {
        return modifier;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setDeviceNumLimit(long deviceNumLimit) {
        this.deviceNumLimit = deviceNumLimit;
    }

    public long getDeviceNumLimit() {
        return deviceNumLimit;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreator() {
        return creator;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public long getProductId() {
        return productId;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getNetType() {
        return netType;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public void setAliyunCommodityCode(String aliyunCommodityCode) {
        this.aliyunCommodityCode = aliyunCommodityCode;
    }

    public String getAliyunCommodityCode() {
        return aliyunCommodityCode;
    }

    public void setUseId2Auth(boolean useId2Auth) {
        this.useId2Auth = useId2Auth;
    }

    public boolean getUseId2Auth() {
        return useId2Auth;
    }

    public void setProductSecret(String productSecret) {
        this.productSecret = productSecret;
    }

    public String getProductSecret() {
        return productSecret;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }

    public void setRbacTenantId(String rbacTenantId) {
        this.rbacTenantId = rbacTenantId;
    }

    public String getRbacTenantId() {
        return rbacTenantId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
