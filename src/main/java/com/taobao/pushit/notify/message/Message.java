package com.taobao.pushit.notify.message;

import com.alibaba.common.lang.SystemUtil;
import com.taobao.pushit.notify.common.config.MessageProperties;
import com.taobao.pushit.notify.tools.FlagTranslator;
import com.taobao.pushit.notify.tools.StringTools;
import com.taobao.pushit.notify.utils.UniqId;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class Message implements Serializable {

    private static final long serialVersionUID = -8548915719716251362L;

    public Message() {
        setGMTCreate(-1);
        setGMTLastDelivery(-1);
        setDeliveryCount((short) -1);
        setTimeToLive(-1);
        setDLQTime(-1);
        setPostTimeout(-1);
        setSendOnceMessage(false);
        initPublisherHostName();
        setPostDelayTime(-1);
        setCharset(Charset.GBKCharset);
        setCompressMode(CompressMode.NoneCompress);
        setBornTime(System.currentTimeMillis());
    }

    void copyPropertiesFrom(Message message) {
        byte[] msgId = new byte[message.getMessageId().length];
        System.arraycopy(message.getMessageId(), 0, msgId, 0, msgId.length);
        this.setMessageId(msgId);
        this.setGroupId(message.groupId);
        this.setTopic(message.getTopic());
        this.setMessageType(message.getMessageType());
        this.setCommitted(message.isCommitted());
        this.setPostDelayTime(message.getPostDelayTime());

        this.setGMTCreate(message.getGMTCreate());
        this.setGMTLastDelivery(message.getGMTLastDelivery());
        this.setDeliveryCount(message.getDeliverCount());
        this.setTimeToLive(message.getTimeToLive());
        this.setDLQTime(message.getDLQTime());
        this.setSendOnceMessage(message.isSendOnceMessage());
        this.setPublisherHostName(message.getPublisherHostName());
        this.setConcreteType(message.getConcreteType());
        this.setCompressMode(message.getCompressMode());
        this.setOriginType(message.getOriginType());
        this.setCharset(message.getCharset());
        this.setBornTime(message.getBornTime());
        this.setPostTimeout(message.getPostTimeout());

        this.setUserDefinedProperties(message.getProperties());
        this.setClientPostTimeout(message.getClientPostTimeout());
        this.setPriority(message.getPriority());

        this.setReplyId(message.getReplyId());
        this.setReplyToTopic(message.getReplyToTopic());
        this.setReplyToMessageType(message.getReplyToMessageType());
        this.setReplyWhenDeliveredGroups(message.getReplyWhenDeliveredGroups());
    }

    public String getTargetGroup() {
        return targetGroup;
    }
    
    public String getReplyToTopic() {
        return replyToTopic;
    }

    public String getReplyToMessageType() {
        return replyToMessageType;
    }

    void setReplyToTopic(String replyToTopic) {
        this.replyToTopic = replyToTopic;
    }

    void setReplyToMessageType(String replyToMessageType) {
        this.replyToMessageType = replyToMessageType;
    }

    void setReplyWhenDeliveredGroups(String[] replyWhenDeliveredGroups) {
        this.replyWhenDeliveredGroups = replyWhenDeliveredGroups;
    }
    
    public long getReplyId() {
        return replyId;
    }

    void setReplyId(long replyId) {
        this.replyId = replyId;
    }
    
    public void replyWhenDeliverd(String groupId, String... otherGroups){
        if(groupId == null){
            throw new IllegalArgumentException("groupId不可为null");
        }
        if(otherGroups != null){
            for(String arg:otherGroups){
                if(arg == null){
                    throw new IllegalArgumentException("groupId不可为null");
                }
            }
        }
        Set<String> set = new HashSet<String>();
        set.add(groupId);
        if(otherGroups != null){
            for(String arg:otherGroups){
                set.add(arg);
            }
        }
        replyWhenDeliveredGroups = set.toArray(new String[set.size()]);
    }
    
    String[] getReplyWhenDeliveredGroups() {
        return replyWhenDeliveredGroups;
    }

    public long getPostDelayTime() {
        return postDelayTime;
    }

    public void setPostDelayTime(long postDelayTime) {
        this.postDelayTime = postDelayTime;
    }

    void setTargetGroup(String targetGroup) {
        this.targetGroup = targetGroup;
    }

    public byte[] getMessageId() {
        return messageId;
    }

    public void setMessageId(byte[] messageId) {
        this.messageId = messageId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        if (StringTools.containsWhitespace(topic)) {
            throw new IllegalArgumentException("topic不能包含空白字符");
        }
        this.topic = topic;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {

        if (StringTools.containsWhitespace(groupId)) {
            throw new IllegalArgumentException("groupId不能包含空白字符");
        }
        this.groupId = groupId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        if (StringTools.containsWhitespace(messageType)) {
            throw new IllegalArgumentException("messageType不能包含空白字符");
        }
        this.messageType = messageType;
    }

    public long getGMTCreate() {
        return GMTCreate;
    }

    void setGMTCreate(long GMTCreate) {
        this.GMTCreate = GMTCreate;
    }

    public long getGMTLastDelivery() {
        return GMTLastDelivery;
    }

    void setGMTLastDelivery(long GMTLastDelivery) {
        this.GMTLastDelivery = GMTLastDelivery;
    }

    public short getDeliverCount() {
        return deliveryCount;
    }

    void setDeliveryCount(short deliveryCount) {
        this.deliveryCount = deliveryCount;
    }

    protected void check(String value) {
        if (-1 != value.indexOf(ENTRY_SPLIT) || -1 != value.indexOf(KEY_VALUE_SPLIT)) {
            throw new IllegalArgumentException("Message的properties不能包含'(char)1' 或 '(char)2'特殊字符");
        }
    }

    MessageClassType getConcreteType() {
        return FlagTranslator.getConcreteType(flag);
    }

    void setConcreteType(MessageClassType type) {
        flag = FlagTranslator.setBackConcreteType(flag, type);
    }

    MessageClassType getOriginType() {
        return FlagTranslator.getOriginType(flag);
    }

    void setOriginType(MessageClassType type) {
        flag = FlagTranslator.setBackOriginType(flag, type);
    }

    CompressMode getCompressMode() {
        return FlagTranslator.getCompressMode(flag);
    }

    void setCompressMode(CompressMode mode) {
        flag = FlagTranslator.setBackCompressMode(flag, mode);
    }

    public Charset getCharset() {
        return FlagTranslator.getCharset(flag);
    }

    public void setCharset(Charset charset) {
        flag = FlagTranslator.setBackCharset(flag, charset);
    }

    public boolean isSendOnceMessage() {
        return FlagTranslator.isSendOnceMessage(flag);
    }

    public void setSendOnceMessage(boolean sendOnceMessage) {
        flag = FlagTranslator.setBackSendOnceMessage(flag, sendOnceMessage);
    }

    public int getTimeToLive() {

        return timeToLive;
    }

    public void setTimeToLive(int timeToLive) {
        this.timeToLive = timeToLive;
    }

    public int getDLQTime() {
        return dlqTime;
    }

    public void setDLQTime(int dlqTime) {
        this.dlqTime = dlqTime;
    }

    public String getPublisherHostName() {
        return publisherHostName;
    }

    public void setPublisherHostName(String publisherHostName) {
        this.publisherHostName = publisherHostName;
    }

    private void initPublisherHostName() {

        this.publisherHostName = SystemUtil.getHostInfo().getName();
    }

    public String toStringWithoutBody() {
        StringBuilder sb = new StringBuilder();
        sb.append("\tid:").append(UniqId.getInstance().bytes2string(this.getMessageId())).append("\n");
        sb.append("\tType:").append(this.getMessageType()).append("\n");
        sb.append("\ttopic:").append(this.getTopic()).append("\n");
        sb.append("\tgroupId:").append(this.getGroupId()).append("\n");
        return sb.toString();
    }

    public String toExtStringWithoutBody() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.toStringWithoutBody());
        sb.append("\tConcreteType: ").append(getConcreteType().toString());
        sb.append("\tCompress: ").append(getCompressMode()).append("\n");
        sb.append("\tSendOnceMessage: ").append(this.isSendOnceMessage()).append("\n");
        sb.append("\tHostName: ").append(getPublisherHostName()).append("\n");
        return sb.toString();
    }

    public String toFullStringWithoutBody() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.toExtStringWithoutBody());
        sb.append("\tGMTCreate: ").append(StringTools.long2TimeString(getGMTCreate())).append("\n");
        sb.append("\tGMTLastDeliver: ").append(StringTools.long2TimeString(getGMTLastDelivery())).append("\n");
        sb.append("\tDeliverCount: ").append(getDeliverCount()).append("\n");
        sb.append("\tTimeToLive: ").append(getTimeToLive()).append("\n");
        sb.append("\tDLQTime: ").append(getDLQTime()).append("\n");
        sb.append("\tOutOfTime:").append(getPostTimeout()).append("\n");
        sb.append("\tPriority:").append(getPriority()).append("\n");
        sb.append("\tPostDelayTime:").append(this.getPostDelayTime()).append("\n");
        return sb.toString();
    }

    public static final String ENTRY_SPLIT = "\u0001";
    public static final String KEY_VALUE_SPLIT = "\u0002";

    public byte getByteProperty(String property) throws Exception {
        String value = this.userDefinedProperties.get(property);
        if (null == value) {
            throw new Exception("用户没有设置该属性：" + property);
        }
        return Byte.parseByte(value);
    }

    public short getShortProperty(String property) throws Exception {
        String value = this.userDefinedProperties.get(property);
        if (null == value) {
            throw new Exception("用户没有设置该属性：" + property);
        }
        return Short.parseShort(value);
    }

    public int getIntProperty(String property) throws Exception {
        String value = this.userDefinedProperties.get(property);
        if (null == value) {
            throw new Exception("用户没有设置该属性：" + property);
        }
        return Integer.parseInt(value);
    }

    public long getLongProperty(String property) throws Exception {
        String value = this.userDefinedProperties.get(property);
        if (null == value) {
            throw new Exception("用户没有设置该属性：" + property);
        }
        return Long.parseLong(value);
    }

    public float getFloatProperty(String property) throws Exception {
        String value = this.userDefinedProperties.get(property);
        if (null == value) {
            throw new Exception("用户没有设置该属性：" + property);
        }
        return Float.parseFloat(value);
    }

    public double getDoubleProperty(String property) throws Exception {
        String value = this.userDefinedProperties.get(property);
        if (null == value) {
            throw new Exception("用户没有设置该属性：" + property);
        }
        return Double.parseDouble(value);
    }

    public boolean getBooleanProperty(String property) throws Exception {
        String value = this.userDefinedProperties.get(property);
        if (null == value) {
            throw new Exception("用户没有设置该属性：" + property);
        }
        return Boolean.parseBoolean(value);
    }

    public String getStringProperty(String property) throws Exception {
        return this.userDefinedProperties.get(property);
    }

    public void setByteProperty(String property, byte value) {
        check(property);
        this.userDefinedProperties.put(property, String.valueOf(value));
    }

    public void setShortProperty(String property, short value) {
        check(property);
        this.userDefinedProperties.put(property, String.valueOf(value));
    }

    public void setIntProperty(String property, int value) {
        check(property);
        this.userDefinedProperties.put(property, String.valueOf(value));
    }

    public void setLongProperty(String property, long value) {
        check(property);
        this.userDefinedProperties.put(property, String.valueOf(value));
    }

    public void setFloatProperty(String property, float value) {
        check(property);
        this.userDefinedProperties.put(property, String.valueOf(value));
    }

    public void setDoubleProperty(String property, double value) {
        check(property);
        this.userDefinedProperties.put(property, String.valueOf(value));
    }

    public void setBooleanProperty(String property, boolean value) {
        check(property);
        this.userDefinedProperties.put(property, String.valueOf(value));
    }

    public void setStringProperty(String property, String value) {
        check(property);
        check(value);
        this.userDefinedProperties.put(property, value);
    }

    public boolean propertyExists(String property) {
        return this.userDefinedProperties.containsKey(property);
    }

    public Set<String> getPropertyNames() {
        return this.userDefinedProperties.keySet();
    }

    public int getFlag() {
        return flag;
    }

    void setFlag(int flag) {
        this.flag = flag;
    }

    public Map<String, String> getProperties() {
        return this.userDefinedProperties;
    }
    
    public void clearProperties(){
        this.userDefinedProperties.clear();
    }
    
    void setUserDefinedProperties(Map<String, String> userDefinedProperties){
        this.userDefinedProperties.clear();
        if( userDefinedProperties != null){
            this.userDefinedProperties.putAll(userDefinedProperties);
        }
    }

    public boolean isCommitted() {
        return committed;
    }

    public void setCommitted(boolean committed) {
        this.committed = committed;
    }

    public long getBornTime() {
        return bornTime;
    }

    void setBornTime(long bornTime) {
        this.bornTime = bornTime;
    }

    public int getPostTimeout() {
        return postTimeout;
    }

    public void setPostTimeout(int postTimeout) {
        this.postTimeout = postTimeout;
    }

    public int getClientPostTimeout() {
        return clientPostTimeout;
    }

    public void setClientPostTimeout(int clientPostTimeout) {
        this.clientPostTimeout = clientPostTimeout;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        if (priority < 1 || priority > 10) {
            throw new IllegalArgumentException("消息优先级的取值必须是1 - 10之间.");
        }
        this.priority = priority;
    }

    public int getVersion() {
        return version;
    }

    void setVersion(int version) {
        this.version = version;
    }

    /**
     * 消息具体的类型
     */
    public static enum MessageClassType {
        /**
         * 字符串类型的Message
         */
        StringMessage,
        /**
         * bytes类型的Message
         */
        BytesMessage,
        /**
         * 复合型的Message
         */
        PackagedMessage,
        /**
         * Stream形式类型的Message
         */
        StreamMessage,
        /**
         * Object形式类型的Message
         */
        ObjectMessage;

        @Override
        public String toString() {
            switch (this) {
            case StringMessage:
                return "StringMessage";
            case BytesMessage:
                return "BytesMessage";
            case PackagedMessage:
                return "PackagedMessage";
            case StreamMessage:
                return "StreamMessage";
            case ObjectMessage:
                return "ObjectMessage";
            }
            return "Unknown type!";
        }

        public byte toByte() {
            switch (this) {
            case StringMessage:
                return 0;
            case BytesMessage:
            case PackagedMessage:
                return 1;
            case StreamMessage:
                return 3;
            case ObjectMessage:
                return 2;
            }
            throw new IllegalArgumentException("Wrong argument: 现在只支持BytesMessage，StringMessage，PackagedMessage");
        }

        public static MessageClassType parseByte(byte type) {
            switch (type) {
            case 0:
                return StringMessage;
            case 1:
                return BytesMessage;
            case 2:
                return ObjectMessage;
            case 3:
                return StreamMessage;
            }
            throw new IllegalArgumentException("Wrong argument: 0--StringMessage, 1--BytesMessage, 2--ObjectMessage, 3--StreamMessage");
        }
    }

    /**
     * 字符编码
     */
    public static enum Charset {
        GBKCharset, UTF8Charset;

        @Override
        public String toString() {
            switch (this) {
            case GBKCharset:
                return "GBK";
            case UTF8Charset:
                return "utf-8";
            }
            return "Unknown type!";
        }

        public byte toByte() {
            switch (this) {
            case GBKCharset:
                return 0;
            case UTF8Charset:
                return 1;
            }
            throw new IllegalArgumentException("Wrong argument: 现在只支持GBKCharset.和UTF8Charset");
        }

        public static Charset parseByte(byte type) {
            switch (type) {
            case 0:
                return GBKCharset;
            case 1:
                return UTF8Charset;
            }
            throw new IllegalArgumentException("Wrong argument: 0--GBKCharset.1--UTF8Charset");
        }
    }

    /**
     * 是否启用compress消息一般应用于bytes
     */
    public static enum CompressMode {
        /**
         * 不压缩
         */
        NoneCompress,

        /**
         * 采用zlib压缩
         */
        ZLIBCompress;

        @Override
        public String toString() {
            switch (this) {
            case NoneCompress:
                return "NoneCompress";
            case ZLIBCompress:
                return "ZLIBCompress";
            }
            return "Unknown type!";
        }

        public byte toByte() {
            switch (this) {
            case NoneCompress:
                return 0;
            case ZLIBCompress:
                return 1;
            }
            throw new IllegalArgumentException("Wrong argument: NoneCompress, ZLIBCompress.");
        }

        public static CompressMode parseByte(byte type) {
            switch (type) {
            case 0:
                return NoneCompress;
            case 1:
                return ZLIBCompress;
            }
            throw new IllegalArgumentException("Wrong argument: 0--NoneCompress, 1--ZLIBCompress.");
        }
    }

    private boolean committed;

    private byte[] messageId = null;
    private String groupId;
    // 消息主题
    private String topic;
    // 消息类型
    private String messageType;
    // 创建时间
    private long GMTCreate;
    // 上次传递时间
    private long GMTLastDelivery;
    // 投递次数
    private short deliveryCount;
    // 存活时间
    private int timeToLive;
    // 进入死信队列时间
    private int dlqTime;
    // 主机名
    private String publisherHostName;

    // 创建时间
    private long bornTime;

    private int postTimeout;

    // 客户端发送超时时间，不参与序列化
    private transient int clientPostTimeout = 3000;

    // 版本号，默认是1
    private int version = 1;

    // 优先级范围从1到10
    private int priority = 5;

    // 压缩模式、字符编码、单发标记及消息类型等标志位，由FlagTranslator读写
    private int flag;

    private long postDelayTime;//暂时让消息不可见的时间

    // user's biz properties
    Map<String, String> userDefinedProperties = new HashMap<String, String>();

    private String targetGroup;//处理消息的目标分组

    private String replyToTopic;

    private long replyId = 0;

    private String replyToMessageType;

    private String[] replyWhenDeliveredGroups;//回复消息到指定分组

    public abstract Message innerToSendType(MessageProperties properties);

    public Message toSendType(MessageProperties properties) {

        if (null == this.getMessageId()) {
            this.setMessageId(UniqId.getInstance().getUniqIDHash());   
        }

        Message msg = innerToSendType(properties);

        if (msg instanceof BytesMessage) {
            BytesMessage bytesMsgResult = (BytesMessage) msg;
            if (bytesMsgResult.getBody().length >= properties.getCompressSize()) {
                return MessageConverter.compress(bytesMsgResult);
            }
        }

        return msg;
    }

    public abstract Message innerToProcessType();

    public Message toProcessType() {
        if (this instanceof BytesMessage && 
            this.getCompressMode() != Message.CompressMode.NoneCompress) {
            MessageConverter.uncompress((BytesMessage) this);
        }
        return innerToProcessType();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (GMTCreate ^ (GMTCreate >>> 32));
        result = prime * result + (int) (GMTLastDelivery ^ (GMTLastDelivery >>> 32));
        result = prime * result + (int) (bornTime ^ (bornTime >>> 32));
        result = prime * result + (committed ? 1231 : 1237);
        result = prime * result + deliveryCount;
        result = prime * result + dlqTime;
        result = prime * result + flag;
        result = prime * result + ((groupId == null) ? 0 : groupId.hashCode());
        result = prime * result + Arrays.hashCode(messageId);
        result = prime * result + ((messageType == null) ? 0 : messageType.hashCode());
        result = prime * result + (int) (postDelayTime ^ (postDelayTime >>> 32));
        result = prime * result + postTimeout;
        result = prime * result + priority;
        result = prime * result + ((publisherHostName == null) ? 0 : publisherHostName.hashCode());
        result = prime * result + (int) (replyId ^ (replyId >>> 32));
        result = prime * result + ((replyToMessageType == null) ? 0 : replyToMessageType.hashCode());
        result = prime * result + ((replyToTopic == null) ? 0 : replyToTopic.hashCode());
        result = prime * result + Arrays.hashCode(replyWhenDeliveredGroups);
        result = prime * result + ((targetGroup == null) ? 0 : targetGroup.hashCode());
        result = prime * result + timeToLive;
        result = prime * result + ((topic == null) ? 0 : topic.hashCode());
        result = prime * result + ((userDefinedProperties == null) ? 0 : userDefinedProperties.hashCode());
        result = prime * result + version;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Message other = (Message) obj;
        if (GMTCreate != other.GMTCreate)
            return false;
        if (GMTLastDelivery != other.GMTLastDelivery)
            return false;
        if (bornTime != other.bornTime)
            return false;
        if (committed != other.committed)
            return false;
        if (deliveryCount != other.deliveryCount)
            return false;
        if (dlqTime != other.dlqTime)
            return false;
        if (flag != other.flag)
            return false;
        if (groupId == null) {
            if (other.groupId != null)
                return false;
        } else if (!groupId.equals(other.groupId))
            return false;
        if (!Arrays.equals(messageId, other.messageId))
            return false;
        if (messageType == null) {
            if (other.messageType != null)
                return false;
        } else if (!messageType.equals(other.messageType))
            return false;
        if (postDelayTime != other.postDelayTime)
            return false;
        if (postTimeout != other.postTimeout)
            return false;
        if (priority != other.priority)
            return false;
        if (publisherHostName == null) {
            if (other.publisherHostName != null)
                return false;
        } else if (!publisherHostName.equals(other.publisherHostName))
            return false;
        if (replyId != other.replyId)
            return false;
        if (replyToMessageType == null) {
            if (other.replyToMessageType != null)
                return false;
        } else if (!replyToMessageType.equals(other.replyToMessageType))
            return false;
        if (replyToTopic == null) {
            if (other.replyToTopic != null)
                return false;
        } else if (!replyToTopic.equals(other.replyToTopic))
            return false;
        if (!Arrays.equals(replyWhenDeliveredGroups, other.replyWhenDeliveredGroups))
            return false;
        if (targetGroup == null) {
            if (other.targetGroup != null)
                return false;
        } else if (!targetGroup.equals(other.targetGroup))
            return false;
        if (timeToLive != other.timeToLive)
            return false;
        if (topic == null) {
            if (other.topic != null)
                return false;
        } else if (!topic.equals(other.topic))
            return false;
        if (userDefinedProperties == null) {
            if (other.userDefinedProperties != null)
                return false;
        } else if (!isDefinedPropertiesEquals(userDefinedProperties, other.userDefinedProperties))
            return false;
        if (version != other.version)
            return false;
        return true;
    }
    
    
    private static <K, V> boolean isDefinedPropertiesEquals(Map<K,V> currProperties, Map<K,V> otherProperties){
        if(currProperties.size() != otherProperties.size()) {
            return false;
        }
        
        for(Map.Entry<K, V> entry : currProperties.entrySet()) {
            if(!otherProperties.containsKey(entry.getKey())) {
                return false;
            }
            if(!otherProperties.get(entry.getKey()).equals(entry.getValue())) {
                return false;
            }
        }
        
        return true;
    }

}
