package unnamed;

// Stand-in for the phone's GPS (JSR-179 is not in MicroEmulator): a fixed position from the system
// properties weibo.latitude / weibo.longitude (degrees); LocationHelper loads it by name.
public final class LocationProvider implements LocationSource {
    private GeoLocation fix;

    public void reset() {
        fix = null;
        try {
            String lat = System.getProperty("weibo.latitude");
            String lng = System.getProperty("weibo.longitude");
            if (lat != null && lng != null) {
                fix = new GeoLocation(Double.parseDouble(lat), Double.parseDouble(lng));
            }
        } catch (RuntimeException e) {
            fix = null;
        }
    }

    public GeoLocation getCurrentLocation() {
        if (fix == null) {
            reset();
        }
        return fix;
    }
}
