package com.brivano.entity;

/**
 * Carries the content of a task that was added or edited.
 */
public class MytaskEvent {
	private String title;

	public MytaskEvent(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
