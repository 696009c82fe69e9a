/*
 * Stand-in for the calling engine (org.linphone.core): a SIP address, user at domain, and the
 * transports that a proxy can be reached by.
 */
package org.linphone.core;

public class LinphoneAddress {
	public enum TransportType {
		LinphoneTransportUdp, LinphoneTransportTcp, LinphoneTransportTls;

		public String toParameter() {
			return name().substring("LinphoneTransport".length()).toLowerCase();
		}
	}

	private final String userName;
	private final String domain;
	private final String displayName;

	public LinphoneAddress(String userName, String domain, String displayName) throws LinphoneCoreException {
		if (userName == null || userName.isEmpty() || domain == null || domain.isEmpty()) {
			throw new LinphoneCoreException("A SIP address needs a user and a domain");
		}
		this.userName = userName;
		this.domain = domain;
		this.displayName = displayName;
	}

	public String getUserName() {
		return userName;
	}

	public String getDomain() {
		return domain;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String asStringUriOnly() {
		return "sip:" + userName + "@" + domain;
	}
}
