/*
 * Keeps a high score table of entryCount names and scores, a sound flag and a running total,
 * stored as one record in a MIDP record store. The constructor reads entryCount UTF name and int
 * score pairs, then the boolean and the int, and falls back to defaults on any failure. addScore
 * inserts into the table and calls save, which rebuilds the store with one record in that layout.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HighScores {

  public static int entryCount = 10;
  public String[] names;
  public int[] scores;
  public boolean soundOn;
  public int total;

  private String storeName;

  public HighScores(String storeName) {
    names = new String[entryCount];
    scores = new int[entryCount];
    this.storeName = storeName;
    try {
      RecordStore store = RecordStore.openRecordStore(this.storeName, false);
      try {
        RecordEnumeration recs = store.enumerateRecords(null, null, false);
        // An empty store is treated like a failed read, so the catch block supplies defaults.
        if (recs.hasNextElement() == false) throw new RecordStoreException();
        int id = recs.nextRecordId();

        byte[] buf = store.getRecord(id);
        if (buf == null) throw new RecordStoreException();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf));

        for (int i=0; i < entryCount; ++i) {
          names[i] = in.readUTF();
          scores[i] = in.readInt();
        }

        soundOn = in.readBoolean();
        total = in.readInt();
      } finally {
        store.closeRecordStore();
      }
    } catch (Exception e) {
      // Failed to read record, use default values
      for (int i=0; i < entryCount; ++i) {
        // Any exception, such as a missing store or a short record, ends here, and entries already
        // read are overwritten.
        names[i] = "NONAME";
        scores[i] = 0;
      }
      soundOn = true;
      total = 0;
    }
  }

  // Returns position of score or -1 if not in highscores
  public int addScore(String name, int score) {
   int pos = -1;
   for (int i=0; i < entryCount; ++i) {
     // The comparison is strict, so a tie goes below existing entries: with 50, 40, 40, 0 a new 40
     // gets position 3.
     if (score > scores[i]) {
       pos = i;
       break;
     }
   }

   // A null name still returns the position without changing the table.
   if (name != null && pos >=0) {
     for (int i=entryCount-1; i > pos; --i) {
       names[i] = names[i-1];
       scores[i] = scores[i-1];
     }

     names[pos] = name;
     scores[pos] = score;
     save();
   }

   return pos;
  }

  public void save() {
    try {
      // Deleting first leaves a single record for the constructor to read.
      RecordStore.deleteRecordStore(storeName);
    } catch (Exception e) {}

    try {
      RecordStore store = RecordStore.openRecordStore(storeName, true);
      try {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);

        for (int i=0; i < entryCount; ++i) {
          out.writeUTF(names[i]);
          out.writeInt(scores[i]);
        }

        out.writeBoolean(soundOn);
        out.writeInt(total);

        byte[] buf = baos.toByteArray();
        store.addRecord(buf, 0, buf.length);
      } finally {
        store.closeRecordStore();
      }
    } catch (Exception e) {}
  }
}
