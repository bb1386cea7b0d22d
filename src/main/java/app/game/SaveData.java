/*
 * Keeps game settings and progress in one RMS record, encoded through a byte buffer and a cursor
 * pos. save() writes 12 booleans of one byte each, 12 ints, 16 slot ints and the canvas scene
 * index, all little-endian, 128 bytes in total, then store() replaces the store; load() reads them
 * back in the same order through openStore(). load() and save() must list the fields in identical
 * order, since the record carries no tags. The constructor loads once; a missing record is rebuilt
 * from reset() defaults, and an exception while loading deletes the store.
 */
package app.game;

import javax.microedition.rms.RecordStore;

public class SaveData {
   private int pos;
   private RecordStore recordStore;
   int[] slots;
   boolean paused;
   boolean firstRunFlag;
   int turn;
   int moves;
   int spareValue;
   private byte[] data;
   boolean autoAim;
   int credits;
   int level;
   int lives;
   boolean firstRun;
   String playerName;
   GameCanvas game;
   boolean endingSeen;
   int stage;
   private static final int BUFFER_SIZE = 4096;
   boolean vibrate;

   int gold;
   int power;
   private static final byte FORMAT_VERSION = 1;
   private static final String STORE_NAME = "MET_NURT_RMS";
   boolean musicOn;
   int money;
   boolean hintsOff = false;
   boolean introSeen;
   int maxLevel;
   boolean soundOn;
   boolean tutorialDone;
   int speedLevel;
   boolean helpShown;

   public SaveData(GameCanvas game) {
      // Defaults for a new object; load() overwrites them when a record exists, and openStore()
      // replaces most through reset() when none does.
      this.firstRunFlag = true;
      this.playerName = "霍元甲";
      this.power = 97;
      this.money = 200;
      this.gold = 0;
      this.slots = new int[16];
      this.game = game;
      this.data = new byte[4096];

      try {
         // A record shorter than 128 bytes makes readByte() throw ArrayIndexOutOfBoundsException,
         // which lands here and deletes the store.
         this.load();
      } catch (Exception e) {
         this.wipeStore();
      }

   }

   private void wipeStore() {
      try {
         RecordStore.deleteRecordStore(STORE_NAME);
      } catch (Exception e) {
         e.printStackTrace();
      }

      System.out.println("RMS deleted successfully!");
   }

   private boolean readBoolean() {
      return this.readByte() == 1;
   }

   private byte readByte() {
      return this.data[this.pos++];
   }

   private char readChar() {
      // Low byte first; masking with 255 stops a negative byte's sign extension from filling the
      // high bits.
      return (char)((char)this.readByte() & 255 | (char)this.readByte() << 8 & '\uff00');
   }

   public void load() {
      // On false the fields already hold the reset() defaults and a new record has been written,
      // so nothing is read.
      if (this.openStore()) {
         this.firstRunFlag = this.readBoolean();
         this.hintsOff = this.readBoolean();
         this.paused = this.readBoolean();
         this.musicOn = this.readBoolean();
         this.autoAim = this.readBoolean();
         this.vibrate = this.readBoolean();
         this.soundOn = this.readBoolean();
         this.introSeen = this.readBoolean();
         this.helpShown = this.readBoolean();
         this.tutorialDone = this.readBoolean();
         this.endingSeen = this.readBoolean();
         this.firstRun = this.readBoolean();
         this.stage = this.readInt();
         this.level = this.readInt();
         this.gold = this.readInt();
         this.power = this.readInt();
         this.money = this.readInt();
         this.lives = this.readInt();
         this.spareValue = this.readInt();
         this.moves = this.readInt();
         this.turn = this.readInt();
         this.speedLevel = this.readInt();
         this.credits = this.readInt();
         this.maxLevel = this.readInt();

         for(int i = 0; i < 16; ++i) {
            this.slots[i] = this.readInt();
         }

         // Read last, so the scene index changes only after every earlier field decoded.
         this.game.sceneIndex = this.readInt();
      }
   }

   // little-endian
   private int readInt() {
      // Each shifted byte is sign-extended, so each term is masked to its own 8 bits; e.g. bytes
      // 0x2C, 0x01, 0x00, 0x00 read as 300.
      return this.readByte() & 255 | this.readByte() << 8 & '\uff00' | this.readByte() << 16 & 16711680 | this.readByte() << 24 & -16777216;
   }

   private boolean openStore() {
      try {
         // Passing false means no creation: a missing store throws and takes the reset path below.
         this.recordStore = RecordStore.openRecordStore(STORE_NAME, false);
         // Reads ID 1, the ID of the first record added to a freshly created store, which is what
         // store() produces. The buffer becomes the returned array, so its length sets the bounds
         // for later reads and writes.
         this.data = this.recordStore.getRecord(1);
         this.recordStore.closeRecordStore();
         this.recordStore = null;
         this.pos = 0;
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         try {
            // recordStore may still be null here; the inner catch swallows that exception too.
            this.recordStore.closeRecordStore();
         } catch (Exception notOpen) {
         }
         this.recordStore = null;
         this.reset();
         // Writes the defaults at once so the next launch finds a record.
         this.save();
         this.pos = 0;
         return false;
      }
   }

   private String readString() {
      // A string is a 4-byte length followed by that many UTF-8 bytes, matching writeString(); a
      // decoding failure returns null.
      byte[] bytes = new byte[this.readInt()];

      for(int i = 0; i < bytes.length; ++i) {
         bytes[i] = this.readByte();
      }

      try {
         return new String(bytes, "UTF-8");
      } catch (Exception e) {
         return null;
      }
   }

   public void reset() {
      this.paused = false;
      this.musicOn = true;
      this.soundOn = true;
      this.vibrate = true;
      this.autoAim = true;
      this.tutorialDone = true;
      this.helpShown = true;
      this.introSeen = true;
      this.endingSeen = true;
      this.firstRun = true;
      this.stage = 1;
      this.playerName = "霍元甲";
      this.level = 1;
      this.gold = 0;
      // power and money start equal; firstRunFlag, hintsOff and slots 5 to 15 keep their current
      // values.
      this.power = this.money = Renderer.startingGold(this.level);
      this.lives = Renderer.startingLives(this.level);
      this.spareValue = Renderer.startingSpare(this.level);
      this.moves = 10;
      this.turn = 0;
      this.speedLevel = 1;
      this.credits = 1;
      this.maxLevel = 1;
      this.slots[0] = 5;
      this.slots[1] = 1;
      this.slots[2] = 1;
      this.slots[3] = 1;
      this.slots[4] = 1;
   }

   private void writeBoolean(boolean value) {
      this.writeByte((byte)(value ? 1 : 0));
   }

   private void writeByte(byte value) {
      this.data[this.pos] = value;
      ++this.pos;
   }

   private void writeChar(char value) {
      this.writeByte((byte)(value & 255));
      this.writeByte((byte)((value & '\uff00') >> 8));
   }

   public void save() {
      // Rewinds the cursor so every save overwrites the buffer from byte 0.
      this.pos = 0;
      this.writeBoolean(this.firstRunFlag);
      this.writeBoolean(this.hintsOff);
      this.writeBoolean(this.paused);
      this.writeBoolean(this.musicOn);
      this.writeBoolean(this.autoAim);
      this.writeBoolean(this.vibrate);
      this.writeBoolean(this.soundOn);
      this.writeBoolean(this.introSeen);
      this.writeBoolean(this.helpShown);
      this.writeBoolean(this.tutorialDone);
      this.writeBoolean(this.endingSeen);
      this.writeBoolean(this.firstRun);
      this.writeInt(this.stage);
      this.writeInt(this.level);
      this.writeInt(this.gold);
      this.writeInt(this.power);
      this.writeInt(this.money);
      this.writeInt(this.lives);
      this.writeInt(this.spareValue);
      this.writeInt(this.moves);
      this.writeInt(this.turn);
      this.writeInt(this.speedLevel);
      this.writeInt(this.credits);
      this.writeInt(this.maxLevel);

      for(int i = 0; i < 16; ++i) {
         this.writeInt(this.slots[i]);
      }

      this.writeInt(this.game.sceneIndex);
      // store() writes the whole buffer, including any bytes past the 128 just encoded.
      this.store();
   }

   // little-endian
   private void writeInt(int value) {
      this.writeByte((byte)(value & 255));
      // The cast to byte keeps the low 8 bits, so 300 is written as 0x2C, 0x01, 0x00, 0x00.
      this.writeByte((byte)((value & '\uff00') >> 8));
      this.writeByte((byte)((value & 16711680) >> 16));
      this.writeByte((byte)((value & -16777216) >> 24));
   }

   private void store() {
      try {
         // Deleting first means the following addRecord goes into a fresh store and gets ID 1, the
         // one openStore() reads; a missing store here only prints the exception.
         RecordStore.deleteRecordStore(STORE_NAME);
      } catch (Exception e) {
         System.out.println("DELETE2: " + e);
      }

      try {
         this.recordStore = RecordStore.openRecordStore(STORE_NAME, true);
         this.recordStore.addRecord(this.data, 0, this.data.length);
         this.recordStore.closeRecordStore();
         this.recordStore = null;
      } catch (Exception e) {
         System.out.println("SAVE: " + e);
         try {
            this.recordStore.closeRecordStore();
         } catch (Exception notOpen) {
         }
         this.recordStore = null;
      }

   }

   private void writeString(String value) {
      byte[] bytes = null;

      try {
         bytes = value.getBytes("UTF-8");
      } catch (Exception e) {
      }

      // Length prefix first, as readString() expects.
      this.writeInt(bytes.length);

      for(int i = 0; i < bytes.length; ++i) {
         this.writeByte(bytes[i]);
      }

   }
}
