/*
 * The request side of the command model, exposing its header and opaque value.
 */
package com.taobao.pushit.notify.remoting.core.command;

import java.io.Serializable;

public interface RequestCommand extends Serializable, Command {

    RequestCommandHeader getRequestHeader();

    Integer getOpaque();
}
