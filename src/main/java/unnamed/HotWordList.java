/*
 * Fetches a page of hot words over the network, parses the XML reply into key/value entries for a
 * screen, and also holds static helpers that persist settings, flags, search history and login
 * data in record stores. fetchPage builds the query URL and hands it to the canvas's network
 * loader with this object as callback. The loader calls onData, which records the request and
 * passes the bytes to the canvas's response parser, which calls handleResponse with the parsed
 * root. handleResponse refills words and totalCount, asks the canvas to reset the page named by
 * pageId and clears the connecting flag. Each static save/load pair writes and reads the same
 * ordered fields as one record in one named store, so a change to the field order on one side must
 * be made on the other too.
 */
package unnamed;

import com.sina.weibo.MainCanvas;
import com.sina.weibo.WeiboMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class HotWordList implements DataCallback, Loadable {

	/**
	 * Entries from the last parsed reply, each a KeyValue whose key is the word text and whose
	 * value is the heat text behind a fixed label.
	 */
	public Vector words;

	/**
	 * Screen identifier passed to client.resetScreen once a reply parses without an errno element.
	 */
	public int pageId;

	private MainCanvas client;

	/**
	 * Set by onData before parsing so that handleResponse can check whether the request was
	 * cancelled.
	 */
	private NetRequest request;

	public int pageNumber;

	public int pageSize;

	/**
	 * Replaced by the count element of each reply; a non-numeric count makes parseInt throw, so
	 * handleResponse returns false.
	 */
	public int totalCount;

	public HotWordList(MainCanvas client, int pageId) {
		this.pageId = -1;
		this.words = new Vector();
		this.request = null;
		this.pageNumber = 1;
		this.pageSize = AppConfig.getDefaultCount();
		this.totalCount = AppConfig.getDefaultCount();
		this.client = client;
		this.pageId = pageId;
	}

	/**
	 * Queues a request whose reply arrives later through onData. Session ids go into the query
	 * only when the current user has a non-empty gsid; without one, page 2 with pageSize 10 gives
	 * "gethotword.php?page=2&pagesize=10" after the base URL. client must be non-null, since the
	 * calls after the URL is built use it whatever the guard decided.
	 */
	public final void fetchPage(int page) {
		StringBuffer sb = new StringBuffer();
		sb.append(AppConfig.baseUrl);
		sb.append("gethotword.php?");
		if (null != client && null != client.currentUser && null != client.currentUser.gsid && !client.currentUser.gsid.equals("")) {
			sb.append("sid=");
			sb.append(client.currentUser.sid);
			sb.append("&gsid=");
			sb.append(client.currentUser.gsid);
			sb.append("&page=");
			sb.append(page);
			sb.append("&pagesize=");
			sb.append(pageSize);
		} else {
			sb.append("page=");
			sb.append(page);
			sb.append("&pagesize=");
			sb.append(pageSize);
		}
		// Raised here; handleResponse or onError lowers it when the reply or the failure comes
		// back.
		client.setConnecting(true);
		client.networkLoader.submitRequest(0, 0, sb.toString(), null, this, NetworkQueue.DEFAULT_FLAGS);
	}

	/**
	 * Returns false when the root is not "rss", when an errno element appears, or when any
	 * exception is thrown while parsing or updating the UI; returns true for a cancelled request
	 * or a clean parse.
	 */
	public final boolean handleResponse(XmlNode root) {
		try {
			if (!root.getTagName().equals("rss")) {
				return false;
			}
			// A cancelled request returns before words is cleared, so the previous list stays as
			// it was.
			if (request.isCancelled()) {
				return true;
			}
			// Cleared only once the reply is known to be a live "rss" document; if a later step
			// throws, words keeps the items added so far.
			words.removeAllElements();
			XmlNode child;
			Vector children = root.getChildren();
			boolean hasError = false;
			String errorMessage = null;
			if (null != children) {
				int count = children.size();
				for (int i = 0; i < count; i++) {
					child = (XmlNode) children.elementAt(i);
					// Each item element becomes one KeyValue; a word or hot child that is absent
					// leaves that field unassigned here.
					if (child.getTagName().equals("item")) {
						KeyValue item = new KeyValue();
						Vector elemChildren = child.getChildren();
						if (null != elemChildren) {
							for (int k = 0; k < elemChildren.size(); k++) {
								XmlNode elemChild = (XmlNode) elemChildren.elementAt(k);
								if (elemChild.getTagName().equals("word")) {
									item.key = elemChild.getText();
								} else if (elemChild.getTagName().equals("hot")) {
									item.value = "热度：" + elemChild.getText();
								} else if (elemChild.getTagName().equals("num")) {
									new StringBuffer().append("话题数：：").append(elemChild.getText()).toString();
								}
								elemChild.reset();
							}
						}
						words.addElement(item);
					} else if (child.getTagName().equals("count")) {
						totalCount = Integer.parseInt(child.getText());
					} else if (child.getTagName().equals("errno")) {
						hasError = true;
					} else if (child.getTagName().equals("errmsg")) {
						errorMessage = child.getText();
					}
				}
			}
			root.reset();
			// On error the message is shown only if errmsg was present and non-empty; the page is
			// not reset, although words already holds this reply's items.
			if (hasError) {
				if (null != errorMessage && !"".equals(errorMessage)) {
					client.showMessage(errorMessage);
				}
				client.setConnecting(false);
				return false;
			} else {
				client.resetScreen(pageId, 0);
				client.setConnecting(false);
				System.gc();
				return true;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Clears the connecting flag and shows the loader's message to the user.
	 */
	public final void onError(NetRequest request, String message) {
		client.setConnecting(false);
		client.showMessage(message);
	}

	/**
	 * Only type-0 requests, the type fetchPage submits, are parsed; cancelled requests and other
	 * types are acknowledged with true and left unparsed, and an IOException from the parser gives
	 * false.
	 */
	public final boolean onData(NetRequest request, byte[] data) {
		try {
			this.request = request;
			if (request.isCancelled()) {
				return true;
			}
			if (request.getType() != 0) {
				return true;
			}
			return client.responseParser.parse(data, this);
		} catch (IOException ex) {
			return false;
		}
	}

	public HotWordList() {
	}

	/**
	 * Reads the first enumerated record in the order saveSettings writes it: boolean, boolean,
	 * int, int, three booleans, int. An empty store leaves AppConfig untouched; a short record
	 * stops at the failing read with the earlier fields already updated, and the catch closes the
	 * store.
	 */
	public static void loadSettings() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("weibosetting", true);
			if (store.getNumRecords() > 0) {
				RecordEnumeration re = store.enumerateRecords(null, null, false);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(re.nextRecordId())));
				AppConfig.autoLoad = dis.readBoolean();
				AppConfig.avatarEnabled = dis.readBoolean();
				AppConfig.themeType = dis.readInt();
				AppConfig.settingValue2 = dis.readInt();
				AppConfig.soundEnabled = dis.readBoolean();
				AppConfig.animationEnabled = dis.readBoolean();
				AppConfig.autoLoadPictures = dis.readBoolean();
				AppConfig.settingValue3 = dis.readInt();
			}
			store.closeRecordStore();
		} catch (Exception e) {
			try {
				if (store != null) store.closeRecordStore();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Serialises the same eight fields, then overwrites the first enumerated record or adds one if
	 * the store is empty, so the store keeps a single record.
	 */
	public static void saveSettings() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeBoolean(AppConfig.autoLoad);
			dos.writeBoolean(AppConfig.avatarEnabled);
			dos.writeInt(AppConfig.themeType);
			dos.writeInt(AppConfig.settingValue2);
			dos.writeBoolean(AppConfig.soundEnabled);
			dos.writeBoolean(AppConfig.animationEnabled);
			dos.writeBoolean(AppConfig.autoLoadPictures);
			dos.writeInt(AppConfig.settingValue3);
		} catch (IOException e) {
		}

		byte[] content = baos.toByteArray();
		try {
			RecordStore store = RecordStore.openRecordStore("weibosetting", true);
			if (store.getNumRecords() == 0) {
				store.addRecord(content, 0, content.length);
			} else {
				RecordEnumeration re = store.enumerateRecords(null, null, false);
				int id = re.nextRecordId();
				store.setRecord(id, content, 0, content.length);
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * Opening with create set makes the store if it is absent, so the answer is true only when it
	 * already holds a record; any exception gives false.
	 */
	public static boolean hasPicStore() {
		boolean hasPic = false;

		try {
			RecordStore store = RecordStore.openRecordStore("PIC", true);

			if (0 != store.getNumRecords()) {
				hasPic = true;
				store.closeRecordStore();
			} else {
				store.closeRecordStore();
			}
		} catch (Exception ex) {

		}
		return hasPic;
	}

	/**
	 * Same check as hasPicStore, applied to the account store.
	 */
	public static boolean hasAccountStore() {
		boolean hasAccount = false;
		try {

			RecordStore store = RecordStore.openRecordStore("sinaweiboaccount", true);

			if (0 != store.getNumRecords()) {
				hasAccount = true;
				store.closeRecordStore();
			} else {
				store.closeRecordStore();
			}
		} catch (Exception ex) {

		}

		return hasAccount;
	}

	/**
	 * Same check as hasPicStore, applied to the encryption store.
	 */
	public static boolean hasEncryptionStore() {
		boolean hasEncryption = false;
		try {

			RecordStore store = RecordStore.openRecordStore("sinaencrption", true);

			if (0 != store.getNumRecords()) {
				hasEncryption = true;
				store.closeRecordStore();
			} else {
				store.closeRecordStore();
			}
		} catch (Exception ex) {

		}

		return hasEncryption;
	}

	/**
	 * Deleting the whole store makes hasConcernFlag return false until saveConcernFlag writes
	 * again; the exception for a store that does not exist is ignored.
	 */
	public static void resetAccountFlags() {
		try {
			RecordStore.deleteRecordStore("enforceConcernFlag");
		} catch (Exception e) {
		}
	}
	/**
	 * Only the record count matters; the stored boolean is never read back.
	 */
	public static boolean hasConcernFlag() {
		boolean hasConcernFlag = false;
		try {

			RecordStore store = RecordStore.openRecordStore("enforceConcernFlag", true);

			if (0 != store.getNumRecords()) {
				hasConcernFlag = true;
				store.closeRecordStore();
			} else {
				store.closeRecordStore();
			}
		} catch (Exception ex) {

		}
		return hasConcernFlag;
	}

	/**
	 * Writes one true boolean as the store's single record, replacing the first record if one
	 * exists. The finally block closes both streams and the store whether or not writing failed.
	 */
	public static void saveConcernFlag(){
		boolean isSave = true;
		ByteArrayOutputStream baos = null;
		DataOutputStream oos = null;
		RecordStore st = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new DataOutputStream(baos);
			oos.writeBoolean(isSave);
			
			byte[] content = baos.toByteArray();
			st = RecordStore.openRecordStore("enforceConcernFlag", true);

			if (0 == st.getNumRecords()) {
				st.addRecord(content, 0, content.length);
			} else {
				RecordEnumeration re = st.enumerateRecords(null, null, false);
				int id = re.nextRecordId();
				st.setRecord(id, content, 0, content.length);
			}
		} catch (Exception e) {
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				baos = null;
			}
			if(st != null){
				try {
					st.closeRecordStore();
				} catch (RecordStoreNotOpenException e) {
					e.printStackTrace();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
				
		}
	}
	
	/**
	 * The store name is a fixed prefix plus the current user's uid, so each account keeps its own
	 * history. The single UTF record is split on "@" by ScreenPainter.splitString and each piece
	 * is added in order. An empty store, an empty string or any exception, including a missing
	 * current user, yields an empty vector.
	 */
	public static Vector loadSearchHistory() {
		Vector ret = new Vector();
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(new StringBuffer().append("atindexrecord").append(WeiboMIDlet.instance.canvas.currentUser.uid).toString(), true);

			if (0 == store.getNumRecords()) {
				store.closeRecordStore();
				return ret;
			}

			RecordEnumeration re = store.enumerateRecords(null, null, false);
			ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(re.nextRecordId()));
			DataInputStream dis = new DataInputStream(bais);
			String joined = dis.readUTF();
			if (null != joined && !"".equals(joined)) {
				String names[] = ScreenPainter.splitString(joined, "@");
				for (int i = 0; i < names.length; i++) {
					ret.addElement(names[i]);
				}
			}
			dis.close();
			store.closeRecordStore();
		} catch (Exception e) {
			try {
				if (store != null) store.closeRecordStore();
			} catch (Exception ex) {
			}
		}
		return ret;
	}

	/**
	 * Takes the already joined string. A null history throws NullPointerException to the caller,
	 * since only IOException is caught. A string too long for writeUTF leaves content empty, and
	 * an empty record loads back as no history.
	 */
	public static void saveSearchHistory(String history) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeUTF(history);
		} catch (IOException e) {
		}
		byte[] content = baos.toByteArray();
		try {
			RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("atindexrecord").append(WeiboMIDlet.instance.canvas.currentUser.uid).toString(), true);
			if (store.getNumRecords() == 0) {
				store.addRecord(content, 0, content.length);
			} else {
				RecordEnumeration re = store.enumerateRecords(null, null, false);
				int id = re.nextRecordId();
				store.setRecord(id, content, 0, content.length);
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * Reads the name, then the secret, in saveLoginInfo's order. Each read has its own catch, so a
	 * record holding only the name still sets savedName. An empty store makes nextRecordId throw,
	 * which leaves both fields unchanged.
	 */
	public static void loadLoginInfo() {
		RecordStore store = null;
		try {

			store = RecordStore.openRecordStore("sinaweibowm", true);
			RecordEnumeration re = store.enumerateRecords(null, null, false);
			ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(re.nextRecordId()));
			DataInputStream dis = new DataInputStream(bais);
			try {
				AppConfig.savedName = dis.readUTF();
			} catch (Exception e) {
			}
			try {
				AppConfig.savedSecret = dis.readUTF();
			} catch (Exception e) {
			}

			store.closeRecordStore();
		} catch (Exception e) {
			try {
				if (store != null) store.closeRecordStore();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Reads int, int, UTF, int, UTF in the order saveConfig writes them; an empty store leaves the
	 * fields unchanged.
	 */
	public static void loadConfig() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("weiboconfig", true);
			if (store.getNumRecords() > 0) {
				RecordEnumeration re = store.enumerateRecords(null, null, false);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(re.nextRecordId())));
				Globals.tipIndex = dis.readInt();
				AppConfig.locationMode = dis.readInt();
				AppConfig.savedVersion = dis.readUTF();
				AppConfig.configValue3 = dis.readInt();
				AppConfig.coverType = dis.readUTF();
			}
			store.closeRecordStore();
		} catch (Exception e) {
			try {
				if (store != null) store.closeRecordStore();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * savedVersion and coverType must be non-null, because writeUTF throws NullPointerException
	 * and the IOException catch does not stop it.
	 */
	public static void saveConfig() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeInt(Globals.tipIndex);
			dos.writeInt(AppConfig.locationMode);
			dos.writeUTF(AppConfig.savedVersion);
			dos.writeInt(AppConfig.configValue3);
			dos.writeUTF(AppConfig.coverType);
		} catch (IOException e) {
		}

		byte[] content = baos.toByteArray();
		try {
			RecordStore store = RecordStore.openRecordStore("weiboconfig", true);
			if (store.getNumRecords() == 0) {
				store.addRecord(content, 0, content.length);
			} else {
				RecordEnumeration re = store.enumerateRecords(null, null, false);
				int id = re.nextRecordId();
				store.setRecord(id, content, 0, content.length);
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * Opens without create, so a missing store throws and "" is returned; otherwise the result is
	 * the first UTF string of the first enumerated record.
	 */
	public static String readWm4Token() {
		String rtn = "";
		try {
			RecordStore store = RecordStore.openRecordStore("wm4sinaweibo", false);
			
			RecordEnumeration re = store.enumerateRecords(null, null, false);
			ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(re.nextRecordId()));
			DataInputStream dis = new DataInputStream(bais);
			rtn = dis.readUTF();
			store.closeRecordStore();
		} catch (Exception ex) {
		}
		return rtn;
	}

	/**
	 * After deletion, readWm4Token returns "" until the store is written again.
	 */
	public static void deleteWm4Token() {
		try {
			RecordStore.deleteRecordStore("wm4sinaweibo");
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Stores savedName and then savedSecret as UTF strings in one record, which loadLoginInfo
	 * reads back in that order.
	 */
	public static void saveLoginInfo() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeUTF(AppConfig.savedName);
			dos.writeUTF(AppConfig.savedSecret);
		} catch (IOException e) {
		}
		byte[] content = baos.toByteArray();
		try {
			RecordStore store = RecordStore.openRecordStore("sinaweibowm", true);
			if (store.getNumRecords() == 0) {
				store.addRecord(content, 0, content.length);
			} else {
				RecordEnumeration re = store.enumerateRecords(null, null, false);
				int id = re.nextRecordId();
				store.setRecord(id, content, 0, content.length);
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}
}
