/*
 * Reads and writes calling settings on the engine that LinphoneManager holds. Each call fetches
 * that engine anew, so while the service is not running getLc() is null and any setting call
 * throws a NullPointerException. instance() creates one shared object lazily under a lock. The
 * nested AccountBuilder collects account fields through chained setters; saveNewAccount then turns
 * them into an identity address and a proxy config, and adds that config to the engine the builder
 * was given.
 */
package org.linphone;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneProxyConfig;

import java.util.Arrays;
import java.util.List;

/**
 * The calling settings, kept by the calling engine of LinphoneManager.
 */
public class LinphonePreferences {
	/** The codecs that the app calls with; the engine's others are turned off. */
	private static final List<String> AFRICALL_CODECS = Arrays.asList("opus", "G729");

	/**
	 * Created on first call to instance() and kept for the life of the process.
	 */
	private static LinphonePreferences instance;

	public static synchronized LinphonePreferences instance() {
		if (instance == null) {
			instance = new LinphonePreferences();
		}
		return instance;
	}

	/**
	 * Not cached, so the settings always act on whichever engine the service created most
	 * recently.
	 */
	private LinphoneCore getLc() {
		return LinphoneManager.getLc();
	}

	public int getAccountCount() {
		return getLc().getProxyConfigList().length;
	}

	public void setIceEnabled(boolean enabled) {
		// Stored as the text "true" or "false".
		getLc().getConfig().setProperty("net.ice", String.valueOf(enabled));
	}

	public void setMediaEncryption(LinphoneCore.MediaEncryption encryption) {
		getLc().setMediaEncryption(encryption);
	}

	public void setCodecAfricall() {
		// Each codec the engine lists is switched on only if it appears in AFRICALL_CODECS, and
		// every other codec is switched off. The match is case-sensitive, so "G729" stays on but
		// "g729" would be switched off.
		for (String codec : getLc().getAudioCodecs()) {
			getLc().enablePayloadType(codec, AFRICALL_CODECS.contains(codec));
		}
	}

	public void setPushNotificationEnabled(boolean enabled) {
		getLc().getConfig().setProperty("app.push_notification", String.valueOf(enabled));
	}

	public void firstLaunchSuccessful() {
		// Writing "false" marks the first launch as done.
		getLc().getConfig().setProperty("app.first_launch", "false");
	}

	public static class AccountBuilder {
		private final LinphoneCore lc;
		private String username, password, displayName, proxy, domain;
		/**
		 * UDP unless setTransport is called.
		 */
		private LinphoneAddress.TransportType transport = LinphoneAddress.TransportType.LinphoneTransportUdp;
		private boolean outboundProxyEnabled, avpfEnabled;
		/**
		 * Stays 0 when setAvpfRRInterval is never called.
		 */
		private int avpfRRInterval;

		public AccountBuilder(LinphoneCore lc) {
			this.lc = lc;
		}

		public AccountBuilder setUsername(String username) {
			this.username = username;
			return this;
		}

		public AccountBuilder setPassword(String password) {
			this.password = password;
			return this;
		}

		public AccountBuilder setDisplayName(String displayName) {
			this.displayName = displayName;
			return this;
		}

		public AccountBuilder setProxy(String proxy) {
			this.proxy = proxy;
			return this;
		}

		public AccountBuilder setDomain(String domain) {
			this.domain = domain;
			return this;
		}

		public AccountBuilder setTransport(LinphoneAddress.TransportType transport) {
			this.transport = transport;
			return this;
		}

		public AccountBuilder setOutboundProxyEnabled(boolean enabled) {
			this.outboundProxyEnabled = enabled;
			return this;
		}

		public AccountBuilder setAvpfEnabled(boolean enabled) {
			this.avpfEnabled = enabled;
			return this;
		}

		public AccountBuilder setAvpfRRInterval(int interval) {
			this.avpfRRInterval = interval;
			return this;
		}

		/** Adds the account to the engine; throws when it has no username or no domain. */
		public void saveNewAccount() throws LinphoneCoreException {
			LinphoneAddress identity = new LinphoneAddress(username, domain, displayName);
			// A null or empty proxy falls back to the domain. With domain d and no proxy, the
			// route is "<sip:" + d + ";transport=" + the transport's parameter + ">".
			String proxyHost = proxy == null || proxy.isEmpty() ? domain : proxy;
			LinphoneProxyConfig proxyConfig = new LinphoneProxyConfig(identity,
					"<sip:" + proxyHost + ";transport=" + transport.toParameter() + ">", password);
			proxyConfig.enableOutboundProxy(outboundProxyEnabled);
			proxyConfig.enableAvpf(avpfEnabled);
			proxyConfig.setAvpfRRInterval(avpfRRInterval);
			// Added to the engine passed to the constructor, which need not be the one
			// LinphoneManager holds now.
			lc.addProxyConfig(proxyConfig);
		}
	}
}
