/*
 * Holds one task, log entry or visit: an id, its text, an image string and a creation time, all
 * strings, with getters and setters only.
 */
package com.brivano.entity;

/**
 * A task, job log entry or customer visit.
 */
public class MyTaskEntity {
	private String jobSummaryId;
	private String content;
	/**
	 * This is one string, stored as given; nothing here splits or loads it.
	 */
	private String image;
	private String createTime;

	public String getJobSummaryId() {
		return jobSummaryId;
	}

	public void setJobSummaryId(String jobSummaryId) {
		this.jobSummaryId = jobSummaryId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
