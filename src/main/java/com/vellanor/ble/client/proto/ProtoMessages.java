package com.vellanor.ble.client.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The meter's protobuf messages (WeChat AirSync layout) as plain classes on protobuf-java's coded
 * streams. Every field is written, zero values included (proto2 presence), as the meter expects.
 */
public final class ProtoMessages {

	private ProtoMessages() {
	}

	/** A message whose bytes are written through a CodedOutputStream. */
	abstract static class Message {
		abstract void write(CodedOutputStream out) throws IOException;

		public byte[] toByteArray() {
			try {
				java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
				writeTo(bytes);
				return bytes.toByteArray();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		public void writeTo(OutputStream output) throws IOException {
			CodedOutputStream out = CodedOutputStream.newInstance(output);
			write(out);
			out.flush();
		}

		static void writeMessage(CodedOutputStream out, int field, Message message) throws IOException {
			byte[] bytes = message.toByteArray();
			out.writeTag(field, WireFormat.WIRETYPE_LENGTH_DELIMITED);
			out.writeUInt32NoTag(bytes.length);
			out.writeRawBytes(bytes);
		}
	}

	public static final class MessageHeader extends Message {
		private final int seq;

		private MessageHeader(int seq) {
			this.seq = seq;
		}

		public int getSeq() {
			return seq;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		@Override
		void write(CodedOutputStream out) throws IOException {
			out.writeInt32(1, seq);
		}

		public static final class Builder {
			private int seq;

			public Builder setSeq(int seq) {
				this.seq = seq;
				return this;
			}

			public MessageHeader build() {
				return new MessageHeader(seq);
			}
		}
	}

	/** Header and a bytes payload: the reply to the auth request. */
	public static final class CommandMessage extends Message {
		private final MessageHeader header;
		private final ByteString payload;

		private CommandMessage(MessageHeader header, ByteString payload) {
			this.header = header;
			this.payload = payload;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		@Override
		void write(CodedOutputStream out) throws IOException {
			writeMessage(out, 1, header);
			out.writeBytes(2, payload);
		}

		public static final class Builder {
			private MessageHeader header = MessageHeader.newBuilder().build();
			private ByteString payload = ByteString.EMPTY;

			public Builder setHeader(MessageHeader.Builder header) {
				this.header = header.build();
				return this;
			}

			public Builder setPayload(ByteString payload) {
				this.payload = payload;
				return this;
			}

			public CommandMessage build() {
				return new CommandMessage(header, payload);
			}
		}
	}

	/** Header, flag and mode: the reply to the init request. */
	public static final class DeviceInfoMessage extends Message {
		private final MessageHeader header;
		private final int flag;
		private final int mode;

		private DeviceInfoMessage(MessageHeader header, int flag, int mode) {
			this.header = header;
			this.flag = flag;
			this.mode = mode;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		@Override
		void write(CodedOutputStream out) throws IOException {
			writeMessage(out, 1, header);
			out.writeUInt32(2, flag);
			out.writeUInt32(3, mode);
		}

		public static final class Builder {
			private MessageHeader header = MessageHeader.newBuilder().build();
			private int flag;
			private int mode;

			public Builder setHeader(MessageHeader.Builder header) {
				this.header = header.build();
				return this;
			}

			public Builder setFlag(int flag) {
				this.flag = flag;
				return this;
			}

			public Builder setMode(int mode) {
				this.mode = mode;
				return this;
			}

			public DeviceInfoMessage build() {
				return new DeviceInfoMessage(header, flag, mode);
			}
		}
	}

	/** Header and a bytes payload: the reply to a data message. */
	public static final class AckMessage extends Message {
		private final MessageHeader header;
		private final ByteString payload;

		private AckMessage(MessageHeader header, ByteString payload) {
			this.header = header;
			this.payload = payload;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		@Override
		void write(CodedOutputStream out) throws IOException {
			writeMessage(out, 1, header);
			out.writeBytes(2, payload);
		}

		public static final class Builder {
			private MessageHeader header = MessageHeader.newBuilder().build();
			private ByteString payload = ByteString.EMPTY;

			public Builder setHeader(MessageHeader.Builder header) {
				this.header = header.build();
				return this;
			}

			public Builder setPayload(ByteString payload) {
				this.payload = payload;
				return this;
			}

			public AckMessage build() {
				return new AckMessage(header, payload);
			}
		}
	}

	/** A data message from the meter: field 2 holds its text; other fields are skipped. */
	public static final class ResponseMessage {
		private final ByteString data;

		private ResponseMessage(ByteString data) {
			this.data = data;
		}

		public ByteString getData() {
			return data;
		}

		public static ResponseMessage parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
			if (bytes == null) {
				throw new InvalidProtocolBufferException("no message");
			}
			CodedInputStream in = CodedInputStream.newInstance(bytes);
			ByteString data = ByteString.EMPTY;
			try {
				int tag;
				while ((tag = in.readTag()) != 0) {
					if (WireFormat.getTagFieldNumber(tag) == 2 && WireFormat.getTagWireType(tag) == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
						data = in.readBytes();
					} else if (!in.skipField(tag)) {
						break;
					}
				}
			} catch (InvalidProtocolBufferException e) {
				throw e;
			} catch (IOException e) {
				throw new InvalidProtocolBufferException(e);
			}
			return new ResponseMessage(data);
		}
	}
}
