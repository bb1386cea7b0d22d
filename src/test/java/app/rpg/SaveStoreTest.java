/*
 * Round-trips the settings and progress fields of the canvas's SaveStore through a MIDlet restart,
 * and checks that a restart which meets a record too short to parse removes the whole record
 * store.
 */
package app.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveStoreTest {

    @Test
    public void whatIsSavedReadsBackAfterTheMidletStartsAgain() {
        SaveStore save = GameKit.launch().canvas.save;
        save.musicEnabled = false;
        save.vibrationEnabled = true;
        save.hasSave = true;
        save.scene = 1;
        save.day = 300;
        save.health = 2;
        save.chapter = 6;
        // A negative record, -2, shows that the stored value keeps its sign when read back.
        save.record = -2;
        save.save();
        SaveStore loaded = GameKit.restart().canvas.save;
        assertFalse(loaded.musicEnabled);
        assertTrue(loaded.vibrationEnabled);
        assertTrue(loaded.hasSave);
        assertEquals(1, loaded.scene);
        assertEquals(300, loaded.day);
        assertEquals(2, loaded.health);
        assertEquals(6, loaded.chapter);
        assertEquals(-2, loaded.record);
    }

    @Test
    public void aRecordTooShortToReadGetsTheStoreDeleted() throws Exception {
        GameKit.launch();
        GameKit.stop();
        RecordStore.deleteRecordStore("MET_NURT_RMS");
        RecordStore store = RecordStore.openRecordStore("MET_NURT_RMS", true);
        // A single five-byte record replaces whatever the game wrote, so the load on restart meets
        // less data than it reads.
        store.addRecord(new byte[5], 0, 5);
        store.closeRecordStore();
        GameKit.restart();
        String[] stores = RecordStore.listRecordStores();
        // MIDP's listRecordStores returns null when no store exists, so null also counts as
        // deleted.
        assertFalse(stores != null && Arrays.asList(stores).contains("MET_NURT_RMS"));
    }
}
