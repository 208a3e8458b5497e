package lite.pb;

import a6.a_2;

import com.google.protobuf.b3_2;
import com.google.protobuf.d1_2;
import com.google.protobuf.e1_2;
import com.google.protobuf.l0_2;
import com.google.protobuf.o2_2;
import com.google.protobuf.q_2;
import com.google.protobuf.r_2;
import com.google.protobuf.t1_2;
import com.google.protobuf.w_2;
import com.google.protobuf.z0_2;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Lite$ProtoSelect extends e1_2<Lite$ProtoSelect, a_2> implements o2_2 {
   private int bitField0_;
   public static final int PROTOCOL_FIELD_NUMBER = 1;
   private String protocol_ = "";
   public static final int DATA_FIELD_NUMBER = 2;
   private r_2 data_;
   private byte memoizedIsInitialized = 2;
   private static final Lite$ProtoSelect DEFAULT_INSTANCE;
   private static volatile b3_2<Lite$ProtoSelect> PARSER;

   private Lite$ProtoSelect() {
      this.data_ = r_2.i;
   }

   public boolean hasProtocol() {
      return (this.bitField0_ & 1) != 0;
   }

   public String getProtocol() {
      return this.protocol_;
   }

   public r_2 getProtocolBytes() {
      return r_2.e(this.protocol_);
   }

   private void setProtocol(String protocol) {
      protocol.getClass();
      this.bitField0_ |= 1;
      this.protocol_ = protocol;
   }

   private void clearProtocol() {
      this.bitField0_ &= -2;
      this.protocol_ = getDefaultInstance().getProtocol();
   }

   private void setProtocolBytes(r_2 bytes) {
      this.protocol_ = bytes.n();
      this.bitField0_ |= 1;
   }

   public boolean hasData() {
      return (this.bitField0_ & 2) != 0;
   }

   public r_2 getData() {
      return this.data_;
   }

   private void setData(r_2 data) {
      data.getClass();
      this.bitField0_ |= 2;
      this.data_ = data;
   }

   private void clearData() {
      this.bitField0_ &= -3;
      this.data_ = getDefaultInstance().getData();
   }

   public static Lite$ProtoSelect getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static a_2 newBuilder() {
      return (a_2)DEFAULT_INSTANCE.createBuilder();
   }

   public static a_2 newBuilder(Lite$ProtoSelect prototype) {
      return (a_2)DEFAULT_INSTANCE.createBuilder(prototype);
   }

   public static Lite$ProtoSelect parseFrom(r_2 data) throws t1_2 {
      return e1_2.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static Lite$ProtoSelect parseFrom(r_2 data, l0_2 extensionRegistry) throws t1_2 {
      return e1_2.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static Lite$ProtoSelect parseFrom(w_2 input) throws t1_2 {
      return e1_2.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static Lite$ProtoSelect parseFrom(w_2 input, l0_2 extensionRegistry) throws t1_2 {
      return e1_2.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static Lite$ProtoSelect parseFrom(InputStream input) throws t1_2 {
      return e1_2.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static Lite$ProtoSelect parseFrom(InputStream input, l0_2 extensionRegistry) throws t1_2 {
      return e1_2.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static Lite$ProtoSelect parseDelimitedFrom(InputStream input) throws t1_2 {
      return e1_2.parseDelimitedFrom(DEFAULT_INSTANCE, input);
   }

   public static Lite$ProtoSelect parseDelimitedFrom(InputStream input, l0_2 extensionRegistry) throws t1_2 {
      return e1_2.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static Lite$ProtoSelect parseFrom(ByteBuffer data) throws t1_2 {
      return e1_2.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static Lite$ProtoSelect parseFrom(ByteBuffer data, l0_2 extensionRegistry) throws t1_2 {
      return e1_2.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static Lite$ProtoSelect parseFrom(byte[] data) throws t1_2 {
      return e1_2.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static Lite$ProtoSelect parseFrom(byte[] data, l0_2 extensionRegistry) throws t1_2 {
      return e1_2.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static b3_2<Lite$ProtoSelect> parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }

   @Override
   public final Object dynamicMethod(d1_2 method, Object arg0, Object arg1) {
      switch(method.ordinal()) {
      case 0:
         return this.memoizedIsInitialized;
      case 1:
         this.memoizedIsInitialized = (byte)(arg0 == null ? 0 : 1);
         return null;
      case 2:
         Object[] objects = new Object[]{"bitField0_", "protocol_", "data_"};
         return e1_2.newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0002\u0001\u1508\u0000\u0002\u150a\u0001", objects);
      case 3:
         return new Lite$ProtoSelect();
      case 4:
         return new a_2();
      case 5:
         return DEFAULT_INSTANCE;
      case 6:
         b3_2 parser = PARSER;
         if (parser == null) {
            synchronized(Lite$ProtoSelect.class) {
               parser = PARSER;
               if (parser == null) {
                  parser = new z0_2();
                  PARSER = parser;
               }
            }
         }

         return parser;
      default:
         throw new UnsupportedOperationException();
      }
   }

   // Static accessor for setProtocol
   public static void accessSetProtocol(Lite$ProtoSelect select, String protocol) {
      select.setProtocol(protocol);
   }

   // Static accessor for setData
   public static void accessSetData(Lite$ProtoSelect select, q_2 data) {
      select.setData(data);
   }

   public static Lite$ProtoSelect accessDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   static {
      DEFAULT_INSTANCE = new Lite$ProtoSelect();
      e1_2.registerDefaultInstance(Lite$ProtoSelect.class, DEFAULT_INSTANCE);
   }
}
