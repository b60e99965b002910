/*
 * An immutable settings object made through Builder. The builder starts from defaults for every
 * value except the context: external copy off, checkIdentityInfoMilliseconds one day, three
 * uploads a day, IMEI change off. Each setter overwrites one value and returns the builder for
 * chaining. MobileAgentManager.init refuses a configuration whose context is null.
 */
package com.vivo.security;

import android.content.Context;

/**
 * Settings of the library, made with {@link Builder}; the identity classes read the fields.
 */
public class Configuration {
	public final Context context;
	/** The external copy of the upload info goes to the SD card when true, else to system settings. */
	public final boolean isSaveSDCard;
	public final long checkIdentityInfoMilliseconds;
	public final int dayUploadMaxCount;
	public final boolean isChangeImei;

	private Configuration(Builder builder) {
		context = builder.context;
		isSaveSDCard = builder.isSaveSDCard;
		checkIdentityInfoMilliseconds = builder.checkIdentityInfoMilliseconds;
		dayUploadMaxCount = builder.dayUploadMaxCount;
		isChangeImei = builder.isChangeImei;
	}

	@Override
	public String toString() {
		// The context is left out; only the four plain settings are printed.
		return "isSaveSDCard=" + isSaveSDCard + ", checkIdentityInfoMilliseconds=" + checkIdentityInfoMilliseconds
				+ ", dayUploadMaxCount=" + dayUploadMaxCount + ", isChangeImei=" + isChangeImei;
	}

	public static class Builder {
		private final Context context;
		private boolean isSaveSDCard = false;
		/**
		 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the L suffix makes the constant a long.
		 */
		private long checkIdentityInfoMilliseconds = 24 * 60 * 60 * 1000L;
		private int dayUploadMaxCount = 3;
		private boolean isChangeImei = false;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setSaveSDCard(boolean isSaveSDCard) {
			this.isSaveSDCard = isSaveSDCard;
			return this;
		}

		public Builder setCheckIdentityInfoMilliseconds(long checkIdentityInfoMilliseconds) {
			this.checkIdentityInfoMilliseconds = checkIdentityInfoMilliseconds;
			return this;
		}

		public Builder setDayUploadMaxCount(int dayUploadMaxCount) {
			this.dayUploadMaxCount = dayUploadMaxCount;
			return this;
		}

		public Builder setChangeImei(boolean isChangeImei) {
			this.isChangeImei = isChangeImei;
			return this;
		}

		/**
		 * The builder's current values are copied into final fields, so later setter calls do not
		 * change a Configuration that was already built.
		 */
		public Configuration build() {
			return new Configuration(this);
		}
	}
}
