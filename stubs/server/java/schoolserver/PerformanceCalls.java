package schoolserver;

final class PerformanceCalls {

    private PerformanceCalls() {
    }

    static void register(SchoolServer server) {
    }
}
