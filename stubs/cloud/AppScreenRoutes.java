package cloud;

/** Cloud stand-in: the paths of the app screens (A7-A19) (see CloudServer). */
final class AppScreenRoutes {
    private AppScreenRoutes() {
    }

    static void addTo(CloudServer cloud) {
    }
}
