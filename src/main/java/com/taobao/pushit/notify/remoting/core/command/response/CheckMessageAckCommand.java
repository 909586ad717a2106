/*
 * Answers a CheckMessageCommand with a verdict on one message: its id, an optional COMMITTED,
 * ROLLBACK or NOACTION result, optional server bytes and an optional delay. All four travel in a
 * protobuf CheckMessageAckHeader written to the command header. The request constructor copies the
 * opcode and opaque from the request, so the reply carries the request's opaque. The OpCode
 * constructor serves decoding, after which decodeContent fills the fields. The local CheckResult
 * enum is mapped case by case to and from the protobuf enum, so the two must list the same values.
 */
package com.taobao.pushit.notify.remoting.core.command.response;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.taobao.pushit.notify.remoting.core.codec.exception.NotifyCodecException;
import com.taobao.pushit.notify.remoting.core.command.OpCode;
import com.taobao.pushit.notify.remoting.core.command.ResponseStatus;
import com.taobao.pushit.notify.remoting.core.command.protos.NotifyProtos;
import com.taobao.pushit.notify.remoting.core.command.request.CheckMessageCommand;

public class CheckMessageAckCommand extends NotifyResponseCommand {

    private static final long serialVersionUID = 6955725892574417295L;

    /**
     * Required for encoding: ByteString.copyFrom throws NullPointerException on a null array.
     */
    private byte[] messageId;// Mandatory

    private CheckResult checkResult; // Optional

    private byte[] serverData; // Optional

    /**
     * A value of zero or less means no delay, and encodeContent then omits the field.
     */
    private long postDelayTime; // Optional

    /**
     * The switches in both directions have no default branch, so a value present in only one of
     * the two enums leaves the result unset.
     */
    public static enum CheckResult {
        COMMITTED, // 事务消息提交
        ROLLBACK, // 事务消息回滚
        NOACTION
        // 不作任何操作
    }

    /**
     * @return the checkResult
     */
    public CheckResult getCheckResult() {
        return checkResult;
    }

    /**
     * @param checkResult the checkResult to set
     */
    public void setCheckResult(CheckResult checkResult) {
        this.checkResult = checkResult;
    }

    public CheckMessageAckCommand(OpCode opCode) {
        super(opCode);
    }

    /**
     * @return the messageId
     */
    public byte[] getMessageId() {
        return messageId;
    }

    /**
     * @param messageId the messageId to set
     */
    public void setMessageId(byte[] messageId) {
        this.messageId = messageId;
    }


    /**
     * @return the serverData
     */
    public byte[] getServerData() {
        return serverData;
    }


    /**
     * @param serverData the serverData to set
     */
    public void setServerData(byte[] serverData) {
        this.serverData = serverData;
    }


    /**
     * @return the postDelayTime
     */
    public long getPostDelayTime() {
        return postDelayTime;
    }


    /**
     * @param postDelayTime the postDelayTime to set
     */
    public void setPostDelayTime(long postDelayTime) {
        this.postDelayTime = postDelayTime;
    }


    /**
     * 构造函数
     * 
     * @param request 请求命令
     * @param status 执行结果
     * @param messageId 消息编号，
     */
    public CheckMessageAckCommand(CheckMessageCommand request, ResponseStatus status, byte[] messageId,
            CheckResult checkResult, byte[] serverData, long postDelayTime) {
        // A null request throws NullPointerException here.
        this.opCode = request.getOpCode();
        this.opaque = request.getOpaque();
        this.responseStatus = status;
        this.messageId = messageId;
        this.checkResult = checkResult;
        this.serverData = serverData;
        this.postDelayTime = postDelayTime;
    };


    /**
     * Decodes the message id, check result, server data and post delay time from the header, if present.
     */
    @Override
    public void decodeContent() {
        if ( getHeader() != null ) {
            try {
                NotifyProtos.CheckMessageAckHeader responseHeader = NotifyProtos.CheckMessageAckHeader.parseFrom(getHeader());
                this.messageId = responseHeader.getMessageId().toByteArray();
                // Without a result field, checkResult keeps its prior value, which is null for a
                // freshly constructed command.
                if (responseHeader.hasResult()) {
                    switch (responseHeader.getResult()) {
                    case COMMITTED:
                        this.checkResult = CheckResult.COMMITTED;
                        break;
                    case ROLLBACK:
                        this.checkResult = CheckResult.ROLLBACK;
                        break;
                    case NOACTION:
                        this.checkResult = CheckResult.NOACTION;
                        break;
                    }
                }


                if (responseHeader.hasServerData()) {
                    this.serverData = responseHeader.getServerData().toByteArray();
                }
                // Read unconditionally: an absent field returns the protobuf field default.
                this.postDelayTime = responseHeader.getPostDelayTime();
            } catch (InvalidProtocolBufferException e) {
                throw new NotifyCodecException(e);
            }
        }
    }


    @Override
    public void encodeContent() {
        final NotifyProtos.CheckMessageAckHeader.Builder builder = NotifyProtos.CheckMessageAckHeader.newBuilder();
        // copyFrom copies the bytes, so later changes to the array do not alter the encoded
        // header.
        builder.setMessageId(ByteString.copyFrom(this.messageId));
        if (this.checkResult != null) {
            switch (this.checkResult) {
            case COMMITTED:
                builder.setResult(NotifyProtos.CheckMessageAckHeader.CheckResult.COMMITTED);
                break;
            case ROLLBACK:
                builder.setResult(NotifyProtos.CheckMessageAckHeader.CheckResult.ROLLBACK);
                break;
            case NOACTION:
                builder.setResult(NotifyProtos.CheckMessageAckHeader.CheckResult.NOACTION);
                break;
            }
        }
        if (this.serverData != null) {
            builder.setServerData(ByteString.copyFrom(this.serverData));
        }
        // Example: a postDelayTime of -5 or 0 is not written, so the receiver decodes the field
        // default instead of -5.
        if (this.postDelayTime > 0) {
            builder.setPostDelayTime(this.postDelayTime);
        }
        setHeader(builder.build().toByteArray());
    }

}
