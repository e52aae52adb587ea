/*
 * Base request for the SDK's lucky-dog endpoints: a static initializer picks the production base
 * URL once from the domain configuration, and every instance sends through one lazily built
 * OkHttpClient that, when that URL is https, trusts only the embedded certificate. Each request
 * carries an api_key header, the JSON content type and, when the configured domain is an IP
 * address, a Host header derived from the package name. Responses are read as an envelope: "code"
 * must pass checkErrorCode, the "data" string is turned into the bean type, and the envelope's
 * "timestamp" is applied to that bean. Subclasses adjust these steps by overriding checkErrorCode,
 * parseBean or applyTimestamp.
 */
package com.cs.bd.luckydog.core.http.api;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.cs.bd.luckydog.core.LuckyDogSdk;
import com.cs.bd.luckydog.core.http.BaseRequest;
import com.cs.bd.luckydog.core.http.HttpConfig;
import com.cs.bd.luckydog.core.http.bean.TimestampHelper;
import com.cs.bd.luckydog.core.util.SdkLogger;

import flow.frame.util.DomainConfig;
import flow.frame.util.JsonUtil;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collection;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import okio.Buffer;

import org.json.JSONObject;

/**
 * @param <T> 数据结构类型
 */
public class LuckyDogApi<T> extends BaseRequest<T> {

	/**
	 * Production base URL, written only by the static initializer; createClient reads its scheme
	 * to decide whether to install the pinned certificate.
	 */
	static String baseUrl;
	/**
	 * Returned by getBaseUrl instead of baseUrl whenever the setup params flag the test server.
	 */
	static final String testBaseUrl;

	/**
	 * True only when the configured domain is an IP address; addRequestHeaders then adds a Host
	 * header so the server still receives a host name.
	 */
	static boolean isIpDomain;

	static {
		// The initializer runs on first use of this class and needs LuckyDogSdk to hold a context
		// already, so the SDK must be set up before any request class is touched.
		DomainConfig domainConfig = DomainConfig.getInstance(
                LuckyDogSdk.getInstance().getContext());
		Uri uri = domainConfig.getUri();
		// An IP domain is used as given, with no "luckydog." prefix and no trailing slash added.
		if (uri != null && domainConfig.isIpAddress()) {
            SdkLogger.debug("LuckyDogAction", "domain is IP: uri = " + uri.toString());
			baseUrl = uri.toString();
			isIpDomain = true;
		} else if (uri != null) {
			String host = uri.getHost();
            SdkLogger.debug("LuckyDogAction", "static initializer: host = " + host);
			// A URI without a host would give an unusable URL, so class loading fails here instead
			// of later.
			if (TextUtils.isEmpty(host)) {
				// 传入的 uri 有问题
				throw new IllegalStateException(
                        "Unable to retrieve domain from cfg_commerce_custom_domain");
			}
			baseUrl = "http://luckydog." + host;
			baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
			isIpDomain = false;
		} else {
			// With no configured URI the embedded default is decoded; the trailing newline in the
			// decoded text is stripped.
			baseUrl = new String(Base64.decode("aHR0cHM6Ly9hY3Rpdml0eS5iZC1sdWNreWRvZy5jb20vCg==",
                    Base64.NO_WRAP)).replace("\n", "");
			isIpDomain = false;
		}
		// Decoded the same way whichever branch set baseUrl.
		testBaseUrl = new String(Base64.decode("aHR0cDovL3NnYW1hY3R3ZWJzMDEucm16LmdvbW8uY29tOjgwODgvCg==", Base64.NO_WRAP)).replace("\n", "");
	}

	/**
	 * Volatile so the double-checked locking in getSharedClient never hands out a partly built
	 * client.
	 */
	private static volatile OkHttpClient sSharedClient;
	protected final Context mContext = LuckyDogSdk.getInstance().getContext();

	public LuckyDogApi(String tag, Type type, String api) {
		super(tag, type, api);
	}

	/**
	 * SSL setup failures are logged and swallowed, so the client is still built, using the
	 * builder's default trust settings instead of the pinned certificate.
	 */
	private static OkHttpClient createClient() {
		OkHttpClient.Builder builder = newClientBuilder(new ClientConfig());
		if (baseUrl.startsWith("https://")) {
			try {
				configureSsl(builder);
			} catch (Throwable e) {
				SdkLogger.printStackTrace(e);
			}
		}
		return builder.build();
	}

	/**
	 * Loads the embedded PEM certificate into a keystore, builds a TLS context whose trust
	 * managers accept only it, and hands OkHttp that socket factory together with a matching
	 * X509TrustManager built from the same PEM.
	 */
	private static void configureSsl(OkHttpClient.Builder builder) throws Throwable {
		String CERT_LUCKY_DOG = "-----BEGIN CERTIFICATE-----\n" +
				"MIIGQjCCBSqgAwIBAgIJANwz3nr9zjBZMA0GCSqGSIb3DQEBCwUAMIG0MQswCQYD\n" +
				"VQQGEwJVUzEQMA4GA1UECBMHQXJpem9uYTETMBEGA1UEBxMKU2NvdHRzZGFsZTEa\n" +
				"MBgGA1UEChMRR29EYWRkeS5jb20sIEluYy4xLTArBgNVBAsTJGh0dHA6Ly9jZXJ0\n" +
				"cy5nb2RhZGR5LmNvbS9yZXBvc2l0b3J5LzEzMDEGA1UEAxMqR28gRGFkZHkgU2Vj\n" +
				"dXJlIENlcnRpZmljYXRlIEF1dGhvcml0eSAtIEcyMB4XDTE5MDMwNTA0NTAxNVoX\n" +
				"DTIwMDMwNTAyMzgxM1owPzEhMB8GA1UECxMYRG9tYWluIENvbnRyb2wgVmFsaWRh\n" +
				"dGVkMRowGAYDVQQDDBEqLmJkLWx1Y2t5ZG9nLmNvbTCCASIwDQYJKoZIhvcNAQEB\n" +
				"BQADggEPADCCAQoCggEBAMQ5T8666K62X2kzy/zRyawEqJ/LUm+q0EAQnPp1sjTj\n" +
				"4YX9PwD/AkoSRjbxZHUjR8F8yqqCMxcvjbM13HmkzXHpfV0XF0AjuT3w0wvUZvh6\n" +
				"jVpdnJrBQqk4wjTA3+GqBhAq7b4gWLfamry1WHmhYadFMsbiyxZ4nS8A3EFnriOH\n" +
				"ZcbEosUh1WrJKb2gO0Ul/xhUVEGK0+yXDM3+GsEY0xwE2/cKhy9yDBNt6uxHUgVx\n" +
				"W4AQMQ628OUlbSTCvSx7fhut+atutY+1yj4H5YvOx7gm6cbND3ktxwfIqCe0u1rv\n" +
				"LvjJU53V6zCvu0rSDFiNRtfIkTmKJwSR3bgfMYf7hJUCAwEAAaOCAskwggLFMAwG\n" +
				"A1UdEwEB/wQCMAAwHQYDVR0lBBYwFAYIKwYBBQUHAwEGCCsGAQUFBwMCMA4GA1Ud\n" +
				"DwEB/wQEAwIFoDA3BgNVHR8EMDAuMCygKqAohiZodHRwOi8vY3JsLmdvZGFkZHku\n" +
				"Y29tL2dkaWcyczEtOTYyLmNybDBdBgNVHSAEVjBUMEgGC2CGSAGG/W0BBxcBMDkw\n" +
				"NwYIKwYBBQUHAgEWK2h0dHA6Ly9jZXJ0aWZpY2F0ZXMuZ29kYWRkeS5jb20vcmVw\n" +
				"b3NpdG9yeS8wCAYGZ4EMAQIBMHYGCCsGAQUFBwEBBGowaDAkBggrBgEFBQcwAYYY\n" +
				"aHR0cDovL29jc3AuZ29kYWRkeS5jb20vMEAGCCsGAQUFBzAChjRodHRwOi8vY2Vy\n" +
				"dGlmaWNhdGVzLmdvZGFkZHkuY29tL3JlcG9zaXRvcnkvZ2RpZzIuY3J0MB8GA1Ud\n" +
				"IwQYMBaAFEDCvSeOzDSDMKIz1/tss/C0LIDOMC0GA1UdEQQmMCSCESouYmQtbHVj\n" +
				"a3lkb2cuY29tgg9iZC1sdWNreWRvZy5jb20wHQYDVR0OBBYEFKqHDDkIGFmxDitR\n" +
				"RM5XlpAT9YnKMIIBBQYKKwYBBAHWeQIEAgSB9gSB8wDxAHcApLkJkLQYWBSHuxOi\n" +
				"zGdwCjw1mAT5G9+443fNDsgN3BAAAAFpTDAm/wAABAMASDBGAiEApr0qyWhH+/fi\n" +
				"RKxOYhxHKNHLgR0oKu5s57x+yvyDliUCIQDuIVO+4ZCEACo9Rq7ZtL31e4mlaPgU\n" +
				"xy/+P4aM88dKcgB2AF6nc/nfVsDntTZIfdBJ4DJ6kZoMhKESEoQYdZaBcUVYAAAB\n" +
				"aUwwKk8AAAQDAEcwRQIgPvQNveqXW6LUwN0SV6nAqdj3vC1XtFJ7THbf4F8WQN0C\n" +
				"IQCNxGo0kUDPnvPIuh6yGjxLA056WUpmNIgGgpyx9DYCvTANBgkqhkiG9w0BAQsF\n" +
				"AAOCAQEAnDFVKswVPh1DnNWGW+azqIhsw+3xuCGRM3xzAwsCcFdAUrOuXU3Lh2gy\n" +
				"JhoDx6K3Q2nvX82tgEniXwkCv1cJE8an7QkQVlkMBNi0CoSqOmZs9JuCq2ssigCd\n" +
				"YvcXLpg1FDDPw7eJt17PxYhrCtdUfO2l2Jl9rdI8/2+NnLT7C8RR6trKHN9syT95\n" +
				"vQiFk6c5M+Nd+BNzjSuJFo5S/bvgFcfIJb7IKB6fUs8+7PlIKy+Qwx06JeRSp5gv\n" +
				"KfdGISbxw7mcGUGp2a9ts9GPZPXK5T9pjNX0nzNB64Jgp9zqra3ibbTxQprrcbzZ\n" +
				"LuV/dPcPBtJZAQcmSxXupaar+bbfag==\n" +
				"-----END CERTIFICATE-----";

		CertificateFactory cf;
		cf = CertificateFactory.getInstance("X.509");

		KeyStore caKs = KeyStore.getInstance(KeyStore.getDefaultType());
		// load(null) initialises an empty keystore; setting an entry on an unloaded one throws.
		caKs.load(null);

		// okio's Buffer turns the PEM string into a UTF-8 InputStream.
		InputStream is = new Buffer().writeUtf8(CERT_LUCKY_DOG).inputStream();
		caKs.setCertificateEntry("", cf.generateCertificate(is));
		is.close();

		SSLContext sslContext = SSLContext.getInstance("TLS");
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(caKs);
		sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());


		// A fresh stream is needed because the first one was consumed and closed above.
		X509TrustManager x509Manager = createTrustManager(new Buffer().writeUtf8(CERT_LUCKY_DOG).inputStream());
		builder.sslSocketFactory(sslContext.getSocketFactory(), x509Manager);
	}

	/**
	 * Creating trust manager
	 */
	private static X509TrustManager createTrustManager(InputStream trustCertificate) throws Throwable {
		// Loading CAs from an InputStream
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		// Every certificate in the stream is read, so a PEM holding several would add several
		// entries below.
		Collection<? extends Certificate> certificates = cf.generateCertificates(trustCertificate);
		if (certificates.isEmpty()) {
			throw new IllegalArgumentException("expected non-empty set of trusted certificates");
		}

		// Creating a KeyStore containing our trusted CAs
		char[] password = "password".toCharArray();
		KeyStore keyStore = createKeyStore(password);
		int index = 0;
		for (Certificate certificate : certificates) {
			// Aliases "0", "1", ... keep each certificate a separate entry.
			String certificateAlias = Integer.toString(index++);
			keyStore.setCertificateEntry(certificateAlias, certificate);
		}

		// Creating a TrustManager that trusts the CAs in our keyStore
		KeyManagerFactory kmf;
		kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);

		TrustManagerFactory factory;
		factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore);
		TrustManager[] trustManagers = factory.getTrustManagers();
		// OkHttp's builder takes a single X509TrustManager, so any other result aborts
		// configureSsl, which createClient catches.
		if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
			throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
		}
		return (X509TrustManager) trustManagers[0];
	}

	/**
	 * Returns a new KeyStore.
	 */
	private static KeyStore createKeyStore(char[] password) throws Throwable {
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// A null stream creates an empty keystore protected by the given password.
		keyStore.load(null, password);
		return keyStore;
	}



	/**
	 * The first caller builds the client under the class lock; all request types then share it,
	 * including its connection pool.
	 */
	public static OkHttpClient getSharedClient() {
		if (sSharedClient == null) {
			synchronized (LuckyDogApi.class) {
				if (sSharedClient == null) {
                    sSharedClient = createClient();
				}
			}
		}
		return sSharedClient;
	}

	@Override
	protected OkHttpClient getClient() {
		return getSharedClient();
	}

	@Override
	protected String getBaseUrl() {
		// Read on every request, so switching the test flag needs no new client, though the
		// client's SSL setup was chosen from baseUrl only.
		boolean testServer = LuckyDogSdk.getInstance()
				.getSetupParams().isTestServer();
		return testServer ? testBaseUrl : baseUrl;
	}

	@Override
	protected void addHeaders(okhttp3.Headers.Builder builder) {
		super.addHeaders(builder);
		// The api key from the setup params is added on every request.
		builder.add("api_key", LuckyDogSdk.getInstance().getSetupParams().getApiKey());
	}

	@Override
	protected void addRequestHeaders(Request.Builder builder) throws Exception {
		super.addRequestHeaders(builder);
		// header() replaces any Content-Type the parent set, rather than adding a second one.
		builder.header("Content-Type", HttpConfig.MEDIA_TYPE.toString());
		if (isIpDomain) {
			builder.header("Host", "luckydog." + mContext.getPackageName());
		}
	}

	@Override
	protected T parseResponse(@NonNull String response) throws Exception {
		// A String type returns the raw body, skipping the code check, data extraction and
		// timestamp.
		if (mType == String.class) {
			//noinspection unchecked
			return (T) response;
		}

		JSONObject json = parseJson(response);
		// getString throws when "data" is missing; the value is read as text and parsed again by
		// parseBean.
		String realData = json.getString("data");
		if (TextUtils.isEmpty(realData)) {
			throw new ApiException("Data field in the response is empty or null");
		}

		T beans = parseBean(realData);
		if (null == beans) {
			throw new ApiException("Unable to parse data into beans: " + realData);
		}

		// 应用时间戳
		applyTimestamp(json, beans);

		return beans;
	}

	@NonNull
	protected JSONObject parseJson(@NonNull String response) throws Exception {
		// JsonUtil yields null for unparsable text, which becomes an ApiException carrying the raw
		// body.
		JSONObject json = JsonUtil.toJsonObject(response);
		if (json == null) {
			throw new ApiException("Unable to parse json data from: " + response);
		}

		// getInt throws a JSONException when "code" is absent, before any error-code rule is
		// applied.
		int errCode = json.getInt("code");
		checkErrorCode(errCode);
		return json;
	}

	protected void checkErrorCode(int errCode) throws Exception {
		// 10000 is the only success code here; any other becomes an ApiException carrying the
		// code, which callers such as RaffleSlotAction inspect.
		if (errCode != 10000) {
			// 抛出非正常错误码异常
			throw new ApiException("Error code : " + errCode, errCode);
		}
	}

	/**
	 * 解析出服务器返回的时间戳数据并应用到数据上
	 */
	protected void applyTimestamp(JSONObject json, T beans) throws Exception {
		// getLong throws when "timestamp" is absent, so such a response fails even after its data
		// parsed.
		long timestamp = json.getLong("timestamp");
		TimestampHelper.apply(beans, timestamp);
	}

	/**
	 * Maps the data text onto mType.
	 */
	protected T parseBean(String realData) throws Exception {
		return JsonUtil.fromJson(realData, mType);
	}
}
