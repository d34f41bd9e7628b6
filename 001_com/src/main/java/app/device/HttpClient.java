/*
 * Sends HTTP or HTTPS requests on background threads and reports each result to an Android
 * Handler. send logs the request and starts a SendTask, which opens the connection. For request
 * codes strictly between 1000 and 2000 it writes the body, then either saves the reply to filePath
 * (code 1024) or collects its text. For other codes it saves the reply to a file named by the
 * body. Failures and non-200 replies become result codes from 210000 up, and the task hands that
 * code and an HttpResponse to MntUtil.sendDelayedMessage when a handler is set.
 */
package app.device;

import android.os.Handler;

import com.talsara.gatekeeper.mnt.MntUtil;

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

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class HttpClient
{
	public static final String TAG = "f";

	public static class ActionNames
	{
		/**
		 * Used only for the log line in send; any code not listed, such as 1003, yields "unknown".
		 */
		public static String getRequestName(int code)
		{
			switch (code)
			{
			case 1001:
				return "enrollmentrequest";
			case 1002:
				return "enrollment";
			case 1005:
				return "token";
			case 1004:
				return "update";
			case 1024:
				return "appDownload";
			case 1007:
				return "message";
			case 1027:
				return "unregisterDevice";
			case 1025:
				return "devicePower";
			case 2002:
				return "getContentConfig";
			case 2001:
				return "getContentManual";
			case 2003:
				return "getContentIcon";
			case 2011:
				return "CheckIn";
			case 2012:
				return "CheckOut";
			case 1026:
				return "lockDevice";
			}

			return "unknown";
		}
	}

	/**
	 * The requestCode picks the path in SendTask.run: codes 1001 to 1999 send body as the request
	 * payload, while others such as 2002 treat body as the path the reply is saved to.
	 */
	public static class HttpRequest
	{
		public int requestCode;
		public String url;
		public String method;
		public String body;
		public Handler handler;
		public String filePath;
		public String authToken = null;
		public String cookie = null;
		public String userAgent = null;
		public String referer = null;
		public String charset = null;
		/**
		 * Written only on the path for codes outside 1001 to 1999, where it holds the server's
		 * content length, or -1 when none is sent.
		 */
		public double totalSize = 0;
		public String errorMessage = null;

		public HttpRequest(int requestCode, String url, String method, String body, Handler handler, String filePath)
		{
			this.requestCode = requestCode;
			this.url = url;
			this.method = method;
			this.body = body;
			this.handler = handler;
			this.filePath = filePath;
		}
	}

	/**
	 * fileName always carries the request's filePath; content holds the joined reply text, the
	 * saved file's path, or an empty string.
	 */
	public static class HttpResponse
	{
	  public String fileName;
	  public String content;
	  public HttpResponse(String fileName, String content) {
	    super();
	    this.fileName = fileName;
	    this.content = content;
	  }
	}

	/**
	 * The default verifier is captured once at class load, so later changes to the platform
	 * default do not reach defaultHostnameVerifier.
	 */
	private static final HostnameVerifier	platformHostnameVerifier	= HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Every check is delegated to the verifier captured at class load; run sets this on each HTTPS
	 * connection it opens.
	 */
	public static final HostnameVerifier	defaultHostnameVerifier	= new HostnameVerifier()
	{
		public boolean verify(String hostname, SSLSession sslSession)
		{
			return platformHostnameVerifier.verify(hostname, sslSession);
		}
	};

	/**
	 * Setting the default socket factory affects every HttpsURLConnection opened afterwards in the
	 * process. A failure is only logged, so the earlier factory stays in use.
	 */
	public static void installDefaultTrust()
	{
		// Install a TLS context backed by the platform's default trust managers
		try
		{
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		}

		catch (Exception ex)
		{
			AppLogger.logException(TAG, ex);
		}
	}

	/**
	 * Returns true at once, before the request runs, so the outcome is known only through the
	 * handler; each call starts its own thread, with no ordering between requests.
	 */
	public boolean send(HttpRequest request)
	{
		AppLogger.logInfo(TAG, ">>>>> SEND HTTP: " + ActionNames.getRequestName(request.requestCode));
		AppLogger.logInfo(TAG, request.url);
		AppLogger.logInfo(TAG, request.body);

		new SendTask(request).start();

		return true;
	}

	public class SendTask extends Thread
	{
		public HttpRequest	request;

		public SendTask(HttpRequest httpRequest)
		{
			request = httpRequest;
		}

		@Override
		public void run()
		{
			int responseCode;
			InputStream is = null;
			BufferedReader bufferedReader = null;
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			// Stays empty on errors and on file downloads, so the handler then gets an empty
			// content string.
			StringBuffer responseContent = new StringBuffer();

			OutputStream out = null;
			OutputStreamWriter outWrite = null;
			PrintWriter print = null;
			HttpURLConnection connection = null;
			InputStreamReader reader = null;
			
			try
			{
				// set url
				URL u = new URL(request.url);
				
				// in case of using https
				if (u.getProtocol().toLowerCase().equals("https"))
				{
					installDefaultTrust();
					connection = (HttpsURLConnection) u.openConnection();
					((HttpsURLConnection) connection).setHostnameVerifier(defaultHostnameVerifier);
					connection.disconnect();
				}
				
				else
				{
					connection = (HttpURLConnection) u.openConnection();
				}
				connection.setUseCaches(false);
				// Connect and read each time out after 45 seconds.
				connection.setConnectTimeout(45000);
				connection.setReadTimeout(45000);

				connection.setRequestProperty("Connection", "Keep-Alive");
				// setRequestProperty replaces the earlier value, so the header sent is "close".
				connection.setRequestProperty("Connection", "close");

        // Both bounds are exclusive: 1024 posts its body with request.method, while 2001 writes
        // nothing and keeps the connection's default GET.
        if (1000 < request.requestCode && request.requestCode < 2000)
        {
          connection.setRequestMethod(request.method);
          connection.setDoInput(true);
          connection.setDoOutput(true);
					out = connection.getOutputStream();
					// "UTF8" is an accepted Java alias for the UTF-8 charset.
					outWrite = new OutputStreamWriter(out, "UTF8");
					print = new PrintWriter(outWrite);
					print.write(request.body);
					print.flush();
				}

				// get response code
				responseCode = connection.getResponseCode();
				AppLogger.logInfo(TAG, "response code: " + responseCode);
				if (1000 < request.requestCode && request.requestCode < 2000)
				{
					// Only 200 counts as success; a 201 or 204 takes the else branch.
					if (HttpURLConnection.HTTP_OK == responseCode)
					{
						if(1024 == request.requestCode)
						{
							// The length is -1 when the server sends no length. The file at
							// filePath is still created, and stays empty when the length is
							// zero.
							int totalSize = connection.getContentLength();
							
							// An existing file at filePath is overwritten.
							FileOutputStream fos = new FileOutputStream(new File(request.filePath));
							bos = new BufferedOutputStream(fos);

							// download the response into the request's file path
							if (totalSize != 0)
							{
								is = connection.getInputStream();
								byte[] buffer = new byte[8192];
								bis = new BufferedInputStream(is);
								int read;
								// Copies in 8192-byte chunks until end of stream; a length of -1
								// still reads, since only 0 skips the copy.
								while ((read = bis.read(buffer, 0, 8192)) != -1)
								{
									bos.write(buffer, 0, read);
								}
								bos.flush();
							}
						}
						else
						{
							is = connection.getInputStream();							
							reader = new InputStreamReader(is);
							bufferedReader = new BufferedReader(reader);
							String line;
							// readLine drops line breaks, so a reply of "a\nb" is delivered as
							// "ab".
							while ((line = bufferedReader.readLine()) != null)
							{
								responseContent.append(line);
							}
						}
					}
					else
					{
						// Non-200 statuses are offset into the error range, so 404 becomes 210404.
						responseCode += 210000;
					}
				}
				else
				{
					if (HttpURLConnection.HTTP_OK == responseCode)
					{
						// A length of 0 or -1 saves nothing and reports 210008.
						int totalSize = connection.getContentLength();
						AppLogger.logDebug(TAG, "content total size: " + totalSize);
						
						// Stored before any read, so the caller sees -1 when the server gave no
						// length.
						request.totalSize = totalSize;
						// read response content
						if (totalSize > 0)
						{
							is = connection.getInputStream();
							// save the content to the file named by the request body
							byte[] buffer = new byte[totalSize];
							FileOutputStream fos = new FileOutputStream(new File(request.body));
							bos = new BufferedOutputStream(fos);
							int read;
							while ((read = is.read(buffer)) > 0)
							{
								fos.write(buffer, 0, read);
							}
							fos.close();
							// On this path the content reports the path the reply was saved to,
							// not the reply itself.
							responseContent.append(request.body);
						}
						else
						{
							// set response content size is 0 and status okay
							responseCode = 210008;
						}
					}
					else
					{
						responseCode += 210000;
					}
				}
			}
			catch (EOFException ee)
			{
				// EOFException and UnknownHostException are subclasses of IOException, so they
				// must be caught first to get their own codes, 210010 and 210009.
				responseCode = 210010;
				AppLogger.logException(TAG, ee);
			}
			catch(UnknownHostException ehe)
			{
				responseCode = 210009;
				AppLogger.logException(TAG, ehe);
			}
			catch (IOException e)
			{
				// Any other I/O failure, including a failed connect or timeout, reports 210002.
				responseCode = 210002;
				AppLogger.logException(TAG, e);
			}
			catch (NullPointerException npe)
			{
				// Raised for example when filePath is null for code 1024, giving 210004.
				responseCode = 210004;
				AppLogger.logException(TAG, npe);
			} catch (Exception e) {
        // Any other exception reports 220117.
        responseCode = 220117;
        AppLogger.logException(TAG, e);
      }
			finally
			{
				// Each close has its own guard, so one failing close does not stop the later ones.
				if (outWrite != null)
				{
					try
					{
						outWrite.close();
					}
					catch (IOException ioException)
					{
						// ignore
					}
				}

				if (out != null)
				{
					try
					{
						out.close();
					}
					catch (IOException ioException)
					{
						// ignore
					}
				}

				if (print != null)
				{
					try
					{
						print.close();
					}
					catch (Exception exception)
					{
						// ignore
					}
				}

				// release reader
				if (bufferedReader != null)
				{
					try
					{
						bufferedReader.close();
					}
					catch (IOException e)
					{
						// ignore
					}
				}

				// release input stream
				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (IOException e)
					{
						// ignore
					}
				}

				// release reader
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException e)
					{
						// ignore
					}
				}

				// release buffered input stream
				if (bis != null)
				{
					try
					{
						bis.close();
					}
					catch (IOException e)
					{
						// ignore
					}
				}

				// release buffered output stream
				if (bos != null)
				{
					try
					{
						bos.close();
					}
					catch (IOException e)
					{
						// ignore
					}
				}

				// disconnect connection
				if (connection != null)
				{
					// Also runs after errors, so the connection is released on every path.
					connection.disconnect();
				}
			}

			// Runs after the finally block, so the streams are closed before the handler is told.
			// Without a handler the result is dropped.
			if (request.handler != null)
			{
				HttpResponse httpResponse = new HttpResponse(request.filePath, responseContent.toString());
				MntUtil.sendDelayedMessage(request.handler, request.requestCode, responseCode, 0, httpResponse, 0);
			}
		}
	}
	
	/**
	 * Returns the same tag used for all of this class's log output.
	 */
	public static String getTag()
	{
		return TAG;
	}
}
