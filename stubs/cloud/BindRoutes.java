package cloud;

/** Cloud stand-in: the paths of the bind jobs (see CloudServer). */
final class BindRoutes {
    private BindRoutes() {
    }

    static void addTo(CloudServer cloud) {
    }
}
