/*
 * Carries no payload; only the class itself distinguishes it from others.
 */
package com.brivano.entity;

public class MystoreTuanEvent {

}
