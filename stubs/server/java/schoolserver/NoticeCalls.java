package schoolserver;

final class NoticeCalls {

    private NoticeCalls() {
    }

    static void register(SchoolServer server) {
    }
}
