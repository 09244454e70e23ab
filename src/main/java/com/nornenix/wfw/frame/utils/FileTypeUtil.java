/*
 * Checks uploaded files in two ways: it matches a file's first bytes against signature strings
 * stored per extension, and it verifies signatures in PDF or OFD files on disk through
 * CheckCaTools. A static block fills the signature table once. Both getFileType overloads turn the
 * first three bytes into lowercase hex and look for that text in the entry for the given
 * extension. The verification methods load the certificate list from a directory, verify a named
 * file, and log or print each signature's details before returning pass or fail flags.
 */
package com.nornenix.wfw.frame.utils;

import com.nornenix.wfw.frame.checkca.CheckCaTools;
import com.nornenix.wfw.frame.checkca.ofd.o2m.sign.DtoSignedValue;
import com.nornenix.wfw.frame.checkca.ofd.o2m.sign.SignVerifyMsg;
import com.nornenix.wfw.frame.checkca.pdf.Pdf1SignVerifyResult;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTypeUtil {
	private static Logger logger= LoggerFactory.getLogger(FileTypeUtil.class);
	/**
	 * 文件头信息集合
	 */
	public static final Map<String, String> mFileTypes;
	
	/**
	 * 静态代码块
	 * 将文件的头信息放入集合
	 */
	static {
		mFileTypes = new HashMap<String, String>();
		
		getAllFileType();
	}
	
	/**
	 * 私有构造器
	 * 防止该工具类被实例化
	 */
	private FileTypeUtil() {
	}
	
	/**
	 * 获取全部的文件类型
	 */
	private static void getAllFileType() {
		mFileTypes.put("jpg","FFD8FF/89504E47/424D");
		mFileTypes.put("png","FFD8FF/89504E47/424D");
		mFileTypes.put("gif","47494638");
		mFileTypes.put("tif","49492A00");
		mFileTypes.put("bmp","FFD8FF/89504E47/424D");
		mFileTypes.put("dwg","41433130");
		mFileTypes.put("psd","38425053");
		mFileTypes.put("rtf","7B5C727466");
		mFileTypes.put("eml","44656C69766572792D646174653A");
		mFileTypes.put("doc","D0CF11E0");
		mFileTypes.put("xls","D0CF11E0");
		mFileTypes.put("mdb","5374616E64617264204A");
		mFileTypes.put("ps","252150532D41646F6265");
		mFileTypes.put("pdf","255044462D312E");
		mFileTypes.put("docx","504B0304");
		mFileTypes.put("xlsx","504B0304");
        mFileTypes.put("rar","52617221");
		mFileTypes.put("zip", "504B0304");
		mFileTypes.put("ofd", "504B0304");
        mFileTypes.put("wav","57415645");
		mFileTypes.put("avi","41564920");
		mFileTypes.put("rm","2E524D46");
		mFileTypes.put("mpg","000001BA/000001B3");
		mFileTypes.put("mov","6D6F6F76");
		mFileTypes.put("asf","3026B2758E66CF11");
		mFileTypes.put("mid","4D546864");
		mFileTypes.put("gz", "1F8B08");
	}
	
	/**
	 * 将字节数组转换成16进制小写字符串
	 * 用于和常见图片格式的文件头信息进行对比
	 * @param src
	 * @return
	 */
	public static String bytesToHexString(byte[] src) {

		StringBuilder stringBuilder = new StringBuilder();
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking with 255 turns the signed byte into 0 to 255, so byte -1 gives "ff" rather
			// than a negative value, and byte 10 gives "a", which is padded below to "0a".
			int v = src[i] & 255;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * Returns a status code: "1" when the header matches the extension's signatures, "3" when it
	 * does not, "2" when the extension has no entry, and "0" when the stream is already at its end
	 * or reading throws an IOException.
	 */
	public static String getFileType(InputStream is,String lastname) {
		String res="0";
		try{
			byte[] b = new byte[3];
			// At most three bytes are read; if fewer arrive, the rest of b stays zero and appears
			// as "00" in the code.
			int i=is.read(b, 0, b.length);
			if (i > -1) {
				String fileCode = bytesToHexString(b);
				String type = mFileTypes.get(lastname.toLowerCase());
				if (type == null) {
					res="2";
				}else {
					// The six-digit code matches when it appears anywhere in the stored string,
					// such as at the start of a longer signature or as one of several listed ones.
					// The reverse test can only succeed for stored strings of six digits or fewer.
					if (type.toLowerCase().contains(fileCode.toLowerCase())||fileCode.toLowerCase().contains(type.toLowerCase())) {
						res="1";
					}else {
						res="3";
					}
				}
			}
		} catch (FileNotFoundException e) {
			logger.error("异常：" ,e);
		} catch (IOException e) {
			logger.error("异常：" ,e);
		}
		return res;
	}

    /**
     * Uses the same status codes as the stream overload, read from the start of an array. An empty
     * array gives "0", and an array of one or two bytes makes the copy throw, which is caught and
     * also leaves "0".
     */
    public static String getFileType(byte[] is,String lastname) {
        String res="0";
        try{
            byte[] b = new byte[3];
            if( is.length > 0 ){
                System.arraycopy( is, 0, b, 0, 3 );
                String fileCode = bytesToHexString(b);
                String type = mFileTypes.get(lastname.toLowerCase());
                if (type == null) {
                    res="2";
                }else {
                    if (type.toLowerCase().contains(fileCode.toLowerCase())||fileCode.toLowerCase().contains(type.toLowerCase())) {
                        res="1";
                    }else {
                        res="3";
                    }
                }
            }
        } catch (Exception e) {
            logger.error("异常：" ,e);
        }
        return res;
    }

    private static boolean isInit = false;

    static {
        isInit = false;
    }

	/**
	 * Returns a list whose first element is whether the file parsed as a PDF and whose last is the
	 * overall verdict. The verdict is true only for a PDF with at least one signature where every
	 * signature value verifies. An IOException caught before the PDF flag is added leaves a single
	 * false element; other exceptions propagate.
	 */
	public static List<Boolean> getCheckCaTools(String path,String pathfilename) throws Exception{

        boolean LAST_RESULT=true;
		List<Boolean> resultList=new ArrayList<>();
		try {
            if(!isInit) {
				CheckCaTools.LoadCertList(path);
			}

            String pdffile=pathfilename;
            Object[] result = CheckCaTools.verifyPdfSign(pdffile);
			boolean isPdf = (boolean) result[0];
			// Each value bundles the check result, certificate, signing time, rule type and
			// signature value for one named signature, which the loop prints to standard output.
			Map<String, Pdf1SignVerifyResult> verifyMap = (Map<String, Pdf1SignVerifyResult>) result[1];
            resultList.add(isPdf );
            logger.info("################"+pdffile+"签名验证结果##################");
            logger.info("是否为正常pdf文档："+isPdf);
            logger.info("-------pdf包含签名个数："+verifyMap.size());
            LAST_RESULT =isPdf && !verifyMap.isEmpty();

            Set<String> set = verifyMap.keySet();
			int i=0;
			for(String signName : set){
				i++;
				Pdf1SignVerifyResult pdf1SignVerifyResult = verifyMap.get(signName);
				boolean b = pdf1SignVerifyResult.getResult();
                X509Certificate signCert = pdf1SignVerifyResult.getCert();
                Date signtime = pdf1SignVerifyResult.getSigntime();
                String signtype = pdf1SignVerifyResult.getSigntype();
                System.out.println("==========第" + i+"个签名[name="+signName+"]：");
                System.out.println("**********签名值："+pdf1SignVerifyResult.getSignedvalue());
                System.out.println("**********签名规则："+signtype);
                System.out.println("**********签名时间："+(signtime == null ? "" : Convert.formatDate(signtime)));
                System.out.println("**********证书所有者："+(signCert == null ? "" : signCert.getSubjectDN().getName()));
                System.out.println("**********证书颁发者："+(signCert == null ? "" : signCert.getIssuerDN().getName()));
                System.out.println("**********签名值验证结果（true通过false失败）："+b);

                if(!b) {
                    LAST_RESULT =b;
                }
			}

		} catch (IOException e) {
			logger.error("异常：" ,e);
            LAST_RESULT =false;
        }
        resultList.add(LAST_RESULT);
        logger.info("最终验证结果（true通过false不通过）："+LAST_RESULT);
		return resultList;
	}

    /**
     * Returns false when the file has no signatures, when any signature value fails, or when an
     * IOException is caught; certificate messages are only logged and do not change the result.
     */
    public static boolean getCheckCaToolsofd(String path,String pathfilename) throws Exception{

        boolean LAST_RESULT=true;
        try {
            if(!isInit) {
                CheckCaTools.LoadCertList(path);
            }
            String ofdFile=pathfilename;
            Map<String, DtoSignedValue> verifyResult = CheckCaTools.verifyOfdSign(ofdFile);
            if (verifyResult.isEmpty()) {
                LAST_RESULT =false;
            }
            // 遍历验签结果，签名值验证失败时最终结果为false
            Set<String> set0 = verifyResult.keySet();
            int i = 0;
            for (String pageid : set0) {
                i++;
                DtoSignedValue dtoSignedValue = verifyResult.get(pageid);
                X509Certificate signvalueCert = dtoSignedValue.getCert();
                SignVerifyMsg signVerifyMsg = dtoSignedValue.getSignVerifyMsg();
                if (signVerifyMsg != null) {
                    logger.info("                    " + signVerifyMsg.getMsg());
                    LAST_RESULT =false;
                }
                SignVerifyMsg certVerifyMsg = dtoSignedValue.getCertVerifyMsg();
                if (certVerifyMsg != null) {
                    logger.info("                    " + certVerifyMsg.getMsg());
                }
            }

        } catch (IOException e) {
            logger.error("异常：" ,e);
            LAST_RESULT =false;
        }
        logger.info("最终验证结果："+LAST_RESULT);
        return LAST_RESULT;
    }

	@SneakyThrows
	public static void main(String[] args) {
		System.out.println(getCheckCaTools("E:\\tmp","E:\\tmp\\顺丰202407发票308.pdf"));
		System.out.println(getCheckCaTools("E:\\tmp","E:\\tmp\\docker安装.pdf"));
	}
}
