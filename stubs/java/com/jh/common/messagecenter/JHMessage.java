// Stand-in for the maker's push library (com.jh.common.messagecenter, not served by any registry):
// one pushed message, a plain text content.
package com.jh.common.messagecenter;

public class JHMessage {
	private String content;

	public JHMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
