package com.valvotra.esign.sdk.tech.impl.checker;

import com.valvotra.esign.sdk.tech.bean.PosBean;
import com.valvotra.esign.sdk.tech.bean.SignPDFDocBean;
import com.valvotra.esign.sdk.tech.bean.SignSealBean;

import esign.utils.StringUtil;

/**
 * Checks that the parameters of a PDF signing call are present.
 */
public class ParametersValidator {

    /**
     * Returns 0, or the error code of the first missing parameter: 1010 no source document, 1011
     * no destination file in file mode, 9004 no devId, 1025 / 3006 no userId / sealData for an
     * account seal, 1012 no position.
     */
    public static int validator(SignPDFDocBean document, SignSealBean seal, PosBean pos) {
        if (document == null || (StringUtil.isEmpty(document.getSrcFile()) && document.getStream() == null)) {
            return 1010;
        }
        if (!document.isStreamMode() && StringUtil.isEmpty(document.getDstFile())) {
            return 1011;
        }
        if (seal == null || StringUtil.isEmpty(seal.getDevId())) {
            return 9004;
        }
        if (seal.getSealType() == SignSealBean.SealType.DEV_ACCOUT_SEAL) {
            if (StringUtil.isEmpty(seal.getUserId())) {
                return 1025;
            }
            if (StringUtil.isEmpty(seal.getSealData())) {
                return 3006;
            }
        }
        if (pos == null) {
            return 1012;
        }
        return 0;
    }
}
