/*
 * Carries a single bianjiId String, set in the constructor and replaceable later through its
 * setter.
 */
package com.brivano.entity;

public class DocuManagerEvent {
	private String bianjiId ;
	public DocuManagerEvent(String  bianjiId){
		this.bianjiId =bianjiId;
	}
	public String getBianjiId() {
		return bianjiId;
	}
	public void setBianjiId(String bianjiId) {
		this.bianjiId = bianjiId;
	}
}
