/*
 * Enforces length rules on a seal's three texts, throwing an SDK error at the first rule that is
 * broken.
 */
package com.valvotra.esign.sdk.tech.v3.util;

import esign.utils.StringUtil;
import esign.utils.exception.ErrorCode;
import esign.utils.exception.SdkException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SealTextValidator {

    private static final Logger logger = LoggerFactory.getLogger(SealTextValidator.class);

    /**
     * Checks the length limits of a seal's surrounding text, horizontal text and bottom text.
     *
     * @throws SdkException if one of the texts is missing or too long
     */
    public static void validateSealText(String surroundText, String htext, String qrtext) throws SdkException {
        // The surrounding text needs at least two characters, so null, empty or single-character
        // text is rejected.
        if (surroundText == null || surroundText.length() <= 1) {
        	logger.error("the organize name is invalid.");
        	throw ErrorCode.ORGANIZE_NAME_INVALID.exception();
        }
        if (surroundText.length() > 60) {
            logger.error("surroundText out of length:{}", surroundText.length());
            throw ErrorCode.SURROUND_TEXT_TOO_LONG.exception();
        }
        // Beyond 25 characters the surrounding text must stand alone. For example, a 30-character
        // surrounding text with an htext of "A" fails here, while the same text with both extras
        // empty passes.
        if (surroundText.length() > 25 && (!StringUtil.isEmpty(htext) || !StringUtil.isEmpty(qrtext))) {
            logger.error("htext or qrtext out of length. roundText:{}", surroundText);
            throw ErrorCode.EXTRA_TEXT_NOT_ALLOWED.exception();
        }
        // Both extra texts are optional, and each limit is checked only when its text is
        // non-empty: at most 8 characters for htext and 20 for qrtext.
        if (!StringUtil.isEmpty(htext) && htext.length() > 8) {
            logger.error("htext is out of length. htext:{} ", htext);
            throw ErrorCode.HTEXT_TOO_LONG.exception();
        }
        if (!StringUtil.isEmpty(qrtext) && qrtext.length() > 20) {
            logger.error("qtext is out of length. htext:{} ", qrtext);
            throw ErrorCode.QTEXT_TOO_LONG.exception();
        }
    }

}
