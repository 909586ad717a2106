package com.taobao.pushit.notify.remoting.core.command;

/**
 * Operation codes of notify commands; NotifyCommandFactory picks the command class by these.
 */
public enum OpCode {
    /**
     * Declaration order fixes each ordinal(); add new constants at the end to keep existing
     * ordinals stable.
     */
    SEND_MESSAGE, DELIVER_MESSAGE, SEND_MESSAGE_LIST, SEND_METADATA, SEND_SUBSCRIPTION,
    OPEN_SUBSCRIPTION, CLOSE_SUBSCRIPTION, CHECK_MESSAGE, HEARTBEAT, DUMMY, COMMIT_ROLLBACK_MESSAGE
}
