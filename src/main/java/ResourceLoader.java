import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Loads PNG images from the jar root and keeps one byte record per RMS store. Load failures return
 * null, but save failures are thrown.
 */
public final class ResourceLoader {

	public static Image loadImage(String name) {
		Image image = null;
		try {
			image = Image.createImage("/" + name + ".png");
		} catch (Exception e) {
		}
		return image;
	}

	/**
	 * A failure to open or write the store is thrown to the caller; the store is closed either way.
	 */
	public static void saveRecord(String storeName, byte[] data) throws RecordStoreException {
		RecordStore db = null;
		try {
			db = RecordStore.openRecordStore(storeName, true);
			// Only record 1 is ever written: the first save adds it, and later saves overwrite it.
			if (db.getNumRecords() == 0) {
				db.addRecord(data, 0, data.length);
			} else {
				db.setRecord(1, data, 0, data.length);
			}
		} finally {
			try {
				db.closeRecordStore();
			} catch (Exception ex) {
			}
		}
	}

	public static byte[] loadRecord(String storeName, int id) {
		RecordStore db = null;
		byte[] record = null;
		try {
			db = RecordStore.openRecordStore(storeName, false);
			// Store record ids start at 1, so id 0 reads record 1, the one saveRecord writes.
			record = db.getRecord(id + 1);
		} catch (Exception ex) {
		} finally {
			try {
				db.closeRecordStore();
			} catch (Exception ex) {
			}
		}
		return record;
	}

}
