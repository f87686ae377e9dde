package schoolserver;

import com.google.gson.JsonObject;

/** Sign-in. */
final class AccountCalls {

    private AccountCalls() {
    }

    static void register(SchoolServer server) {
        server.open("login", (request, none) -> {
            JsonObject user = server.find("users", "UserName", SchoolServer.text(request, "UserName"));
            if (user == null || !SchoolServer.text(user, "Password").equals(SchoolServer.text(request, "Password"))) {
                return SchoolServer.failure("Invalid user name or password");
            }
            JsonObject response = SchoolServer.success("Login successful");
            for (String key : user.keySet()) {
                if (!key.equals("Password")) {
                    response.add(key, user.get(key).deepCopy());
                }
            }
            JsonObject school = server.find("schools", "DbCon", SchoolServer.text(user, "DbCon"));
            for (String key : school.keySet()) {
                if (!response.has(key)) {
                    response.add(key, school.get(key).deepCopy());
                }
            }
            response.addProperty("Token", server.signIn(user));
            response.add("SchoolInfo", DashboardCalls.schoolsOf(server, user));
            return response;
        });

        // The signed-in user's password; the next sign-in takes the new one.
        server.on("changePassword", (request, user) -> {
            if (!SchoolServer.text(user, "Password").equals(SchoolServer.text(request, "OldPassword"))) {
                return SchoolServer.failure("The old password is wrong");
            }
            if (SchoolServer.text(request, "NewPassword").isEmpty()) {
                return SchoolServer.failure("The new password is empty");
            }
            user.addProperty("Password", SchoolServer.text(request, "NewPassword"));
            return SchoolServer.success("Password changed successfully");
        });
    }
}
