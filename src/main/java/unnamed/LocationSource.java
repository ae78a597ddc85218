package unnamed;

/**
 * Package-private, so only classes of this package can supply a position.
 */
interface LocationSource {

    void reset();

    GeoLocation getCurrentLocation();

}
