/*
 * Holds the ClientInfo records for this machine. Callers fill it through the returned live set,
 * which drops duplicates by ClientInfo equality.
 */
package com.taobao.pushit.notify.clientinfo;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 客户端的控制信息：本机的所有客户端，SendMetaDataCommand据此构造
 */
public class ControlInfo implements Serializable {

    private static final long serialVersionUID = 5912203557146390428L;

    private final Set<ClientInfo> clientInfoSet = new HashSet<ClientInfo>();

    public Set<ClientInfo> getClientInfoSet() {
        return clientInfoSet;
    }
}
