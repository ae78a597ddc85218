package unnamed;

interface Reloadable {

    void reset();

    GeoLocation getModel();

}
