/*
 * One instance, created when the class loads, holds the project, HTTP and signature config beans.
 * Callers fill it through the setters and read it back through the getters. The fields are plain,
 * neither volatile nor locked, and getters hand back the stored references themselves.
 */
package com.valvotra.tech.sdk.settings;

import com.valvotra.tech.sdk.bean.HttpConnectionConfig;
import com.valvotra.tech.sdk.bean.ProjectConfig;
import com.valvotra.tech.sdk.bean.SignatureConfig;

/**
 * Process-wide settings: project, HTTP connection and request signature config. All start null.
 */
public class SdkSettings {

    /**
     * Built eagerly, and the private constructor below keeps any other instance from being made.
     */
    private static final SdkSettings INSTANCE = new SdkSettings();

    /**
     * TestPdfs.configure sets all three of these, then calls ModelsAdapter.createHttpClient().
     */
    private ProjectConfig projectConfig;
    private HttpConnectionConfig httpConnectionConfig;
    private SignatureConfig signatureConfig;

    private SdkSettings() {
    }

    /**
     * The one shared instance.
     */
    public static SdkSettings getInstance() {
        return INSTANCE;
    }

    public ProjectConfig getProjectConfig() {
        return projectConfig;
    }

    public void setProjectConfig(ProjectConfig projectConfig) {
        this.projectConfig = projectConfig;
    }

    public HttpConnectionConfig getHttpConnectionConfig() {
        return httpConnectionConfig;
    }

    public void setHttpConnectionConfig(HttpConnectionConfig httpConnectionConfig) {
        this.httpConnectionConfig = httpConnectionConfig;
    }

    public SignatureConfig getSignatureConfig() {
        return signatureConfig;
    }

    public void setSignatureConfig(SignatureConfig signatureConfig) {
        this.signatureConfig = signatureConfig;
    }
}
