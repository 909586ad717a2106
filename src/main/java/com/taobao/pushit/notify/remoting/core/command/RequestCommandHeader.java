package com.taobao.pushit.notify.remoting.core.command;

/**
 * Request header,which is responsible for setting the opaque
 * 
 *
 */
public interface RequestCommandHeader {

    /**
     * This is a boxed Integer, so callers that unbox the opaque must allow for null.
     */
    public Integer getOpaque();
}
