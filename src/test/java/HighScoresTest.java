/*
 * Checks HighScores against the emulator's record store. The class setup starts the emulator with
 * its store folder removed, and each test uses its own store name, so no test sees another's rows.
 * A second HighScores opened on the same name reads what the first saved, and addScore returns the
 * row taken or -1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 12: the record store, through the emulator's record store manager. */
public class HighScoresTest {

  @BeforeClass
  public static void emulator() throws Exception {
    Phone.start();
  }

  @Test
  public void roundTripInsertsShiftsAndKeepsOneRecord() throws Exception {
    HighScores table = new HighScores("roundtrip");
    // All ten default rows hold 0 and a tie ranks below, so a score of 0 places nowhere. CCC at
    // 400 then pushes AAA to row 1 and BBB to row 2.
    assertEquals(-1, table.addScore("ZERO", 0));
    assertEquals(0, table.addScore("AAA", 300));
    assertEquals(1, table.addScore("BBB", 200));
    assertEquals(0, table.addScore("CCC", 400));
    table.soundOn = false;
    table.total = 7;
    table.save();

    HighScores read = new HighScores("roundtrip");
    assertEquals("CCC", read.names[0]);
    assertEquals("AAA", read.names[1]);
    assertEquals(300, read.scores[1]);
    assertEquals("BBB", read.names[2]);
    assertEquals("NONAME", read.names[9]);
    assertEquals(false, read.soundOn);
    assertEquals(7, read.total);
    // After several inserts and save(), the store must still hold a single record.
    RecordStore store = RecordStore.openRecordStore("roundtrip", false);
    assertEquals(1, store.getNumRecords());
    store.closeRecordStore();
  }

  @Test
  public void tieRanksBelowAndNullNameOnlyTellsThePlace() throws Exception {
    HighScores table = new HighScores("ties");
    table.addScore("FIRST", 100);
    // A null name reports place 1 but stores nothing, so row 1 still reads the default NONAME.
    // SECOND at the same 100 therefore also lands in row 1, below FIRST.
    assertEquals(1, table.addScore(null, 100));
    assertEquals("NONAME", new HighScores("ties").names[1]);
    assertEquals(1, table.addScore("SECOND", 100));
    HighScores read = new HighScores("ties");
    assertEquals("FIRST", read.names[0]);
    assertEquals("SECOND", read.names[1]);
  }

  @Test
  public void fullTableDropsTheLastRow() throws Exception {
    HighScores table = new HighScores("full");
    for (int i = 1; i <= 10; ++i) table.addScore("N" + i, i * 10);
    // N10 at 100 heads the table and N1 at 10 ends it. A score of 5 beats no row, while 15 beats
    // N1, which drops out.
    assertEquals(-1, table.addScore("LOW", 5));
    assertEquals(9, table.addScore("LAST", 15));
    HighScores read = new HighScores("full");
    assertEquals("N10", read.names[0]);
    assertEquals("LAST", read.names[9]);
    assertEquals(15, read.scores[9]);
  }

  @Test
  public void missingEmptyOrShortStoreGivesDefaults() throws Exception {
    assertDefaults(new HighScores("missing"));
    RecordStore.openRecordStore("empty", true).closeRecordStore();
    assertDefaults(new HighScores("empty"));
    RecordStore store = RecordStore.openRecordStore("short", true);
    // A record too short to hold the table must be read as defaults.
    store.addRecord(new byte[] {0, 3, 'A', 'B', 'C', 0, 0, 0, 9}, 0, 9);
    store.closeRecordStore();
    assertDefaults(new HighScores("short"));
  }

  private static void assertDefaults(HighScores table) {
    for (int i = 0; i < HighScores.entryCount; ++i) {
      assertEquals("NONAME", table.names[i]);
      assertEquals(0, table.scores[i]);
    }
    assertTrue(table.soundOn);
    assertEquals(0, table.total);
  }
}
