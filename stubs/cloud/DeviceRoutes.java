package cloud;

/** Cloud stand-in: the paths of the device jobs (see CloudServer). */
final class DeviceRoutes {
    private DeviceRoutes() {
    }

    static void addTo(CloudServer cloud) {
    }
}
