/*
 * Creates one location source on first use when the platform reports a location API version, and
 * returns its current position, or null when no source exists. init must run before getLocation
 * can return a position, and later init calls keep the first source.
 */
package unnamed;

public final class LocationHelper {
	private static LocationSource provider = null;

	public static boolean isSupported() {
		String version = System.getProperty("microedition.location.version");
		if (version != null) {
			return true;
		}
		return false;
	}

	public static boolean isReady() {
		if (provider != null) {
			return true;
		}
		return false;
	}

	public static void init() {
		if (!isSupported()) {
			return;
		}
		if (provider != null) {
			return;
		}
		try {
			// the provider class is loaded by name so devices without the location API still run
			Class providerClass = Class.forName("unnamed.LocationProvider");
			provider = (LocationSource) providerClass.newInstance();
			provider.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static GeoLocation getLocation() {
		if (provider == null)
			return null;
		return provider.getCurrentLocation();
	}
}
