package cloud;

/** Cloud stand-in: the paths of the clink jobs (see CloudServer). */
final class ClinkRoutes {
    private ClinkRoutes() {
    }

    static void addTo(CloudServer cloud) {
    }
}
