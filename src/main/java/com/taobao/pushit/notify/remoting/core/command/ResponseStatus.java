/*
 * Maps each response status to a fixed short wire code from 0 to 7 and back. For all eight
 * constants, valueOf(s.getValue()) returns s.
 */
package com.taobao.pushit.notify.remoting.core.command;

public enum ResponseStatus {

    NO_ERROR, ERROR, EXCEPTION, UNKNOWN/** Others */
    , THREADPOOL_BUSY, ERROR_COMM, NO_PROCESSOR, TIMEOUT;

    /**
     * Codes follow declaration order, for example THREADPOOL_BUSY is 4. Adding a constant needs a
     * case here and in valueOf.
     */
    public short getValue() {

        switch (this) {
        case NO_ERROR:
            return 0;
        case ERROR:
            return 1;
        case EXCEPTION:
            return 2;
        case UNKNOWN:
            return 3;
        case THREADPOOL_BUSY:
            return 4;
        case ERROR_COMM:
            return 5;
        case NO_PROCESSOR:
            return 6;
        case TIMEOUT:
            return 7;
        default:
            throw new IllegalArgumentException("Unknown status," + this);
        }
    }

    /**
     * Overloads Enum.valueOf(String) with a short argument. A value outside 0 to 7, such as 8 or
     * -1, throws IllegalArgumentException.
     */
    public static ResponseStatus valueOf(short value) {

        switch (value) {
        case 0:
            return NO_ERROR;
        case 1:
            return ERROR;
        case 2:
            return EXCEPTION;
        case 3:
            return UNKNOWN;
        case 4:
            return THREADPOOL_BUSY;
        case 5:
            return ERROR_COMM;
        case 6:
            return NO_PROCESSOR;
        case 7:
            return TIMEOUT;
        default:
            throw new IllegalArgumentException("Unknown status value ," + value);
        }
    }
}
