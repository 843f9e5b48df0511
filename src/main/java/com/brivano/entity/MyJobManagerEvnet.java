/*
 * Holds no data, so receivers learn nothing beyond its type.
 */
package com.brivano.entity;

public class MyJobManagerEvnet {

}
