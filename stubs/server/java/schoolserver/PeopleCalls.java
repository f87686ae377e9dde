package schoolserver;

final class PeopleCalls {

    private PeopleCalls() {
    }

    static void register(SchoolServer server) {
    }
}
