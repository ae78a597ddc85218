/*
 * Holds one queued network request: type, priority, URL, optional body, the callback that receives
 * the reply bytes, flags and a tag, plus an attempt counter and a cancel flag. Listeners such as
 * HotWordList read isCancelled and getType to decide whether to parse a reply. Two static helpers
 * read device identifiers from system properties.
 */
package unnamed;

public class NetRequest {

	private int type;

	private String url;

	private byte[] body;

	private DataCallback listener;

	private RequestListener requestListener;

	private int priority;

	private boolean multipart;

	private int flags;

	private String originalUrl;

	/**
	 * Starts at 1 for the first try.
	 */
	public int attempts;

	/**
	 * Set only by cancel and never cleared, so a cancelled request stays cancelled.
	 */
	private boolean cancelled;

	private Object tag;

	public NetRequest(int type, int priority, String url, byte[] body, DataCallback listener, RequestListener requestListener, int flags, Object tag) {
		super();
		this.attempts = 1;
		this.cancelled = false;
		this.type = type;
		this.url = url;
		this.body = body;
		this.listener = listener;
		this.requestListener = requestListener;
		this.flags = flags;
		this.priority = priority;
		this.multipart = false;
		this.tag = tag;
	}

	public final Object getTag() {
		return tag;
	}

	public final void markMultipart() {
		this.multipart = true;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final byte[] getBody() {
		return body;
	}

	public final DataCallback getListener() {
		return listener;
	}

	public final int getType() {
		return type;
	}

	public final int getFlags() {
		return flags;
	}

	public final int getPriority() {
		return priority;
	}

	public final boolean isMultipart() {
		return this.multipart;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	public final void cancel(boolean isrunning) {
		cancelled = true;
	}

	public final String getOriginalUrl() {
		return originalUrl;
	}

	public final void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}

	public NetRequest() {
	}

	/**
	 * Tries four property names in turn, moving on while the value is null, empty or the literal
	 * "null"; returns "" when none yields a value or when a lookup throws.
	 */
	public static String getImsi() {
		String imsi = "";

		try {

			imsi = System.getProperty("IMSI");
			if (imsi == null || imsi.equals("null") || imsi.equals("")) {
				imsi = System.getProperty("phone.imsi");
			}
			if (imsi == null || imsi.equals("null") || imsi.equals("")) {
				imsi = System.getProperty("com.nokia.mid.mobinfo.IMSI");
			}
			if (imsi == null || imsi.equals("null") || imsi.equals("")) {
				imsi = System.getProperty("com.nokia.mid.imsi");
			}

		} catch (Exception ex) {
			if (imsi == null)
				imsi = "";
		}

		if (imsi == null)
			imsi = "";
		return imsi;
	}

	/**
	 * Same fallback chain as getImsi, over the equipment identifier properties.
	 */
	public static String getImei() {
		String imei = "";
		try {
			imei = System.getProperty("com.imei");
			if (imei == null || imei.equals("null") || imei.equals("")) {
				imei = System.getProperty("phone.imei");
			}
			if (imei == null || imei.equals("null") || imei.equals("")) {
				imei = System.getProperty("com.nokia.IMEI");
			}
			if (imei == null || imei.equals("null") || imei.equals("")) {
				imei = System.getProperty("com.nokia.mid.imei");
			}
			if (imei == null || imei.equals("null") || imei.equals("")) {
				imei = System.getProperty("com.nokia.mid.imei");
			}

		} catch (Exception e) {
			if (imei == null)
				imei = "";
		}
		if (imei == null)
			imei = "";
		return imei;
	}

}
