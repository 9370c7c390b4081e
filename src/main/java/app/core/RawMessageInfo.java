/*
 * Describes a message schema through an info string and an object table. The constructor decodes a
 * flag word from the leading characters of the string, and the syntax and wire-format getters read
 * its low two bits.
 */
package app.core;

public final class RawMessageInfo implements MessageInfo {
   public final MessageLite2 defaultInstance;
   public final String info;
   public final Object[] objects;
   public final int flags;

   public RawMessageInfo(MessageLite2 defaultInstance, String info, Object[] objects) {
      this.defaultInstance = defaultInstance;
      this.info = info;
      this.objects = objects;
      // The flags are stored in the leading characters of the info string, 13 bits per character
      // while the character is at or above 0xD800.
      char first = info.charAt(0);
      // A first character below 0xD800 is the whole flag value; for example, a first character of
      // 5 gives flags 5.
      if(first < '\ud800') {
         this.flags = first;
      } else {
         int value = first & 8191;
         int shift = 13;
         int index = 1;

         char next;
         while(true) {
            int nextIndex = index + 1;
            next = info.charAt(index);
            if(next < '\ud800') {
               break;
            }

            value |= (next & 8191) << shift;
            shift += 13;
            index = nextIndex;
         }

         // The first character below 0xD800 ends the run and supplies the top bits. For example,
         // 0xE005 followed by 0x0003 gives 5 | 3 << 13 = 24581.
         this.flags = value | next << shift;
      }

   }

   public final Object[] getObjects() {
      return this.objects;
   }

   public final String getInfo() {
      return this.info;
   }

   @Override
   public final MessageLite2 getDefaultInstance() {
      return this.defaultInstance;
   }

   @Override
   public final int getSyntax() {
      // Bit 0 set gives syntax 1, and clear gives 2. Flags 24581 have bit 0 set, so the result is
      // 1.
      return (this.flags & 1) == 1 ? 1 : 2;
   }

   @Override
   public final boolean isMessageSetWireFormat() {
      // Bit 1 of the flags selects the message-set wire format; flags 24581 leave it clear.
      return (this.flags & 2) == 2;
   }
}
