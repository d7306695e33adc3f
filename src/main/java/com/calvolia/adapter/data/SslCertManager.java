/*
 * Keeps a BKS certificate store at keyStorePath and a shared HTTPS Scheme. importCertificate reads
 * an X.509 file and takes its hex serial. It then creates a new store, or loads the existing one
 * and adds the certificate only when no stored entry has the same serial. saveCertificate writes
 * the whole store back under a fixed password. getInstance lazily creates the singleton through
 * createInstance, which also builds the static scheme from TrustedSocketFactory on port.
 */
package com.calvolia.adapter.data;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.display.ScreenConfig;
import com.calvolia.listener.Disposable;
import com.calvolia.runtime.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import org.apache.http.conn.scheme.Scheme;

public class SslCertManager implements Disposable {
	/**
	 * Static and read whenever a scheme is built, so a change takes effect at the next
	 * createInstance or createScheme.
	 */
	public static int port = 8443;
	public static String host = "127.0.0.1";
	public static Scheme scheme = null;
	private static SslCertManager sssCertMgr = null;
	private static String keyStorePath = PlatformInfo.rootDisk
			+ ScreenConfig.hardwareModel + "/root.bks";

	public static SslCertManager getInstance() {
		if (sssCertMgr == null) {
			sssCertMgr = createInstance();
		}
		return sssCertMgr;
	}
	
	/**
	 * 
	 * 获得证书的序列号<br>
	 * [路过参数]
	 * @param cert 证书
	 * @return Java.lang.String 序列号
	 * @exception 
	 *
	 */
	private static String serialHex(Certificate cert) {
		// BigInteger.toString(16) gives lower-case hex without leading zeros, e.g. serial 255
		// gives "ff"; containsCertificate compares serials in exactly this form.
		String rtnserial = ((X509Certificate) cert).getSerialNumber().toString(16);

		if (rtnserial.equals(""))
			return null;
		else
			return rtnserial;
	}
	
	/**
	 * 根据证书路径读取证书
	 * (file trustfilePath)
	 * @param trustfilePath 证书路径
	 * @return java.security.cert.Certificate
	 * @throws IOException
	 * @throws CertificateException
	 */
	public static Certificate loadCertificate(String trustfilePath) throws IOException, CertificateException {
		Certificate cacert = null;
		
		// A null path yields a null certificate, while a missing file throws FileNotFoundException
		// to the caller.
		if (trustfilePath != null) {
			FileInputStream fis = null;
			if (trustfilePath instanceof String) {
				fis = new FileInputStream(trustfilePath);
			}
			
			if (fis != null) {
				try {
					CertificateFactory cf = CertificateFactory.getInstance("X.509");
					// The stream is closed in the finally block even when parsing throws.
					cacert = cf.generateCertificate(fis);
				} finally {
					fis.close();
				}
			}
		}
		
		return cacert;
	}
	
	/**
	 * 
	 * 保存证书到证书库<br>
	 * (string alias, string trustfilePath, Certificate cacert, boolean  isExists)
	 * @param alias 别名
	 * @param trustfilePath 路径
	 * @param cacert 证书
	 * @param isExists 是否存在
	 * @return void
	 */
	public static void saveCertificate(String alias, String trustfilePath, Certificate cacert, boolean isExists) {
		KeyStore keyStore = null;
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			// The file is opened even when cacert is already given, so a missing file skips the
			// save; the stream is parsed only when cacert is null.
			if (trustfilePath instanceof String) {
				fis = new FileInputStream(trustfilePath);
			}
			
			if (fis != null) {
				if (cacert == null) {
					CertificateFactory cf = CertificateFactory.getInstance("X.509");
					cacert = cf.generateCertificate(fis);
				}
				
				// isExists true loads and extends the current store. false starts an empty store,
				// and writing it replaces any file already at keyStorePath.
				if (isExists) {
					keyStore = loadKeyStore();
				} else {
					keyStore = KeyStore.getInstance("BKS");
					keyStore.load(null, null);
				}
				
				if (keyStore != null) {
					keyStore.setCertificateEntry(alias, cacert);
					fos = new FileOutputStream(new File(keyStorePath));
					// The whole store is rewritten on each save. Errors are printed and swallowed,
					// so callers cannot tell whether the certificate was stored.
					keyStore.store(fos, "000000".toCharArray());
					fos.flush();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtil.closeQuietly(fis);
			IoUtil.closeQuietly(fos);
		}
	}
	
	/**
	 * 判断证书在证书库是否存在<br>
	 * [路过参数]
	 * @param keyStore 证书库
	 * @param serial 序列号
	 * @return boolean 返回true存在,否则返回false或者异常
	 * @exception 
	 *
	 */
	public static boolean containsCertificate(KeyStore keyStore, String serial) {
		boolean isExists = false;
		
		try {
			// Scans every alias in turn and stops at the first certificate whose hex serial
			// matches; a KeyStoreException yields false.
			Enumeration aliasesEnum = keyStore.aliases();
			while (aliasesEnum.hasMoreElements()) {
				String strAlias = (String) aliasesEnum.nextElement();
				Certificate cert = keyStore.getCertificate(strAlias);
				
				if (serial(cert) != null && serial(cert).equals(serial)) {
					isExists = true;
					break;
				}
			}
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
		
		return isExists;
	}
	
	/**
	 * 
	 * 导入证书<br>
	 * (string trustfilePath)
	 * @param trustfilePath
	 * @return void
	 *
	 */
	public static void importCertificate(String trustfilePath) {
		try {
			Certificate cacert = loadCertificate(trustfilePath);
			if (cacert != null) {
				String serial = serial(cacert);
				if (serial != null) {
					File fileStore = new File(keyStorePath);
					// The alias is the current time as a 17-digit yyyyMMddHHmmssSSS string, from
					// the year down to the milliseconds.
					Date curDate = new Date(System.currentTimeMillis());
					SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
					String alias = sf.format(curDate);
					// The duplicate check runs only when the store file already exists; the first
					// import creates the file.
					if (!fileStore.exists()) {
						saveCertificate(alias, trustfilePath, cacert, false);
					} else {
						KeyStore keystore = loadKeyStore();
						boolean isExists = containsCertificate(keystore, serial);
						if (!isExists) {
							saveCertificate(alias, trustfilePath, cacert, true);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * 获得证书的序列号<br>
	 * [路过参数]
	 * @param cert 证书
	 * @return Java.lang.String 序列号
	 * @exception 
	 *
	 */
	private static String serial(Certificate cert) {
		return serialHex(cert);
	}
	
	/**
	 * 
	 * 获取证书库<br>
	 * [路过参数]
	 * @return java.security.KeyStore
	 * @exception java.lang.Throwable
	 *
	 */
	private static KeyStore loadKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		// Throws when the file is missing, so both callers first check that it exists
		// (importCertificate directly, saveCertificate through isExists).
		KeyStore store = KeyStore.getInstance("BKS");
		FileInputStream file = new FileInputStream(new File(keyStorePath));
		try {
			store.load(file, "000000".toCharArray());
		} finally {
			file.close();
		}
		
		return store;
	}
	
	public static SslCertManager createInstance() {
		
		try {
			// A failure here is printed and leaves scheme unchanged, but a manager is still
			// returned.
			scheme = new Scheme("https", new TrustedSocketFactory(), port);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new SslCertManager();
	}
	
	public Scheme createScheme() {
		try {
			// Each call builds a fresh factory and replaces the shared static scheme.
			scheme = new Scheme("https", new TrustedSocketFactory(), port);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return scheme;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.calvolia.listener.Disposable#dispose()
	 */
	@Override
	public void dispose() {
		// Only the singleton reference is cleared; scheme stays set until the next getInstance
		// rebuilds both.
		sssCertMgr = null;
	}
}
