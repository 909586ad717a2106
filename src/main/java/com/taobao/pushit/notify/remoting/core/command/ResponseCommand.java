package com.taobao.pushit.notify.remoting.core.command;

import java.io.Serializable;
import java.net.InetSocketAddress;

/**
 * Reply counterpart of RequestCommand. Status, responding host, response time and opaque all have
 * setters, so they can be filled in after the command is built.
 */
public interface ResponseCommand extends Command, Serializable {

    static final long serialVersionUID = 77788812547386438L;

    /**
     * Each status converts to a short code through ResponseStatus.getValue.
     */
    public ResponseStatus getResponseStatus();

    public void setResponseStatus(ResponseStatus responseStatus);

    public boolean isBoolean();

    /**
     * Getter method for property <tt>host</tt>.
     * 
     * @return property value of host
     */
    public InetSocketAddress getResponseHost();

    /**
     * Setter method for property <tt>host</tt>.
     * 
     * @param host value to be assigned to property host
     */
    public void setResponseHost(InetSocketAddress host);

    /**
     * Getter method for property <tt>responseTime</tt>.
     * 
     * @return property value of responseTime
     */
    public long getResponseTime();

    /**
     * Setter method for property <tt>responseTime</tt>.
     * 
     * @param responseTime value to be assigned to property responseTime
     */
    public void setResponseTime(long responseTime);

    /**
     * Getter method for property <tt>opaque</tt>.
     * 
     * @return property value of opaque
     */
    public Integer getOpaque();

    /**
     * Setter method for property <tt>opaque</tt>.
     * 
     * @param opaque value to be assigned to property opaque
     */
    public void setOpaque(Integer opaque);

}
