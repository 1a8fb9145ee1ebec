package standin;

/**
 * Reaches the stand-in server's state from tests.
 */
public final class ServerAccess {

    private ServerAccess() {
    }

    /**
     * Leaves the server with no subjects, so the contact form offers only its placeholder.
     */
    public static void clearTicketSubjects(FleetServer server) {
        server.subjects.clear();
    }

    public static int ticketCount(FleetServer server) {
        return server.tickets.size();
    }
}
