/*
 * An immutable, serializable record of an id, a name and a story count, set once in the
 * constructor and only read afterwards.
 */
package com.jh.mvp.common.entity;

import java.io.Serializable;

public class Rank implements Serializable {

	public Rank(String id, String name, int count) {
		super();
		Id = id;
		Name = name;
		StoryCount = count;
	}

	public String getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public int getStoryCount() {
		return StoryCount;
	}

	private final String Id;
	private final String Name;
	private final int StoryCount;

	private static final long serialVersionUID = 4982983165550775314L;

}
