/*
 * Has no fields or methods, so only its type carries meaning.
 */
package com.brivano.entity;

public class KuaiDanEvent {

}
