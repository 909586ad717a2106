/*
 * A subscription request that a client sends: the binding-string constructor fixes the opcode to
 * SEND_SUBSCRIPTION and draws a new opaque, while the OpCode constructor serves decoding, and
 * SubscriptionRequestCommand does the encoding and decoding of the binding.
 */
package com.taobao.pushit.notify.remoting.core.command.request;

import com.taobao.pushit.notify.remoting.core.command.OpCode;
import com.taobao.pushit.notify.remoting.core.util.OpaqueGenerator;

/**
 * 客户端向服务端发送Subscription数据
 * 
 */
public class SendSubscriptionCommand extends SubscriptionRequestCommand {
   

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -5137387572144564328L;


    public SendSubscriptionCommand(OpCode opCode) {
        super(opCode);
    }
    
    
    /**
     * 根据bindingString构造订阅命令
     * @param bindingString
     */
    public SendSubscriptionCommand(String bindingString) {
        super(bindingString);
        this.opCode = OpCode.SEND_SUBSCRIPTION;
        this.opaque = OpaqueGenerator.getNextOpaque();
    }
}
