/*
 * Reads a PKCS#12 keystore from bytes or from a file, takes the first alias whose entry is an
 * X.509 certificate, and returns one named field of it as a string. readPfxBytes keeps the last
 * key, password and certificate in static fields, and getCertProperty reads that same cache. A
 * repeat request with the same key and password is answered from that certificate without parsing
 * again. readPfxFile refreshes only the cached certificate, and reset clears everything.
 */
package com.calvolia.adapter.data;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;

import com.calvolia.adapter.MscLogger;

public class CertificateReader
{

	private static String loadedKey = null;

	private static String loadedPassword = null;

	private static X509Certificate loadedCertificate = null;

	public static String cachedValueA = null;

	public static String cachedValueB = null;

	public static String cachedValueC = null;

	public static String cachedValueD = null;

	public static String cachedValueE = null;

	public static String cachedValueF = null;

	/**
	 * args must be an Object[]. getPfxProperty expects key, password, field name and keystore
	 * bytes; verify expects file path, key, password and field name; destroy and unknown names
	 * return null.
	 */
	public static Object invoke(String method, Object args)
	{
		Object obj = null;
		if ("getPfxProperty".equals(method))
		{
			String key = (String) ((Object[]) args)[0];
			String password = (String) ((Object[]) args)[1];
			String type = (String) ((Object[]) args)[2];
			byte[] data = ((byte[]) ((Object[]) args)[3]);
			obj = readPfxBytes(key, password, type, data);
		}
		else if ("verify".equals(method))
		{
			String filePath = (String) ((Object[]) args)[0];
			String key = (String) ((Object[]) args)[1];
			String password = (String) ((Object[]) args)[2];
			String type = (String) ((Object[]) args)[3];
			obj = readPfxFile(filePath, key, password, type);
		}
		else if ("destroy".equals(method))
		{
			reset();
		}
		return obj;
	}

	private static Object readPfxBytes(String key, String password, String type,
			byte[] data)
	{
		InputStream input = null;
		try
		{
			long start = 0;
			// Example: after a load with key k and password p, a second call with k and p returns
			// the cached field even when data differ, while a call with key q drops the
			// certificate and reloads.
			if (loadedKey != null
					&& loadedPassword != null)
			{
				if (loadedKey.equals(key)
						&& loadedPassword.equals(password))
				{
					if (loadedCertificate != null)
					{
						return getCertField(loadedCertificate, type);
					}
				} else
				{
					// loadedPassword keeps its old value here and only changes once a load
					// succeeds.
					loadedKey = key;
					loadedCertificate = null;
				}
			} else
			{
				loadedKey = key;
			}
			input = new ByteArrayInputStream(data);
			start = System.currentTimeMillis();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			// A null password throws here and lands in the catch, which empties the cache.
			keyStore.load(input, password.toCharArray());
			input.close();
			loadedPassword = password;
			MscLogger.log("MSC LOG", "cert load use time:"
					+ (System.currentTimeMillis() - start));
			for (Enumeration aliases = keyStore.aliases(); aliases
					.hasMoreElements();)
			{
				Object obj = aliases.nextElement();
				if (obj instanceof String)
				{
					Certificate certificate = keyStore
							.getCertificate((String) obj);
					if (certificate instanceof X509Certificate)
					{
						loadedCertificate = (X509Certificate) certificate;
						return getCertField(loadedCertificate, type);
					}
				}
			}
		} catch (Exception e)
		{
			// Clearing all three fields makes the next call parse its bytes again instead of
			// relying on a half-filled cache.
			MscLogger.logThrowable("cert error", e);
			loadedKey = null;
			loadedCertificate = null;
			loadedPassword = null;

		} finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}

		// Also reached when no alias holds an X.509 certificate; key and password then stay cached
		// with no certificate, so the next call with them reloads.
		return null;
	}

	/**
	 * Answers only from the cache: null until a load has set key and password, and also when they
	 * are set but no certificate was found.
	 */
	public static String getCertProperty(String key)
	{
		try
		{
			if (loadedKey != null
					&& loadedPassword != null)
			{
				if (loadedCertificate != null)
				{
					return getCertField(loadedCertificate, key);
				}
			} else
				return null;
		}

		catch (Exception ex)
		{
			MscLogger.logThrowable("get cer property" + key + " error", ex);
		}
		return null;
	}

	private static String readPfxFile(String filePath, String key,
			String password, String type)
	{
		try
		{
			// A null or empty key returns null without opening the file; the key is not compared
			// with or stored in the cache.
			if (key != null && !key.equals(""))
			{
				KeyStore keyStore = KeyStore.getInstance("PKCS12");
				Object file = FileUtil.openFile(filePath);
				InputStream input = null;
				try
				{
					input = FileUtil.toStream(file);
					long start = System.currentTimeMillis();
					keyStore.load(input, password.toCharArray());
					MscLogger.log("MSC LOG", "cert load use time:"
							+ (System.currentTimeMillis() - start));
				} finally
				{
					// The nested finally releases the file even when closing the stream throws.
					try
					{
						if (input != null)
						{
							input.close();
						}
					} finally
					{
						FileUtil.release(file);
					}
				}
				for (Enumeration aliases = keyStore.aliases(); aliases
						.hasMoreElements();)
				{
					Object obj = aliases.nextElement();
					if (obj instanceof String)
					{
						Certificate certificate = keyStore
								.getCertificate((String) obj);
						if (certificate instanceof X509Certificate)
						{
							// Only the certificate is cached here, not key or password, so
							// getCertProperty sees it only if an earlier byte load left both set.
							loadedCertificate = (X509Certificate) certificate;
							return getCertField(loadedCertificate, type);
						}
					}
				}
				return null;
			} else
				return null;
		} catch (Exception e)
		{
			// Failures are printed and give null; unlike readPfxBytes, the cache is left as it
			// was.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unknown field names give null. The serial number is lowercase hex, so 255 becomes "ff".
	 */
	private static String getCertField(X509Certificate cert, String type)
	{
		String str = null;
		if ("Version".equals(type))
		{
			str = String.valueOf(cert.getVersion());
		} else if ("SerialNumber".equals(type))
		{
			str = cert.getSerialNumber().toString(16);
		} else if ("SignatureAlgorithm".equals(type))
		{
			str = cert.getSigAlgName();
		} else if ("IssuerName".equals(type))
		{
			str = cert.getIssuerDN().getName();
		}
		else if ("ValidityFrom".equals(type))
		{
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(cert.getNotBefore());

			str = formatDate(cal);
		}
		else if ("ValidityTo".equals(type))
		{
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(cert.getNotAfter());

			str = formatDate(cal);
		} else if ("SubjectName".equals(type))
		{
			str = cert.getSubjectDN().getName();
		}
		else if ("PublicKeyAlgorithm".equals(type))
		{
			str = cert.getPublicKey().getAlgorithm();
		}
		else if ("PublicKeyCode".equals(type))
		{
			str = cert.getPublicKey().getFormat();
		}
		else if ("keyEncode".equals(type))
		{
			StringBuffer buffer = new StringBuffer();

			byte[] mibBytes = cert.getPublicKey().getEncoded();

			// Hex of each encoded public-key byte from index 22 on, without zero padding and each
			// followed by a space: bytes 0x0A and 0xFF give "a ff ". An encoding of 22 bytes or
			// fewer gives an empty string.
			for (int i = 22; i < mibBytes.length; i++)
			{
				buffer.append(Integer.toHexString(mibBytes[i] & 0xff))
						.append(" ");
			}
			str = buffer.toString();
		}
		return str;
	}

	/**
	 * Month and day are padded to two digits but hour, minute and second are not: month 3, day 4
	 * at 9:05:07 ends in "-03-04 9:5:7".
	 */
	private static String formatDate(GregorianCalendar cal)
	{
		String result = "";
		if (cal == null)
		{
			return result;
		} else
		{
			StringBuffer retStr = new StringBuffer();
			retStr.append(cal.get(Calendar.YEAR)).append('-');
			int month = cal.get(Calendar.MONTH) + 1;
			if (month < 10)
			{
				retStr.append('0');
			}
			retStr.append(month).append('-');
			int day = cal.get(Calendar.DAY_OF_MONTH);
			if (day < 10)
			{
				retStr.append('0');
			}
			retStr.append(day).append(' ');
			retStr.append(cal.get(Calendar.HOUR_OF_DAY)).append(':')
					.append(cal.get(Calendar.MINUTE)).append(':')
					.append(cal.get(Calendar.SECOND));
			result = retStr.toString();
		}
		return result;
	}

	/**
	 * After this, getCertProperty returns null until the next successful load.
	 */
	public static void reset()
	{
		loadedKey = null;
		loadedPassword = null;
		loadedCertificate = null;
		cachedValueA = null;
		cachedValueB = null;
		cachedValueC = null;
		cachedValueD = null;
		cachedValueE = null;
		cachedValueF = null;
	}
}
