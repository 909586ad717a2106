/*
 * Describes one client for the server: its group, name, description, weight, build info and
 * application name, plus the host it was created on. Equality and hash use only the group, name
 * and host, so ControlInfo's set keeps one entry per client per host.
 */
package com.taobao.pushit.notify.clientinfo;

import com.alibaba.common.lang.SystemUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * 客户端信息，由SendMetaDataCommand发送给服务端；主机名取自创建对象的机器
 */
public class ClientInfo implements Serializable {

    private static final long serialVersionUID = -2264893542153392166L;

    private final String groupId;

    private final String name;

    private final String description;

    private final int weight;

    private final Map<String, String> clientBuildInfo;

    private final String appName;

    /**
     * Read once when the object is built. After Java deserialization the stored value is kept, so
     * a server sees the sender's host, not its own.
     */
    private final String hostId = SystemUtil.getHostInfo().getName();

    public ClientInfo(String groupId, String name, String description, int weight,
            Map<String, String> clientBuildInfo, String appName) {
        this.groupId = groupId;
        this.name = name;
        this.description = description;
        this.weight = weight;
        this.clientBuildInfo = clientBuildInfo;
        this.appName = appName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, String> getClientBuildInfo() {
        return clientBuildInfo;
    }

    public String getAppName() {
        return appName;
    }

    public String getHostId() {
        return hostId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((groupId == null) ? 0 : groupId.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((hostId == null) ? 0 : hostId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        ClientInfo other = (ClientInfo) obj;
        // Description, weight, build info and application name are ignored. Two infos that differ
        // only there are equal, and a HashSet keeps whichever was added first.
        return equal(groupId, other.groupId) && equal(name, other.name) && equal(hostId, other.hostId);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
