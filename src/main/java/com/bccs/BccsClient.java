package com.bccs;

import com.viettel.ca.ws.RequestToolOffsetCertResponse;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Client of the certificate service. Each call posts form fields to the address named by "url" in
 * configs/bccs.properties and reads the answer as key=value lines.
 */
public final class BccsClient {

	private static final Logger logger = Logger.getLogger(BccsClient.class);

	private BccsClient() {
	}

	/** Asks about one certificate (Base64 DER): its extension state, challenge or new certificate. */
	public static RequestToolOffsetCertResponse requestToolOffsetCert(String isdn, String cert) throws IOException {
		return post("requestToolOffsetCert", "isdn", isdn, "cert", cert);
	}

	/** Reports the install outcome (ImportStatus) of the new certificate. */
	public static RequestToolOffsetCertResponse requestToolOffsetCert(String isdn, String cert, Long status) throws IOException {
		return post("requestToolOffsetCert", "isdn", isdn, "cert", cert, "status", String.valueOf(status));
	}

	/** Sends the extension request: old certificate, signed challenge, CSR and phone number. */
	public static RequestToolOffsetCertResponse sendCsr(String serial, String cert, String signature, String csr, String phone) throws IOException {
		return post("sendCsr", "serial", serial, "cert", cert, "signature", signature, "csr", csr, "phone", phone);
	}

	private static RequestToolOffsetCertResponse post(String action, String... fields) throws IOException {
		Properties config = new Properties();
		try (InputStream in = new FileInputStream("configs/bccs.properties")) {
			config.load(in);
		}
		StringBuilder body = new StringBuilder("action=" + action);
		for (int i = 0; i + 1 < fields.length; i += 2) {
			body.append('&').append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(config.getProperty("url")).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		Properties answer = new Properties();
		try (InputStream in = conn.getInputStream()) {
			answer.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		logger.info("BCCS " + action + ": errorCode=" + answer.getProperty("errorCode"));
		return new RequestToolOffsetCertResponse(answer);
	}
}
