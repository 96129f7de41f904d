/*
 * Keeps key/value pairs in a MIDP record store. writeBytes stores the key with writeUTF followed
 * by the raw value bytes, and find scans the records for a matching leading key. All methods share
 * one static store, so open must precede any read or write. readString and readInt turn failures
 * into null or the default.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Keyed values over a MIDP record store: each record holds a key (UTF) and its value's bytes.
// The static reads use the store that was opened last.
public final class RecordStorage {

	private static RecordStore store;

	public final void open(String name) throws RecordStoreException {
		// Passing true creates the store if absent. Replacing the static field redirects every
		// instance and static read to this store.
		store = RecordStore.openRecordStore(name, true);
	}

	public final void close() throws RecordStoreException {
		store.closeRecordStore();
	}

	public static String readString(String key) {
		try {
			byte[] value = read(key);
			return value == null ? null : new String(value, "UTF-8");
		} catch (Exception ex) {
			return null;
		}
	}

	public static int readInt(String key, int defaultValue) {
		try {
			// For a missing key, readString returns null and parseInt throws, so the default comes
			// back; text that is not a number does the same.
			return Integer.parseInt(readString(key));
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	public final byte[] readBytes(String key) throws RecordStoreException {
		return read(key);
	}

	public final void writeString(String key, String value) throws RecordStoreException {
		try {
			writeBytes(key, value.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException ex) {
			throw new RecordStoreException(ex.toString());
		}
	}

	public final void writeBytes(String key, byte[] value) throws RecordStoreException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(key);
			out.write(value);
			out.close();
			byte[] record = bytes.toByteArray();
			// Rewriting an existing key replaces its record, so each key keeps a single record.
			int id = find(key);
			if (id == -1) {
				store.addRecord(record, 0, record.length);
			} else {
				store.setRecord(id, record, 0, record.length);
			}
		} catch (java.io.IOException ex) {
			throw new RecordStoreException(ex.toString());
		}
	}

	private static byte[] read(String key) throws RecordStoreException {
		int id = find(key);
		if (id == -1) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
			// Skips the key. On a ByteArrayInputStream, available() is exactly the value's
			// remaining length.
			in.readUTF();
			byte[] value = new byte[in.available()];
			in.readFully(value);
			return value;
		} catch (java.io.IOException ex) {
			throw new RecordStoreException(ex.toString());
		}
	}

	private static int find(String key) throws RecordStoreException {
		// Reads every record in turn until one matches, so lookups cost grows with the store's
		// size.
		RecordEnumeration records = store.enumerateRecords(null, null, false);
		try {
			while (records.hasNextElement()) {
				int id = records.nextRecordId();
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
				if (in.readUTF().equals(key)) {
					return id;
				}
			}
			return -1;
		} catch (java.io.IOException ex) {
			throw new RecordStoreException(ex.toString());
		} finally {
			// Releases the enumeration on every path, including the early return of a match.
			records.destroy();
		}
	}
}
