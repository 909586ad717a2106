/*
 * Checks the STOMP decoder, with StompFrames feeding byte pieces and acting as the session. A SEND
 * frame with the required headers is expected to become a SendMessageCommand. Its message takes
 * topic and type from the destination path and its other fields from headers, or from defaults
 * when a header is absent. Other actions are expected to become StompCommands holding the parsed
 * frame, and a SEND that lacks groupId or bornTime becomes an ERROR frame naming the missing
 * field.
 */
package com.taobao.pushit.notify.remoting.core.codec.stomp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taobao.pushit.notify.message.BytesMessage;
import com.taobao.pushit.notify.message.Message;
import com.taobao.pushit.notify.message.MessageAccessor;
import com.taobao.pushit.notify.message.StringMessage;
import com.taobao.pushit.notify.remoting.core.command.request.SendMessageCommand;
import com.taobao.pushit.notify.remoting.core.command.stomp.StompCommand;
import com.taobao.pushit.notify.remoting.core.core.CodecFactory;
import com.taobao.pushit.notify.tools.FlagTranslator;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * A client's STOMP frame is decoded.
 */
public class StompDecoderTest {

	/**
	 * JUnit creates a new instance for each test method, so each test starts with a fresh decoder
	 * and session.
	 */
	private final CodecFactory.Decoder decoder = new StompProtocolCodecFactory().getDecoder();

	private final StompFrames session = new StompFrames();

	/**
	 * Built from zero with FlagTranslator, this is the flag for a UTF-8 StringMessage. The decoded
	 * message's flag can then be compared with a known value.
	 */
	private static final int UTF8_STRING_FLAG = FlagTranslator.setBackCharset(
			FlagTranslator.setBackConcreteType(0, Message.MessageClassType.StringMessage),
			Message.Charset.UTF8Charset);

	private static byte[] utf8(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void sendFrameFedInTwoPiecesBecomesASendMessageCommand() {
		byte[] frame = utf8("SEND\ndestination:/orders/created\ngroupId:order-service\nbornTime:1234\n"
				+ "committed:true\nflag:" + UTF8_STRING_FLAG + "\npriority:8\nreceipt:r-1\n\n订单 42\0");
		// The body "订单 42" plus NUL is 10 bytes in UTF-8, six of them for the two Chinese
		// characters. Cutting 5 bytes before the end splits the second character, so the first
		// piece is an incomplete frame that the decoder must hold until the rest arrives.
		int split = frame.length - 5;

		Object decoded = session.decode(decoder, Arrays.copyOf(frame, split),
				Arrays.copyOfRange(frame, split, frame.length));

		SendMessageCommand command = (SendMessageCommand) decoded;
		// This frame carries receipt:r-1 and a positive opaque is expected. The next test's frame
		// has no receipt and expects 0.
		assertTrue(command.getOpaque() > 0);
		StringMessage message = (StringMessage) command.getMessage();
		// The destination /orders/created is expected to split into topic "orders" and message
		// type "created".
		assertEquals("orders", message.getTopic());
		assertEquals("created", message.getMessageType());
		assertEquals("order-service", message.getGroupId());
		assertEquals(UTF8_STRING_FLAG, message.getFlag());
		assertEquals(1234, MessageAccessor.getBornTime(message));
		assertTrue(message.isCommitted());
		assertEquals("订单 42", message.getBody());
		assertEquals(8, message.getPriority());
		// These headers are absent from the frame, so the values are defaults: a time-to-live of
		// -1 and the host name text below.
		assertEquals(-1, message.getTimeToLive());
		assertEquals("unknow host", message.getPublisherHostName());
	}

	@Test
	public void bytesBodyWithANulInsideIsReadByItsContentLength() {
		int flag = FlagTranslator.setBackConcreteType(0, Message.MessageClassType.BytesMessage);
		byte[] head = utf8("SEND\ndestination:/files/chunk\ngroupId:g\nbornTime:1\ncommitted:false\nflag:"
				+ flag + "\ncontent-length:3\n\n");
		// The frame is the header plus four zero bytes, and bytes 0 and 2 of the body are then set
		// to 7 and 9. That gives the body 7, 0, 9 and a closing NUL. content-length:3 lets the
		// decoder read past the zero inside the body.
		byte[] frame = Arrays.copyOf(head, head.length + 4);
		frame[head.length] = 7;
		frame[head.length + 2] = 9;

		SendMessageCommand command = (SendMessageCommand) session.decode(decoder, frame);

		// With no receipt header, the opaque is expected to be 0.
		assertEquals(0, command.getOpaque().intValue());
		assertArrayEquals(new byte[] { 7, 0, 9 }, ((BytesMessage) command.getMessage()).getBody());

		// the body is all there but its closing NUL comes in the next piece
		command = (SendMessageCommand) session.decode(decoder, Arrays.copyOf(frame, frame.length - 1),
				new byte[] { 0 });
		assertArrayEquals(new byte[] { 7, 0, 9 }, ((BytesMessage) command.getMessage()).getBody());
	}

	@Test
	public void otherFramesBecomeStompCommands() {
		// CONNECT is not SEND, so it is passed up as a StompCommand whose action and headers can
		// be read by name.
		StompCommand command = (StompCommand) session.decode(decoder,
				utf8("CONNECT\nlogin:admin\nclient-id:c1\n\n\0"));

		assertEquals("CONNECT", command.getFrame().getAction());
		assertEquals("admin", command.getFrame().getHeader(Stomp.Headers.Connect.LOGIN));
		assertEquals("c1", command.getFrame().getHeader(Stomp.Headers.Connect.CLIENT_ID));

		// In a frame with no headers, the blank line follows the action line directly.
		StompCommand noHeaders = (StompCommand) session.decode(decoder, utf8("DISCONNECT\n\n\0"));
		assertEquals("DISCONNECT", noHeaders.getFrame().getAction());
	}

	@Test
	public void sendWithoutRequiredHeadersGivesAnErrorFrame() {
		// This SEND lacks groupId. The expected ERROR frame carries "Null GroupId" in its message
		// header.
		StompCommand noGroup = (StompCommand) session.decode(decoder,
				utf8("SEND\ndestination:/orders/created\nbornTime:1\ncommitted:true\nflag:0\n\nx\0"));
		assertEquals(Stomp.Responses.ERROR, noGroup.getFrame().getAction());
		assertEquals("Null GroupId", noGroup.getFrame().getHeader(Stomp.Headers.Error.MESSAGE));

		StompCommand noBornTime = (StompCommand) session.decode(decoder,
				utf8("SEND\ndestination:/orders/created\ngroupId:g\ncommitted:true\nflag:0\n\nx\0"));
		assertEquals("Null bornTime", noBornTime.getFrame().getHeader(Stomp.Headers.Error.MESSAGE));
		// The ERROR frame for a missing bornTime is expected to have no content.
		assertNull(noBornTime.getFrame().getContent());
	}
}
