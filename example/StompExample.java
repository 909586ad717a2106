/*
 * The library's example: what a broker's connection handler does with the STOMP codec.
 * It decodes a client's SEND frame that asks for a receipt, answers it with a RECEIPT frame,
 * delivers the message to a subscriber as a MESSAGE frame, and prints each frame.
 * Run from the project root: mvn -B -q compile exec:exec@example
 */
import com.taobao.pushit.notify.message.Message;
import com.taobao.pushit.notify.remoting.core.buffer.IoBuffer;
import com.taobao.pushit.notify.remoting.core.codec.stomp.StompProtocolCodecFactory;
import com.taobao.pushit.notify.remoting.core.command.ResponseStatus;
import com.taobao.pushit.notify.remoting.core.command.request.DeliverMessageCommand;
import com.taobao.pushit.notify.remoting.core.command.request.SendMessageCommand;
import com.taobao.pushit.notify.remoting.core.command.response.MessageAckCommand;
import com.taobao.pushit.notify.remoting.core.core.Session;
import com.taobao.pushit.notify.tools.FlagTranslator;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StompExample {

    public static void main(String[] args) {
        StompProtocolCodecFactory codec = new StompProtocolCodecFactory();
        // The same session must be passed to every decode call, because the decoder keeps its
        // partial frame there between calls.
        Session session = new MapSession();

        // A UTF-8 string message, as a client's flag header gives it
        int flag = FlagTranslator.setBackCharset(
                FlagTranslator.setBackConcreteType(0, Message.MessageClassType.StringMessage),
                Message.Charset.UTF8Charset);
        // The frame has no content-length header, so its body ends at the trailing \0. The receipt
        // header is what the broker answers with a RECEIPT frame.
        String clientFrame = "SEND\n"
                + "destination:/orders/created\n"
                + "groupId:order-service\n"
                + "bornTime:" + System.currentTimeMillis() + "\n"
                + "committed:true\n"
                + "flag:" + flag + "\n"
                + "receipt:client-receipt-1\n"
                + "\n"
                + "order 42 created\0";
        print("client -> broker", clientFrame.getBytes(StandardCharsets.UTF_8));

        // The decoder takes one step per call and returns null until the frame is complete
        IoBuffer in = IoBuffer.wrap(clientFrame.getBytes(StandardCharsets.UTF_8));
        Object decoded;
        int position;
        // The loop stops once a command comes back, or when a call consumed nothing. Without the
        // position check, an incomplete frame would loop forever.
        do {
            position = in.position();
            decoded = codec.getDecoder().decode(in, session);
        } while (decoded == null && in.position() != position);
        // If the input ran out before the frame was complete, decoded is null, and
        // send.getMessage() on the next line throws NullPointerException.
        SendMessageCommand send = (SendMessageCommand) decoded;
        Message message = send.getMessage();

        MessageAckCommand ack = new MessageAckCommand(send, ResponseStatus.NO_ERROR, null,
                message.getMessageId());
        print("broker -> client", codec.getEncoder().encode(ack, session));

        DeliverMessageCommand deliver = new DeliverMessageCommand(message);
        print("broker -> subscriber", codec.getEncoder().encode(deliver, session));
    }

    private static void print(String direction, IoBuffer buffer) {
        // Reading moves the buffer's position to its limit, so an encoded buffer can be printed
        // only once.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        print(direction, bytes);
    }

    private static void print(String direction, byte[] frame) {
        System.out.println("--- " + direction);
        // \0 is shown as ^@ so the frame terminator is visible in the output.
        System.out.println(new String(frame, StandardCharsets.UTF_8).replace("\0", "^@"));
    }

    /** The network layer's part: a session that keeps the decoder's state. */
    static class MapSession implements Session {
        private final Map<String, Object> attributes = new HashMap<String, Object>();

        public Object getAttribute(String key) {
            return attributes.get(key);
        }

        public void setAttribute(String key, Object value) {
            attributes.put(key, value);
        }
    }
}
