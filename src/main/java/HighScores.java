/*
 * Keeps an eight-entry score table in three parallel arrays, highest first, and persists it with
 * three game flags as one record in the record store HSRS. load reads record 1, or on first run
 * seeds defaults and writes them. save rewrites the same 75-byte layout. insertScore places a new
 * score and hands the chosen rank to GameState. Each entry takes 8 bytes: a little-endian 4-byte
 * score, 3 name bytes and a level byte. Bytes 64 to 66 hold the vibrateOn, sound and autofire
 * flags, and the last 8 bytes stay zero.
 */
import javax.microedition.rms.RecordStore;

public class HighScores
{
    /**
     * names, scores and levels share an index. Every name needs at least 3 characters, since save
     * and insertScore read characters 0 to 2.
     */
    public static final String[] names = new String[8];
    public static final int[] scores = new int[8];
    public static final int[] levels = new int[8];

    private static final String[] defaultNames = {
        "UAA", "TAA", "TAA", "TAA", "TAZ", "UAA", "TAZ", "UAA"
    };
    private static final int[] defaultLevels = {
        3, 3, 3, 2, 2, 1, 1, 0
    };
    private static final int[] defaultScores = {
        4500, 4000, 3500, 3000, 2500, 2000, 1500, 1000
    };

    public static void load()
    {
        RecordStore recordStore = null;

        try
        {
            recordStore = RecordStore.openRecordStore("HSRS", true);

            if (recordStore.getNumRecords() > 0)
            {
                // Only record 1 is read. A record shorter than 67 bytes throws and falls into the
                // reset path below.
                byte[] recordData = recordStore.getRecord(1);
                int offset = 0;

                for (int i = 0; i < 8; i++)
                {
                    // Each byte is masked with 255 before shifting, so the sign of Java's signed
                    // byte cannot spill into higher bits. Bytes 0x10 0x27 0 0 give 10000.
                    scores[i] = (recordData[offset] & 255)
                              | ((recordData[offset + 1] & 255) << 8)
                              | ((recordData[offset + 2] & 255) << 16)
                              | ((recordData[offset + 3] & 255) << 24);
                    offset += 4;
                    // Name bytes are decoded with the platform default encoding, while writing
                    // keeps only the low 8 bits of each char.
                    names[i] = new String(recordData, offset, 3);
                    offset += 3;
                    levels[i] = recordData[offset] & 255;
                    offset++;
                }

                GameState.vibrateOn = (recordData[offset] == 1);
                // The pre-increments step to bytes 65 and 66 after the vibrateOn flag at byte 64.
                SoundManager.setMuted(recordData[++offset] == 1);
                GameState.autofire = (recordData[++offset] == 1);
                offset++;
            }
            else
            {
                for (int i = 0; i < 8; i++)
                {
                    scores[i] = defaultScores[i];
                    levels[i] = defaultLevels[i];
                    names[i] = defaultNames[i];
                }

                // autofire is not reset here, so the first record stores whatever value it
                // already had.
                GameState.vibrateOn = false;
                SoundManager.setMuted(false);

                byte[] newData = new byte[75];
                int offset = 0;

                for (int i = 0; i < 8; i++)
                {
                    int score = scores[i];
                    newData[offset] = (byte)(score & 255);
                    newData[offset + 1] = (byte)((score >> 8) & 255);
                    newData[offset + 2] = (byte)((score >> 16) & 255);
                    newData[offset + 3] = (byte)((score >> 24) & 255);
                    offset += 4;
                    newData[offset] = (byte)names[i].charAt(0);
                    newData[offset + 1] = (byte)names[i].charAt(1);
                    newData[offset + 2] = (byte)names[i].charAt(2);
                    offset += 3;
                    newData[offset] = (byte)levels[i];
                    offset++;
                }

                if (GameState.vibrateOn)
                {
                    newData[offset] = 1;
                }
                else
                {
                    newData[offset] = 0;
                }
                offset++;

                if (SoundManager.isMuted())
                {
                    newData[offset] = 1;
                }
                else
                {
                    newData[offset] = 0;
                }
                offset++;

                newData[offset] = (byte)(GameState.autofire ? 1 : 0);
                offset++;

                recordStore.addRecord(newData, 0, newData.length);
            }

            recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
            // Any failure while reading or writing closes and deletes the store, then restores the
            // default table in memory. The flags keep their current values, and nothing is written
            // again until save runs.
            if (recordStore != null)
            {
                try
                {
                    recordStore.closeRecordStore();
                    RecordStore.deleteRecordStore("HSRS");
                }
                catch (Exception e2)
                {
                }
            }

            for (int i = 0; i < 8; i++)
            {
                scores[i] = defaultScores[i];
                levels[i] = defaultLevels[i];
                names[i] = defaultNames[i];
            }
        }
    }

    /**
     * Builds the whole record from memory on every call. Any exception is swallowed without
     * notice.
     */
    public static void save()
    {
        RecordStore rs = null;

        try
        {
            rs = RecordStore.openRecordStore("HSRS", true);
            byte[] data = new byte[75];
            int offset = 0;

            for (int i = 0; i < 8; i++)
            {
                int score = scores[i];
                data[offset] = (byte)(score & 255);
                data[offset + 1] = (byte)((score >> 8) & 255);
                data[offset + 2] = (byte)((score >> 16) & 255);
                data[offset + 3] = (byte)((score >> 24) & 255);
                offset += 4;
                data[offset] = (byte)names[i].charAt(0);
                data[offset + 1] = (byte)names[i].charAt(1);
                data[offset + 2] = (byte)names[i].charAt(2);
                offset += 3;
                data[offset] = (byte)levels[i];
                offset++;
            }

            if (GameState.vibrateOn)
            {
                data[offset] = 1;
            }
            else
            {
                data[offset] = 0;
            }
            offset++;

            if (SoundManager.isMuted())
            {
                data[offset] = 1;
            }
            else
            {
                data[offset] = 0;
            }
            offset++;

            data[offset] = (byte)(GameState.autofire ? 1 : 0);
            offset++;

            // Overwrites record 1 whenever the store has any record, matching the single record
            // that load reads.
            if (rs.getNumRecords() > 0)
            {
                rs.setRecord(1, data, 0, data.length);
            }
            else
            {
                rs.addRecord(data, 0, data.length);
            }

            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            // A failed write still closes the store it opened.
            try { rs.closeRecordStore(); } catch (Exception e2) { }
        }
    }

    public static void insertScore(int newScore)
    {
        int rank;

        // Finds the first slot whose score is strictly lower, so a tie ranks below the existing
        // entry. With the default table, 3000 passes 4500, 4000, 3500 and the equal 3000, stopping
        // at rank 4.
        for (rank = 0; rank < 8 && newScore <= scores[rank]; rank++)
        {
        }

        if (rank < 8)
        {
            // Shifts entries from rank through 6 down one place and drops the eighth. For rank 4,
            // entries 4, 5 and 6 move to 5, 6 and 7.
            for (int i = 6; i >= rank; i--)
            {
                names[i + 1] = names[i];
                levels[i + 1] = levels[i];
                scores[i + 1] = scores[i];
            }

            // The slot keeps a copy of the displaced entry's name, whose three characters seed
            // GameState.nameBuffer. The new score and LevelLoader.currentLevel fill the rest of
            // the slot.
            names[rank] = new String(names[rank]);
            scores[rank] = newScore;
            levels[rank] = LevelLoader.currentLevel;
            GameState.nameCursor = 0;
            GameState.nameBuffer[0] = names[rank].charAt(0);
            GameState.nameBuffer[1] = names[rank].charAt(1);
            GameState.nameBuffer[2] = names[rank].charAt(2);
            // A placed score sets subState 8 and newEntryIndex to its rank. Otherwise subState
            // becomes 4 and newEntryIndex -1. Nothing is saved here.
            GameState.subState = 8;
            GameState.newEntryIndex = rank;
        }
        else
        {
            GameState.subState = 4;
            GameState.newEntryIndex = -1;
        }
    }
}
