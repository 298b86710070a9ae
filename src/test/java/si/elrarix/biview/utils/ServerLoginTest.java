/*
 * Logs in through LoginUtils against the running test server, both from a stored Server and from
 * values typed loose, and asks the server whether the returned session is live. The last test
 * starts a second BiServer from a copy of the data file with one extra user. It stops that server
 * and deletes the copy in finally.
 */
package si.elrarix.biview.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import si.elrarix.biview.StandIn;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.enums.NetworkReturnStatus;
import si.elrarix.biview.stubserver.BiServer;

/** BiLogin against the running stand-in server, through LoginUtils as the app calls it. */
@RunWith(RobolectricTestRunner.class)
public class ServerLoginTest {

    @Before
    public void setUp() {
        StandIn.freshDatabase();
    }

    @Test
    public void storedServerLogsInAndGetsALiveSession() {
        Server srv = StandIn.addServer("Stand-in", StandIn.USER, StandIn.PASSWORD);

        LoginResponse response = LoginUtils.getLoginSessionID(srv);

        assertEquals(NetworkReturnStatus.OK, response.networkReturnStatus);
        // The session id doubles as the failure message, so a failed check shows which id was not
        // live.
        assertTrue(response.sessionID, StandIn.server().isSessionLive(response.sessionID));
    }

    @Test
    public void wrongPasswordIsRefusedWithoutASession() {
        // the typed values of the server form's connection test (TestServerConnectionTask)
        LoginResponse response = LoginUtils.getLoginSessionID(BiServer.HOST, StandIn.server().getPort(), StandIn.TOKEN,
                StandIn.USER, "demo12", false);

        assertEquals(NetworkReturnStatus.INVALID_USERNAME_OR_PASSWORD, response.networkReturnStatus);
        // A refused login leaves no live session for whatever id came back.
        assertFalse(StandIn.server().isSessionLive(response.sessionID));
    }

    @Test
    public void aPasswordWithSlashesAndURLCharactersLogsIn() throws Exception {
        // a stand-in of its own, with a user whose password holds characters that a URL path reads otherwise
        File data = File.createTempFile("bi-data", ".txt");
        // The copy is the default data file plus one user line, ben, with a password holding %,
        // space, /, ? and #.
        Files.write(data.toPath(), (new String(Files.readAllBytes(Paths.get(BiServer.DATA_FILE)), StandardCharsets.UTF_8)
                + "\nuser ben 50% off/a?b#c\n").getBytes(StandardCharsets.UTF_8));
        // A separate server on port 0, apart from StandIn.server(), so the extra user touches
        // nothing else.
        BiServer server = new BiServer(0, data).start();
        try {
            // The stored server points at this second instance, and the password is given exactly
            // as written in the data file.
            LoginResponse response = LoginUtils.getLoginSessionID(StandIn.addServer(server, "Stand-in", "ben", "50% off/a?b#c"));

            assertEquals(NetworkReturnStatus.OK, response.networkReturnStatus);
            assertTrue(server.isSessionLive(response.sessionID));
        } finally {
            // Runs even when an assert fails, so the extra server and its temp file never outlive
            // the test.
            server.stop();
            data.delete();
        }
    }
}
