/*
 * Declares no fields or methods, so only its type signals anything.
 */
package com.brivano.entity;

public class SalesListEvent {

}
