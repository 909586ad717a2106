/*
 * Wraps one STOMP frame so it can pass through the codec as a Command; the frame reference is
 * fixed at construction.
 */
package com.taobao.pushit.notify.remoting.core.command.stomp;

import com.taobao.pushit.notify.remoting.core.command.Command;

/**
 * @Description : 除SEND以外的STOMP帧及出错应答，调用者通过编码器回复其中的帧
 * 
 */
public class StompCommand implements Command {
	private final StompFrame frame;

	public StompCommand(StompFrame frame) {
		this.frame = frame;
	}

	public StompFrame getFrame() {
		return frame;
	}
}
