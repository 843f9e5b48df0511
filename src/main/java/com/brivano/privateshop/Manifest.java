package com.brivano.privateshop;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission string used for JPUSH messages.
         */
        public static final String JPUSH_MESSAGE="com.brivano.privateshop.permission.JPUSH_MESSAGE";
    }
}
