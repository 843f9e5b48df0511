/*
 * Declares nothing, so its type is the only information it carries.
 */
package com.brivano.entity;

public class PayOrderEvent {

}
