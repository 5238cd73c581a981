/*
 * Saves and loads byte arrays by record ID in one named RMS record store. Each call opens the
 * store, does one read or write and closes it again, so no store stays open between calls. The
 * recordStore field holds the handle only for the length of a call. saveRecord creates the store
 * when it does not exist. loadRecord opens the store without creating it and returns null if the
 * store cannot be opened.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RmsStore {
    /**
     * 记录存储对象。
     */
    private RecordStore recordStore;
    public String storeName;

    /**
     * 构造方法。
     *
     * @param name RMS存储名。
     */
    public RmsStore(String name) {
        storeName = name;
    }

    // /////////////////////////////////////////////////////////////////////////////
    // 存储记录
    // /////////////////////////////////////////////////////////////////////////////

    /**
     * 保存Record到此Rms中去。
     * 
     * @param id 序列号。
     * @param b 数据。
     * @return 保存结果。
     */
    public final boolean saveRecord(int id, byte[] b) {
        try {
            recordStore = RecordStore.openRecordStore(storeName, true); // 打开这个存储空间。
        } catch (RecordStoreException e) {
            recordStore = null;
        }
        if (recordStore == null) {
            // 打开失败。
            return false;
        }
        boolean saved = false;
        try {
            // An ID up to the current record count overwrites that record. A larger ID appends,
            // and the new record takes the store's next ID rather than id itself. For example,
            // with records 1 and 2 present and none deleted, saveRecord(5, b) stores b as record
            // 3.
            if (id <= recordStore.getNumRecords()) {
                // 要写入的ID不大于记录数，覆盖对应记录。
                for (int i = 1; i <= recordStore.getNumRecords(); i++) {
                    if (i == id) {
                        // 找到这条Record。
                        recordStore.setRecord(i, b, 0, b.length);
                        break;
                    }
                }
            } else {
                // 要写入的ID大于记录数，追加记录。
                recordStore.addRecord(b, 0, b.length);
            }
            // This is reached only if neither setRecord nor addRecord threw, so true means the
            // write went through.
            saved = true;
        } catch (RecordStoreException e) {
        }
        // The store is closed whether or not the write succeeded, which keeps each call's open and
        // close paired.
        try {
            if (recordStore != null) {
                // 关闭存储空间。
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreException exp) {
            exp.printStackTrace();
        }
        return saved;
    }

    // /////////////////////////////////////////////////////////////////////////////
    // 读取记录
    // /////////////////////////////////////////////////////////////////////////////

    /**
     * 读取指定的Record。
     * 
     * @param id 序列号。
     * @return 记录数据。
     */
    public final byte[] loadRecord(int id) {
        boolean find = false;
        byte[] b = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, false); // 打开这个存储空间。
        } catch (RecordStoreException e) {
            recordStore = null;
        }
        if (recordStore == null) {
            // 打开失败。
            return null;
        }
        try {
            // Only IDs from 1 to the record count can match. Any other id leaves find false, so
            // the method returns null.
            for (int i = 1; i <= recordStore.getNumRecords(); i++) {
                if (i == id) {
                    // 找到这条Record并读取。
                    b = recordStore.getRecord(i);
                    find = true;
                    break;
                }
            }
        } catch (RecordStoreException e) {
        }
        try {
            if (recordStore != null) {
                // 关闭存储空间。
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreException exp) {
            exp.printStackTrace();
        }
        // find separates a record that was read from an ID that was never matched or a read that
        // threw.
        return find ? b : null;
    }

}
