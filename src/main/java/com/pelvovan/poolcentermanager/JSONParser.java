package com.pelvovan.poolcentermanager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a form-encoded request and turns the reply into a JSONObject. Each call keeps its own
 * stream and reply, so requests running at the same time don't mix.
 */
public class JSONParser {

	/*
	 * Esta função recebe como parametros um String com o URL, o metodo de
	 * chamada "POST" ou "GET" e finalmente os parametros como um List
	 * NamaValuePair params
	 * retorna o resultado como JSONObject
	 */
	public JSONObject makeHttpRequest(String url, String method,
			List<NameValuePair> params) {
		InputStream is = null;
		JSONObject jObj = null;
		String json = "";
		// Making HTTP request
		try {
			// check for request method
			if (method == "POST") {
				// request method is POST
				// defaultHttpClient
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(params));

				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();
			} else if (method == "GET") {
				// request method is GET
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// GET parameters go into the query string as UTF-8, and no "?" is added for an
				// empty list; [torneio=12] gives url + "?torneio=12".
				String paramString = URLEncodedUtils.format(params, "utf-8");
				if (!paramString.equals("")) {
					url += "?" + paramString;
				}
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Lê a resposta linha a linha para uma string; o leitor fecha a stream, mesmo que a leitura falhe
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is,
				"iso-8859-1"), 8)) {
			// The body is decoded as ISO-8859-1 and read through an 8-character buffer, and every
			// line gets "\n" appended.
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			json = sb.toString();
		} catch (Exception e) {
		}
		// try parse the string to a JSON object
		try {
			// A reply that doesn't parse, or no reply, gives null.
			jObj = new JSONObject(json);
		} catch (JSONException e) {
		}
		// return JSON object
		return jObj;
	}

	/**
	 * Returns true once a POST or GET runs without an I/O exception; the HTTP status is not looked
	 * at. Any other method string returns true without sending anything.
	 */
	public boolean testHttpRequest(String url, String method,
			List<NameValuePair> params) {
		InputStream is;
		// Making HTTP request
		try {
			// check for request method
			if (method == "POST") {
				// request method is POST
				// defaultHttpClient
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(params));

				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();
				httpClient.getConnectionManager().shutdown();
				return true;
			} else if (method == "GET") {
				// request method is GET
				DefaultHttpClient httpClient = new DefaultHttpClient();
				String paramString = URLEncodedUtils.format(params, "utf-8");
				if (!paramString.equals("")) {
					url += "?" + paramString;
				}
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();
				httpClient.getConnectionManager().shutdown();
			}
			return true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

}
