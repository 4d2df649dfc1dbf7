package cloud;

/** Cloud stand-in: the paths of the app jobs (see CloudServer). */
final class AppRoutes {
    private AppRoutes() {
    }

    static void addTo(CloudServer cloud) {
    }
}
