/*
 * Carries a set of client descriptions, plus one map of build entries, from client to server as a
 * protobuf MetaDataBody in the command body. The ControlInfo constructor fills the set, stamps the
 * SEND_METADATA opcode and a fresh opaque, and takes the build map from the first client the set's
 * iterator yields. encodeContent turns each client into a protobuf ClientInfo and writes the body
 * only when the set is non-empty. decodeContent does the reverse and rebuilds ClientInfo objects
 * that all point to the single decoded build map. Encoding needs the set filled first, and
 * decoding needs the body assigned first.
 */
package com.taobao.pushit.notify.remoting.core.command.request;

import com.google.protobuf.InvalidProtocolBufferException;
import com.taobao.pushit.notify.clientinfo.ClientInfo;
import com.taobao.pushit.notify.clientinfo.ControlInfo;
import com.taobao.pushit.notify.remoting.core.codec.exception.NotifyCodecException;
import com.taobao.pushit.notify.remoting.core.command.OpCode;
import com.taobao.pushit.notify.remoting.core.command.protos.NotifyProtos;
import com.taobao.pushit.notify.remoting.core.command.protos.ProtosHelper;
import com.taobao.pushit.notify.remoting.core.util.OpaqueGenerator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 客户端向服务端发送MetaData数据
 * 
 */
public class SendMetaDataCommand extends NotifyRequestCommand {
    
    
    static final long serialVersionUID = 71234509184384839L;
    
    /**
     * The clients being reported; decodeContent always replaces it with a new HashSet, which is
     * empty when no body arrived.
     */
    private Set<ClientInfo> clientInfoSet;
    
    /**
     * Build entries sent once per message rather than per client; there is no setter, so only the
     * ControlInfo constructor or decodeContent assigns it.
     */
    private Map<String, String> buildInfo;
    
    public Set<ClientInfo> getClientInfoSet() {
        return clientInfoSet;
    }
    
    
    public void setClientInfoSet(Set<ClientInfo> clientInfoSet) {
        this.clientInfoSet = clientInfoSet;
    }
    
    
    public Map<String, String> getBuildInfo() {
        return buildInfo;
    }

    
    /**
     * Used when the command is built for decoding: only the opcode is set, and both fields stay
     * null until decodeContent runs.
     */
    public SendMetaDataCommand(OpCode opCode) {
        super(opCode);
    }
    
    
    /**
     * 根据controlInfo中的客户端信息构造MetaData命令
     * @param controlInfo
     */
    public SendMetaDataCommand(ControlInfo controlInfo) {
        // The field holds whatever set controlInfo returns; a null set would throw
        // NullPointerException on the size check below.
        this.clientInfoSet = controlInfo.getClientInfoSet();
        this.opCode = OpCode.SEND_METADATA;
        this.opaque = OpaqueGenerator.getNextOpaque();
        // Only the first client's build map is taken, and other clients' maps are not sent; with
        // an empty set buildInfo stays null and encodeContent writes no body.
        if (clientInfoSet.size()>0)
            buildInfo = clientInfoSet.iterator().next().getClientBuildInfo();
    }


    @Override
    public void decodeContent() {
        if ( body != null ) {
            try {
                // A malformed body surfaces as a NotifyCodecException wrapping the protobuf parse
                // error.
                NotifyProtos.MetaDataBody metaDataBody = NotifyProtos.MetaDataBody.parseFrom(body);
                // With zero build entries, buildInfo keeps whatever value it held before decoding
                // rather than being cleared.
                if (metaDataBody.getClientBuildInfoCount()>0)
                    buildInfo = ProtosHelper.constructMapFromEntryList(metaDataBody.getClientBuildInfoList());
                List<NotifyProtos.MetaDataBody.ClientInfo> serialClientInfoList = metaDataBody.getClientInfoSetList();
                clientInfoSet = new HashSet<ClientInfo>();
                for ( NotifyProtos.MetaDataBody.ClientInfo serialClientInfo: serialClientInfoList ) {
                    // Every decoded client shares the one message-level buildInfo map, which is
                    // null if the body carried no build entries. The weight is always 1 here, and
                    // the host name from the wire is not read back into ClientInfo.
                    ClientInfo clientInfo = new ClientInfo(serialClientInfo.getGroup(),
                            serialClientInfo.getName(), serialClientInfo.getDescription(),
                            1/*默认权重*/, buildInfo, serialClientInfo.getAppName());
                    clientInfoSet.add(clientInfo);
                }
                
            } catch (InvalidProtocolBufferException e) {
                throw new NotifyCodecException(e);
            }
        }
        else {
            // A command without a body decodes to an empty set, so getClientInfoSet is non-null
            // after any successful decode.
            clientInfoSet = new HashSet<ClientInfo>();
        }
    }


    @Override
    public void encodeContent() {
        // A null or empty set leaves the body untouched, so buildInfo alone is never sent.
        if ( getClientInfoSet() != null && getClientInfoSet().size()>0 ) {
            List<NotifyProtos.MetaDataBody.ClientInfo> serialClientInfoSet = new ArrayList<NotifyProtos.MetaDataBody.ClientInfo>(getClientInfoSet().size());
            for ( ClientInfo clientInfo: getClientInfoSet() ) {
                NotifyProtos.MetaDataBody.ClientInfo.Builder builder = NotifyProtos.MetaDataBody.ClientInfo.newBuilder();
                // Group is always written, so a null group id makes the protobuf builder throw
                // NullPointerException; the four fields below are skipped when null.
                builder.setGroup(clientInfo.getGroupId());
                if ( clientInfo.getName() != null )
                    builder.setName(clientInfo.getName());
                if ( clientInfo.getAppName() != null )
                    builder.setAppName(clientInfo.getAppName());
                if ( clientInfo.getDescription() != null )
                    builder.setDescription(clientInfo.getDescription());
                if ( clientInfo.getHostId() != null )
                    builder.setHostName(clientInfo.getHostId());
                serialClientInfoSet.add(builder.build());
            }
            NotifyProtos.MetaDataBody.Builder builder = NotifyProtos.MetaDataBody.newBuilder();
            // 客户端构建信息
            if (buildInfo!=null) {
                List<NotifyProtos.MapEntry> clientBuildInfoList = ProtosHelper.constructEntryListFromMap(buildInfo);
                builder.addAllClientBuildInfo(clientBuildInfoList);
            }
            builder.addAllClientInfoSet(serialClientInfoSet);
            // Serializes the whole message and replaces any body set earlier.
            setBody(builder.build().toByteArray());
        }
    }
}
