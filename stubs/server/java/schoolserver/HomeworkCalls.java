package schoolserver;

final class HomeworkCalls {

    private HomeworkCalls() {
    }

    static void register(SchoolServer server) {
    }
}
