package cloud;

/** Cloud stand-in: the paths of the app start, login and main screen (A1-A6) (see CloudServer). */
final class AppRoutes {
    private AppRoutes() {
    }

    static void addTo(CloudServer cloud) {
    }
}
