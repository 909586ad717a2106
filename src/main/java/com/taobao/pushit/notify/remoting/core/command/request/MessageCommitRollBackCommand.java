/*
 * Request command that reports a message's outcome by its id. It carries the message id, optional
 * server data, a post delay, a committed flag and an optional three-way status. encodeContent
 * writes these into a MessageCommitRollbackHeader used as the header bytes only, with no body.
 * decodeContent reads them back, translating the protobuf status enum into the local Status enum.
 */
package com.taobao.pushit.notify.remoting.core.command.request;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.taobao.pushit.notify.remoting.core.codec.exception.NotifyCodecException;
import com.taobao.pushit.notify.remoting.core.command.OpCode;
import com.taobao.pushit.notify.remoting.core.command.protos.NotifyProtos;
import com.taobao.pushit.notify.remoting.core.util.OpaqueGenerator;

public class MessageCommitRollBackCommand extends NotifyRequestCommand {

	static final long serialVersionUID = -700098145230L;

	public enum Status {
		COMMITTED, ROLLBACK, NOACTION
	}

	/**
	 * Defaults to true, and the constructor does not take it, so the header says committed unless
	 * setCommitted(false) is called.
	 */
	private boolean committed = true;

	private byte[] msgId;

	private byte[] serverData;

	/**
	 * Null means no status is written; the decoder leaves it null when the header has none.
	 */
	private Status status = null;

	private long postDelayTime;

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public byte[] getServerData() {
		return serverData;
	}

	public void setServerData(byte[] serverData) {
		this.serverData = serverData;
	}

	public byte[] getMsgId() {
		return msgId;
	}

	public void setMsgId(byte[] msgId) {
		this.msgId = msgId;
	}

	public void setCommitted(boolean committed) {
		this.committed = committed;
	}

	public long getPostDelayTime() {
		return postDelayTime;
	}

	public void setPostDelayTime(long postDelayTime) {
		this.postDelayTime = postDelayTime;
	}

	public boolean isCommitted() {
		return committed;
	}

	/**
	 * Fields stay at their defaults until decodeContent fills them.
	 */
	public MessageCommitRollBackCommand(OpCode opCode) {
		super(opCode);
	}

	/**
	 * Assigns the COMMIT_ROLLBACK_MESSAGE opcode and a fresh opaque value from OpaqueGenerator.
	 */
	public MessageCommitRollBackCommand(byte[] serverData, byte[] msgId,
			long postDelayTime, Status status) {
		this.serverData = serverData;
		this.msgId = msgId;
		this.postDelayTime = postDelayTime;
		this.opCode = OpCode.COMMIT_ROLLBACK_MESSAGE;
		this.opaque = OpaqueGenerator.getNextOpaque();
		this.status = status;
	}

	public void decodeContent() {
		try {
			NotifyProtos.MessageCommitRollbackHeader messageCommitRollbackHeader = NotifyProtos.MessageCommitRollbackHeader
					.parseFrom(header);
			this.msgId = messageCommitRollbackHeader.getMessageId()
					.toByteArray();
			// When absent, serverData keeps its prior value, which is null on a fresh instance.
			if (messageCommitRollbackHeader.hasServerData()) {
				this.serverData = messageCommitRollbackHeader.getServerData()
						.toByteArray();
			}
			// Read with no presence check; a delay the encoder left out comes back as the field
			// default.
			this.postDelayTime = messageCommitRollbackHeader.getPostDelayTime();
			this.committed = messageCommitRollbackHeader.getCommitted();
			if (messageCommitRollbackHeader.hasStatus()) {
				// Each protobuf value maps to the local constant of the same name; a value with no
				// case leaves status unchanged.
				switch (messageCommitRollbackHeader.getStatus()) {
				case COMMITTED:
					this.status = Status.COMMITTED;
					break;
				case ROLLBACK:
					this.status = Status.ROLLBACK;
					break;
				case NOACTION:
					this.status = Status.NOACTION;
					break;
				}
			}

		} catch (InvalidProtocolBufferException e) {
			throw new NotifyCodecException(e);
		}
	}

	public void encodeContent() {
		NotifyProtos.MessageCommitRollbackHeader.Builder builder = NotifyProtos.MessageCommitRollbackHeader
				.newBuilder();

		builder.setCommitted(this.committed);
		// msgId is required here, because ByteString.copyFrom reads the array.
		builder.setMessageId(ByteString.copyFrom(this.msgId));
		if (this.serverData != null) {
			builder.setServerData(ByteString.copyFrom(this.serverData));
		}
		// A delay of zero or less is not written, e.g. -5 is omitted and decodes as the field
		// default.
		if (this.postDelayTime > 0) {
			builder.setPostDelayTime(this.postDelayTime);
		}
		if (this.status != null) {
			switch (this.status) {
			case COMMITTED:
				builder
						.setStatus(NotifyProtos.MessageCommitRollbackHeader.Status.COMMITTED);
				break;
			case ROLLBACK:
				builder.setStatus(NotifyProtos.MessageCommitRollbackHeader.Status.ROLLBACK);
				break;
			case NOACTION:
				builder.setStatus(NotifyProtos.MessageCommitRollbackHeader.Status.NOACTION);
				break;
			}
		}

		// Only a header is produced; this command sets no body.
		this.setHeader(builder.build().toByteArray());
	}

}
