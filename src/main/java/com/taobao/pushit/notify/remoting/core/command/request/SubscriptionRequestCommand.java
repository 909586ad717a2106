/*
 * Holds one binding string and carries it in the command header, not the body, as a protobuf
 * Subscription message. encodeContent writes the header from the field, and decodeContent reads
 * the binding back from it; SendSubscriptionCommand sets the opcode and opaque.
 */
package com.taobao.pushit.notify.remoting.core.command.request;

import com.google.protobuf.InvalidProtocolBufferException;
import com.taobao.pushit.notify.remoting.core.codec.exception.NotifyCodecException;
import com.taobao.pushit.notify.remoting.core.command.OpCode;
import com.taobao.pushit.notify.remoting.core.command.protos.NotifyProtos;

public class SubscriptionRequestCommand extends NotifyRequestCommand {
    
    
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 7447353514251797182L;

    private String bindingString;
    

    /**
     * @param opCode
     */
    public SubscriptionRequestCommand(OpCode opCode) {
        super(opCode);
    }
    
    
    /**
     * @param bindingString
     */
    public SubscriptionRequestCommand(String bindingString) {
        // The no-argument super leaves opcode and opaque for the subclass to set.
        super();
        this.bindingString = bindingString;
    }
    
    
    /**
     * @return the bindingString
     */
    public String getBindingString() {
        return bindingString;
    }

    /**
     * @param bindingString the bindingString to set
     */
    public void setBindingString(String bindingString) {
        this.bindingString = bindingString;
    }
    
    
    @Override
    public void decodeContent() {
        // Without a header the field keeps its previous value, for example the one passed to the
        // constructor.
        if ( header != null ) {
            try {
                NotifyProtos.Subscription subscription = NotifyProtos.Subscription.parseFrom(header);
                this.bindingString = subscription.getBinding();
            } catch (InvalidProtocolBufferException e) {
                throw new NotifyCodecException(e);
            }
        }
        
    }

    
    @Override
    public void encodeContent() {
        // The protobuf builder rejects null strings, so encoding with a null bindingString throws
        // NullPointerException.
        NotifyProtos.Subscription subscription = NotifyProtos.Subscription.newBuilder()
                .setBinding(this.bindingString).build();
        setHeader(subscription.toByteArray());
    }

}
