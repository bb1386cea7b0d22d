/*
 * Keeps settings and progress as a single record in the record store "MET_NURT_RMS". The fields
 * are written into a byte buffer in a fixed order, three one-byte booleans then five 4-byte
 * little-endian ints, and load reads them back in the same order, so the two lists must change
 * together. Each save deletes and recreates the store, so the data is always the store's first
 * record, which load reads. A missing store is replaced by defaults; a record that fails to parse
 * makes the constructor delete the store.
 */
package app.rpg;

import javax.microedition.rms.RecordStore;

public final class SaveStore {

    private RecordStore store;
    public SaveStore(GameCanvas canvas) {
        playerName = "";
        buffer = new byte[4096];
        try {
            // If reading the fields throws, for example because the record is shorter than the
            // fields read, the store is deleted below.
            load();
            return;
        } catch (Exception ignored) {
        }
        resetStore();
        return;
    }

    public final void load() {
        // Fields are read only when the record was fetched. Otherwise tryOpenStore has already
        // written defaults.
        if (tryOpenStore()) {
            musicEnabled = readBoolean();
            vibrationEnabled = readBoolean();
            hasSave = readBoolean();
            scene = readInt();
            day = readInt();
            health = readInt();
            chapter = readInt();
            record = readInt();
        }
    }

    public final void save() {
        // Writing restarts at byte 0. The fields fill 3 + 5 * 4 = 23 bytes, and writeStore stores
        // the whole buffer.
        bufferPos = 0;
        writeBoolean(musicEnabled);
        writeBoolean(vibrationEnabled);
        writeBoolean(hasSave);
        writeInt(scene);
        writeInt(day);
        writeInt(health);
        writeInt(chapter);
        writeInt(record);
        writeStore();
    }

    /**
     * Leaves scene and both sound settings unchanged.
     */
    public final void setDefaults() {
        hasSave = false;
        day = 0;
        health = 1;
        chapter = 1;
        record = 1;
    }

    private static void resetStore() {
        try {
            RecordStore.deleteRecordStore("MET_NURT_RMS");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.out.println("RMS deleted successfully!");
    }

    private void writeStore() {
        try {
            // Deleting first leaves a fresh store, so addRecord gets record id 1, which
            // tryOpenStore reads.
            RecordStore.deleteRecordStore("MET_NURT_RMS");
        } catch (Exception exception) {
            System.out.println((new StringBuffer()).append("DELETE2: ").append(exception).toString());
        }
        try {
            store = RecordStore.openRecordStore("MET_NURT_RMS", true);
            store.addRecord(buffer, 0, buffer.length);
            store.closeRecordStore();
            store = null;
        } catch (Exception exception) {
            System.out.println((new StringBuffer()).append("SAVE: ").append(exception).toString());
            try {
                store.closeRecordStore();
            } catch (Exception notOpen) {
            }
            store = null;
        }
    }

    private boolean tryOpenStore() {
        try {
            store = RecordStore.openRecordStore("MET_NURT_RMS", false);
            // The record's array replaces the 4096-byte buffer, so later saves write a buffer of
            // the record's length.
            buffer = store.getRecord(1);
            store.closeRecordStore();
            store = null;
            bufferPos = 0;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            // A store left open here could not be deleted by the save below.
            try {
                store.closeRecordStore();
            } catch (Exception notOpen) {
            }
            store = null;
            setDefaults();
            save();
            bufferPos = 0;
        }
        return false;
    }

    private void writeByte(byte value)
    {
        buffer[bufferPos++] = value;
    }

    private void writeBoolean(boolean value)
    {
        writeByte((byte)(value ? 1 : 0));
    }

    private void writeInt(int value)
    {
        writeByte((byte)(value & 0xff));
        writeByte((byte)((value & 0xff00) >> 8));
        writeByte((byte)((value & 0xff0000) >> 16));
        // Example: 300 is written as 2C 01 00 00.
        writeByte((byte)((value & ~0xffffff) >> 24));
    }

    private byte readByte()
    {
        return buffer[bufferPos++];
    }

    private boolean readBoolean()
    {
        return readByte() == 1;
    }

    private int readInt()
    {
        // Each byte is masked because readByte sign-extends. Byte 0xC8 is -56, and masking it with
        // 0xff gives 200.
        return readByte() & 0xff | readByte() << 8 & 0xff00 | readByte() << 16 & 0xff0000 | readByte() << 24 & ~0xffffff;
    }

    public boolean musicEnabled = true;
    boolean vibrationEnabled = false;
    String playerName;
    boolean hasSave;
    int scene;
    int day;
    int health;
    int chapter;
    int record;
    private byte buffer[];
    private int bufferPos;
}
