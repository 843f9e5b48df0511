/*
 * A Sugar ORM record that declares no fields, so it stores only inherited state.
 */
package com.brivano.entity;

import com.orm.SugarRecord;

public class MakeSureOrderEntity extends SugarRecord<MakeSureOrderEntity> {

}
