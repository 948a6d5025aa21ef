/*
 * Holds a numeric user id and a channel name as public fields.
 */
package com.melsatix.java.num.model;

public class EngineConfig {
	public int mUid;
	public String mChannel;

	/**
	 * Clears only the channel; mUid keeps whatever value it had.
	 */
	public void reset() {
		mChannel = null;
	}

	// Declared with a return type, so this is a plain method and not a constructor.
	public void EngineConfig() {
	}
}
