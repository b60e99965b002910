package com.vivo.security;

import android.content.Context;

/**
 * 对外暴露的实际使用的初始化类
 */
public class SecurityInit{
	
	/**
	 * 使用context的默认 Configuration 初始化SDK
	 * @param context like application.this
	 * @return true 表示初始化成功；context为null时为false
	 * @throws JVQException SecurityException
	 */
	public static boolean initialize(Context context) throws JVQException {
		boolean result = false;
		Context appContext = null;
		// A null context returns false without touching MobileAgentManager.
		if (null != context) {
			appContext = context.getApplicationContext();
			// A default Configuration is built from the application context, so the caller's
			// Activity is not kept.
			Configuration config = new Configuration.Builder(appContext).build();
			result = MobileAgentManager.getInstance().init(config);
		}
		return result;
	}

	/**
	 * 启动 Identity 服务
	 * @throws JVQException SecurityException
	 */
	public static void startIdentity() throws JVQException {
		// This does not check whether initialize was called or succeeded.
		MobileAgentManager.getInstance().initIdentity();
	}

	/**
	 * 使用自定义的 Configuration 类初始化
	 * @param config config
	 * @return true 使用 config 初始化成功 ，false 使用 config 初始化失败
	 * @throws JVQException SecurityException
	 */
	public static boolean initialize(Configuration config) throws JVQException {
		return MobileAgentManager.getInstance().init(config);
	}

	/**
	 * 释放SDK内部实例以及接口回调
	 */
	public static void freeResource() {
		// After this call, SecurityCipher methods that check init fail with 503 or fall back,
		// until initialize is called again.
		MobileAgentManager.getInstance().freeResource();
	}

}
