package unnamed;

public final class LocationHelper {
	private static LocationSource provider = null;

	public static boolean isSupported() {
		String str = System.getProperty("microedition.location.version");
		if (str != null) {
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
			Class localClass = Class.forName("unnamed.LocationProvider");
			provider = (LocationSource) localClass.newInstance();
			provider.reset();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	public static GeoLocation getLocation() {
		if (provider == null)
			return null;
		return provider.getCurrentLocation();
	}
}
