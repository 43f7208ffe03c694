/*
 * Holds one category entry as plain data, with one getter and one setter per field and no logic.
 * It also has a boolean flag, isClick, which is the only field given an explicit starting value.
 * accessMethod, dataFormat, netType, nodeType and status are ints here, where CategoryBean keeps
 * fields of the same names as Strings. The class does not implement Serializable.
 */
package com.weltetro.zhzj.activity.bean;

public class CategoryDeviceBean {

    /**
     * This and the other int-coded fields have no constants or range checks in this class, so
     * every int value is accepted and stored as given.
     */
    private int accessMethod;
    private String productModel;
    private long gmtModified;
    private String productKey;
    private String categoryName;
    private int dataFormat;
    private int netType;
    private String categoryKey;
    private int nodeType;
    private long gmtCreate;
    private String domain;
    private String name;
    private String tenantId;
    private String region;
    /**
     * categoryId is an int, matching the type used in CategoryBean, so the two classes can compare
     * it directly.
     */
    private int categoryId;
    private int status;
    private String image;
    /**
     * The explicit false is the same as the default value. Only setClick changes this flag
     * afterwards.
     */
    private boolean isClick = false;

    public void setAccessMethod(int accessMethod) {
        this.accessMethod = accessMethod;
    }

    public int getAccessMethod() {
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

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setDataFormat(int dataFormat) {
        this.dataFormat = dataFormat;
    }

    public int getDataFormat() {
        return dataFormat;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public int getNetType() {
        return netType;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public int getNodeType() {
        return nodeType;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public long getGmtCreate() {
        return gmtCreate;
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

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * This boolean pair, isClick with setClick, follows the JavaBean pattern, so bean tools see a
     * property named click.
     */
    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean isClick) {
        this.isClick = isClick;
    }

    /**
     * image stays null until setImage is called, and nothing else in the class sets it.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
