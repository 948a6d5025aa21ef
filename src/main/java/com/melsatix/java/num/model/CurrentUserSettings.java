/*
 * Holds one public channel-name field, which stays null after construction.
 */
package com.melsatix.java.num.model;

public class CurrentUserSettings {
	public String mChannelName;

	public CurrentUserSettings() {
		reset();
	}

	public void reset() {
	}
}
