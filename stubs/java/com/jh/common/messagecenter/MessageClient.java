// Stand-in for the maker's push library (com.jh.common.messagecenter, not served by any registry).
// There is no push server: MessageClient keeps the registered handlers and hands them the packets
// given to deliver(), unless message receiving is switched off in MesReceiveControlPre.
package com.jh.common.messagecenter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class MessageClient {
	private static final MessageClient INSTANCE = new MessageClient();
	private final List<DefaultMessageHandler> handlers = new ArrayList<DefaultMessageHandler>();
	private Context context;

	public static MessageClient getInstance() {
		return INSTANCE;
	}

	public synchronized void regeditHandler(Context context, DefaultMessageHandler handler) {
		this.context = context.getApplicationContext();
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public synchronized void unregeditHandler(Context context, DefaultMessageHandler handler) {
		handlers.remove(handler);
	}

	/** Hands a received packet to every registered handler. */
	public void deliver(MessagePacket packet) {
		List<DefaultMessageHandler> targets;
		synchronized (this) {
			if (context == null || !MesReceiveControlPre.getInstance(context).isFeedbackMessageEnable()) {
				return;
			}
			targets = new ArrayList<DefaultMessageHandler>(handlers);
		}
		for (DefaultMessageHandler handler : targets) {
			handler.setReceive(packet);
			handler.handleMessage(packet);
			handler.destoryPacket(packet.getPackId());
		}
	}
}
