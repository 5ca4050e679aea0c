/*
 * Builds a PDF from a template through one shared enum instance. The template creator gets the
 * destination path and an HTTP proxy derived from the shared HTTP client settings, then runs with
 * the flatten flag. The absolute path of the file it returns is wrapped in a result object.
 */
package com.valvotra.esign.sdk.tech.v3.service.sign.template;

import com.valvotra.esign.sdk.tech.bean.result.FileCreateFromTemplateResult;
import com.valvotra.pdf.template.TemplateCreator;
import com.valvotra.tech.sdk.adapter.ModelsAdapter;

import esign.utils.StringUtil;
import esign.utils.exception.ErrorCode;
import esign.utils.exception.ServiceException;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum PdfTemplateCreater {

    INSTANCE;

    private static final Logger LOGGER = LoggerFactory.getLogger(PdfTemplateCreater.class);

    public FileCreateFromTemplateResult createFromTemplate(TemplateCreator creator, String dstFile,
                                                           boolean isFlat) throws ServiceException {
        try {

            // The proxy is passed even when it is null, which happens whenever the shared HTTP
            // client has an empty proxy host.
            creator.setProxy(createProxy());
            creator.setDstFile(dstFile);
            File finalFile = creator.create(isFlat);
            FileCreateFromTemplateResult result = new FileCreateFromTemplateResult();
            result.setDstPdfFile(finalFile.getAbsolutePath());
            return result;
        } catch (IOException e) {
            LOGGER.error("create pdf from template exception.", e);
            // Only IOException is wrapped here; its message becomes the argument of
            // CREATE_FROM_TEMPLATE_FAILED.
            throw ErrorCode.CREATE_FROM_TEMPLATE_FAILED.withArgs(e.getMessage());
        }
    }


    /**
     * createProxy:(创建代理) <br/>
     */
    protected Proxy createProxy() {
        Proxy proxy = null;
        // Host and port are both read from the shared client at each call, so the proxy follows
        // the current settings.
        if (!StringUtil.isEmpty(ModelsAdapter.getInstance().getHttpClient().getProxyHost())) {
            proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
                    ModelsAdapter.getInstance().getHttpClient().getProxyHost(), ModelsAdapter.getInstance().getHttpClient().getProxyPort()));
        }
        return proxy;
    }

}
