/*
 * Bundles several messages that share one topic into a single message that is converted as a unit.
 * The topic comes from the first message added; the bFirst flag then locks it, and setTopic does
 * nothing until clearPackage resets the flag. Conversion to send or process form walks a copy of
 * the member list, converts each member, and replaces the list with the results. Per-message
 * accessors such as properties, charset and timing throw UnsupportedOperationException, as do
 * setMessageType and clearProperties.
 */
package com.taobao.pushit.notify.message;

import com.taobao.pushit.notify.client.exception.NotifyClientException;
import com.taobao.pushit.notify.client.exception.NotifyClientIllegalArgumentException;
import com.taobao.pushit.notify.common.config.MessageProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class PackagedMessage extends Message {
    private static final long serialVersionUID = 4790311077177507857L;

    /**
     * Starts as an ArrayList; setMessageList replaces it with the list it is given, and the
     * conversions below pass it a LinkedList.
     */
    private List<Message> messageList = new ArrayList<Message>();

    /**
     * True until the first addMessage and again after clearPackage; while it is true, setTopic
     * writes through.
     */
    private volatile boolean bFirst = true;

    /**
     * Upper bound on members, enforced by both addMessage and setMessageList.
     */
    private static final int MAX_MESSAGE_COUNT = 50;

    public PackagedMessage() {
        setConcreteType(Message.MessageClassType.BytesMessage);
        setOriginType(Message.MessageClassType.PackagedMessage);
        // Goes through super because this class's setMessageType override throws.
        super.setMessageType("PackagedMessage");
    }

    @Override
    public void setMessageType(String messageType) {
        // The message type stays fixed at the value the constructors set.
        throw new UnsupportedOperationException();
    }

    public PackagedMessage(byte[] msgId) {
        setMessageId(msgId);
        setConcreteType(Message.MessageClassType.BytesMessage);
        setOriginType(Message.MessageClassType.PackagedMessage);
        super.setMessageType("PackagedMessage");
    }

    public void addMessage(Message message) {
        if (message instanceof PackagedMessage) {
            // Nesting is rejected, so members are always non-package messages.
            throw new NotifyClientIllegalArgumentException("不能添加PackagedMessage到PackagedMessage中");
        }
        // The first message supplies the package topic, and setTopic still writes because bFirst
        // is true at that point. The missing-MessageType check belongs to this else-if chain, so
        // it applies only to the second and later messages.
        if (bFirst) {
            setTopic(message.getTopic());
            bFirst = false;
        } else if (!getTopic().equals(message.getTopic())) {
            throw new NotifyClientIllegalArgumentException("不支持一次性传输多个Topic不同的Message");
        }
        else if (null == message.getMessageType()) {
            throw new NotifyClientIllegalArgumentException("添加的Message没有MessageType");
        }

        // Example: with 50 members the 51st add throws; the topic and type checks above run before
        // this limit.
        if (MAX_MESSAGE_COUNT <= messageList.size()) {
            throw new NotifyClientException("一次最多性传输" + MAX_MESSAGE_COUNT + "个Message");
        }

        messageList.add(message);
    }

    public void removeMessage(Message message) {
        // Removing members never unlocks the topic, even when the list becomes empty; only
        // clearPackage does.
        messageList.remove(message);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // The list hash depends on member order, matching the order-sensitive List.equals used in
        // equals.
        result = prime * result + ((messageList == null) ? 0 : messageList.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        
        if(!super.equals(obj))
            return false;
        
        // Requires an exact class match, so a subclass instance never equals a PackagedMessage.
        if(this.getClass() != obj.getClass()) 
            return false;

        final PackagedMessage other = (PackagedMessage) obj;
        if (messageList == null) {
            if (other.messageList != null)
                return false;
        } else if (!messageList.equals(other.messageList))
            return false;

        return super.equals(obj);
    }

    /**
     * 返回MessageList的副本，不影响自身的MessageList值
     */
    public List<Message> getMessageList() {
        // Shallow copy: adding to or removing from the result leaves the package alone, but the
        // Message objects are shared.
        return new ArrayList<Message>(this.messageList);
    }

    public void setMessageList(final List<Message> messageList) {
        // Null and oversize lists fail with standard Java exceptions, unlike the notify exceptions
        // thrown by addMessage; exactly 50 members is accepted.
        if (null == messageList) {
            throw new NullPointerException("message list is null");
        }
        if (MAX_MESSAGE_COUNT < messageList.size()) {
            throw new IllegalArgumentException("一次最多性传输" + MAX_MESSAGE_COUNT + "个Message");
        }
        // The caller's list is stored by reference, with no topic checks and no change to bFirst,
        // so later changes to that list show up in the package.
        this.messageList = messageList;
    }

    public int getMessageListSize() {
        return this.messageList.size();
    }

    public void clearPackage() {
        this.messageList.clear();
        // Resetting bFirst lets the next addMessage set a new topic.
        this.bFirst = true;
    }

    @Override
    public void setTopic(final String topic) {
        // Once a member has been added, topic changes are ignored without error.
        if (bFirst) {
            super.setTopic(topic);
        }
    }

    @Override
    public Message innerToProcessType() {
        List<Message> messageList = this.getMessageList();

        List<Message> newMessageList = new LinkedList<Message>();

        Iterator<Message> iterator = messageList.iterator();
        while (iterator.hasNext()) {
            Message message = iterator.next();

            // A member's conversion may return a different object, so the list is rebuilt rather
            // than edited in place.
            Message newMessage = message.toProcessType();

            newMessageList.add(newMessage);
        }

        // The new list has as many entries as the old one, so it stays within MAX_MESSAGE_COUNT.
        this.setMessageList(newMessageList);

        return this;
    }

    @Override
    public Message innerToSendType(MessageProperties properties) {
        List<Message> messageList = this.getMessageList();

        List<Message> newMessageList = new LinkedList<Message>();

        ListIterator<Message> iterator = messageList.listIterator();
        while (iterator.hasNext()) {
            Message message = iterator.next();

            // The committed flag and group id are copied down from the package before each member
            // converts, so members are sent with the package's values.
            message.setCommitted(isCommitted());

            message.setGroupId(this.getGroupId());

            Message newMessage = message.toSendType(properties);

            newMessageList.add(newMessage);
        }

        this.setMessageList(newMessageList);

        return this;
    }

    /**
     * From here to the end every override throws UnsupportedOperationException; single-message
     * metadata has to be read from the members returned by getMessageList.
     */
    @Override
    public void clearProperties() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean getBooleanProperty(String property) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getBornTime() {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte getByteProperty(String property) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public Charset getCharset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public short getDeliverCount() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getDLQTime() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getDoubleProperty(String property) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public float getFloatProperty(String property) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getGMTLastDelivery() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getIntProperty(String property) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getLongProperty(String property) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getPostTimeout() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getPriority() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, String> getProperties() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Set<String> getPropertyNames() {
        throw new UnsupportedOperationException();
    }

    @Override
    public short getShortProperty(String property) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getStringProperty(String property) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getTargetGroup() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getTimeToLive() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean propertyExists(String property) {
        throw new UnsupportedOperationException();
    }

    /**
     * Typed property setters are blocked too, so properties belong on the member messages.
     */
    @Override
    public void setByteProperty(String property, byte value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDoubleProperty(String property, double value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFloatProperty(String property, float value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setIntProperty(String property, int value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setLongProperty(String property, long value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setShortProperty(String property, short value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setStringProperty(String property, String value) {
        throw new UnsupportedOperationException();
    }
}
