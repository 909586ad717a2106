/*
 * Checks the STOMP encoder by encoding commands and decoding the output again. Responses are
 * expected to become RECEIPT frames that carry the request's receipt id, a result header and the
 * message id, with the error text as content on failure. Delivered and checked messages become
 * MESSAGE frames with destination, hex message id and raw body, and only the check adds
 * check-message:true. A StompFrame is written as itself, while a heartbeat command or a plain
 * string is refused with NotifyCodecException.
 */
package com.taobao.pushit.notify.remoting.core.codec.stomp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.taobao.pushit.notify.message.BytesMessage;
import com.taobao.pushit.notify.message.Message;
import com.taobao.pushit.notify.remoting.core.codec.exception.NotifyCodecException;
import com.taobao.pushit.notify.remoting.core.command.NotifyCommandFactory;
import com.taobao.pushit.notify.remoting.core.command.ResponseStatus;
import com.taobao.pushit.notify.remoting.core.command.request.CheckMessageCommand;
import com.taobao.pushit.notify.remoting.core.command.request.DeliverMessageCommand;
import com.taobao.pushit.notify.remoting.core.command.request.NotifyHeartBeatCommand;
import com.taobao.pushit.notify.remoting.core.command.request.SendMessageCommand;
import com.taobao.pushit.notify.remoting.core.command.response.MessageAckCommand;
import com.taobao.pushit.notify.remoting.core.command.stomp.StompCommand;
import com.taobao.pushit.notify.remoting.core.command.stomp.StompFrame;
import com.taobao.pushit.notify.remoting.core.core.CodecFactory;
import com.taobao.pushit.notify.tools.FlagTranslator;
import com.taobao.pushit.notify.utils.UniqId;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Commands and frames are encoded to STOMP.
 */
public class StompEncoderTest {

	/**
	 * Supplies both the decoder for the request frames and the encoder under test.
	 */
	private final StompProtocolCodecFactory codec = new StompProtocolCodecFactory();

	private final StompFrames session = new StompFrames();

	/**
	 * Decodes a minimal BytesMessage SEND frame with the given receipt, giving a request whose
	 * receipt each response must echo.
	 */
	private SendMessageCommand decodeSend(String receipt) {
		int flag = FlagTranslator.setBackConcreteType(0, Message.MessageClassType.BytesMessage);
		String frame = "SEND\ndestination:/orders/created\ngroupId:g\nbornTime:1\ncommitted:true\nflag:" + flag
				+ "\nreceipt:" + receipt + "\n\npayload\0";
		return (SendMessageCommand) session.decode(codec.getDecoder(),
				frame.getBytes(StandardCharsets.UTF_8));
	}

	/** Reads an encoded frame back with a decoder of its own. */
	private static StompFrame readBack(CodecFactory.Encoder encoder, Object command) {
		// encode is called with a null session, and the returned IoBuffer is drained into an
		// array.
		byte[] bytes = StompFrames.bytes(encoder.encode(command, null));
		// A new factory and a new StompFrames session keep reading the output apart from the
		// session that decoded the request.
		CodecFactory.Decoder reader = new StompProtocolCodecFactory().getDecoder();
		return ((StompCommand) new StompFrames().decode(reader, bytes)).getFrame();
	}

	@Test
	public void responsesBecomeReceiptFramesWithTheClientsReceiptId() {
		SendMessageCommand send = decodeSend("r-7");
		byte[] messageId = send.getMessage().getMessageId();

		StompFrame receipt = readBack(codec.getEncoder(),
				new MessageAckCommand(send, ResponseStatus.NO_ERROR, null, messageId));
		assertEquals(Stomp.Responses.RECEIPT, receipt.getAction());
		assertEquals("r-7", receipt.getHeader(Stomp.Headers.Response.RECEIPT_ID));
		// result is "true" for NO_ERROR and "false" for ERROR. The message id travels as the hex
		// text from UniqId.bytes2string.
		assertEquals("true", receipt.getHeader("result"));
		assertEquals(UniqId.getInstance().bytes2string(messageId), receipt.getHeader(Stomp.Headers.Ack.MESSAGE_ID));

		// The factory's boolean ack with ERROR and a reason. The reason is expected back as the
		// frame content, in UTF-8 bytes.
		StompFrame failed = readBack(codec.getEncoder(), new NotifyCommandFactory().createBooleanAckCommand(
				decodeSend("r-8"), ResponseStatus.ERROR, "topic closed"));
		assertEquals("r-8", failed.getHeader(Stomp.Headers.Response.RECEIPT_ID));
		assertEquals("false", failed.getHeader("result"));
		assertArrayEquals("topic closed".getBytes(StandardCharsets.UTF_8), failed.getContent());
	}

	@Test
	public void deliveredAndCheckedMessagesBecomeMessageFrames() {
		// The zero byte inside the body must survive both the encode and the read back.
		BytesMessage message = new BytesMessage(UniqId.getInstance().getUniqIDHash());
		message.setTopic("orders");
		message.setMessageType("created");
		message.setBody(new byte[] { 1, 0, 2 });
		String id = UniqId.getInstance().bytes2string(message.getMessageId());

		StompFrame delivered = readBack(codec.getEncoder(), new DeliverMessageCommand(message));
		assertEquals(Stomp.Responses.MESSAGE, delivered.getAction());
		// The destination is rebuilt as /topic/messageType, the reverse of the decoder's split.
		assertEquals("/orders/created", delivered.getHeader(Stomp.Headers.Message.DESTINATION));
		assertEquals(id, delivered.getHeader(Stomp.Headers.Message.MESSAGE_ID));
		assertArrayEquals(new byte[] { 1, 0, 2 }, delivered.getContent());
		// A plain delivery has no check-message header. A CheckMessageCommand adds it as "true"
		// and keeps the same id and body.
		assertNull(delivered.getHeader("check-message"));

		StompFrame checked = readBack(codec.getEncoder(), new CheckMessageCommand(message, null));
		assertEquals(id, checked.getHeader(Stomp.Headers.Message.MESSAGE_ID));
		assertEquals("true", checked.getHeader("check-message"));
		assertArrayEquals(new byte[] { 1, 0, 2 }, checked.getContent());
	}

	@Test
	public void aFrameIsWrittenAsItsBytesAndOtherCommandsAreRefused() {
		// An ERROR StompFrame passed to the encoder is expected to read back with its header
		// intact.
		StompFrame error = new StompFrame(Stomp.Responses.ERROR);
		error.addHeader(Stomp.Headers.Error.MESSAGE, "bad frame");
		assertEquals("bad frame", readBack(codec.getEncoder(), error).getHeader(Stomp.Headers.Error.MESSAGE));

		// A heartbeat command and an object that is not a command at all are both refused with
		// NotifyCodecException.
		assertThrows(NotifyCodecException.class,
				() -> codec.getEncoder().encode(new NotifyHeartBeatCommand(), null));
		assertThrows(NotifyCodecException.class, () -> codec.getEncoder().encode("text", null));
	}
}
