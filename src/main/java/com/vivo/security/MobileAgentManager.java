package com.vivo.security;

import com.vivo.security.identity.UploadAnalysisWorker;

/**
 * Holds the library's configuration once it is initialised; the cipher classes ask it whether
 * they may run.
 */
public class MobileAgentManager {
	public static final String TAG = "JVQSecurity";
	private static final MobileAgentManager INSTANCE = new MobileAgentManager();

	/**
	 * volatile, so a configuration set by init or cleared by freeResource is seen by other threads
	 * without locking.
	 */
	private volatile Configuration configuration;

	private MobileAgentManager() {
	}

	public static MobileAgentManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Keeps the configuration; a missing configuration or context leaves the library
	 * uninitialised.
	 */
	public boolean init(Configuration config) throws JVQException {
		if (config == null || config.context == null) {
			return false;
		}
		// A later init replaces the earlier configuration.
		configuration = config;
		return true;
	}

	public boolean checkInited() {
		return configuration != null;
	}

	/**
	 * Starts the identity upload with the configuration that init kept.
	 */
	public void initIdentity() throws JVQException {
		// Read once into a local, so a concurrent freeResource cannot clear it between the check
		// and the use.
		Configuration config = configuration;
		if (config == null) {
			throw new JVQException("not inited or init failed!", 503);
		}
		UploadAnalysisWorker.getInstance(config).sendAnalysisMsg();
	}

	public void freeResource() {
		configuration = null;
	}
}
