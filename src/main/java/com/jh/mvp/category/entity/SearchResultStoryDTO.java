package com.jh.mvp.category.entity;

import android.text.SpannableStringBuilder;

import java.io.Serializable;

public class SearchResultStoryDTO extends CategoryStoryDTO implements Serializable {
	
	/**
	 * Story name with each keyword match coloured red. It is null when the name or the keyword was
	 * empty, and it is not kept when the object is serialized.
	 */
	private transient SpannableStringBuilder storyNameSpan;
	private transient SpannableStringBuilder creatorNameSpan;
	
	public SpannableStringBuilder getStoryNameSpan() {
		return storyNameSpan;
	}

	public void setStoryNameSpan(SpannableStringBuilder storySpan) {
		this.storyNameSpan = storySpan;
	}

	public SpannableStringBuilder getCreatorNameSpan() {
		return creatorNameSpan;
	}

	public void setCreatorNameSpan(SpannableStringBuilder creatorNameSpan) {
		this.creatorNameSpan = creatorNameSpan;
	}
	
}
