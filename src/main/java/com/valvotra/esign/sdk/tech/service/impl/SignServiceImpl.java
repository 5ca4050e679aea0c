/*
 * Signs text by sending a SHA-256 hash of the string to a remote hash-sign request, and signs PDFs
 * through PdfSigner, which handles the document and calls back into SignCallback to have its
 * digest signed remotely. It also verifies detached text signatures and the signatures inside a
 * PDF. The many deprecated localSignPDF variants only pack their arguments into document, seal and
 * identify beans and funnel into signPdf. signPdf validates the input, opens the signer, resolves
 * the seal by its type, signs with certificate and timestamp settings, and builds a result of the
 * requested class. After signing, signLocalFile confirms short-term certificate signs and records
 * a sign log from the digest, signature and log reference that the callback captured. Remote calls
 * go through ModelsAdapter with request models from ModelType, and public methods turn
 * SdkException failures into result objects through ResultFactory.
 */
package com.valvotra.esign.sdk.tech.service.impl;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valvotra.esign.sdk.tech.bean.GetSignDetailBean;
import com.valvotra.esign.sdk.tech.bean.PosBean;
import com.valvotra.esign.sdk.tech.bean.SignIdentifyBean;
import com.valvotra.esign.sdk.tech.bean.SignLogRefsBean;
import com.valvotra.esign.sdk.tech.bean.SignPDFDocBean;
import com.valvotra.esign.sdk.tech.bean.SignSealBean;
import com.valvotra.esign.sdk.tech.bean.result.FileDigestSignResult;
import com.valvotra.esign.sdk.tech.bean.result.GetSignDetailResult;
import com.valvotra.esign.sdk.tech.bean.result.Result;
import com.valvotra.esign.sdk.tech.bean.result.SignDataResult;
import com.valvotra.esign.sdk.tech.bean.result.SignFileStreamResult;
import com.valvotra.esign.sdk.tech.bean.result.VerifyPdfResult;
import com.valvotra.esign.sdk.tech.bean.result.VerifySignResult;
import com.valvotra.esign.sdk.tech.impl.bean.output.GetProvedSealBean;
import com.valvotra.esign.sdk.tech.impl.bean.output.SealBean;
import com.valvotra.esign.sdk.tech.impl.bean.output.SealListResultBean;
import com.valvotra.esign.sdk.tech.impl.bean.output.SignLogResult;
import com.valvotra.esign.sdk.tech.impl.bean.output.SignResultBean;
import com.valvotra.esign.sdk.tech.impl.checker.ParametersValidator;
import com.valvotra.esign.sdk.tech.impl.constants.HashoriginType;
import com.valvotra.esign.sdk.tech.impl.constants.SignType;
import com.valvotra.esign.sdk.tech.impl.convertor.Convertor;
import com.valvotra.esign.sdk.tech.impl.model.GetSignDetailModel;
import com.valvotra.esign.sdk.tech.impl.model.HashSignModel;
import com.valvotra.esign.sdk.tech.impl.model.HashSignModel3rdModel;
import com.valvotra.esign.sdk.tech.impl.model.ModelType;
import com.valvotra.esign.sdk.tech.impl.model.ShortHashSign3rdModel;
import com.valvotra.esign.sdk.tech.impl.model.ShortHashSignModel;
import com.valvotra.esign.sdk.tech.impl.model.ShortsignHashFinshedModel;
import com.valvotra.esign.sdk.tech.impl.model.SignLogNewModel;
import com.valvotra.esign.sdk.tech.impl.model.SignSealsModel;
import com.valvotra.esign.sdk.tech.impl.model.ThridPartyModel;
import com.valvotra.esign.sdk.tech.impl.model.TsaModel;
import com.valvotra.esign.sdk.tech.service.SignService;
import com.valvotra.tech.sdk.adapter.ModelsAdapter;
import com.valvotra.tech.sdk.constants.TsaServerRegistry;
import com.valvotra.tech.sdk.settings.SdkSettings;
import com.valvotra.tgpdfsign.sign.PdfSigner;
import com.valvotra.tgpdfsign.signature.SignatureSettings;

import esign.util.constant.DateFormats;
import esign.util.constant.ErrorMessages;
import esign.utils.Base64Util;
import esign.utils.JsonHelper;
import esign.utils.StringUtil;
import esign.utils.bean.ResultFactory;
import esign.utils.constant.type.CAIssuer;
import esign.utils.exception.SdkErrors;
import esign.utils.exception.SdkException;
import esign.utils.httpclient.HttpConfig;
import esign.utils.security.CertificateInfo;
import esign.utils.security.CertificateParser;
import esign.utils.security.MessageDigestUtil;
import esign.utils.security.SignatureVerifier;
import esign.utils.security.provider.DigestProivder;
import esign.utils.security.verify.VerifyOutcome;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignServiceImpl implements SignService {
    private static final Logger LOG = LoggerFactory.getLogger(SignServiceImpl.class);
    /**
     * Mode name handed to PdfSigner whenever a document is opened from a byte array, both in
     * localVerifyPdf(byte[]) and in openSigner.
     */
    private static final String STREAM_MODE = "stream";
    /**
     * One algorithm for both directions: signText hashes with it and verifySignResult verifies
     * with it, so a text signed here verifies here.
     */
    private static final DigestProivder DIGEST_ALGORITHM = DigestProivder.SHA256;

    /**
     * Handler that PdfSigner calls to get a digest signed remotely. It keeps the last signature
     * and digest and the first log reference, which signLocalFile reads after signing to write the
     * sign log. signLocalFile creates one instance per call, so this state belongs to a single
     * document.
     */
    private class SignCallback implements PdfSigner.SignHandler {
        /**
         * Signature from the most recent successful signHash call; each later success overwrites
         * it.
         */
        private String signResult;
        private String devId = null;
        private String digest;
        private String certId = null;
        private String code = null;
        private String mobile = null;
        /**
         * Log reference from the first successful response only; later responses never replace it.
         */
        private SignLogRefsBean intendSignLogRef;
        /**
         * Set on the first success so later calls keep the first reference, even when that first
         * reference was null.
         */
        private boolean logRefReady = false;

        /**
         * certId and mobile fix which remote route signHash takes for every digest of this
         * document; code is the verification code sent with the first request.
         */
        public SignCallback(String devId, String certId, String code, String mobile) {
            this.devId = devId;
            this.certId = certId;
            this.code = code;
            this.mobile = mobile;
        }

        /**
         * Entry point PdfSigner calls with the account and the digest. It returns 0 on success; a
         * remote error leaves as an SdkException, not as a non-zero return.
         */
        @Override
        public int signDigest(String account, String digest) throws SdkException {
            return signHash(account, digest, null);
        }

        /**
         * The route depends on certId and mobile. With neither, it is a plain HashSign. With
         * mobile only, it is HashSign3rd. With certId only, it is ShortHashSign, which carries the
         * certId. With both, it is ShortHashSign3rd, which is sent without the certId.
         */
        public int signHash(String account, String hash, String smCode) throws SdkException {
            JsonObject json;
            if (StringUtil.isEmpty(certId)) {
                if (StringUtil.isEmpty(mobile)) { // sign hash by openapi
                    HashSignModel param = (HashSignModel) ModelType.HashSign.model();
                    param.setHash(hash);
                    param.setAccountId(account);
                    // HashoriginType.PDF tags the hash as a PDF digest, whereas signText sends the
                    // TEXT type through the same HashSign model.
                    param.setType(HashoriginType.PDF);
                    param.setCode(this.code);
                    json = ModelsAdapter.getInstance().sendRequest(param);
                } else { // sign hash by openapi with mobile
                    HashSignModel3rdModel param = (HashSignModel3rdModel) ModelType.HashSignModel3rd.model();
                    param.setHash(hash);
                    param.setAccountId(account);
                    param.setType(HashoriginType.PDF);
                    param.setCode(this.code);
                    param.setMobile(mobile);
                    json = ModelsAdapter.getInstance().sendRequest(param);
                }
            } else {
                if (StringUtil.isEmpty(mobile)) { // sign by accountId and certid
                    ShortHashSignModel param = (ShortHashSignModel) ModelType.ShortHashSign.model();
                    param.setHash(hash);
                    param.setAccountId(account);
                    param.setType(HashoriginType.PDF);
                    param.setCode(this.code);
                    param.setCertId(certId);
                    json = ModelsAdapter.getInstance().sendRequest(param);
                } else { // sign by accountId and mobile for the developer
                    ShortHashSign3rdModel param = (ShortHashSign3rdModel) ModelType.ShortHashSign3rd.model();
                    param.setHash(hash);
                    param.setAccountId(account);
                    param.setType(HashoriginType.PDF);
                    param.setCode(this.code);
                    param.setMobile(mobile);
                    json = ModelsAdapter.getInstance().sendRequest(param);
                }
            }
            // All four routes share this parsing. A non-zero errCode is logged and rethrown, which
            // aborts the PdfSigner signing call, so no state below is updated on failure.
            SignResultBean result = (SignResultBean) JsonHelper.fromJson(json, SignResultBean.class);
            if (0 != result.getErrCode()) {
                LOG.error("sign by openapi failed. code:{}, msg:{}", result.getErrCode(), result.getMsg());
                throw SdkErrors.exceptionOf(result.getErrCode(), result.getMsg());
            }

            // Only a successful response reaches here, so signResult and digest always describe
            // the same, most recently signed hash.
            this.signResult = result.getSignResult();
            if (!isLogRefReady()) {
                this.intendSignLogRef = result.getIntendSignLogRef();
                this.logRefReady = true;
            }
            this.digest = hash;
            // The verification code is cleared after the first success. A second digest signed for
            // the same document is therefore sent with a null code.
            this.code = null;

            return 0;
        }

        public String getSignResult() {
            return signResult;
        }

        /**
         * Serialises the captured log reference with Gson for the sign log's reference field; null
         * when no reference was returned or nothing was signed.
         */
        public String getSignLogRefJson() {
            if (this.intendSignLogRef == null) {
                return null;
            } else {
                return new Gson().toJson(this.intendSignLogRef);
            }
        }

        public String getDigest() {
            return digest;
        }

        private boolean isLogRefReady() {
            return logRefReady;
        }
    }

    /**
     * Same checks and outcome as localTextSign(account, base64Str): an empty account gives 1025,
     * empty text gives 6302.
     */
    @Override
    @Deprecated
    public SignDataResult localSignData(String account, String base64Str) {
        return localTextSign(account, base64Str);
    }

    /**
     * devId is not passed on, so the result equals localTextSign(account, base64Str).
     */
    @Override
    @Deprecated
    public SignDataResult localSignData(String devId, String account, String base64Str) {
        return localTextSign(account, base64Str);
    }

    /**
     * Checks a detached signature over the UTF-8 bytes of base64Str exactly as given, not over its
     * decoded content, which is also what signText hashes. Empty text gives 6302 and an empty
     * signature gives 9001, before any decoding is done.
     */
    @Override
    public VerifySignResult verifySignResult(String base64Str, String base64SignData) {
        try {
            if (StringUtil.isEmpty(base64Str)) {
                return (VerifySignResult) ResultFactory.fromCode(6302, VerifySignResult.class);
            }

            if (StringUtil.isEmpty(base64SignData)) {
                return (VerifySignResult) ResultFactory.fromCode(9001, VerifySignResult.class);
            }

            // Only the signature is base64-decoded; the data stays as the character bytes of the
            // string, and SHA-256 is the digest used.
            VerifyOutcome result = SignatureVerifier.verify(
                    Base64Util.decode(base64SignData), base64Str.getBytes(Charset.forName("UTF-8")), DIGEST_ALGORITHM);
            // Throwing here rather than returning lets the SdkException handler below build the
            // VERIFY_FAILED result in one place.
            if (!result.isValid()) {
                LOG.debug("verify failed.");
                throw SdkErrors.VERIFY_FAILED.exception();
            }
            VerifySignResult r = new VerifySignResult();
            // On success the result carries the signer's certificate details converted from the
            // verification outcome.
            r.setCertBean(Convertor.convert(result));
            return r;
        } catch (SdkException e) {
            return (VerifySignResult) ResultFactory.fromException(e, VerifySignResult.class);
        } catch (Exception e) {
            LOG.error("exception:", e);
            return (VerifySignResult) ResultFactory.fromError(SdkErrors.VERIFY_FAILED, VerifySignResult.class);
        }
    }

    /**
     * @param devId      开发者id
     * @param srcPdfFile 源文件
     * @param dstPdfFile 目标文件
     * @param signPos    签署位置参数
     * @param sealId     印章ID
     */
    @Override
    @Deprecated
    public Result localSignPDF(String devId, String srcPdfFile, String dstPdfFile, PosBean signPos, int sealId, SignType signType, String fileName) {
        // File-to-file form. The result is a plain Result, so fillResult adds no bytes and the
        // signed PDF reaches the caller only through dstPdfFile.
        SignPDFDocBean document = new SignPDFDocBean(srcPdfFile, dstPdfFile, fileName);
        SignSealBean seal = new SignSealBean(devId, sealId);
        return signPdf(document, seal, signPos, signType, null, Result.class);
    }

    /**
     * @param devId     开发者id
     * @param fileBytes 源文档的二进制流
     * @param posBean   签署位置参数
     * @param sealId    印章ID
     */
    @Override
    @Deprecated
    public SignFileStreamResult localSignPDF(String devId, byte[] fileBytes, PosBean posBean, int sealId, SignType signType, String fileName) {
        // Stream form. The signed bytes come back in the SignFileStreamResult, and nothing is
        // written to disk because signPdf saves only outside stream mode.
        SignPDFDocBean document = new SignPDFDocBean(fileBytes, fileName);
        SignSealBean seal = new SignSealBean(devId, sealId);
        return signPdf(document, seal, posBean, signType, null, SignFileStreamResult.class);
    }

    /**
     * @param devId       开发者id
     * @param account     账号id
     * @param sealData    签章数据
     * @param srcPdfFile  源文件
     * @param dstPdfFile  目标文件
     * @param signPos     签署位置参数
     * @param signType    签名类型
     * @param fileName    文件名称
     */
    @Override
    @Deprecated
    public Result localSignPDF(String devId, String account, String sealData, String srcPdfFile, String dstPdfFile, PosBean signPos, SignType signType, String fileName) {
        SignPDFDocBean document = new SignPDFDocBean(srcPdfFile, dstPdfFile, fileName);
        // account and sealData go into the seal bean; the ByEvent variants build the same bean
        // with true in place of false.
        SignSealBean seal = new SignSealBean(devId, account, sealData, false);
        return signPdf(document, seal, signPos, signType, null, Result.class);
    }

    /**
     * @param devId     开发者id
     * @param account   账号id
     * @param sealData  签章数据
     * @param fileBytes 源文档的二进制流
     * @param posBean   签署位置参数
     * @param signType  签名类型
     * @param fileName  文件名称
     */
    @Override
    @Deprecated
    public SignFileStreamResult localSignPDF(String devId, String account, String sealData, byte[] fileBytes, PosBean posBean, SignType signType, String fileName) {
        SignPDFDocBean document = new SignPDFDocBean(fileBytes, fileName);
        SignSealBean seal = new SignSealBean(devId, account, sealData, false);
        // Stream counterpart of the account and sealData form; the bytes return in the
        // SignFileStreamResult.
        return signPdf(document, seal, posBean, signType, null, SignFileStreamResult.class);
    }



    /**
     * Verifies a PDF that has no password by passing an empty one.
     */
    @Override
    public VerifyPdfResult localVerifyPdf(String src) {
        return localVerifyPdf(src, "");
    }

    /**
     * Opens the file, converts every signature PdfSigner reports into the result, and closes the
     * signer in the finally block whether conversion succeeds or fails. A null signer maps to
     * error 2005.
     */
    @Override
    public VerifyPdfResult localVerifyPdf(String src, String password) {
        PdfSigner pdfSign = null;
        try {
            pdfSign = PdfSigner.openFile(src, password);
            if (null == pdfSign) {
                throw Convertor.convertException(2005);
            }

            // A document without signatures still goes through Convertor.convert with what
            // getSignatures returns.
            return Convertor.convert(pdfSign.getSignatures());

        } catch (SdkException e) {
            return (VerifyPdfResult) ResultFactory.fromException(e, VerifyPdfResult.class);
        } catch (Exception e) {
            return (VerifyPdfResult) ResultFactory.fromUnexpected(e, VerifyPdfResult.class);
        } finally {
            if (null != pdfSign) {
                pdfSign.close();
            }
        }
    }

    /**
     * Stream form of verification; a null signer maps to 9007, the same code openSigner uses for
     * stream input.
     */
    @Override
    public VerifyPdfResult localVerifyPdf(byte[] srcData) {
        try {
            PdfSigner pdfSign = PdfSigner.openStream(STREAM_MODE, srcData);
            if (null == pdfSign) {
                throw Convertor.convertException(9007);
            }
            return Convertor.convert(pdfSign.getSignatures());

        } catch (SdkException e) {
            return (VerifyPdfResult) ResultFactory.fromException(e, VerifyPdfResult.class);
        } catch (Exception e) {
            return (VerifyPdfResult) ResultFactory.fromUnexpected(e, VerifyPdfResult.class);
        }
    }

    /**
     * Chooses the timestamp server for the certificate issuer from TsaServerRegistry and adds
     * every non-matching registered URL to bkTimeStampUrls as a fallback. If nothing matches, the
     * URL of the TsaServer model is used. If that lookup fails, the error is only logged and null
     * is returned.
     */
    private String resolveTsaUrl(String caIssuer, List<String> bkTimeStampUrls) {
        String timeStampUrl = null;

        ConcurrentHashMap<String, String> tsaMap = TsaServerRegistry.getTsaServers();
        if (null != tsaMap && !tsaMap.isEmpty()) {
            for (Map.Entry<String, String> e : tsaMap.entrySet()) {
                // An entry matches when its key equals the issuer ignoring case, or when the
                // issuer is ZJCA or TGCA and the key is TGCA, so a ZJCA certificate can use the
                // TGCA server. caIssuer must be non-null whenever the registry has entries. The
                // map order is not defined: if keys ZJCA and TGCA both exist for a ZJCA
                // certificate, whichever comes last wins, and the other is in neither the result
                // nor the fallback list.
                if (e.getKey().equalsIgnoreCase(caIssuer)
                        || ((caIssuer.equalsIgnoreCase(CAIssuer.ZJCA.getCAIssuer())
                        || caIssuer.equalsIgnoreCase(CAIssuer.TGCA.getCAIssuer()))
                        && e.getKey().equalsIgnoreCase(CAIssuer.TGCA.getCAIssuer()))) {
                    timeStampUrl = e.getValue();
                } else {
                    bkTimeStampUrls.add(e.getValue());
                }
            }
        }

        // Also reached when the registry is null or empty; bkTimeStampUrls then stays empty.
        if (StringUtil.isEmpty(timeStampUrl)) {
            try {
                TsaModel model = (TsaModel) ModelType.TsaServer.model();
                timeStampUrl = model.getUrl();
            } catch (SdkException e) {
                LOG.error("get tsa server failed.", e);
            }
        }

        return timeStampUrl;
    }

    /**
     * Runs one signing pass on an opened signer. It resolves timestamp URLs, sets the proxy, and
     * lets PdfSigner call SignCallback for the digest. After closing the signer it finishes a
     * short-term sign when certId is set and saves the sign log. Every failure is thrown as
     * SdkException; success returns the signer's signed bytes.
     */
    private byte[] signLocalFile(String caIssuer, PdfSigner pdfSign, PosBean posBean, SignType signType,
                                 String devId, String accountId, String fileName, String code, String certId, String mobile) throws SdkException {
        LOG.debug("start sign local file, time=" + DateFormats.TIME_FORMAT.format(new Date()));

        // Filled by resolveTsaUrl and handed to PdfSigner as fallback timestamp servers.
        List<String> bkTimeStampUrls = new ArrayList<String>();
        String timeStampUrl = resolveTsaUrl(caIssuer, bkTimeStampUrls);

        // 代理设置
        HttpConfig proxy = ModelsAdapter.getInstance().getHttpClient();
        // The proxy comes from the ModelsAdapter HTTP configuration and is set on the signer before
        // either signing call.
        pdfSign.setProxy(proxy.getProxyHost(), proxy.getProxyPort());

        int ret = 0;
        // A fresh callback per call keeps the captured signature, digest and log reference tied to
        // this document only.
        SignCallback signImpl = new SignServiceImpl.SignCallback(devId, certId, code, mobile);

        try {
            // Defaults to Single as signPdf does, so a null type still signs at a fixed position.
            if (signType == null) {
                signType = SignType.Single;
            }

            // Key hands the keyword, the posX and posY values and the add-time flag to
            // signByKeyword; posPage is not used on this path.
            if (signType.equals(SignType.Key)) {
                LOG.debug("start sign by keyword, time=" + DateFormats.TIME_FORMAT.format(new Date()));
                ret = pdfSign.signByKeyword(posBean.getKey(), posBean.getPosX(),
                        posBean.getPosY(), accountId, signImpl, timeStampUrl, code, bkTimeStampUrls, posBean.isAddSignTime());
                LOG.debug("end sign by keyword, time=" + DateFormats.TIME_FORMAT.format(new Date()));
            } else {
                LOG.debug("start sign by single, time=" + DateFormats.TIME_FORMAT.format(new Date()));
                // Every type other than Key goes through signAtPosition; signType.val() tells the
                // signer which positional type is meant, with page and coordinates from posBean.
                SignatureSettings pdfSeal = new SignatureSettings();
                pdfSeal.setPosX(posBean.getPosX());
                pdfSeal.setPosY(posBean.getPosY());
                pdfSeal.setPosPage(posBean.getPosPage());
                pdfSeal.setSignType(signType.val());
                pdfSeal.setAddSignTime(posBean.isAddSignTime());

                ret = pdfSign.signAtPosition(pdfSeal, accountId, signImpl, timeStampUrl,
                        code, bkTimeStampUrls);
                LOG.debug("end sign by single, time=" + DateFormats.TIME_FORMAT.format(new Date()));
            }
        } finally {
            pdfSign.close();
        }

        // A non-zero code from PdfSigner becomes SIGN_FAILED with that code as its argument,
        // before any finish request or sign log is sent.
        if (ret != 0) {
            throw SdkErrors.SIGN_FAILED.exceptionWithArgs(new Object[]{ret});
        }

        // certId is set only for event-certificate seals, see signWithSeal. Their sign is
        // confirmed with finishShortSign, and a failing errCode and message are wrapped as the
        // cause of SIGN_FAILED.
        if (!StringUtil.isEmpty(certId)) {
            Result res = finishShortSign(devId, accountId, certId);
            if (res.getErrCode() != 0) {
                SdkException exception = new SdkException();
                exception.setErrCode(res.getErrCode());
                exception.setMsg(res.getMsg());
                throw SdkErrors.SIGN_FAILED.exceptionCausedBy(exception);
            }
        }

        LOG.debug("start save signlog, time=" + DateFormats.TIME_FORMAT.format(new Date()));
        // The log records the last digest and signature the callback saw plus the first log
        // reference. A non-zero errCode becomes SERVICE_ERROR with that code and message, even
        // though the PDF has already been signed.
        SignLogResult logResult = saveSignLogForDevice(devId, accountId,
                signImpl.getDigest(), signImpl.getSignResult(), fileName, certId, signImpl.getSignLogRefJson());
        if (0 != logResult.getErrCode()) {
            throw SdkErrors.SERVICE_ERROR.exceptionWithArgs(new Object[]{logResult.getErrCode(), logResult.getMsg()});
        }
        LOG.debug("end save signlog, time=" + DateFormats.TIME_FORMAT.format(new Date()));
        LOG.debug("end sign local file, time=" + DateFormats.TIME_FORMAT.format(new Date()));
        return pdfSign.getSignedBytes();
    }

    /**
     * Log for a text sign: no file name, certificate ID or reference, so certType becomes 0.
     */
    private SignLogResult saveSignLog(String accountId, String digest, String signResult) throws SdkException {
        return saveSignLogWithRef(accountId, digest, signResult, null, null, null);
    }

    /**
     * Log for a PDF sign; fileName, cert and refInfo go straight to saveSignLogWithRef.
     */
    private SignLogResult saveSignLogForDevice(String devId, String accountId, String digest, String signResult, String fileName, String cert, String refInfo) throws SdkException {
        return saveSignLogWithRef(accountId, digest, signResult, fileName, cert, refInfo);
    }

    /**
     * Builds one SaveSignLogNew request with the project ID from SdkSettings. The reply is
     * returned unchecked, so every caller must test its errCode itself.
     */
    private SignLogResult saveSignLogWithRef(String accountId, String digest,
                                             String signResult, String fileName, String certId, String refInfo) throws SdkException {
        SignLogNewModel param = (SignLogNewModel) ModelType.SaveSignLogNew.model();
        param.setAccountId(accountId);
        param.setDocHash(digest);
        param.setSignInfo(signResult);
        param.setDocName(fileName);
        param.setThirdProjectId(SdkSettings.getInstance().getProjectConfig().getProjectId());
        param.setCertId(certId);
        // 0 marks a sign without a certificate ID and 2 one with it; an empty string counts as
        // absent.
        param.setCertType(StringUtil.isEmpty(certId) ? "0" : "2");

        JsonObject json = ModelsAdapter.getInstance().sendRequest(param);
        return (SignLogResult) JsonHelper.fromJson(json, SignLogResult.class);
    }

    /**
     * Uses fileName when it is non-empty, else the last path element of srcPdfFile. For example,
     * no fileName with /data/in/contract.pdf gives contract.pdf.
     */
    private String resolveFileName(String srcPdfFile, String fileName) {
        if (!StringUtil.isEmpty(fileName)) {
            return fileName;
        }

        return new File(srcPdfFile).getName();
    }

    /**
     * devId is not forwarded, so this behaves exactly as localSafeTextSign.
     */
    @Override
    @Deprecated
    public SignDataResult localSafeSignData(String devId, String account, String base64Str, String code) {
        return localSafeTextSign(account, base64Str, code);
    }

    /**
     * @param devId      开发者id
     * @param account    客户开发者系统的账号id
     * @param sealData   印章数据
     * @param srcPdfFile 源文件
     * @param dstPdfFile 目标文件
     * @param signPos    签署位置参数
     * @param signType   签署类型
     * @param fileName   文件名称
     * @param code       短信验证码
     */
    @Override
    @Deprecated
    public Result localSafeSignPDF(String devId, String account, String sealData, String srcPdfFile, String dstPdfFile, PosBean signPos, SignType signType, String fileName, String code) {
        SignPDFDocBean document = new SignPDFDocBean(srcPdfFile, dstPdfFile, fileName);
        SignSealBean seal = new SignSealBean(devId, account, sealData, false);
        // The verification code goes through signWithIdentify, which rejects an empty code with
        // 1002 before any other check runs.
        SignIdentifyBean identify = new SignIdentifyBean(code);
        return signWithIdentify(document, seal, signPos, signType, identify, Result.class);
    }

    /**
     * @param devId     开发者id
     * @param account   客户开发者系统的账号id
     * @param sealData  印章数据
     * @param fileBytes 源pdf的byte[]
     * @param signPos   签署位置参数
     * @param signType  签署类型
     * @param fileName  文件名称
     * @param code      短信验证码
     */
    @Override
    @Deprecated
    public SignFileStreamResult localSafeSignPDF(String devId, String account, String sealData, byte[] fileBytes, PosBean signPos, SignType signType, String fileName, String code) {
        SignPDFDocBean document = new SignPDFDocBean(fileBytes, fileName);
        SignSealBean seal = new SignSealBean(devId, account, sealData, false);
        SignIdentifyBean identify = new SignIdentifyBean(code);
        return signWithIdentify(document, seal, signPos, signType, identify, SignFileStreamResult.class);
    }

    /**
     * @param devId   开发者id
     * @param account 账号id
     * @param certId  证书
     * @return Result 结束短期签名标识
     */
    private Result finishShortSign(String devId, String account, String certId) {
        // Checks run in the order devId (9004), account (1025), certId (3003), so a call missing
        // both account and certId reports 1025. Exceptions become a Result instead of being
        // thrown, which leaves signLocalFile to inspect errCode.
        try {
            if (StringUtil.isEmpty(devId)) {
                return (Result) ResultFactory.fromCode(9004, Result.class);
            }

            if (StringUtil.isEmpty(account)) {
                return (Result) ResultFactory.fromCode(1025, Result.class);
            }

            if (StringUtil.isEmpty(certId)) {
                return (Result) ResultFactory.fromCode(3003, Result.class);
            }
            ShortsignHashFinshedModel param = (ShortsignHashFinshedModel) ModelType.ShortsignHashFinshed.model();
            param.setAccount(account);
            param.setCertId(certId);
            JsonObject json = ModelsAdapter.getInstance().sendRequest(param);
            // The server's reply is returned as a Result as is, with its own code and message.
            return (Result) JsonHelper.fromJson(json, Result.class);
        } catch (SdkException e) {
            return (Result) ResultFactory.fromException(e, Result.class);
        } catch (Exception e) {
            return (Result) ResultFactory.fromUnexpected(e, Result.class);
        }

    }

    /**
     * @param devId      开发者ID
     * @param account    客户开发者系统的账号ID
     * @param sealData   印章数据
     * @param srcPdfFile 源文件
     * @param dstPdfFile 目标文件
     * @param signPos    签署位置参数
     * @param signType   签署类型
     * @param fileName   文件名称
     */
    @Override
    @Deprecated
    public Result localSignPDFByEvent(String devId, String account, String sealData, String srcPdfFile, String dstPdfFile, PosBean signPos, SignType signType, String fileName) {
        // Differs from the account and sealData form of localSignPDF only by true in place of
        // false in the seal bean.
        SignPDFDocBean document = new SignPDFDocBean(srcPdfFile, dstPdfFile, fileName);
        SignSealBean seal = new SignSealBean(devId, account, sealData, true);
        return signPdf(document, seal, signPos, signType, null, Result.class);
    }

    /**
     * @param devId      开发者id
     * @param account    客户开发者系统的账号ID
     * @param sealData   印章数据
     * @param srcPdfFile 源文件
     * @param dstPdfFile 目标文件
     * @param signPos    签署位置参数
     * @param signType   签署类型
     * @param fileName   文件名称
     * @param code       短信验证码
     */
    @Override
    @Deprecated
    public Result localSafeSignPDFByEvent(String devId, String account, String sealData, String srcPdfFile, String dstPdfFile, PosBean signPos, SignType signType, String fileName, String code) {
        SignPDFDocBean document = new SignPDFDocBean(srcPdfFile, dstPdfFile, fileName);
        SignSealBean seal = new SignSealBean(devId, account, sealData, true);
        // Combines the event seal bean with a verification code, so an empty code is rejected with
        // 1002 first.
        SignIdentifyBean identify = new SignIdentifyBean(code);
        return signWithIdentify(document, seal, signPos, signType, identify, Result.class);
    }

    /**
     * @param devId     开发者ID
     * @param account   客户开发者系统的账号ID
     * @param sealData  印章数据
     * @param fileBytes 源文档的二进制流
     * @param signPos   签署位置参数
     * @param signType  签署类型
     * @param fileName  文件名称
     */
    @Override
    @Deprecated
    public SignFileStreamResult localSignPDFByEvent(String devId, String account, String sealData, byte[] fileBytes, PosBean signPos, SignType signType, String fileName) {
        SignPDFDocBean document = new SignPDFDocBean(fileBytes, fileName);
        // Stream form of the event variant; the signed bytes return in the SignFileStreamResult.
        SignSealBean seal = new SignSealBean(devId, account, sealData, true);
        return signPdf(document, seal, signPos, signType, null, SignFileStreamResult.class);
    }

    /**
     * @param devId     开发者id
     * @param account   客户开发者系统的账号ID
     * @param sealData  印章数据
     * @param fileBytes 源pdf的byte[]
     * @param signPos   签署位置参数
     * @param signType  签署类型
     * @param fileName  文件名称
     * @param code      短信验证码
     */
    @Override
    @Deprecated
    public SignFileStreamResult localSafeSignPDFByEvent(String devId, String account, String sealData, byte[] fileBytes, PosBean signPos, SignType signType, String fileName, String code) {
        SignPDFDocBean document = new SignPDFDocBean(fileBytes, fileName);
        SignSealBean seal = new SignSealBean(devId, account, sealData, true);
        // Stream form of the event variant that needs a verification code.
        SignIdentifyBean identify = new SignIdentifyBean(code);
        return signWithIdentify(document, seal, signPos, signType, identify, SignFileStreamResult.class);
    }

    /**
     * @param devId      开发者id
     * @param srcPdfFile 源文件
     * @param dstPdfFile 目标文件
     * @param signPos    签署位置参数
     * @param signType   签署类型
     * @param fileName   文件名称
     */
    @Override
    @Deprecated
    public Result localSignPDFByTG(String devId, String srcPdfFile, String dstPdfFile, PosBean signPos, SignType signType, String fileName) {
        LOG.debug("start sign PDF self, time=" + DateFormats.format(new Date()));
        SignPDFDocBean document = new SignPDFDocBean(srcPdfFile, dstPdfFile, fileName);
        // Only devId reaches the seal bean; no account, seal data or seal ID is supplied.
        SignSealBean seal = new SignSealBean(devId);
        return signPdf(document, seal, signPos, signType, null, Result.class);
    }

    /**
     * @param devId     开发者id
     * @param fileBytes 源文档的二进制流
     * @param signPos   签署位置参数
     * @param signType  签署类型
     * @param fileName  文件名称
     */
    @Override
    @Deprecated
    public SignFileStreamResult localSignPDFByTG(String devId, byte[] fileBytes, PosBean signPos, SignType signType, String fileName) {
        SignPDFDocBean document = new SignPDFDocBean(fileBytes, fileName);
        // Stream form of localSignPDFByTG; the signed bytes return in the SignFileStreamResult.
        SignSealBean seal = new SignSealBean(devId);
        return signPdf(document, seal, signPos, signType, null, SignFileStreamResult.class);
    }

    /**
     * @param devId      开发者id
     * @param account    账号id
     * @param sealData   印章数据
     * @param srcPdfFile 源文件
     * @param dstPdfFile 目标文件
     * @param signPos    签署位置参数
     * @param signType   签署类型
     * @param fileName   文件名称
     * @param mobile     手机号
     * @param code       短信验证码
     */
    @Override
    @Deprecated
    public Result localSafeSignPDF3rd(String devId, String account, String sealData, String srcPdfFile, String dstPdfFile, PosBean signPos, SignType signType, String fileName, String mobile, String code) {
        SignPDFDocBean document = new SignPDFDocBean(srcPdfFile, dstPdfFile, fileName);
        SignSealBean seal = new SignSealBean(devId, account, sealData, false);
        // Passing mobile sends SignCallback down the 3rd-party routes, HashSign3rd or
        // ShortHashSign3rd, together with the code.
        SignIdentifyBean identify = new SignIdentifyBean(code, mobile);
        return signWithIdentify(document, seal, signPos, signType, identify, Result.class);
    }

    /**
     * @param devId     开发者id
     * @param account   账号id
     * @param sealData  印章数据
     * @param fileBytes 源文档的二进制流
     * @param signPos   签署位置参数
     * @param signType  签署类型
     * @param fileName  文件名称
     * @param mobile    手机号
     * @param code      短信验证码
     */
    @Override
    @Deprecated
    public SignFileStreamResult localSafeSignPDF3rd(String devId, String account, String sealData, byte[] fileBytes, PosBean signPos, SignType signType, String fileName, String mobile, String code) {
        SignPDFDocBean document = new SignPDFDocBean(fileBytes, fileName);
        SignSealBean seal = new SignSealBean(devId, account, sealData, false);
        // Stream form of localSafeSignPDF3rd with the same mobile-based routing.
        SignIdentifyBean identify = new SignIdentifyBean(code, mobile);
        return signWithIdentify(document, seal, signPos, signType, identify, SignFileStreamResult.class);
    }

    /**
     * @param document 待签署文档
     * @param seal     印章信息
     * @param posBean  签署位置参数
     * @param signType 签署类型
     */
    @Override
    @Deprecated
    public FileDigestSignResult localSignPDF(SignPDFDocBean document, SignSealBean seal, PosBean posBean, SignType signType) {
        // Bean-based form. The result is a FileDigestSignResult, which fillResult fills with the
        // signed bytes.
        return signPdf(document, seal, posBean, signType, null, FileDigestSignResult.class);
    }

    @Override
    @Deprecated
    public FileDigestSignResult localSafeSignPDF(SignPDFDocBean document, SignSealBean seal, PosBean posBean, SignType signType, SignIdentifyBean identify) {
        // Bean-based form that needs identify to be non-null and to carry a non-empty code, since
        // signWithIdentify reads it first.
        return signWithIdentify(document, seal, posBean, signType, identify, FileDigestSignResult.class);
    }

    /**
     * Opens the signer from bytes or from the source file, in both cases with the owner password.
     * A null signer maps to 9007 for streams and 2005 for files.
     */
    private PdfSigner openSigner(SignPDFDocBean document) throws SdkException {
        PdfSigner pdfSign;
        int errCode;
        if (document.isStreamMode()) {
            pdfSign = PdfSigner.openStreamWithPassword(STREAM_MODE, document.getStream(), document.getOwnerPassword());
            errCode = 9007;
        } else {
            pdfSign = PdfSigner.openFile(document.getSrcFile(), document.getOwnerPassword());
            errCode = 2005;
        }
        if (null == pdfSign) {
            throw Convertor.convertException(errCode);
        }
        return pdfSign;
    }

    /**
     * Returns 0 when the position fits the sign type. Key needs a keyword and a non-zero posType,
     * both failing with 2003; every other type needs a posPage, else 1035. For example, Key with a
     * keyword but posType 0 gives 2003. signType and signPos must be non-null, which signPdf and
     * ParametersValidator run before this.
     */
    private int checkSignPosition(SignPDFDocBean document, SignSealBean seal, PosBean signPos, SignType signType) {
        int errCode = 0;
        // 关键字签署 关键字为空
        if (signType == SignType.Key && StringUtil.isEmpty(signPos.getKey())) {
            errCode = 2003;
        } else if (signType != SignType.Key && StringUtil.isEmpty(signPos.getPosPage())) {
            // 非关键字签署 posPage为空
            errCode = 1035;
        } else if (signPos.getPosType() == 0 && signType.equals(SignType.Key)) {
            errCode = 2003;
        } else if (signType.equals(SignType.Single)) {
            try {
                signPos.getPosPage();
            } catch (Exception e) {
                LOG.error("single sign invalid posPage." + "posPage:" + signPos.getPosPage());
                errCode = 1016;
            }
        }
        return errCode;
    }

    /**
     * Puts args[0], the signed bytes, into the stream field of the two result types that carry
     * one; a plain Result is returned unchanged.
     */
    private <T extends Result> T fillResult(T t, Object... args) {
        if (t instanceof SignFileStreamResult) {
            SignFileStreamResult res = (SignFileStreamResult) t;
            res.setStream((byte[]) args[0]);
            return t;
        } else if (t instanceof FileDigestSignResult) {
            FileDigestSignResult res = (FileDigestSignResult) t;
            res.setStream((byte[]) args[0]);
            return t;
        } else {
            return t;
        }
    }

    /**
     * Rejects an empty verification code with 1002 before parameter validation runs, then follows
     * signPdf with identify passed through.
     */
    private <T extends Result> T signWithIdentify(SignPDFDocBean document, SignSealBean seal,
                                                  PosBean signPos, SignType signType, SignIdentifyBean identify, Class<T> clazz) {
        if (StringUtil.isEmpty(identify.getSmCode())) {
            LOG.error("mobile code is empty.");
            return (T) ResultFactory.fromCode(1002, clazz);
        }

        return signPdf(document, seal, signPos, signType, identify, clazz);
    }

    /**
     * Central PDF path: validate, check the position, open the signer, sign, save to dstFile
     * outside stream mode, and build a fresh result of clazz. Errors do not escape: an
     * SdkException keeps its code, and anything else becomes 10000 with the exception message.
     */
    private <T extends Result> T signPdf(SignPDFDocBean document, SignSealBean seal, PosBean signPos,
                                         SignType signType, SignIdentifyBean identify, Class<T> clazz) {

        // 参数校验
        int errCode = ParametersValidator.validator(document, seal, signPos);
        if (errCode != 0) {
            LOG.error("Parameter validator failed. ErrorCode: " + errCode);
            return (T) ResultFactory.fromCode(errCode, clazz);
        }

        // Set after ParametersValidator, so every later check and the signer see Single when no
        // type was given.
        if (signType == null) {
            signType = SignType.Single;
        }
        // 签署类型 & 签署位置 参数校验
        errCode = checkSignPosition(document, seal, signPos, signType);
        if (errCode != 0) {
            LOG.error("Parameter validator failed. ErrorCode: " + errCode);
            return (T) ResultFactory.fromCode(errCode, clazz);
        }
        LOG.debug("start sign PDF, time=" + DateFormats.format(new Date()));
        PdfSigner pdfSign = null;
        try {
            pdfSign = openSigner(document);
            byte[] data = signWithSeal(pdfSign, document, seal, signPos, signType, identify);
            // A null byte array from the signing chain is reported as 10000 with an
            // unknown-seal-type message.
            if (data == null) {
                return (T) ResultFactory.fromCodeAndMessage(10000, "Unkown system error: unkown seal type", true, clazz);
            } else {
                // In file mode the signed PDF is written to dstFile, and a false from saveTo maps
                // to 2006. Stream mode skips this and returns the bytes only.
                if (!document.isStreamMode() && !pdfSign.saveTo(document.getDstFile())) {
                    throw Convertor.convertException(2006);
                }

                LOG.debug("end sign PDF self, time = " + DateFormats.format(new Date()));

                // clazz needs a public no-argument constructor. The new instance keeps its default
                // error code, and fillResult adds the bytes when the type holds them.
                return fillResult(clazz.newInstance(), data);
            }

        } catch (SdkException e) {
            return (T) ResultFactory.fromException(e, clazz);
        } catch (Exception e) {
            // Also catches a failure of clazz.newInstance and runtime errors from the signer.
            return (T) ResultFactory.fromCodeAndMessage(10000, e.getMessage(), true, clazz);
        } finally {
            // Also closes a signer left open when the seal or certificate step fails.
            if (null != pdfSign) {
                pdfSign.close();
            }
        }

    }

    /**
     * Picks the seal and the signing account by seal type, then passes identify's code and mobile
     * to signWithCertificate. For DEV_SELF_SEAL and DEV_TG_SEAL the account stays devId. For
     * DEV_ACCOUT_SEAL it is the user ID, and a certId is taken from the parsed seal only for
     * event-certificate seals; that certId later selects the ShortHashSign routes and
     * finishShortSign.
     */
    private byte[] signWithSeal(PdfSigner pdfSign, SignPDFDocBean document, SignSealBean signSealBean, PosBean posBean,
                                SignType signType, SignIdentifyBean identify) throws SdkException {
        String srcPdfFile = document.getSrcFile();
        String fileName = resolveFileName(document.getSrcFile(), document.getFileName());

        String devId = signSealBean.getDevId(), accountId = devId, certId = null;
        SealBean sealBean = null;
        switch (signSealBean.getSealType()) {
            case DEV_SELF_SEAL: {
                sealBean = fetchSealFromServer(signSealBean.getDevId(), signSealBean.getSealId());
                break;
            }
            case DEV_ACCOUT_SEAL: {
                sealBean = parseUserSeal(devId, signSealBean.getUserId(), signSealBean.getSealData());
                certId = signSealBean.isEventCertSeal() ? sealBean.getCertId() : null;
                accountId = signSealBean.getUserId();
                break;
            }
            case DEV_TG_SEAL: {
                sealBean = fetchThirdPartySeal(devId);
                break;
            }
            default: {
                LOG.error("Unkown User Seal Type");
                throw SdkErrors.UNKNOWN_SEAL_TYPE.exception();
            }
        }

        // Without identify both stay null, so the callback uses plain HashSign or ShortHashSign
        // and sends no code or mobile.
        String smCode = identify == null ? null : identify.getSmCode();
        String mobile = identify == null ? null : identify.getMobile();
        return signWithCertificate(pdfSign, sealBean, devId, accountId, srcPdfFile, posBean, signType,
                fileName, smCode, certId, mobile);
    }

    /**
     * 从接口获取指定的印章数据
     *
     * @param devId  开发者id
     * @param sealId 印章ID
     * @return 返回的第一个印章
     * @throws SdkException 获取失败或没有印章时抛出
     */
    private SealBean fetchSealFromServer(String devId, Integer sealId) throws SdkException {
        LOG.debug("start get seal from server, time=" + DateFormats.format(new Date()));

        SignSealsModel param = (SignSealsModel) ModelType.SignSeals.model();
        // A non-positive sealId is sent as -1; a server error keeps its own code and message.
        param.setSealId(sealId > 0 ? sealId : -1);
        JsonObject json = ModelsAdapter.getInstance().sendRequest(param);
        SealListResultBean result = (SealListResultBean) JsonHelper.fromJson(json, SealListResultBean.class);
        if (0 != result.getErrCode()) {
            throw SdkErrors.exceptionOf(result.getErrCode(), result.getMsg());
        }

        if (null == result.getSeals() || result.getSeals().isEmpty()) {
            throw SdkErrors.SEAL_NOT_FOUND.exception();
        }

        LOG.debug("end get seal from server, time=" + DateFormats.format(new Date()));
        // Only the first seal is used when the server returns several.
        return result.getSeals().get(0);
    }

    /**
     * 从本地的显示信息中解析图章信息
     *
     * @param devId    开发者id
     * @param account  客户开发者系统的账号ID
     * @param sealData 图章显示信息
     * @return 解析出的印章
     * @throws SdkException 图章信息无法解析时抛出
     */
    private SealBean parseUserSeal(String devId, String account, String sealData) throws SdkException {
        LOG.debug("devId: {}, userId:{}, seal:{}", devId, account, sealData);
        // sealData must be JSON matching SealBean's fields; a null parse result maps to 3007.
        SealBean seal = (SealBean) JsonHelper.fromJsonString(sealData, SealBean.class);
        if (seal == null) {
            throw Convertor.convertException(3007);
        }
        return seal;
    }

    /**
     * Same lookup pattern as fetchSealFromServer, but with no seal ID, and a server error is
     * reported as SERVICE_ERROR carrying the code and message rather than under the server's own
     * code.
     */
    private SealBean fetchThirdPartySeal(String devId) throws SdkException {
        LOG.debug("start get seal from server, time=" + DateFormats.format(new Date()));

        ThridPartyModel param = (ThridPartyModel) ModelType.ThridParty.model();
        JsonObject json = ModelsAdapter.getInstance().sendRequest(param);
        GetProvedSealBean result = (GetProvedSealBean) JsonHelper.fromJson(json, GetProvedSealBean.class);
        if (0 != result.getErrCode()) {
            throw SdkErrors.SERVICE_ERROR.exceptionWithArgs(new Object[]{result.getErrCode(), result.getMsg()});
        }

        if (null == result.getSeals() || result.getSeals().isEmpty()) {
            throw SdkErrors.SEAL_NOT_FOUND.exception();
        }

        LOG.debug("end get seal from server, time=" + DateFormats.format(new Date()));
        // Only the first returned seal is used.
        return result.getSeals().get(0);
    }

    /**
     * Decodes the seal's base64 certificate to read its issuer name, which selects the timestamp
     * server. It then loads the certificate and the seal image into the signer before
     * signLocalFile runs.
     */
    private byte[] signWithCertificate(PdfSigner pdfSign, SealBean sealBean,
                                       String devId, String accountId, String srcPdfFile, PosBean posBean, SignType signType, String fileName,
                                       String code, String certId, String mobile) throws SdkException {
        CertificateInfo cert = CertificateParser.parse(Base64Util.decode(sealBean.getCertB64()));
        String caIssuer = cert.getIssuerInfo().getName();

        pdfSign.setCert(sealBean.getCertId(), sealBean.getCertB64());
        pdfSign.setSeal(sealBean.getSesealId(), sealBean.getData());

        return signLocalFile(caIssuer, pdfSign, posBean, signType, devId, accountId, fileName, code, certId, mobile);
    }

    /**
     * 对字符串进行签名,并返回签名结果。
     *
     * @param base64Str 任意字符串 不可为空
     * @return SignDataResult 签名结果对象
     */
    @Override
    public SignDataResult localTextSign(String base64Str) {
        // Signs with no account, so a null accountId reaches both HashSign and the sign log.
        if (StringUtil.isEmpty(base64Str)) {
            return (SignDataResult) ResultFactory.fromCode(6302, SignDataResult.class);
        }
        return signText(null, base64Str, null);
    }

    /**
     * 对字符串进行签名,并返回签名结果。
     *
     * @param account   客户开发者系统的账号ID
     * @param base64Str 任意字符串 不可为空
     * @return SignDataResult 签名结果对象
     */
    @Override
    public SignDataResult localTextSign(String account, String base64Str) {
        // Checks the account (1025) before the text (6302).
        if (StringUtil.isEmpty(account)) {
            return (SignDataResult) ResultFactory.fromCode(1025, SignDataResult.class);
        }
        if (StringUtil.isEmpty(base64Str)) {
            return (SignDataResult) ResultFactory.fromCode(6302, SignDataResult.class);
        }
        return signText(account, base64Str, null);
    }

    @Override
    public SignDataResult localSafeTextSign(String account, String base64Str, String code) {
        if (StringUtil.isEmpty(account)) {
            return (SignDataResult) ResultFactory.fromCode(1025, SignDataResult.class);
        }
        if (StringUtil.isEmpty(base64Str)) {
            return (SignDataResult) ResultFactory.fromCode(6302, SignDataResult.class);
        }
        // Unlike the earlier checks, this 1002 result is built with its message from
        // ErrorMessages.
        if (StringUtil.isEmpty(code)) {
            LOG.error("mobile code is empty.");
            return (SignDataResult) ResultFactory.fromCodeAndMessage(1002, ErrorMessages.messageOf(1002), true, SignDataResult.class);
        }
        return signText(account, base64Str, code);
    }

    /**
     * Hashes the UTF-8 bytes of base64Str with SHA-256, base64-encodes the digest and sends it as
     * a TEXT hash sign. On success it saves a sign log and returns the signature with the log's
     * signId. A failed sign is returned as the server's result without a log; a failed log becomes
     * SERVICE_ERROR.
     */
    private SignDataResult signText(String account, String base64Str, String code) {
        try {
            HashSignModel param = (HashSignModel) ModelType.HashSign.model();
            // The string is hashed as text, not decoded first, which matches how verifySignResult
            // checks it.
            String hash = MessageDigestUtil.INSTANCE.digestB64(base64Str.getBytes(Charset.forName("UTF-8")), DIGEST_ALGORITHM);
            param.setHash(hash);
            param.setAccountId(account);
            param.setType(HashoriginType.TEXT);
            param.setCode(code);

            JsonObject json = ModelsAdapter.getInstance().sendRequest(param);
            SignResultBean result = (SignResultBean) JsonHelper.fromJson(json, SignResultBean.class);
            if (0 != result.getErrCode()) {
                // fromResult keeps the server's code and message, and no sign log is written.
                return (SignDataResult) ResultFactory.fromResult(result, SignDataResult.class);
            }

            SignLogResult log = saveSignLog(account, hash, result.getSignResult());
            if (0 != log.getErrCode()) {
                throw SdkErrors.SERVICE_ERROR.exceptionWithArgs(new Object[]{log.getErrCode(), log.getMsg()});
            }

            SignDataResult r = new SignDataResult();
            r.setSignResult(result.getSignResult());
            r.setSignId(log.getSignId());
            return r;
        } catch (SdkException e) {
            return (SignDataResult) ResultFactory.fromException(e, SignDataResult.class);
        } catch (Exception e) {
            return (SignDataResult) ResultFactory.fromUnexpected(e, SignDataResult.class);
        }
    }

    /**
     * An empty ID gives 1035. A server error is converted with its own code and message. A reply
     * without signDetail yields a result with no signer data. Only SdkException is caught, so
     * other runtime errors propagate to the caller.
     */
    @Override
    public GetSignDetailResult getSignDetail(String signServiceId) {
        if (StringUtil.isEmpty(signServiceId)) {
            return (GetSignDetailResult) ResultFactory.fromCode(1035, GetSignDetailResult.class);
        }

        try {
            GetSignDetailModel model = (GetSignDetailModel) ModelType.GetSignDetail.model();
            model.setSignServiceId(signServiceId);
            JsonObject json = ModelsAdapter.getInstance().sendRequest(model);
            GetSignDetailBean bean = (GetSignDetailBean) JsonHelper.fromJson(json, GetSignDetailBean.class);
            if (0 != bean.getErrCode()) {
                throw Convertor.convertException(bean.getErrCode(), bean.getMsg());
            }

            GetSignDetailResult result = new GetSignDetailResult();
            // Signers, comment, signing certificate and signature are copied only when the reply
            // has a detail block.
            if (null != bean.getSignDetail()) {
                result.setSigners(bean.getSignDetail().getObjects());
                result.setComment(bean.getSignDetail().getComment());
                result.setSignCert(bean.getSignDetail().getSignCert());
                result.setSignature(bean.getSignDetail().getSignature());
            }
            return result;
        } catch (SdkException e) {
            return (GetSignDetailResult) ResultFactory.fromException(e, GetSignDetailResult.class);
        }
    }

}
