// Stand-in for the maker's push library (com.jh.common.messagecenter, not served by any registry):
// the handler the app registers with MessageClient; subclasses override the steps they need.
package com.jh.common.messagecenter;

public class DefaultMessageHandler {

	/** Called first for each packet, on receipt. */
	public void setReceive(MessagePacket message) {
	}

	/** Called with the packet's messages. */
	public void handleMessage(MessagePacket message) {
	}

	/** Called last, when the packet has been handled. */
	public void destoryPacket(long packId) {
	}
}
