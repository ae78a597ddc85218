/*
 * Keeps one draft per account in the record store named "draft" plus the uid, as a single record
 * holding a UTF string and then a long time. The constructor loads that record into memory.
 * saveDraft overwrites record 1 or adds it, and discardDraft deletes the whole store. The enabled
 * and pending flags are static, so every instance shares them; hasPending is true only when both
 * are set.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import com.sina.weibo.MainCanvas;

// The draft box of an account: the last weibo that failed to send, kept in RMS "draft<uid>".
public final class DraftStore {
    private static boolean enabled;
    private static boolean pending;
    public Account account;
    private String content;
    private long timestamp;

    public DraftStore(MainCanvas host, Account account) {
        this.account = account;
        try {
            RecordStore store = RecordStore.openRecordStore(storeName(), true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                content = in.readUTF();
                timestamp = in.readLong();
                in.close();
                // An empty saved string clears the shared pending flag.
                pending = content.length() > 0;
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String storeName() {
        return "draft" + account.uid;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean hasPending() {
        return enabled && pending;
    }

    public static void setPending(boolean on) {
        pending = on;
    }

    public final String getDraft() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A null text changes nothing. Otherwise memory and the pending flag are updated before the
     * write, so they stay set even if the store write throws.
     */
    public final void saveDraft(String text, long time) {
        if (text == null) {
            return;
        }
        content = text;
        timestamp = time;
        pending = true;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(text);
            out.writeLong(time);
            byte[] data = bytes.toByteArray();
            out.close();
            RecordStore store = RecordStore.openRecordStore(storeName(), true);
            // Record IDs start at 1, so once the store has a record, the draft is record 1.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also clears the post screen's draft flag; any failure while deleting the store is ignored.
     */
    public final void discardDraft() {
        content = null;
        timestamp = 0L;
        pending = false;
        PostWeiboScreen.setDraftPending(false);
        try {
            RecordStore.deleteRecordStore(storeName());
        } catch (Exception e) {
        }
    }
}
