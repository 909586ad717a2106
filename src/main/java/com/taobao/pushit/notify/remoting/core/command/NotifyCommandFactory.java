/*
 * Builds command objects for the notify protocol. The instance methods create a boolean ack tied
 * to a request header, status and message, and a heartbeat request. The static methods turn an
 * OpCode into a new request or response command of the matching class, built only from that
 * opcode. Opcodes with no mapping raise NotifyCodecException.
 */
package com.taobao.pushit.notify.remoting.core.command;

import com.taobao.pushit.notify.remoting.core.codec.exception.NotifyCodecException;
import com.taobao.pushit.notify.remoting.core.command.kernel.BooleanAckCommand;
import com.taobao.pushit.notify.remoting.core.command.kernel.HeartBeatRequestCommand;
import com.taobao.pushit.notify.remoting.core.command.request.CheckMessageCommand;
import com.taobao.pushit.notify.remoting.core.command.request.CloseSubscriptionCommand;
import com.taobao.pushit.notify.remoting.core.command.request.DeliverMessageCommand;
import com.taobao.pushit.notify.remoting.core.command.request.MessageCommitRollBackCommand;
import com.taobao.pushit.notify.remoting.core.command.request.NotifyDummyRequestCommand;
import com.taobao.pushit.notify.remoting.core.command.request.NotifyHeartBeatCommand;
import com.taobao.pushit.notify.remoting.core.command.request.OpenSubscriptionCommand;
import com.taobao.pushit.notify.remoting.core.command.request.SendMessageCommand;
import com.taobao.pushit.notify.remoting.core.command.request.SendMessageListCommand;
import com.taobao.pushit.notify.remoting.core.command.request.SendMetaDataCommand;
import com.taobao.pushit.notify.remoting.core.command.request.SendSubscriptionCommand;
import com.taobao.pushit.notify.remoting.core.command.response.CheckMessageAckCommand;
import com.taobao.pushit.notify.remoting.core.command.response.MessageAckCommand;
import com.taobao.pushit.notify.remoting.core.command.response.MessageListAckCommand;
import com.taobao.pushit.notify.remoting.core.command.response.NotifyBooleanAckCommand;
import com.taobao.pushit.notify.remoting.core.command.response.NotifyDummyAckCommand;

public final class NotifyCommandFactory implements CommandFactory {

    /**
     * Wraps the header, status and message in a NotifyBooleanAckCommand, so every ack built
     * through this factory has that concrete type.
     */
    public BooleanAckCommand createBooleanAckCommand(RequestCommandHeader requestHeader,
            ResponseStatus responseStatus, String message) {
        return new NotifyBooleanAckCommand(requestHeader, responseStatus, message);
    }

    /**
     * Uses the no-argument NotifyHeartBeatCommand constructor, unlike newRequestCommand, which
     * passes the opcode.
     */
    public HeartBeatRequestCommand createHeartBeatCommand() {

        return new NotifyHeartBeatCommand();
    }

    /**
     * Picks the response class for an opcode. A null opCode throws NullPointerException, because
     * Java switches on enums dereference the value. COMMIT_ROLLBACK_MESSAGE has no case here, so
     * it reaches the default branch.
     */
    public static final ResponseCommand newResponseCommand(OpCode opCode) {
        ResponseCommand responseCommand = null;
        switch (opCode) {
        // Fall-through: both message opcodes share MessageAckCommand, and the command keeps the
        // actual opcode it was built with.
        case SEND_MESSAGE:
        case DELIVER_MESSAGE:
            responseCommand = new MessageAckCommand(opCode);
            break;
        case SEND_MESSAGE_LIST:
            responseCommand = new MessageListAckCommand(opCode);
            break;
        // These four opcodes fall through to one boolean ack class.
        case SEND_METADATA:
        case SEND_SUBSCRIPTION:
        case OPEN_SUBSCRIPTION:
        case CLOSE_SUBSCRIPTION:
            responseCommand = new NotifyBooleanAckCommand(opCode);
            break;
        case CHECK_MESSAGE:
            responseCommand = new CheckMessageAckCommand(opCode);
            break;
        // HEARTBEAT has its own case but builds the same NotifyBooleanAckCommand as the
        // subscription group above.
        case HEARTBEAT:
            responseCommand = new NotifyBooleanAckCommand(opCode);
            break;
        case DUMMY:
            responseCommand = new NotifyDummyAckCommand(opCode);
            break;
        // The message uses opCode.name(). Opcodes with no case here, COMMIT_ROLLBACK_MESSAGE among
        // them, throw NotifyCodecException instead of returning null.
        default:
            throw new NotifyCodecException("Unknow response command for " + opCode.name());
        }
        return responseCommand;
    }

    /**
     * Maps each listed opcode to its own request class, one class per case, and passes the opcode
     * into the constructor. A null opCode throws NullPointerException from the switch. Any OpCode
     * constant not listed falls to the default branch and throws.
     */
    public static final RequestCommand newRequestCommand(OpCode opCode) {
        RequestCommand requestCommand = null;
        switch (opCode) {
        case SEND_MESSAGE:
            requestCommand = new SendMessageCommand(opCode);
            break;
        case DELIVER_MESSAGE:
            requestCommand = new DeliverMessageCommand(opCode);
            break;
        case SEND_MESSAGE_LIST:
            requestCommand = new SendMessageListCommand(opCode);
            break;
        case SEND_METADATA:
            requestCommand = new SendMetaDataCommand(opCode);
            break;
        case SEND_SUBSCRIPTION:
            requestCommand = new SendSubscriptionCommand(opCode);
            break;
        case OPEN_SUBSCRIPTION:
            requestCommand = new OpenSubscriptionCommand(opCode);
            break;
        case CLOSE_SUBSCRIPTION:
            requestCommand = new CloseSubscriptionCommand(opCode);
            break;
        case CHECK_MESSAGE:
            requestCommand = new CheckMessageCommand(opCode);
            break;
        case HEARTBEAT:
            requestCommand = new NotifyHeartBeatCommand(opCode);
            break;
        case DUMMY:
            requestCommand = new NotifyDummyRequestCommand(opCode);
            break;
        case COMMIT_ROLLBACK_MESSAGE:
            requestCommand = new MessageCommitRollBackCommand(opCode);
            break;
        // The error text includes the opcode's toString value.
        default:
            throw new NotifyCodecException("Could not new request command by opCode,opCode="
                    + opCode);
        }
        return requestCommand;
    }
}
