// Stand-in for the maker's push library (com.jh.common.messagecenter, not served by any registry):
// a batch of pushed messages under one packet id.
package com.jh.common.messagecenter;

import java.util.List;

public class MessagePacket {
	private long packId;
	private List<JHMessage> messages;

	public MessagePacket(long packId, List<JHMessage> messages) {
		this.packId = packId;
		this.messages = messages;
	}

	public long getPackId() {
		return packId;
	}

	public List<JHMessage> getMessages() {
		return messages;
	}
}
