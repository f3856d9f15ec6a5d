/*
 * Carries one story entry as flat string, count and flag fields filled through setters, and
 * converts it into a Story with toStory. Each getter and setter only reads or writes its own
 * field. toStory is the only method that maps these fields into another type. It renames them as
 * it goes and turns the creation time string into a long through TimeUtils.parseTime.
 */
package com.jh.mvp.common.entity;

import com.jh.mvp.common.utils.TimeUtils;

public class DynamicReturnDTO {
	
	public int getCollectedCount() {
		return CollectedCount;
	}
	public void setCollectedCount(int collectedCount) {
		CollectedCount = collectedCount;
	}
	public String getCoverUrl() {
		return CoverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		CoverUrl = coverUrl;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getCreatorId() {
		return CreatorId;
	}
	public void setCreatorId(String creatorId) {
		CreatorId = creatorId;
	}
	public int getDownloadedCount() {
		return DownloadedCount;
	}
	public void setDownloadedCount(int downloadedCount) {
		DownloadedCount = downloadedCount;
	}
	public boolean isHasPraised() {
		return HasPraised;
	}
	public void setHasPraised(boolean hasPraised) {
		HasPraised = hasPraised;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public int getListenedCount() {
		return ListenedCount;
	}
	public void setListenedCount(int listenedCount) {
		ListenedCount = listenedCount;
	}
	public int getListeningCount() {
		return ListeningCount;
	}
	public void setListeningCount(int listeningCount) {
		ListeningCount = listeningCount;
	}
	public int getPraisedCount() {
		return PraisedCount;
	}
	public void setPraisedCount(int praisedCount) {
		PraisedCount = praisedCount;
	}
	public int getSeconds() {
		return Seconds;
	}
	public void setSeconds(int seconds) {
		Seconds = seconds;
	}
	public String getStoryId() {
		return StoryId;
	}
	public void setStoryId(String storyId) {
		StoryId = storyId;
	}
	public String getStoryName() {
		return StoryName;
	}
	public void setStoryName(String storyName) {
		StoryName = storyName;
	}
	public String getTeller() {
		return Teller;
	}
	public void setTeller(String teller) {
		Teller = teller;
	}
	
	public String getMediaUrl(){return MediaUrl;}
	public void setMediaUrl(String url){MediaUrl=url;}
	
	public String getPlayUrl(){return PlayUrl;}
	public void setPlayUrl(String url){PlayUrl=url;}
	public String getScriptUrl(){return ScriptUrl;}
	public void setScriptUrl(String url){ScriptUrl=url;}
	
	public void setFloorAge(int age){FloorAge=age;}
	public void setCeilingAge(int age){CeilingAge=age;}
	public boolean isIsSameAge() {
		return IsSameAge;
	}
	public void setIsSameAge(boolean isSameAge) {
		IsSameAge = isSameAge;
	}
	public boolean isIsSameCity() {
		return IsSameCity;
	}
	public void setIsSameCity(boolean isSameCity) {
		IsSameCity = isSameCity;
	}
	public boolean isIsSameSchool() {
		return IsSameSchool;
	}
	public void setIsSameSchool(boolean isSameSchool) {
		IsSameSchool = isSameSchool;
	}
	
	public int getFloorAge(){return FloorAge;}
	public int getCeilingAge(){return CeilingAge;}
	public String getHeaderUrl(){return HeaderUrl;}
	public void setHeaderUrl(String url){HeaderUrl=url;}
	
	/**
	 * Builds a new Story on each call, so later changes to this object don't reach the returned
	 * one. StoryId becomes the Story's parent id while Id becomes its own id. CollectedCount maps
	 * to the favorite count, PraisedCount to the likes count and Teller to the author name. The
	 * three IsSame flags are not carried over.
	 */
	public Story toStory(){
		Story s=new Story();
		s.setmParentId(StoryId);
		s.setmID(Id);
		s.setmAuthorId(CreatorId);
		// CreateTime is stored here as text and is only converted at this point, so whatever
		// TimeUtils.parseTime returns for it becomes the creation date.
		s.setmCreateDate(TimeUtils.parseTime(CreateTime));
		s.setmDuration(Seconds);
		s.setmFavoriteCount(CollectedCount);
		s.setmLikesCount(PraisedCount);
		s.setmListenedCount(ListenedCount);
		s.setmListeningCount(ListeningCount);
		s.setmTitle(StoryName);
		s.setmAuthor(Teller);
		s.setmHasFraised(HasPraised);
		s.setmDownloadedCount(DownloadedCount);
		s.setmMediaUrl(MediaUrl);
		s.setmScriptUri(ScriptUrl);
		s.setmPlayUrl(PlayUrl);
		s.setmCoverUri(CoverUrl);
		s.setmFloorAge(FloorAge);
		s.setmCeilingAge(CeilingAge);
		s.setmHeadUri(HeaderUrl);
		return s;
	}
	
	private int CollectedCount;
	private String CoverUrl;
	/**
	 * Kept as the raw string received; toStory is the only place it becomes a long timestamp.
	 */
	private String CreateTime;
	private String CreatorId;
	private int DownloadedCount;
	private boolean HasPraised;
	private String Id;
	private int ListenedCount;
	private int ListeningCount;
	private int PraisedCount;
	private int Seconds;
	private String StoryId;
	private String StoryName;
	private String Teller;
	
	/**
	 * FloorAge and CeilingAge are copied unchanged into the Story's age range, and nothing here
	 * compares the two.
	 */
	private int FloorAge;
	private int CeilingAge;
	/**
	 * Read and written only through their own accessors; toStory leaves them out.
	 */
	private boolean IsSameAge;
	private boolean IsSameCity;
	private boolean IsSameSchool;
	private String HeaderUrl;
	
	private String MediaUrl;
	private String PlayUrl;
	private String ScriptUrl;
	
	private static final String TAG="DynamicReturnDTO";

}
