/*
 * Extends StoryExpandDTO with three modification flags, for the recording, the script and the
 * cover, which stay false until set. It also keeps its own status value behind the overridden
 * status accessors.
 */
package com.jh.mvp.common.entity;

import java.io.Serializable;

public class MyStory extends StoryExpandDTO implements Serializable {

	public MyStory() {
	}

	public MyStory(StoryExpandDTO s) {
	}

	public void setMotifyRecord(boolean brecord) {
		bMotifyRecord = brecord;
	}

	public void setMotifyScript(boolean bscript) {
		bMotifyScript = bscript;
	}

	public void setMotifyCover(boolean bcover) {
		bMotifyCover = bcover;
	}

	public boolean getMotifyRecord() {
		return bMotifyRecord;
	}

	public boolean getMotifyScript() {
		return bMotifyScript;
	}

	public boolean getMotifyCover() {
		return bMotifyCover;
	}

	/**
	 * Both status overrides use this class's mStatus field, which starts at 0.
	 */
	@Override
	public void setStatus(int status) {
		mStatus = status;
	}

	@Override
	public int getStatus() {
		return mStatus;
	}

	private boolean bMotifyRecord = false;
	private boolean bMotifyScript = false;
	private boolean bMotifyCover = false;
	private int mStatus = 0;

}
