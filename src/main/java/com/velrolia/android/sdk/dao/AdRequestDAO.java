/*
 * Holds the parameters of one banner request and turns them into an HTTPS URI for a given host.
 */
package com.velrolia.android.sdk.dao;

import android.net.Uri;

import java.util.Map;

public class AdRequestDAO extends DAO {

	public String networkId;
	public String contentunitId;
	public String userAgentString;
	public String keyword;
	public String externalUid;
	public boolean stableUid;
	public boolean optOut;
	public Map<String, String> profileFilter;

	public AdRequestDAO(String networkId, String contentunitId) {
		this.networkId = networkId;
		this.contentunitId = contentunitId;
		this.userAgentString = "";
		this.keyword = "";
		this.externalUid = "";
		this.stableUid = false;
		this.optOut = false;
	}

	/**
	 * The path is networkId followed by /banner, and sid and wpt are always added. With networkId
	 * "n1", contentunitId "u1" and nothing else set, the path is n1/banner and the query holds
	 * only sid=u1 and wpt=X.
	 */
	public Uri createRequestURI(String host) {
		Uri.Builder builder = new Uri.Builder()
				.scheme("https")
				.authority(host)
				.path(networkId + "/banner");

		// Add required parameters.
		builder.appendQueryParameter("sid", contentunitId);
		builder.appendQueryParameter("wpt", "X");

		// Add user id parameters.
		if (!"".equals(this.externalUid)) {
			// The stable-uid and opt-out flags are sent only with a non-empty external uid, each
			// as 1 or 0.
			builder.appendQueryParameter("external_uid", this.externalUid);
			builder.appendQueryParameter("uid_stable",
					this.stableUid ? "1" : "0");
			builder.appendQueryParameter("optout", (this.optOut ? "1" : "0"));
		}

		// Add optional key word parameter.
		if (!"".equals(this.keyword)) {
			builder.appendQueryParameter("keyword", this.keyword);
		}

		// Add additional profile filters.
		StringBuilder profilesQueryValue = new StringBuilder();
		// Only the map values are used, joined by commas in iteration order into the parameter
		// name with an empty value. For example, values "a" and "b" give parameter p[a,b].
		for (Map.Entry<String, String> entry : this.profileFilter.entrySet()) {
			if (profilesQueryValue.length() != 0) {
				profilesQueryValue.append(',');
			}
			profilesQueryValue.append(entry.getValue());
		}
		if (profilesQueryValue.length() > 0) {
			builder.appendQueryParameter("p[" + profilesQueryValue + "]", "");
		}

		return builder.build();
	}
}
