/*
 * No fields or methods; receivers act on its type alone.
 */
package com.brivano.entity;

public class ShopCarEvent {

}
