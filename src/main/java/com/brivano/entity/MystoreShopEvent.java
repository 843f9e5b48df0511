/*
 * Has no fields or methods; its type alone carries any meaning.
 */
package com.brivano.entity;

public class MystoreShopEvent {

}
