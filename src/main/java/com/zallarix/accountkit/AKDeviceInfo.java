/*
 * Fetches a device identifier from an HTTP(S) endpoint on a background thread, stores it
 * DES-encrypted, and reports the outcome by broadcast. downloadIdentifier builds the request URL
 * with getPropertiesURL, calls it through httpGet and get, and parses the "code,message" body into
 * a Response. Stored values pass through settingsInfoSet and settingsInfoGet, which hash the key
 * with md5Encode and keep the ciphertext in Settings.System or the EnginePrefsFile preferences.
 * KeyString and IvString are static state shared by storage and response decryption, so
 * setKeyConfig should run before anything is stored, read or downloaded. MAC and IP helpers read
 * Wi-Fi info and the kernel ARP table.
 */
package com.zallarix.accountkit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.Key;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * 获取设备ID的类
 *
 * ID从服务器下载, 加密后保存在手机settings或SharedPreferences中。
 */
public class AKDeviceInfo {

	/**
	 * Broadcast action used by sendBroadcast; the intent carries the caller's package under
	 * APP_PACKET_NAME, the int result under CODE and the decrypted message under MSG.
	 */
	public static final String ACTION_INFO_GOT = "com.zallarix.akdeviceinfo.ACTION_INFO_GOT";
	public static final String APP_PACKET_NAME = "apppacket";
	public static final String CODE = "code";
	public static final String MSG = "msg";

	/**
	 * Applied in get to both the connect and the read timeout, in milliseconds.
	 */
	static final int TIME_OUT = 12000;
	/**
	 * Total number of attempts httpGet makes, counting the first one: with 2, get runs at most
	 * twice.
	 */
	static final int RETRY_COUNT = 2;

	/**
	 * Assets file read by getPropertiesURL; its "url" property replaces the built-in URL.
	 */
	private static final String FILE_NAME = "accountkit.properties";
	private static final String KEY = "url";

	// 保存用的xml文件key
	private static final String KEY_IDENTIFIER = "com.zallarix.akdeviceinfo";

	/**
	 * Preferences file used by settingsInfoGet and settingsInfoSet, opened with mode 0 (private to
	 * the app).
	 */
	private static final String PREFS_NAME = "EnginePrefsFile";

	/**
	 * Fallback endpoint, used only when the assets file gives no url and setURL was not called.
	 */
	private static final String URL = "https://identifier.example/func/iface_user_r.aspx?act=ios_getidentifier";

	/**
	 * Set by setURL; when non-null it wins over both the assets property and URL.
	 */
	private static String NEW_URL;

	private static final String ALGORITHM = "DES";

	private static final String CHAR_SET = "utf-8";

	/**
	 * Separates the numeric code from the encrypted message in a server response body.
	 */
	private static final String separator = ",";

	/**
	 * Sentinel for "no result": Response keeps it for an empty body, onError uses it, and httpGet
	 * treats it as a failed attempt.
	 */
	private static final int INIT_CODE = -1000000;

	private final static String CERT1 = "";

	private final static String CERT2 = "";

	/**
	 * Key for CBC encryption of stored values and for decrypting server messages; replaced by
	 * setKeyConfig.
	 */
	private static String KeyString = "";

	private static String IvString = "";

	/**
	 * Key used only for the ECB encryption of URL parameters; no setter changes it.
	 */
	private static String DefKeyString = "";

	private static final int CODE_SUCCESS = 0;

	private static final String ERROR = "";

	private static final String MSG_INIT_ERROR = "";

	private static final String CIPHER_ECB_ALGORITHM = "DES/ECB/PKCS5Padding";

	private static final String CIPHER_CBC_ALGORITHM = "DES/CBC/PKCS5Padding";

	/**
	 * Writes two uppercase hex digits per byte, e.g. {0x0A, (byte) 0xFF} gives "0AFF"; masking
	 * with 0xFF stops a negative byte such as -1 from widening to "ffffffff".
	 */
	private static String byte2hex(byte[] b) {
		String hs = "";
		String stmp = "";

		for (int n = 0; n < b.length; n++) {
			stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
			else
				hs = hs + stmp;
		}
		return hs.toUpperCase();
	}

	/**
	 * A null ivStr selects ECB, anything else CBC with that IV. Any failure (short key, wrong IV
	 * length, bad padding on decrypt) is printed and turned into a null return, so callers see
	 * null instead of an exception.
	 */
	private static byte[] cipherDoFinal(byte[] data, int mode, String keyStr, String ivStr) {
		try {
			Cipher cipher;
			if (ivStr == null) {
				cipher = Cipher.getInstance(CIPHER_ECB_ALGORITHM);
				cipher.init(mode, getKey(keyStr));
			} else {
				cipher = Cipher.getInstance(CIPHER_CBC_ALGORITHM);
				cipher.init(mode, getKey(keyStr), getIv(ivStr));
			}
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Produces "&name=HEX", where the value is URL-encoded first and then DES-ECB encrypted and
	 * hex-encoded; hex text needs no further URL encoding. A null or empty value produces "", so
	 * that parameter is left out of the URL.
	 */
	private static String createParam(String name, String value) {
		if (value != null && !value.equals(""))
			return "&" + name + "=" + getDesEncString(URLEncoder.encode(value));
		else
			return "";
	}

	/**
	 * 创建只信任内置证书的SSLSocketFactory
	 */
	private static SSLSocketFactory createSSLSocketFactory() throws NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException,
			KeyManagementException {
		// Loading with null creates an empty store, so only the entries added below are trusted.
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		trustStore.load(null, null);
		CertificateFactory cf = CertificateFactory.getInstance("");
		InputStream caInput = new ByteArrayInputStream(CERT1.getBytes());
		Certificate ca;
		try {
			ca = cf.generateCertificate(caInput);
		} finally {
			caInput.close();
		}
		trustStore.setCertificateEntry("", ca);
		caInput = new ByteArrayInputStream(CERT2.getBytes());
		try {
			ca = cf.generateCertificate(caInput);
		} finally {
			caInput.close();
		}
		trustStore.setCertificateEntry("", ca);
		// The trust managers come from this store alone, so a server chain must lead to one of the
		// built-in certificates; system CAs are not consulted.
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trustStore);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, tmf.getTrustManagers(), null);
		SSLSocketFactory sf = sslContext.getSocketFactory();
		return sf;
	}

	/**
	 * 在后台线程下载id并保存, 结果以广播通知
	 *
	 * @param context
	 */
	public static void downloadIdentifier(final Context context) {
		// The network call runs on its own thread, as Android forbids network I/O on the main
		// thread; the caller learns the result only through the broadcast.
		new Thread() {
			public void run() {
				try {
					// httpGet returns null when every attempt fails with an I/O error; reading
					// response.code then throws, and the catch below turns that into a broadcast
					// with code -1.
					Response response = httpGet(getPropertiesURL(context));
					// Only code 0 is stored; response.msg is already decrypted by Response and is
					// encrypted again by saveIdentifier.
					if (response.code == CODE_SUCCESS) {
						saveIdentifier(context, response.msg);
					}
					// Sent for every server answer, including non-zero codes, so receivers must
					// check CODE.
					sendBroadcast(context, response.code, response.msg);
				} catch (Exception e) {
					e.printStackTrace();
					sendBroadcast(context, -1, ERROR);
				}
			}
		}.start();
	}

	/**
	 * 发送http get请求
	 *
	 * @param url
	 * @return
	 */
	private static Response get(String url) {
		// Returns null for a malformed URL, a failed open or any I/O error while connecting or
		// reading, and a parsed Response otherwise.
		URL mUrl = null;
		try {
			mUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) mUrl.openConnection();
			// For HTTPS the socket factory restricts trust to the built-in certificates.
			if (conn instanceof HttpsURLConnection) {
				try {
					SSLSocketFactory sf = createSSLSocketFactory();
					// 此处关键
					((HttpsURLConnection) conn).setSSLSocketFactory(sf);
				} catch (KeyManagementException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (CertificateException e) {
					e.printStackTrace();
				} catch (KeyStoreException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// These must be set before connect(), because URLConnection rejects cache changes on a
		// connected instance.
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		conn.setUseCaches(false);
		BufferedReader in = null;
		try {
			conn.connect();
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), CHAR_SET));
			String line;
			StringBuilder sb = new StringBuilder();
			// readLine drops line terminators, so a multi-line body is joined with no separator
			// before parsing.
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			// Response parsing can throw unchecked NumberFormatException or
			// ArrayIndexOutOfBoundsException; they are not caught here and reach the catch in
			// downloadIdentifier.
			return new Response(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs in finally, so the connection is released on success and on failure.
			conn.disconnect();
		}
		return null;
	}

	private static byte[] getBytes(String string) {
		try {
			return string.getBytes(CHAR_SET);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static byte[] getDesDeCode(byte[] data, String keyStr, String ivStr) {
		return cipherDoFinal(data, Cipher.DECRYPT_MODE, keyStr, ivStr);
	}

	/**
	 * Decrypts with the configured key and IV; Response.init uses it for the server message.
	 */
	public static String getDesDecString(String string) {
		return getDesDecString(string, KeyString, IvString);
	}

	private static byte[] getDesEnCode(byte[] data, String keyStr, String ivStr) {
		return cipherDoFinal(data, Cipher.ENCRYPT_MODE, keyStr, ivStr);
	}

	/**
	 * ECB with DefKeyString and no IV; used only for URL parameters.
	 */
	private static String getDesEncString(String string) {
		return getDesEncString(string, DefKeyString, null);
	}

	/**
	 * 获取设备id
	 * 
	 * @param context
	 * @return
	 */
	private static String getDeviceId(Context context) {
		// Joins ANDROID_ID and the serial with an underscore, e.g. "a1b2c3_XYZ789"; a null part
		// shows up as the text "null".
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);// 获得设备ID
		return androidId + "_" + Build.SERIAL;
	}

	/**
	 * 读取已保存的id, 没有保存的时候返回null.
	 *
	 * @param context
	 * @return
	 */
	public static String getIdentifier(Context context) {
		// Returns the decrypted stored value, or null when nothing is stored or decryption fails.
		String identifier = loadIdentifier(context);
		return identifier;
	}

	/**
	 * CBC init in cipherDoFinal needs an 8-byte IV for DES; any other length makes init fail there
	 * and yields null.
	 */
	private static AlgorithmParameterSpec getIv(String ivStr) {
		AlgorithmParameterSpec iv;
		try {
			iv = new IvParameterSpec(getBytes(ivStr));
			return iv;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * DESKeySpec takes the first 8 bytes of the UTF-8 key; a shorter key throws, the catch returns
	 * null, and cipher.init then fails in cipherDoFinal.
	 */
	private static Key getKey(String keyStr) {
		try {
			DESKeySpec keySpec = new DESKeySpec(getBytes(keyStr));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
			Key secretKey = keyFactory.generateSecret(keySpec);
			return secretKey;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取手机IP
	 */
	@SuppressWarnings("unchecked")
	private static String getLocalIpv4Address() {
		try {
			// Returns the first non-loopback IPv4 address in enumeration order, or null if none
			// exists or enumeration throws.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddress = intf.getInetAddresses(); enumIpAddress.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddress.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress().toString();

					}
				}
			}
		} catch (SocketException ex) {
			System.out.println("WifiPreference IpAddress," + ex.toString());
		}
		return null;
	}

	/**
	 * 获取mac地址
	 */
	public static String getMac(Context context) {
		// Tries Wi-Fi info first and falls back to the ARP table entry for this device's own IP;
		// exceptions such as a missing permission are printed and leave the result null.
		String macAddress = null;
		try {
			macAddress = getMacFromWifi(context);
			if (macAddress == null) {
				macAddress = getMacFromFile(context);
			}
			if (macAddress != null) {
				macAddress = macAddress.replaceAll("", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macAddress;
	}

	private static String getMacFromFile(Context context) {
		String ip = getLocalIpv4Address();
		if (ip != null && ip.length() > 0) {
			List<String> datas = readFileLines("/proc/net/arp");
			if (datas != null && datas.size() > 1) {
				for (int i = 1; i < datas.size(); i++) {
					List<String> info = new ArrayList<String>();
					String[] tmp = datas.get(i).split(" ");
					for (int j = 0; j < tmp.length; j++) {
						if (tmp[j] != null && tmp[j].length() > 0) {
							info.add(tmp[j]);
						}
					}
					if (info.size() > 4 && info.get(0).equalsIgnoreCase(ip)) {
						return info.get(3);
					}
				}
			}
		}
		return null;
	}

	private static String getMacFromWifi(Context context) {
		// A null MAC from here makes getMac fall back to the ARP lookup.
		WifiManager wFiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wFiManager.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * 获取手机信息
	 */
	private static String getModel() {
		// Brand and model separated by a single space; sent as the encrypted "model" parameter.
		return Build.BRAND + " " + Build.MODEL;
	}

	/**
	 * URL precedence is NEW_URL, then the assets "url" property, then URL. A "?" is appended when
	 * absent so the parameters can all start with "&", e.g. "host/path" becomes
	 * "host/path?&deviceId=...&model=...".
	 */
	private static String getPropertiesURL(Context context) {
		String url = null;
		Properties properties = new Properties();
		try {
			// A missing or unreadable assets file is only printed; url stays null and falls back
			// below.
			InputStream is = context.getAssets().open(FILE_NAME);
			properties.load(is);
			url = properties.getProperty(KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (url == null) {
			url = URL;
		}
		if (NEW_URL != null) {
			url = NEW_URL;
		}
		if (url.indexOf("?") == -1) {
			url += "?";
		}
		url += createParam("deviceId", getDeviceId(context));
		url += createParam("model", getModel());
		return url;
	}

	private static String getString(byte[] bytes) {
		try {
			return new String(bytes, CHAR_SET);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获得一个值
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getValue(Context context, String key) {
		// A null or empty key returns null without touching storage.
		if (isStringEmpty(key)) {
			return null;
		}
		return settingsInfoGet(context, key);
	}

	/**
	 * Input is ASCII hex of even length; each pair is parsed in base 16, e.g. "0AFF" gives {0x0A,
	 * (byte) 0xFF}, where the cast turns 255 into -1. Odd length throws IllegalArgumentException
	 * and non-hex text throws NumberFormatException; getDesDecString catches both.
	 */
	private static byte[] hex2byte(byte[] b) {
		if ((b.length % 2) != 0)
			throw new IllegalArgumentException("长度不是偶数");
		byte[] b2 = new byte[b.length / 2];
		for (int n = 0; n < b.length; n += 2) {
			String item = getString(b, n, 2);
			b2[n / 2] = (byte) Integer.parseInt(item, 16);
		}
		return b2;
	}

	/**
	 * Stops at the first non-null response whose code is not INIT_CODE; otherwise returns the last
	 * attempt's result, which may be null or an INIT_CODE response.
	 */
	private static Response httpGet(String url) {
		Response response = null;
		int i = 0;
		while (i < RETRY_COUNT) {
			response = get(url);
			// get gives null when the request fails; that is tried again too.
			if (response != null && response.code != INIT_CODE) {
				return response;
			}
			++i;
		}
		return response;
	}

	private static boolean isStringEmpty(String value) {
		return value == null || value.equals("");
	}

	/**
	 * 读取保存的id
	 *
	 * 优先读取SharedPreferences, 没有时读取手机系统设置。 没有保存的时候，返回null.
	 *
	 * @param context
	 * @return
	 */
	private static String loadIdentifier(Context context) {
		// settingsInfoGet hashes the key, so callers pass the plain key.
		return settingsInfoGet(context, KEY_IDENTIFIER);
	}

	/**
	 * 用加密算法md5加密。
	 *
	 * @param strString
	 * @return
	 */
	private static String md5Encode(String strString) {
		// Hashes the key so stored entries are named by a fixed-length hex digest; each digest
		// byte becomes two lowercase hex digits, zero-padded (0x05 gives "05"). If getting the
		// digest throws, "" is returned.
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char cs[] = strString.toCharArray();
		byte[] bs = new byte[cs.length];
		for (int i = 0; i < cs.length; i++) {
			bs[i] = (byte) cs[i];
		}
		byte[] digest = md5.digest(bs);
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			int d = digest[i] & 0xFF;
			if (d < 16) {
				hexString.append("0");
			}
			hexString.append(Integer.toHexString(d));
		}
		return hexString.toString();
	}

	/**
	 * Builds a Response carrying the INIT_CODE sentinel, which httpGet counts as a failed attempt.
	 */
	private static Response onError() {
		return new Response(INIT_CODE, ERROR);
	}

	/**
	 * Returns the lines read, in order; on an I/O error it returns the lines read so far, possibly
	 * none, and never null.
	 */
	private static List<String> readFileLines(String file) {
		File inputFile = new File(file);
		List<String> list = new ArrayList<String>();
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new FileReader(inputFile));
			String tmp = null;
			while ((tmp = bufferedReader.readLine()) != null) {
				list.add(tmp);
			}
			bufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {

				}
			}
		}
		return list;
	}

	/**
	 * Passing commit=false means Settings.System is tried first, with SharedPreferences as the
	 * fallback.
	 */
	private static void saveIdentifier(Context context, String identifier) {
		settingsInfoSet(context, KEY_IDENTIFIER, identifier, false);
	}

	/**
	 * Includes the package name so a receiver can tell which app's download finished.
	 */
	static void sendBroadcast(Context context, int code, String msg) {
		Intent intent = new Intent(ACTION_INFO_GOT);
		intent.putExtra(APP_PACKET_NAME, context.getPackageName());
		intent.putExtra(CODE, code);
		intent.putExtra(MSG, msg);
		context.sendBroadcast(intent);
	}

	/**
	 * 设置id, 只有id不存在的时候才会保存。
	 *
	 * @param context
	 * @param identifier
	 */
	public static void setIdentifier(Context context, String identifier) {
		setIdentifier(context, identifier, false);
	}

	/**
	 * Desc:设置密钥
	 *
	 * @param keyStr
	 * @param ivStr
	 */
	public static void setKeyConfig(String keyStr, String ivStr) {
		// Affects every later store, load and response decryption; values written under an old key
		// no longer decrypt after a change and read back as null.
		KeyString = keyStr;
		IvString = ivStr;
	}

	/**
	 * 设置链接位置
	 *
	 * @param url
	 */
	public static void setURL(String url) {
		NEW_URL = url;
	}

	/**
	 * 设置值
	 *
	 * @param context
	 * @param key
	 * @param value
	 * @param override
	 * @param commit
	 * @return
	 */
	public static boolean setValue(Context context, String key, String value, boolean override, boolean commit) {
		// With override false, the value is written only when the current decrypted value is null
		// or empty, which includes values that fail to decrypt. True means a write was attempted,
		// since settingsInfoSet does not report failure.
		if (isStringEmpty(key)) {
			return false;
		}
		if (override) {
			settingsInfoSet(context, key, value, commit);
			return true;
		}
		if (isStringEmpty(settingsInfoGet(context, key))) {
			settingsInfoSet(context, key, value, commit);
			return true;
		}
		return false;
	}

	/**
	 * 读取保存的值
	 *
	 * 优先读取SharedPreferences, 没有时读取手机系统设置。
	 *
	 * @param context
	 * @return
	 */
	private static String settingsInfoGet(Context context, String key) {
		// Preferences are read first under the hashed key; Settings.System is consulted only when
		// they yield an empty string. Every failure along the way, including a missing system
		// entry, ends as a null return from decryption.
		String rst = "";
		String hKey = md5Encode(key);
		SharedPreferences mSharedPreferences = context.getSharedPreferences(PREFS_NAME, 0);
		try {
			// A non-string value stored under this key makes getString throw; the catch keeps ""
			// and falls through to Settings.System.
			rst = mSharedPreferences.getString(hKey, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rst.length() == 0) {
			rst = Settings.System.getString(context.getContentResolver(), hKey);
		}
		return getDesDecString(rst, KeyString, IvString);
	}

	/**
	 * 加密保存值.
	 *
	 * commit为true时保存到配置文件, 否则保存到手机系统中, 保存失败时转为保存到配置文件。
	 *
	 * @param context
	 * @param key
	 * @param identifier
	 * @param commit
	 */
	private static void settingsInfoSet(Context context, String key, String identifier, boolean commit) {
		String hKey = md5Encode(key);
		// Encrypted with the configured key and IV in CBC mode and stored as hex text.
		String desString = getDesEncString(identifier, KeyString, IvString);
		// With commit=true only SharedPreferences is written, synchronously through commit().
		// Otherwise Settings.System is tried first, and if putString throws, for example without
		// the write-settings permission, the value goes to SharedPreferences instead.
		if (commit) {
			SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, 0).edit();
			edit.putString(hKey, desString);
			edit.commit();
		} else {
			try {
				Settings.System.putString(context.getContentResolver(), hKey, desString);
			} catch (Exception e) {
				e.printStackTrace();
				SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, 0).edit();
				edit.putString(hKey, desString);
				edit.commit();
			}
		}
	}

	/**
	 * Reverses getDesEncString: hex text to bytes, DES decrypt, then UTF-8 decode. A null input
	 * returns null, and any parse or cipher failure also ends as null.
	 */
	private static String getDesDecString(String string, String keyStr, String ivStr) {
		if (string == null) {
			return null;
		}
		try {
			byte[] bytes = getDesDeCode(hex2byte(getBytes(string)), keyStr, ivStr);
			return getString(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String getDesEncString(String string, String keyStr, String ivStr) {
		if (string == null) {
			return null;
		}
		try {
			byte[] bytes = getDesEnCode(getBytes(string), keyStr, ivStr);
			return byte2hex(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 设置id
	 *
	 * 如果override为true，则直接保存传进来的值，否则， 只有id不存在的时候，才会保存传进来的值。
	 *
	 * @param context
	 * @param identifier
	 * @param override
	 *            是否覆盖
	 */
	public static void setIdentifier(Context context, String identifier, boolean override) {
		// override=true always writes; otherwise the identifier is written only when
		// loadIdentifier gives null or empty.
		if (override) {
			saveIdentifier(context, identifier);
		} else {
			String loadIdentifier = loadIdentifier(context);
			if (isStringEmpty(loadIdentifier)) {
				saveIdentifier(context, identifier);
			}
		}
	}

	/**
	 * Used by hex2byte to take two-character slices of the hex text.
	 */
	private static String getString(byte[] bytes, int start, int len) {
		try {
			return new String(bytes, start, len, CHAR_SET);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Holds a parsed server answer whose body has the form "<code>,<hex ciphertext>"; the message
	 * is decrypted with the configured key and IV. An empty body leaves code at INIT_CODE, so
	 * httpGet tries again.
	 */
	static class Response {
		public int code = INIT_CODE;
		public String msg = null;

		public Response(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		public Response(String responBody) {
			init(responBody);
		}

		public void init(String respons) {
			if (respons == null || respons.equals("")) {
				return;
			}
			String[] split = respons.split(AKDeviceInfo.separator);
			// For "0,0AFF..." the code is 0 and the rest is decrypted. A non-integer code throws
			// NumberFormatException, and a body without a comma throws
			// ArrayIndexOutOfBoundsException at split[1].
			code = Integer.parseInt(split[0]);
			msg = AKDeviceInfo.getDesDecString(split[1]);

		}

		@Override
		public String toString() {
			// A null message prints as empty text.
			String responseMsg = msg;
			if (responseMsg == null) {
				responseMsg = "";
			}
			return "Response{code=" + code + ", msg=" + responseMsg + "}";
		}
	}
}
