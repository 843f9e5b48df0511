/*
 * Empty class; an instance signals by its type alone, with no payload.
 */
package com.brivano.entity;

public class MyCustManagerEvent {

}
