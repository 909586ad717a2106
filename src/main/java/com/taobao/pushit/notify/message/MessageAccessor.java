/*
 * Static pass-throughs that read or write fields of a Message, each forwarding to the same-named
 * method on the given instance and adding no checks of its own. Every method dereferences its
 * message argument, so a null message fails with a NullPointerException. The setters cover
 * delivery bookkeeping such as counts, timestamps, flags and reply routing, as well as type and
 * version markers.
 */
package com.taobao.pushit.notify.message;

import java.util.Map;

public class MessageAccessor {

    /**
     * For a PackagedMessage this throws UnsupportedOperationException, because that class
     * overrides getBornTime to throw.
     */
    public static long getBornTime(final Message message) {
        return message.getBornTime();
    }

    /**
     * 设置消息诞生时间
     * 
     * @param bornTime
     */
    public static void setBornTime(final Message message, final long bornTime) {
        message.setBornTime(bornTime);
    }

    /**
     * 设置消息原始类型
     * 
     * @see com.taobao.pushit.notify.message.Message.MessageClassType
     * @param originType
     */
    public static void setOriginType(final Message message, final Message.MessageClassType originType) {
        message.setOriginType(originType);
    }

    /**
     * Concrete type can differ from origin type: MessageConverter builds stream and object
     * messages with concrete type BytesMessage while their origin stays StreamMessage or
     * ObjectMessage.
     */
    public static Message.MessageClassType getConcreteType(final Message message) {
        return message.getConcreteType();
    }

    /**
     * 设置消息内部版本号
     * 
     * @param version
     */
    public static void setVersion(final Message message, final int version) {
        message.setVersion(version);
    }

    /**
     * On a PackagedMessage the matching getTargetGroup throws, so a group set here on a package
     * cannot be read back through it.
     */
    public static void setTargetGroup(final Message message, final String targetGroup) {
        message.setTargetGroup(targetGroup);
    }

    /**
     * 获取消息原始类型
     * 
     * @see com.taobao.pushit.notify.message.Message.MessageClassType
     */
    public static Message.MessageClassType getOriginType(final Message message) {
        return message.getOriginType();
    }

    /**
     * 设置回复消息主题
     * 
     * @param replyToTopic
     */
    public static void setReplyToTopic(final Message message, final String replyToTopic) {
        message.setReplyToTopic(replyToTopic);
    }

    /**
     * 设置回复消息类型
     * 
     * @param messageType
     */
    public static void setReplyToMessageType(final Message message, final String messageType) {
        message.setReplyToMessageType(messageType);
    }

    /**
     * 设置回复消息组ID
     * 
     * @param groupIds
     */
    public static void setReplyWhenDeliveredGroups(Message message, String[] groupIds) {
        message.setReplyWhenDeliveredGroups(groupIds);
    }

    /**
     * 拷贝另外一条消息的配置
     * 
     * @param fromMessage
     */
    public static void copyProperties(final Message fromMessage, final Message toMessage) {
        // Arguments are source then target, the reverse order of the call below: toMessage
        // receives the properties and fromMessage is only read.
        toMessage.copyPropertiesFrom(fromMessage);
    }

    /**
     * 设置消息创建时间
     * 
     * @param gMTCreate
     */
    public static void setGMTCreate(final Message message, final long gMTCreate) {
        message.setGMTCreate(gMTCreate);
    }

    /**
     * 设置消息最后处理时间
     * 
     * @param gMTLastDelivery
     */
    public static void setGMTLastDelivery(final Message message, final long gMTLastDelivery) {
        message.setGMTLastDelivery(gMTLastDelivery);
    }

    /**
     * 设置消息已经处理次数
     * 
     * @param deliveryCount
     */
    public static void setDeliveryCount(final Message message, final short deliveryCount) {
        // The count is a short, matching the type returned by getDeliverCount.
        message.setDeliveryCount(deliveryCount);
    }

    /**
     * Set the message flags.
     * 
     * @param flag
     */
    public static void setFlag(final Message message, final int flag) {
        message.setFlag(flag);
    }

    public static void setUserDefinedProperties(final Message message, final Map<String, String> userDefinedProperties) {
        message.setUserDefinedProperties(userDefinedProperties);
    }

    public static String[] getReplyWhenDeliveredGroups(final Message message) {
        return message.getReplyWhenDeliveredGroups();
    }

    public static long getReplyId(Message message) {
        return message.getReplyId();
    }

    public static void setReplyId(Message message, long replyId) {
        message.setReplyId(replyId);
    }

}
