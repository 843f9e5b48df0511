/*
 * Carries a single bianhao String, set in the constructor and replaceable through its setter.
 */
package com.brivano.entity;

public class SearchHistoryEvent {
	private String bianhao;

	public SearchHistoryEvent(String bianhao) {
		this.bianhao = bianhao;
	}

	public String getBianhao() {
		return bianhao;
	}

	public void setBianhao(String bianhao) {
		this.bianhao = bianhao;
	}
}
