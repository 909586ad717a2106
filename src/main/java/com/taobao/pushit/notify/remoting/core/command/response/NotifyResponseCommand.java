/*
 * Shared state of notify responses: the opcode, an opaque that matches the request, the status,
 * raw header and body bytes, plus where and when the response arrived. Subclasses such as
 * NotifyBooleanAckCommand turn their own fields into header or body bytes.
 */
package com.taobao.pushit.notify.remoting.core.command.response;

import com.taobao.pushit.notify.remoting.core.command.OpCode;
import com.taobao.pushit.notify.remoting.core.command.ResponseCommand;
import com.taobao.pushit.notify.remoting.core.command.ResponseStatus;
import com.taobao.pushit.notify.remoting.core.command.notify.NotifyCommand;

import java.net.InetSocketAddress;

/**
 * Base of every notify response: opcode, opaque and status, and the raw header and body that
 * encodeContent() writes and decodeContent() reads. Equality is over opcode, opaque and status.
 */
public abstract class NotifyResponseCommand implements ResponseCommand, NotifyCommand {

	protected OpCode opCode;

	protected Integer opaque;

	protected ResponseStatus responseStatus;

	protected byte[] header;

	protected byte[] body;

	/**
	 * Host and time are bookkeeping only and are left out of equals and hashCode.
	 */
	private InetSocketAddress responseHost;

	private long responseTime;

	public NotifyResponseCommand() {
	}

	public NotifyResponseCommand(OpCode opCode) {
		this.opCode = opCode;
	}

	public OpCode getOpCode() {
		return opCode;
	}

	public ResponseStatus getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(ResponseStatus responseStatus) {
		this.responseStatus = responseStatus;
	}

	/**
	 * False here; subclasses that are plain status acks override it to return true.
	 */
	public boolean isBoolean() {
		return false;
	}

	public InetSocketAddress getResponseHost() {
		return responseHost;
	}

	public void setResponseHost(InetSocketAddress responseHost) {
		this.responseHost = responseHost;
	}

	public long getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(long responseTime) {
		this.responseTime = responseTime;
	}

	public Integer getOpaque() {
		return opaque;
	}

	public void setOpaque(Integer opaque) {
		this.opaque = opaque;
	}

	public byte[] getHeader() {
		return header;
	}

	public void setHeader(byte[] header) {
		this.header = header;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes exactly the fields that equals compares, so equal responses share a hash; null
		// fields count as 0.
		result = prime * result + ((opCode == null) ? 0 : opCode.hashCode());
		result = prime * result + ((opaque == null) ? 0 : opaque.hashCode());
		result = prime * result + ((responseStatus == null) ? 0 : responseStatus.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Requires an exact class match: a NotifyBooleanAckCommand never equals a response of
		// another class, even with the same opcode, opaque and status.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		NotifyResponseCommand other = (NotifyResponseCommand) obj;
		// Enum fields compare by identity. The opaque is a boxed Integer and needs equals, because
		// boxes above the small-value cache are distinct objects.
		return opCode == other.opCode && responseStatus == other.responseStatus
				&& (opaque == null ? other.opaque == null : opaque.equals(other.opaque));
	}
}
