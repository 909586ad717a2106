/*
 * Per-session holder for the command a decoder has partly built.
 */
package com.taobao.pushit.notify.remoting.core.codec.notify;

/**
 * @Description : 每个会话的解码状态，保存正在解码的命令
 * 
 */
public class DecoderState {
	public Object decodeCommand;
}
