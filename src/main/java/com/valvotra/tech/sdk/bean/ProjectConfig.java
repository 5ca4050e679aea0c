package com.valvotra.tech.sdk.bean;

/**
 * Project id and secret, and the ITSM API URL the model definitions are loaded from.
 */
public class ProjectConfig {

    private String projectId;
    private String projectSecret;
    private String itsmApiUrl;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectSecret() {
        return projectSecret;
    }

    public void setProjectSecret(String projectSecret) {
        this.projectSecret = projectSecret;
    }

    public String getItsmApiUrl() {
        return itsmApiUrl;
    }

    public void setItsmApiUrl(String itsmApiUrl) {
        this.itsmApiUrl = itsmApiUrl;
    }
}
