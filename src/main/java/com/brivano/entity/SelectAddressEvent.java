/*
 * Wraps the MyAddressEntity reference passed in, keeping that same object rather than a copy.
 */
package com.brivano.entity;

public class SelectAddressEvent {
	private MyAddressEntity entity;
	public SelectAddressEvent(MyAddressEntity entity){
		this.entity=entity;
	}
	public MyAddressEntity getEntity() {
		return entity;
	}
	public void setEntity(MyAddressEntity entity) {
		this.entity = entity;
	}
}
