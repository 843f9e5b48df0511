/*
 * Declares no state; receivers can tell it apart only by its type.
 */
package com.brivano.entity;

public class MyAddressEvent {

}
