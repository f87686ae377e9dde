package schoolserver;

final class DashboardCalls {

    private DashboardCalls() {
    }

    static void register(SchoolServer server) {
    }
}
