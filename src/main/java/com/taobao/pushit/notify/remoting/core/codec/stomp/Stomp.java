package com.taobao.pushit.notify.remoting.core.codec.stomp;

/**
 * @Description : Stomp协议的常量定义
 * 
 */
public interface Stomp {
	static final String NULL = "\u0000"; // 空
	static final String NEWLINE = "\n"; // 新行
	public final static String CHARSET = "utf-8";// 设置编码格式为utf-8

	// 定义STOMP命令
	static interface Commands {
		String CONNECT = "CONNECT";
		String SEND = "SEND";
		String DISCONNECT = "DISCONNECT";
		String SUBSCRIBE = "SUB";
		String UNSUBSCRIBE = "UNSUB";
		String BEGIN_TRANSACTION = "BEGIN";
		String COMMIT_TRANSACTION = "COMMIT";
		String ABORT_TRANSACTION = "ABORT";
		String BEGIN = "BEGIN";
		String COMMIT = "COMMIT";
		String ABORT = "ABORT";
		String ACK = "ACK";
	}

	// 定义STOMP响应
	static interface Responses {
		String CONNECTED = "CONNECTED";
		String ERROR = "ERROR";
		String MESSAGE = "MESSAGE";
		String RECEIPT = "RECEIPT";
	}

	// 定义STOMP命令的参数
	static interface Headers {
		// 定义分割符号
		static final String SEPERATOR = ":";

		// 请求标识
		static final String RECEIPT_REQUESTED = "receipt";

		// 内容真实长度
		static final String CONTENT_LENGTH = "content-length";

		// 每条连接登录命令的参数
		static interface Connect {
			static final String LOGIN = "login"; // 用户名
			static final String PASSCODE = "passcode"; // 密码
			static final String CLIENT_ID = "client-id";// 系统标识
			static final String REQUEST_ID = "request-id"; // 请求标识
		}

		// 取消订阅命令的参数
		static interface Unsubscribe {
			static final String DESTINATION = "destination"; // 目标地址
			static final String WATER_MARK = "waterMark";
			static final String GROUP_ID = "groupId";
		}

		// 订阅命令的参数
		static interface Subscribe {
			static final String DESTINATION = "destination";
			static final String WATER_MARK = "waterMark";
			static final String GROUP_ID = "groupId";
		}

		// 消息命令的参数
		static interface Message {
			static final String MESSAGE_ID = "message-id";
			static final String DESTINATION = "destination"; // 消息主题:/[topic]/[messageType]
			static final String FLAG = "flag";
			static final String GROUP_ID = "groupId";
			static final String BORN_TIME = "bornTime";
			static final String COMMITTED = "committed";
			static final String PRIORITY = "priority";
			static final String TIMETOLIVE = "timeToLive";
			static final String DLQ_TIME = "dlqTime";
			static final String POST_TIMEOUT = "postTimeout";
			static final String POST_DELAYTIME = "postDelayTime";
			static final String PUBLISHER_HOSTNAME = "publisherHostName";// publisher主机名
			static final String GMT_CREATED = "GMTCreate";// 创建时间
			static final String GMT_LAST_DELIVERY = "GMTLastDelivery";// 最后推送时间
			static final String DELIVERY_COUNT = "deliveryCount";// 推送个数
		}

		// SEND命令中头部的key定义
		static interface Send {
			static final String MESSAGE_ID = "message-id";
			static final String DESTINATION = "destination";
			static final String FLAG = "flag";
			static final String GROUP_ID = "groupId";
			static final String BORN_TIME = "bornTime";
			static final String COMMITTED = "committed";
			static final String PRIORITY = "priority";
			static final String TIMETOLIVE = "timeToLive";
			static final String DLQ_TIME = "dlqTime";
			static final String POST_TIMEOUT = "postTimeout";
			static final String POST_DELAYTIME = "postDelayTime";
			static final String PUBLISHER_HOSTNAME = "publisherHostName";
		}

		// Receipt - Request Header,标识receipt-id和receipt之间的关系
		static interface Response {
			static final String RECEIPT_ID = "receipt-id";
		}

		// connected
		static interface Connected {
			static final String SESSION = "session";
			static final String RESPONSE_ID = "response-id";
		}

		// error
		static interface Error {
			static final String MESSAGE = "message";
		}

		// ack/nack
		static interface Ack {
			static final String MESSAGE_ID = "message-id";
		}
	}
}
