/*
 * Checks how RepositoryManager picks the target repository and that blob uploads are attempted
 * exactly three times.
 */
package org.mule.devkit.tooling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.eclipse.egit.github.core.Blob;
import org.eclipse.egit.github.core.IRepositoryIdProvider;
import org.eclipse.egit.github.core.RepositoryId;
import org.eclipse.egit.github.core.service.DataService;
import org.junit.jupiter.api.Test;
import org.mule.devkit.tooling.exceptions.GithubException;
import org.mule.devkit.tooling.exceptions.RepositoryCreationException;

class DeployRulesTest {

    private static final String SCM = "https://github.com/acme/conn";

    @Test
    void repositoryComesFromTheScmUrlUnlessOwnerAndNameAreBothGiven() throws Exception {
        // A null name and an empty owner both count as not given, so owner and name come from the
        // scm url.
        RepositoryManager fromScm = new RepositoryManager(null, "", SCM);
        assertEquals("acme/conn", fromScm.getRepository().generateId());
        assertEquals("acme.github.io/conn", fromScm.getRepositoryOwner() + ".github.io/" + fromScm.getRepositoryName());

        assertEquals("other/docs", new RepositoryManager("docs", "other", SCM).getRepository().generateId());
        // Giving only one of owner and name is refused.
        assertThrows(RepositoryCreationException.class, () -> new RepositoryManager("docs", null, SCM));
        assertThrows(RepositoryCreationException.class, () -> new RepositoryManager(null, "other", SCM));
    }

    @Test
    void blobUploadIsTriedThreeTimes() throws Exception {
        // A one-element array, since the anonymous class can only change captured state through a
        // reference.
        int[] calls = {0};
        DataService thirdTimeLucky = new DataService() {
            @Override
            public String createBlob(IRepositoryIdProvider repository, Blob blob) throws IOException {
                // Fails calls one and two and succeeds on the third.
                if (++calls[0] < 3) {
                    throw new IOException("connection reset");
                }
                return "b10b";
            }
        };
        RepositoryId repo = RepositoryId.create("acme", "conn");
        assertEquals("b10b", new GithubManager(thirdTimeLucky, repo, null, false).uploadBlobRetryIfError(new Blob()));
        assertEquals(3, calls[0]);

        GithubManager down = new GithubManager(thirdTimeLucky, repo, null, false);
        // From -10, three calls reach -7, each still below 3, so all three fail and the manager
        // gives up with GithubException instead of trying a fourth time.
        calls[0] = -10;
        assertThrows(GithubException.class, () -> down.uploadBlobRetryIfError(new Blob()));
        assertEquals(-7, calls[0]);
    }
}
