package unnamed;

// A position fix handed out by the location provider (degrees).
public final class GeoLocation {
    public double latitude;
    public double longitude;

    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
