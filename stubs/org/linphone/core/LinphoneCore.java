/*
 * Stand-in for the calling engine (org.linphone.core.LinphoneCore): it places no calls, and keeps
 * the accounts, codecs and settings that it is given.
 */
package org.linphone.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class LinphoneCore {
	public enum MediaEncryption {
		None, SRTP, ZRTP
	}

	private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<LinphoneProxyConfig>();
	private final Map<String, Boolean> payloadTypes = new LinkedHashMap<String, Boolean>();
	private final Properties config = new Properties();
	private MediaEncryption mediaEncryption = MediaEncryption.None;

	public LinphoneCore() {
		// The stub starts from this fixed list of six codecs, all enabled, whereas the real
		// engine's codec list comes from the codecs it was built with.
		for (String mime : new String[] {"opus", "speex", "PCMU", "PCMA", "GSM", "G729"}) {
			payloadTypes.put(mime, true);
		}
	}

	public synchronized void addProxyConfig(LinphoneProxyConfig proxyConfig) {
		proxyConfigs.add(proxyConfig);
	}

	public synchronized LinphoneProxyConfig[] getProxyConfigList() {
		return proxyConfigs.toArray(new LinphoneProxyConfig[0]);
	}

	public String[] getAudioCodecs() {
		return payloadTypes.keySet().toArray(new String[0]);
	}

	public void enablePayloadType(String mime, boolean enabled) {
		payloadTypes.put(mime, enabled);
	}

	public boolean isPayloadTypeEnabled(String mime) {
		return Boolean.TRUE.equals(payloadTypes.get(mime));
	}

	public void setMediaEncryption(MediaEncryption encryption) {
		mediaEncryption = encryption;
	}

	public MediaEncryption getMediaEncryption() {
		return mediaEncryption;
	}

	/** The engine's settings, key to value. */
	public Properties getConfig() {
		return config;
	}
}
