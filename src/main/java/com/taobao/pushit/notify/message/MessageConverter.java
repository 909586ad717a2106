/*
 * Converts notify messages between their typed forms and the byte-body form, and compresses or
 * decompresses byte bodies with zlib. Conversions to bytes or to string build a fresh message with
 * a new unique id, copy the source's properties, and record the source kind as origin type.
 * Conversions back to stream or object form keep the bytes message's id and use concrete type
 * BytesMessage with the typed origin. toSendTypeMessage puts stream buffers into write state,
 * recursing into packages, so that toBytesMessage(StreamMessage) can later flip them. compress and
 * uncompress change the body and compress mode of the message they receive and return that same
 * instance.
 */
package com.taobao.pushit.notify.message;

import com.taobao.pushit.notify.client.exception.NotifyClientCodecException;
import com.taobao.pushit.notify.tools.StringTools;
import com.taobao.pushit.notify.utils.LoggerPrefix;
import com.taobao.pushit.notify.utils.UniqId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.log4j.Logger;

public final class MessageConverter {
    private static final Logger logger = Logger.getLogger(MessageConverter.class);

    private static final String LogPrefix = LoggerPrefix.makeLogPrefix(MessageConverter.class);

    /**
     * Default entry point; it always requests zlib (deflate) compression.
     */
    static BytesMessage compress(final BytesMessage message) {
        return compress(message, Message.CompressMode.ZLIBCompress);
    }

    /**
     * Any mode other than ZLIBCompress only logs a warning and returns the message untouched, with
     * its compress mode unchanged.
     */
    private static BytesMessage compress(final BytesMessage message, final Message.CompressMode mode) {
        boolean compressed = false;
        if (mode == Message.CompressMode.ZLIBCompress) {

            // Initial capacity is the uncompressed length; the buffer still grows if the deflated
            // output turns out larger, for example with tiny or random bodies.
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(message.getBody().length);

            final DeflaterOutputStream os = new DeflaterOutputStream(baos);

            try {
                final byte[] originBody = message.getBody();
                os.write(originBody);
                // finish writes the last deflated block and the zlib trailer into baos;
                // toByteArray must run after it or the body would be truncated.
                os.finish();
                try {
                    os.close();
                }
                catch (final IOException e) {
                    logger.warn(LogPrefix + "压缩时，IOException", e);
                }
                // The body is replaced in place, and the compress mode changes only after this
                // succeeds, so a failed write leaves the original body and mode together.
                message.setBody(baos.toByteArray());
                compressed = true;
            }
            catch (final IOException e) {
                logger.warn(LogPrefix + "压缩时，IOException", e);
                // Write failures surface as unchecked exceptions, so callers are not forced to
                // handle IOException.
                throw new RuntimeException(LogPrefix + "压缩时，IOException", e);
            }
            finally {
                try {
                    baos.close();
                }
                catch (final IOException e) {
                    // do nothing
                }
            }
        }
        else {
            logger.warn(LogPrefix + "现在还只支持ZLIBCompress压缩模式");
        }

        if (compressed) {
            message.setCompressMode(Message.CompressMode.ZLIBCompress);
        }

        return message;
    }

    static BytesMessage uncompress(final BytesMessage message) {
        boolean uncompressed = false;
        // Assumed expansion factor, used only to size the read chunk and the output buffer's
        // starting capacity.
        final int COMPRESS_RATIO = 8;

        // Messages that are already plain are returned as is, before any stream is opened.
        if (message.getCompressMode() == Message.CompressMode.NoneCompress) {
            return message;
        }

        // Example: a 100-byte zlib body gives an 800-byte chunk; if the inflated data is 2000
        // bytes the loop needs at least three reads and baos grows past 800. An empty body gives
        // size 0, a read into a zero-length array returns 0, and the loop ends at once with an
        // empty body.
        final int size = message.getBody().length * COMPRESS_RATIO;

        if (message.getCompressMode() == Message.CompressMode.ZLIBCompress) {
            final ByteArrayInputStream bais = new ByteArrayInputStream(message.getBody());
            final InflaterInputStream is = new InflaterInputStream(bais);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
            try {
                final byte[] uncompressMessage = new byte[size];
                int len;
                while ((len = is.read(uncompressMessage)) > 0) {
                    baos.write(uncompressMessage, 0, len);
                }
                baos.flush();
                message.setBody(baos.toByteArray());
                uncompressed = true;
            }
            catch (final IOException e) {
                logger.warn(LogPrefix + "解压缩时，IOException", e);
                throw new RuntimeException(LogPrefix + "解压缩时，IOException", e);
            }
            finally {
                try {
                    is.close();
                }
                catch (final IOException e) {
                }
                try {
                    bais.close();
                }
                catch (final IOException e) {
                }
                try {
                    baos.close();
                }
                catch (final IOException e) {
                }
            }
        }
        else {
            // An unknown mode is logged and the message comes back still compressed, with its mode
            // unchanged.
            logger.warn(LogPrefix + "只支持ZLIBCompress压缩模式的解压缩");
        }

        // Marking NoneCompress makes a repeated call return early at the top instead of inflating
        // the body twice.
        if (uncompressed) {
            message.setCompressMode(Message.CompressMode.NoneCompress);
        }

        return message;
    }

    static Message toStringMessage(final BytesMessage fromMessage) {
        // The string form gets a new unique id, not the bytes message's id.
        final StringMessage result = new StringMessage(UniqId.getInstance().getUniqIDHash());
        result.copyPropertiesFrom(fromMessage);

        result.setConcreteType(Message.MessageClassType.StringMessage);
        result.setOriginType(Message.MessageClassType.StringMessage);

        // Bytes are decoded with the charset named by the source message.
        result.setBody(StringTools.bytes2String(fromMessage.getBody(), fromMessage.getCharset().toString()));

        return result;
    }

    static BytesMessage toBytesMessage(final StringMessage fromMessage) {
        final BytesMessage result = new BytesMessage(UniqId.getInstance().getUniqIDHash());
        result.copyPropertiesFrom(fromMessage);

        result.setConcreteType(Message.MessageClassType.BytesMessage);
        // Origin stays StringMessage, so the bytes form still records that it came from a string.
        result.setOriginType(Message.MessageClassType.StringMessage);

        result.setBody(StringTools.string2Bytes(fromMessage.getBody(), fromMessage.getCharset().toString()));

        return result;
    }

    static Message toStreamMessage(final BytesMessage fromMessage) {
        // Keeps the bytes message's id and is made read-only, ready to be read rather than
        // written.
        final StreamMessage result = new StreamMessage(fromMessage.getMessageId());
        result.setWritable(false);
        result.setReadable(true);

        result.copyPropertiesFrom(fromMessage);

        result.setConcreteType(Message.MessageClassType.BytesMessage);
        result.setOriginType(Message.MessageClassType.StreamMessage);
        // ByteBuffer.wrap shares the body array rather than copying it, with position 0 and limit
        // equal to the body length.
        result.setBuffer(ByteBuffer.wrap(fromMessage.getBody()));

        return result;
    }

    public static Message toSendTypeMessage(final Message fromMessage) {
        // Streams become writable with their position at the limit, so the existing content counts
        // as written data and the later flip exposes bytes 0 to limit. Example: a wrapped 10-byte
        // buffer moves to position 10, and flipping it gives position 0, limit 10.
        if (fromMessage instanceof StreamMessage) {
            ((StreamMessage) fromMessage).setWritable(true);
            ((StreamMessage) fromMessage).setReadable(false);
            final ByteBuffer byteBuffer = ((StreamMessage) fromMessage).getByteBuffer();
            byteBuffer.position(byteBuffer.limit());
        }
        else if (fromMessage instanceof PackagedMessage) {
            // getMessageList returns a copy of the list, but its elements are the package's own
            // messages, so the recursive changes reach them.
            final List<Message> messageList = ((PackagedMessage) fromMessage).getMessageList();
            for (final Message subMessage : messageList) {
                toSendTypeMessage(subMessage);
            }
        }

        // Other message kinds pass through unchanged; the same instance is returned in every case.
        return fromMessage;
    }

    static Message toObjectMessage(final BytesMessage fromMessage) {
        final ObjectMessage result = new ObjectMessage(fromMessage.getMessageId());
        result.copyPropertiesFrom(fromMessage);

        result.setConcreteType(Message.MessageClassType.BytesMessage);
        result.setOriginType(Message.MessageClassType.ObjectMessage);

        // The body is read back with Java serialization; any failure becomes a
        // NotifyClientCodecException.
        result.setObject(decodeObject(fromMessage.getBody()));

        return result;
    }

    private static Object decodeObject(final byte[] objContent) {
        Object obj = null;
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            bais = new ByteArrayInputStream(objContent);
            ois = new ObjectInputStream(bais);
            obj = ois.readObject();
        }
        catch (final IOException ex) {
            logger.warn("Failed to decode object.", ex);
            throw new NotifyClientCodecException(ex);
        }
        catch (final ClassNotFoundException ex) {
            logger.warn("Failed to decode object.", ex);
            throw new NotifyClientCodecException(ex);
        }
        finally {
            // The byte stream is closed only when the object stream was created; close failures
            // are logged and not thrown, because the object has already been read.
            if (ois != null) {
                try {
                    ois.close();
                    bais.close();
                }
                catch (final IOException ex) {
                    logger.error("Failed to close stream.", ex);
                }
            }
        }
        return obj;
    }

    public static final Message toBytesMessage(final StreamMessage fromMessage) {
        final BytesMessage result = new BytesMessage(UniqId.getInstance().getUniqIDHash());
        result.copyPropertiesFrom(fromMessage);

        result.setConcreteType(Message.MessageClassType.BytesMessage);
        result.setOriginType(Message.MessageClassType.StreamMessage);

        // flip sets the limit to the write position and the position to 0, so only written bytes
        // are copied; the buffer must be in write state, as toSendTypeMessage leaves it.
        fromMessage.getByteBuffer().flip();
        // mark and the reset below return the position to 0 after the copy, so the stream content
        // can be read again; the limit stays at the flipped value.
        fromMessage.getByteBuffer().mark();

        final byte[] body = new byte[fromMessage.getByteBuffer().remaining()];
        fromMessage.getByteBuffer().get(body);

        result.setBody(body);

        fromMessage.getByteBuffer().reset();

        return result;
    }

    private static byte[] encodeObject(final Object objContent) {
        ByteArrayOutputStream baos = null;
        ObjectOutputStream output = null;
        try {
            // 1024 is only a starting capacity; larger serialized objects grow the buffer.
            baos = new ByteArrayOutputStream(1024);
            output = new ObjectOutputStream(baos);
            output.writeObject(objContent);
        }
        catch (final IOException ex) {
            throw new NotifyClientCodecException(ex);
        }
        finally {
            if (output != null) {
                try {
                    // Closing the object stream before toByteArray flushes its buffered block data
                    // into baos; unlike decoding, close failures here are rethrown.
                    output.close();
                    if (baos != null) {
                        baos.close();
                    }
                }
                catch (final IOException ex) {
                    throw new NotifyClientCodecException(ex);
                }
            }
        }
        return baos.toByteArray();
    }

    public static final Message toBytesMessage(final ObjectMessage fromMessage) {
        final BytesMessage result = new BytesMessage(UniqId.getInstance().getUniqIDHash());
        result.copyPropertiesFrom(fromMessage);

        result.setConcreteType(Message.MessageClassType.BytesMessage);
        result.setOriginType(Message.MessageClassType.ObjectMessage);

        // A null object is replaced on the source message itself by an empty byte array, so the
        // body becomes the serialized form of that array, not an empty body.
        if (null == fromMessage.getObject()) {
            fromMessage.setObject(new byte[0]);
        }

        byte[] body = encodeObject(fromMessage.getObject());
        if (body == null) {
            body = new byte[0];
        }

        result.setBody(body);

        return result;
    }
}
