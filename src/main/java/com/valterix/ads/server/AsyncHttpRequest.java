/*
 * Performs one HTTP request on its own thread, GET or POST depending on the flag, and reads the
 * whole response body line by line. The trimmed text is stored in the supplied ServerResponse. On
 * any failure, a fixed two-line fallback string is stored instead. Callers start the thread and
 * read the result from ServerResponse afterwards.
 */
package com.valterix.ads.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class AsyncHttpRequest extends Thread {
	private String url;
	private ServerResponse rawSC;
	private boolean isPOST = false;


	public AsyncHttpRequest(String url, boolean isPost, ServerResponse sc) {
		rawSC = sc;
		this.url = url;
		isPOST = isPost;
	}

	public void run() {
		HttpURLConnection conn = null;
		BufferedReader in = null;

		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod(isPOST ? "POST":"GET");
			conn.setDoInput(true);
			conn.setDoOutput(isPOST);
			conn.connect();
			String temp = "";  StringBuilder result = new StringBuilder();

			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			while((temp = in.readLine()) != null) {
				result.append(temp); result.append('\n');
			}

			rawSC.setRawResult(result.toString().trim());

			try { conn.disconnect(); } catch(Exception ex) { }
		}
		catch (Throwable e) {
			// Catching Throwable routes errors as well as exceptions here, so a failed request
			// still leaves a result.
			rawSC.setRawResult("false\n" + "dummy");

		}

	}
}
