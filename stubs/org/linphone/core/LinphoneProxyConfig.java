/*
 * Stand-in for the calling engine (org.linphone.core): one SIP account, its identity, the proxy
 * that it registers through and the settings that it is given.
 */
package org.linphone.core;

public class LinphoneProxyConfig {
	private final LinphoneAddress identity;
	private final String proxy;
	private final String password;
	private boolean outboundProxyEnabled;
	private boolean avpfEnabled;
	private int avpfRRInterval;

	public LinphoneProxyConfig(LinphoneAddress identity, String proxy, String password) {
		this.identity = identity;
		this.proxy = proxy;
		this.password = password;
	}

	public void enableOutboundProxy(boolean enabled) {
		outboundProxyEnabled = enabled;
	}

	public void enableAvpf(boolean enabled) {
		avpfEnabled = enabled;
	}

	public void setAvpfRRInterval(int seconds) {
		avpfRRInterval = seconds;
	}

	public LinphoneAddress getIdentity() {
		return identity;
	}

	public String getProxy() {
		return proxy;
	}
}
