/*
 * Builds page URLs by joining a trade base URL and a path, then appending company_id, optional
 * extra fields and a fixed Cordova_V=6 parameter. No part is encoded. Each appended part starts
 * with '&', so the path must already carry the start of a query.
 */
package com.brirovo.trade.url;

public class UrlBuilder {
	public static String buildBaseUrl(String tradeUrl, String path, int companyId) {
		StringBuilder builder = new StringBuilder();
		return builder.append(tradeUrl).append(path).append("&company_id=").append(companyId).append("&Cordova_V=6").toString();
	}

	public static String buildCompanyUrl(String tradeUrl, String path, int companyId, String companyName) {
		StringBuilder builder = new StringBuilder();
		return builder.append(tradeUrl).append(path).append("&company_id=").append(companyId).append("&company_name=").append(companyName).append("&Cordova_V=6").toString();
	}

	public static String buildSecuUrl(String tradeUrl, String path, int companyId, String secuCode, String market) {
		// For base T, path P and company 7, this gives T + P +
		// "&company_id=7&Cordova_V=6&secucode=S&market=M", so the security fields come after
		// Cordova_V.
		return buildBaseUrl(tradeUrl, path, companyId) + "&secucode=" + secuCode + "&market=" + market;
	}
}
