/*
 * Serializes values into and out of one record of an MIDP record store, with a single object
 * handling both directions. The reading flag set at construction picks the direction. loadRecord
 * either fetches the record's bytes or points data at a 12000-byte working buffer. Each transfer
 * method then reads from or writes to data at position, and saveRecord appends the written bytes
 * as a new record. Because every transfer method works both ways, one call sequence can save and
 * later restore a state, so reads must follow the order of the writes, and loadRecord must come
 * before any transfer.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordSerializer {
    /**
     * Index of the next byte in data; loadRecord resets it to zero and each transfer advances it.
     */
    public int position;
    private RecordStore store;
    public boolean reading;
    /**
     * Starts at 1 and is the id loadRecord reads; saveRecord replaces it with the id returned by
     * addRecord.
     */
    private int recordId;
    /**
     * Fixed capacity for writing: a transfer that would write past index 11999 throws
     * ArrayIndexOutOfBoundsException.
     */
    private byte[] buffer = new byte[12000];
    public byte[] data;
    private byte[] stringBytes;

    RecordSerializer(String s, boolean readOnly) {
        // The store is opened with creation enabled whatever readOnly is; it may be null if
        // opening failed.
        this.store = RecordSerializer.openStore(s, true);
        this.reading = readOnly;
        this.recordId = 1;
    }

    /**
     * Returns null when opening fails; a missing store with createIfMissing false ends in the
     * silent not-found branch.
     */
    private static RecordStore openStore(String s, boolean createIfMissing) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(s, createIfMissing);
        }
        catch (RecordStoreFullException recordStoreFullException) {
            recordStoreFullException.printStackTrace();
        }
        catch (RecordStoreNotFoundException recordStoreNotFoundException) {
            // empty catch block
        }
        catch (RecordStoreException recordStoreException) {
            recordStoreException.printStackTrace();
        }
        return recordStore;
    }

    public static boolean storeExists(String s) {
        RecordStore recordStore = RecordSerializer.openStore(
                s, false);
        // Existence is judged by whether opening without creation succeeded; the opened store is
        // closed again straight away.
        boolean flag = recordStore != null;
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        }
        catch (RecordStoreNotOpenException recordStoreNotOpenException) {
            recordStoreNotOpenException.printStackTrace();
        }
        catch (RecordStoreException recordStoreException) {
            recordStoreException.printStackTrace();
        }
        return flag;
    }

    /**
     * Deleting a store that does not exist is silently ignored.
     */
    public static void deleteStore(String s) {
        try {
            RecordStore.deleteRecordStore(
                    s);
        }
        catch (RecordStoreNotFoundException recordStoreNotFoundException) {
            // empty catch block
        }
        catch (RecordStoreException recordStoreException) {
            recordStoreException.printStackTrace();
        }
    }

    public final void closeStore() {
        try {
            if (this.store != null) {
                this.store.closeRecordStore();
            }
        }
        catch (RecordStoreNotOpenException recordStoreNotOpenException) {
            System.out.print("bad record store in close");
            recordStoreNotOpenException.printStackTrace();
        }
        catch (RecordStoreException recordStoreException) {
            System.out.print("bad record store in close 2");
            recordStoreException.printStackTrace();
        }
    }

    /**
     * On a failed read it returns false and data keeps its previous contents.
     */
    public final boolean loadRecord() {
        this.position = 0;
        if (this.reading) {
            try {
                this.data = this.store.getRecord(this.recordId);
            }
            catch (RecordStoreNotFoundException recordStoreNotFoundException) {
                return false;
            }
            catch (RecordStoreException recordStoreException) {
                return false;
            }
        } else {
            this.data = this.buffer;
        }
        return true;
    }

    /**
     * Writes bytes 0 to position-1 only in writing mode with an open store. It returns false
     * otherwise or on any store error, and data is cleared in every case, so further transfers
     * need a new loadRecord.
     */
    public final boolean saveRecord() {
        boolean flag = false;
        if (!(this.reading)) {
            try {
                if (this.store != null) {
                    this.recordId = this.store.addRecord(this.data, 0, this.position);
                    flag = true;
                }
            }
            catch (RecordStoreFullException recordStoreFullException) {
            }
            catch (RecordStoreNotFoundException recordStoreNotFoundException) {
            }
            catch (RecordStoreException recordStoreException) {
            }
        }
        this.data = null;
        return flag;
    }

    private boolean writeString(String s) {
        // The 4-byte prefix counts bytes, not characters; "abc" writes 0,0,0,3 then three bytes,
        // seven in all.
        this.stringBytes = s.getBytes();
        int n = this.stringBytes.length;
        this.transferInt(n);
        int n3 = 0;
        while (n3 < n) {
            this.data[this.position++] = this.stringBytes[n3];
            ++n3;
        }
        return true;
    }

    public final String transferString(String s) {
        if (this.reading) {
            RecordSerializer recordSerializer = this;
            // The argument 1 has no effect in read mode; the call just reads the length prefix.
            int n2 = recordSerializer.transferInt(1);
            s = new String(recordSerializer.data, recordSerializer.position, n2);
            recordSerializer.position += n2;
        } else {
            this.writeString(s);
        }
        return s;
    }

    public final int transferInt(int n) {
        if (this.reading) {
            // The masks undo sign extension of each byte. For example, bytes 0x00 0x00 0x01 0xFF
            // give 511, whereas without the 0xFF mask the final byte, read as -1, would set every
            // bit.
            n = this.data[this.position++] << 24 & 0xFF000000;
            n |= this.data[this.position++] << 16 & 0xFF0000;
            n |= this.data[this.position++] << 8 & 0xFF00;
            n |= 0xFF & this.data[this.position++];
        } else {
            // Big-endian order, so 511 is written as 0, 0, 1, 0xFF.
            this.data[this.position++] = (byte)(n >>> 24);
            this.data[this.position++] = (byte)(n >> 16);
            this.data[this.position++] = (byte)(n >> 8);
            this.data[this.position++] = (byte)n;
        }
        return n;
    }

    public final float transferFloat(float f) {
        // The float travels as its IEEE 754 bit pattern in the same big-endian layout as
        // transferInt; in read mode this bit value goes unused.
        int n = Float.floatToIntBits(f);
        if (this.reading) {
            int n2 = 0;
            n2 |= this.data[this.position++] << 24 & 0xFF000000;
            n2 |= this.data[this.position++] << 16 & 0xFF0000;
            n2 |= this.data[this.position++] << 8 & 0xFF00;
            f = Float.intBitsToFloat(n2 |= 0xFF & this.data[this.position++]);
        } else {
            this.data[this.position++] = (byte)(n >>> 24);
            this.data[this.position++] = (byte)(n >> 16);
            this.data[this.position++] = (byte)(n >> 8);
            this.data[this.position++] = (byte)n;
        }
        return f;
    }

    public final boolean transferBoolean(boolean bl) {
        if (this.reading) {
            // Any byte other than 1 reads back as false.
            bl = this.data[this.position++] == 1;
        } else if (bl) {
            this.data[this.position++] = 1;
        } else {
            this.data[this.position++] = 0;
        }
        return bl;
    }
}
