/*
 * Keeps the stories of one play list, filled by clear and addStory and read by position, by id or
 * as the story now playing. Lookups by id go through findStoryPos, so findStory, remove and
 * getCurrentStory all share its first-match rule.
 */
package com.jh.mvp.play.player;

import android.content.Context;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.common.entity.StoryExpandDTO;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stories of the chosen play list. The list is reloaded on background threads while the UI
 * thread reads it, so it is a copy-on-write list; getList() hands out the live list, which the
 * play orders step through.
 */
public class PlayList {

	private List<StoryExpandDTO> mList = new CopyOnWriteArrayList<StoryExpandDTO>();

	public void clear() {
		mList.clear();
	}

	public void addStory(StoryExpandDTO story) {
		mList.add(story);
	}

	public int size() {
		return mList.size();
	}

	/**
	 * @return the story at index, or null outside the list
	 */
	public StoryExpandDTO getStory(int index) {
		// Reads from one snapshot, so a reload on another thread between the bounds check and the
		// read cannot make the index point past the end.
		Object[] list = mList.toArray();
		if (index >= 0 && index < list.length) {
			return (StoryExpandDTO) list[index];
		}
		return null;
	}

	public List<StoryExpandDTO> getList() {
		return mList;
	}

	/**
	 * @return the index of the story with this id, or -1
	 */
	public int findStoryPos(String storyId) {
		if (storyId == null) {
			return -1;
		}
		int i = 0;
		// When ids repeat, the first entry with a matching id wins.
		for (StoryExpandDTO story : mList) {
			if (storyId.equals(story.getId())) {
				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * @return the list's own entry with this id, or null
	 */
	public StoryExpandDTO findStory(String storyId) {
		return getStory(findStoryPos(storyId));
	}

	public void remove(String storyId) {
		StoryExpandDTO story = findStory(storyId);
		if (story != null) {
			mList.remove(story);
		}
	}

	/**
	 * The entry of the story being played: PlayController saves its id under "playing_story" in
	 * "player_settings" whenever the story changes. Null when that story is not in this list.
	 */
	public StoryExpandDTO getCurrentStory() {
		// The id is read on every call, so the result follows the latest saved id.
		String storyId = BBStoryApplication.getInst()
				.getSharedPreferences("player_settings", Context.MODE_PRIVATE)
				.getString("playing_story", null);
		return findStory(storyId);
	}
}
