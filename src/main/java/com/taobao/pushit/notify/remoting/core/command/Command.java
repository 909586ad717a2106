package com.taobao.pushit.notify.remoting.core.command;

/**
 * Marker interface,all the request and response command implement this
 * interface.
 * 
 *
 */
public interface Command {

}
