/*
 * Runs one HTTP or HTTPS exchange per request on its own background thread and reports the outcome
 * to an Android Handler. request logs the HttpData and starts a ThreadHttp, which opens the URL in
 * m_serverIp and, for types strictly between 1000 and 2000, writes m_data as a UTF-8 body with
 * m_method. On a 200 reply, type 1024 streams the body to the file at m_target, other body-sending
 * types collect the reply as text, and every remaining type saves the reply to the file path held
 * in m_data. The final code (the HTTP status, 210000 plus a non-200 status, or a fixed code per
 * exception) goes back through MntUtil.sendDelayedMessage with a ParameterObject.
 */
package com.talsara.gatekeeper.mnt;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import app.device.AppLogger;

public class MntHttp {

	/**
	 * http data.
	 * 
	 * 
	 */
	public static class HttpData {

		/**
		 * Picks the branch: 1001 to 1999 send a body, 1024 also saves the reply to m_target, and
		 * any other value downloads to the path in m_data. The thread also passes it back to the
		 * handler.
		 */
		public int m_type = 0;
		/**
		 * Full URL string, not only a host; its protocol decides whether the HTTPS path is taken.
		 */
		public String m_serverIp = null;
		public String m_method = null;
		/**
		 * Holds the request body for types 1001 to 1999, but the output file path for every other
		 * type.
		 */
		public String m_data = null;
		public Handler m_handler = null;
		/**
		 * Output file path for type 1024, and always echoed back as ParameterObject.m_target.
		 */
		public String m_target = null;

		public String m_xmlName = null;
		String m_xmlFileName = null;
		public String m_xml = null;
		public String m_dataName = null;
		public String m_dataFileName = null;
		/**
		 * Written by the worker thread: on a 200 download reply it receives the Content-Length,
		 * which can be -1 when the length is unknown.
		 */
		public double m_dataFileSize = 0;
		public String m_boundary = null;

		public HttpData(int type, String serverIp, String method, String data,
				Handler handler, String target) {
			m_type = type;
			m_serverIp = serverIp;
			m_method = method;
			m_data = data;
			m_handler = handler;
			m_target = target;

		}

	}

	/**
	 * command.
	 * 
	 * 
	 */
	public static class Command {

		/**
		 * Gives the command name used only in the request log; codes not listed return "unknown".
		 */
		public static String getString(int command) {

			String data = "unknown";

			switch (command) {
			case 1001:
				data = "enrollmentrequest";
				break;
			case 1002:
				data = "enrollment";
				break;
			case 1004:
				data = "update";
				break;
			case 1005:
				data = "token";
				break;
			case 1007:
				data = "message";
				break;
			case 1024:
				data = "appDownload";
				break;
			case 1025:
				data = "devicePower";
				break;
			case 1026:
				data = "lockDevice";
				break;
			case 1027:
				data = "unregisterDevice";
				break;
			case 2001:
				data = "getContentManual";
				break;
			case 2002:
				data = "getContentConfig";
				break;
			case 2003:
				data = "getContentIcon";
				break;
			case 2011:
				data = "checkIN";
				break;
			case 2012:
				data = "checkOUT";
				break;

			}

			return data;

		}

	}

	/**
	 * parameter.
	 * 
	 * 
	 */
	public static class ParameterObject {

		/**
		 * Handed to the handler as the message payload, carrying m_target and the collected reply
		 * text or saved file path.
		 */
		public String m_target = null;
		public String m_message = null;

		public ParameterObject(String target, String message) {
			m_target = target;
			m_message = message;

		}
	}

	/**
	 * http thread.
	 */
	private class ThreadHttp extends Thread {

		/**
		 * Shared with the caller as the same object, so the caller sees m_dataFileSize once the
		 * thread sets it.
		 */
		private HttpData m_httpData = null;

		public ThreadHttp(HttpData httpData) {
			m_httpData = httpData;

		}

		public void run() {

			HttpURLConnection conn = null;

			OutputStream os = null;
			OutputStreamWriter osw = null;
			PrintWriter pw = null;

			BufferedReader br = null;
			InputStream is = null;
			InputStreamReader isr = null;

			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			// Ends up as the HTTP status, 210000 plus a non-200 status, or one of the fixed codes
			// set in the catch blocks.
			int responseCode = -1;
			StringBuffer outputString = new StringBuffer();
			try {
				URL url = new URL(m_httpData.m_serverIp);
				// Lowercasing lets "HTTPS" or "Https" URLs also take the TLS path.
				if (url.getProtocol().toLowerCase().equals("https")) {

					// Must run before openConnection, because a new default socket factory only
					// applies to connections created after it is set.
					MntHttp.installDefaultTrust();
					HttpsURLConnection https = (HttpsURLConnection) url
							.openConnection();
					https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
					conn = https;
					https.disconnect();

				} else {
					conn = (HttpURLConnection) url.openConnection();
				}

				conn.setUseCaches(false);
				// Both connect and read give up after 45 seconds, and the timeout surfaces as an
				// IOException, i.e. code 210002.
				conn.setConnectTimeout(45000);
				conn.setReadTimeout(45000);
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Connection", "close");

				// commands between 1000 and 2000 send a request body
				if (1000 < m_httpData.m_type && m_httpData.m_type < 2000) {

					// Only body-sending types set a method; the other types keep
					// HttpURLConnection's default GET.
					conn.setRequestMethod(m_httpData.m_method);

					conn.setDoInput(true);
					conn.setDoOutput(true);

					os = conn.getOutputStream();
					osw = new OutputStreamWriter(os, "UTF8");
					pw = new PrintWriter(osw);
					pw.write(m_httpData.m_data);

					pw.flush();

				}

				// Sends the request, including any flushed body, and blocks until the status line
				// arrives.
				responseCode = conn.getResponseCode();
				AppLogger.logInfo(TAG, "response code: " + responseCode);
				int contentTotalSize = 0;

				if (!(1000 < m_httpData.m_type && m_httpData.m_type < 2000)) {
					if (HttpURLConnection.HTTP_OK == responseCode) {
						contentTotalSize = conn.getContentLength();
						AppLogger.logDebug(TAG, "content total size: "
								+ contentTotalSize);
						m_httpData.m_dataFileSize = contentTotalSize;
						// Content-Length of 0 or -1 (unknown) both become 210008, so a download
						// needs a known positive length.
						if (contentTotalSize > 0) {
							is = conn.getInputStream();

						} else {
							responseCode = 210008;
						}
					} else {
						// For example, a 404 becomes 210404.
						responseCode += 210000;
					}
				} else {
					if (HttpURLConnection.HTTP_OK == responseCode) {
						if (1024 != m_httpData.m_type) {
							is = conn.getInputStream();

						} else {
							// Type 1024 streams the body to m_target. The file is created even
							// when the length is zero, leaving it empty. The result text stays
							// empty either way.
							int fileLength = conn.getContentLength();

							File file = new File(m_httpData.m_target);
							FileOutputStream fos = new FileOutputStream(
									file);
							bos = new BufferedOutputStream(fos);

							// Only an exact zero skips reading; an unknown length of -1 still
							// streams until end of stream.
							if (fileLength != 0) {

								is = conn.getInputStream();
								bis = new BufferedInputStream(is);

								int length = 0;
								byte[] buffer = new byte[8192];
								while ((length = bis.read(buffer, 0,
										8192)) != -1) {

									bos.write(buffer, 0, length);

								}
								bos.flush();
							}
						}
					} else {
						responseCode += 210000;
					}

				}

				if (HttpURLConnection.HTTP_OK == responseCode) {

					if (1000 < m_httpData.m_type && m_httpData.m_type < 2000) {
						if (1024 != m_httpData.m_type) {

							isr = new InputStreamReader(is);

							br = new BufferedReader(isr);

							String tmp = null;
							// readLine drops line terminators, so a reply of "a\nb" is reported as
							// "ab".
							while ((tmp = br.readLine()) != null) {
								outputString.append(tmp);
							}

						}
					} else {

						int readLen = 0;
						// receive file data.
						byte[] dataBuffer = new byte[contentTotalSize];

						FileOutputStream outputStream = new FileOutputStream(
								new File(m_httpData.m_data));
						bos = new BufferedOutputStream(outputStream);

						while ((readLen = is.read(dataBuffer)) > 0) {

							outputStream.write(dataBuffer, 0, readLen);

						}

						outputStream.close();

						// For downloads the reported text is the saved file's path, not its
						// contents.
						outputString.append(m_httpData.m_data);

					}

				}

			} catch (EOFException e) {
				// EOFException and UnknownHostException are IOException subclasses, so they must
				// be caught before IOException to keep their own codes.
				AppLogger.logException(TAG, e);
				responseCode = 210010;
			} catch (UnknownHostException e) {
				AppLogger.logException(TAG, e);
				responseCode = 210009;
			} catch (IOException e) {
				AppLogger.logException(TAG, e);
				responseCode = 210002;
			} catch (NullPointerException e) {
				AppLogger.logException(TAG, e);
				responseCode = 210004;
			} catch (Exception e) {
				AppLogger.logException(TAG, e);
				responseCode = 220117;
			} finally {

				// close errors are ignored
				if (osw != null) {
					try {
						osw.close();
					} catch (IOException e) {
					}
				}
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
					}
				}
				if (pw != null) {
					try {
						pw.close();
					} catch (Exception e) {
					}
				}
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (isr != null) {
					try {
						isr.close();
					} catch (IOException e) {
					}
				}
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
					}
				}
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
					}
				}

				// The connection is released only after every stream above has been closed.
				if (conn != null)
					conn.disconnect();

			}

			// With no handler the result is dropped. Otherwise the type and result code go with
			// the payload to MntUtil.sendDelayedMessage.
			if (m_httpData.m_handler != null) {
				ParameterObject obj = new ParameterObject(m_httpData.m_target,
						outputString.toString());
				MntUtil.sendDelayedMessage(m_httpData.m_handler, m_httpData.m_type,
						responseCode, 0, obj, 0);

			}

		}
	}

	/**
	 * Defers to whatever platform default verifier is installed when verify is called.
	 */
	public static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(
					hostname, session);
		}

	};

	/**
	 * Passing null key and trust managers makes the context use the platform defaults. On failure
	 * the exception is only logged and the previous default factory stays in place.
	 */
	public static void installDefaultTrust() {
		// Install a TLS context using the platform's default trust managers
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
					.getSocketFactory());

		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}

	}

	private final static String TAG = "MntHttp";

	/**
	 * request.
	 * 
	 * 
	 */

	public boolean request(HttpData httpData) {
		// Returns true as soon as the thread starts; success or failure reaches the caller only
		// through the handler message.
		AppLogger.logInfo(TAG, ">>>>> SEND HTTP: "
				+ Command.getString(httpData.m_type));
		AppLogger.logInfo(TAG, httpData.m_serverIp);
		// Logs m_data, which is the full request body for body-sending types.
		AppLogger.logInfo(TAG, httpData.m_data);
		// Each call starts a new thread, so concurrent requests run in parallel with no queue.
		new ThreadHttp(httpData).start();

		return true;
	}

}
