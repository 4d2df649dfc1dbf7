package cloud;

/** Cloud stand-in: the paths of the h5 jobs (see CloudServer). */
final class H5Routes {
    private H5Routes() {
    }

    static void addTo(CloudServer cloud) {
    }
}
