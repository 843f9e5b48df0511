package com.brivano.until;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Writes a multipart/form-data body whose boundary is the one the callers put in the
 * Content-Type header ("boundary=--my_boundary--"), and reads replies.
 */
public class NetUtil {
	private static final String BOUNDARY = "--my_boundary--";
	private static final String CRLF = "\r\n";

	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static void writeStringParams(Map<String, String> params, DataOutputStream ds)
			throws IOException {
		for (Map.Entry<String, String> param : params.entrySet()) {
			write(ds, "--" + BOUNDARY + CRLF);
			write(ds, "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + CRLF);
			write(ds, CRLF);
			write(ds, param.getValue() + CRLF);
		}
	}

	public static void writeFileParams(Map<String, File> params, DataOutputStream ds)
			throws IOException {
		for (Map.Entry<String, File> param : params.entrySet()) {
			File file = param.getValue();
			write(ds, "--" + BOUNDARY + CRLF);
			write(ds, "Content-Disposition: form-data; name=\"" + param.getKey()
					+ "\"; filename=\"" + file.getName() + "\"" + CRLF);
			write(ds, "Content-Type: image/jpeg" + CRLF);
			write(ds, CRLF);
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				ds.write(buffer, 0, count);
			}
			in.close();
			write(ds, CRLF);
		}
	}

	public static void paramsEnd(DataOutputStream ds) throws IOException {
		write(ds, "--" + BOUNDARY + "--" + CRLF);
		ds.flush();
	}

	public static String readString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = is.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		is.close();
		return out.toString("UTF-8");
	}

	private static void write(DataOutputStream ds, String text) throws IOException {
		ds.write(text.getBytes("UTF-8"));
	}
}
