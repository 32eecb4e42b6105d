package com.fenvatia.imdemo.controller.authority.model;

/**
 * 公众账号权限管理model
 *
 */
public class AuthorityUser {
    //子账号名称
    private String name;
    //子账号
    private String aipimId;

    /**
     * @return the aipimId
     */
    public String getAipimId() {
        // Returns null until setAipimId is called. The value is stored as given, with no format
        // check.
        return aipimId;
    }

    /**
     * @param aipimId the aipimId to set
     */
    public void setAipimId(String aipimId) {
        this.aipimId = aipimId;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
}
