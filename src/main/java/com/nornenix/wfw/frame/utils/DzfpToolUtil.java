/*
 * Verifies the digital signatures embedded in an invoice file held in memory and reports two
 * flags: one for signature values and one for signer certificates. The certificate list is first
 * loaded from the given configuration path. The file name's extension, compared
 * case-insensitively, then picks the PDF or OFD verifier in CheckCaTools. Each flag starts true
 * only when at least one signature is found, and any failing signature clears it. A file with no
 * signatures, another extension or a thrown exception therefore reports both flags false.
 */
package com.nornenix.wfw.frame.utils;

import com.nornenix.wfw.frame.checkca.CheckCaTools;
import com.nornenix.wfw.frame.checkca.ofd.o2m.sign.DtoSignedValue;
import com.nornenix.wfw.frame.checkca.ofd.o2m.sign.SignVerifyMsg;
import com.nornenix.wfw.frame.checkca.util.CertVerifyUtil;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DzfpToolUtil {
    private static Logger logger = LoggerFactory.getLogger(DzfpToolUtil.class);

    // check ca 签名和证书可信
    public static Map<String, Object> checkSignAndCertificate(String configpath, String filename, byte[] bytes) {
        // Both keys are written in the finally block, so callers can read them even after an
        // exception was caught.
        Map<String, Object> res = new HashMap<>();
        boolean checkSign = false, checkCertificate = false;
        try {
            logger.info("configpath==>" + configpath);
            // Runs before either verifier; a failure here goes straight to the catch and leaves
            // both flags false.
            CheckCaTools.LoadCertList(configpath);
            if (filename.toUpperCase().endsWith("PDF")) {
                // By position, the result array holds a PDF flag, a map from signature name to its
                // value check, and a map from signature name to its certificate.
                Object[] result = CheckCaTools.verifyPdfSign(bytes);
                boolean isPdf = (boolean) result[0];
                if (isPdf) {
                    Map<String, Boolean> verifyMap = (Map<String, Boolean>) result[1];
                    Map<String, X509Certificate> certMap = (Map<String, X509Certificate>) result[2];
                    Set<String> set = verifyMap.keySet();
                    // With three signatures where only the second fails its value check, checkSign
                    // ends false, while checkCertificate stays true if all three certificates
                    // pass.
                    checkSign = checkCertificate = !set.isEmpty();
                    int i = 0;
                    for (String signName : set) {
                        i++;
                        boolean b = verifyMap.get(signName);
                        X509Certificate signCert = certMap.get(signName);
                        logger.info("==========第" + i + "个签名[name=" + signName + "]：");
                        logger.info("**********签名者：" + (signCert == null ? "" : signCert.getSubjectDN()));
                        logger.info("**********签名值验证结果（true通过false失败）：" + b);
                        if (!b) {
                            checkSign = false;
                        }
                        String msg = CertVerifyUtil.verifyCert(signCert);
                        logger.info("**********签名证书验证结果（空表示通过）：" + msg);
                        // A message that reads as empty through Convert.toReadStr means the
                        // certificate passed; any other text clears checkCertificate.
                        if (!"".equals(Convert.toReadStr(msg))) {
                            checkCertificate = false;
                        }
                    }
                } else {
                    logger.info("不是pdf");
                }
            } else if (filename.toUpperCase().endsWith("OFD")) {
                // Each entry carries the signer certificate plus separate messages for the value
                // check and the certificate check; a null message means that check passed.
                Map<String, DtoSignedValue> verifyResult = CheckCaTools.verifyOfdSign(bytes);
                // 遍历验签结果并输出到日志
                Set<String> set0 = verifyResult.keySet();
                checkSign = checkCertificate = !set0.isEmpty();
                int i = 0;
                for (String pageid : set0) {
                    i++;
                    DtoSignedValue dtoSignedValue = verifyResult.get(pageid);
                    X509Certificate signvalueCert = dtoSignedValue.getCert();
                    logger.info("==========第" + i + "个签名：");
                    logger.info("**********签名者：" + (signvalueCert == null ? "" : signvalueCert.getSubjectDN()));
                    SignVerifyMsg signVerifyMsg = dtoSignedValue.getSignVerifyMsg();
                    logger.info("**********签名值验证结果（空表示验证成功）：" + signVerifyMsg);
                    if (signVerifyMsg != null) {
                        logger.info("                    " + signVerifyMsg.getMsg());
                        checkSign = false;
                    }
                    SignVerifyMsg certVerifyMsg = dtoSignedValue.getCertVerifyMsg();
                    logger.info("**********签名证书验证结果（空表示验证成功）：");
                    if (certVerifyMsg != null) {
                        logger.info("                    " + certVerifyMsg.getMsg());
                        checkCertificate = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.info("校验电子发票ca签名和证书可信异常:", e);
        } finally {
            res.put("checkSign", checkSign);
            res.put("checkCertificate", checkCertificate);
        }
        return res;
    }
}
