/*
 * Defines four ordered progress steps. Each constant overrides getInteger to return its own
 * 1-based step number, so FIRST gives 1 and FOURTH gives 4.
 */
package com.velnenor.swr30.extension.chromecast.model;

/**
 *  Enum for declaring the 4 states of progress. 
 *  Each state implements the getInteger method returning its progress step.
 */
public enum BarProgressEnum {
    FIRST
    {
        @Override
        public int getInteger() {
            return 1;
        }
    },
    SECOND
    {
        @Override
        public int getInteger() {
            return 2;
        }
    },
    THIRD
    {
        @Override
        public int getInteger() {
            return 3;
        }
    },
    FOURTH
    {
        @Override
        public int getInteger() {
            return 4;
        }
    };

    /**
     * This method is abstract, so every constant must supply a body with its step value; a new
     * constant without one will not compile.
     */
    public abstract int getInteger();
}
