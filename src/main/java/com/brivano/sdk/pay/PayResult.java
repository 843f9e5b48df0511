package com.brivano.sdk.pay;

/**
 * Alipay's result string "resultStatus={9000};result={...};memo={...}" split into its parts.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus=")) {
				resultStatus = value(part);
			} else if (part.startsWith("result=")) {
				result = value(part);
			}
		}
	}

	private static String value(String part) {
		return part.substring(part.indexOf("={") + 2, part.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
