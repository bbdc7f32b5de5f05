/*
 * Maven goal "deploy" publishes the generated API docs and the zipped demo projects to the
 * repository's gh-pages branch through the GitHub Git data API. execute resolves the repository
 * and its current branch reference through RepositoryManager. It then collects TreeEntry blobs
 * through GithubManager: the demo zips under the version prefix plus "demo/", a generated
 * index.html with its js, css and png resources at the root, and the doc files under the version
 * prefix. It writes one tree from those entries, creates a commit whose parent is the current
 * branch head when there is one, and moves or creates the branch reference. Zip files made inside
 * the demos directory are deleted in the finally block.
 */
package org.mule.devkit.tooling;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.eclipse.egit.github.core.Commit;
import org.eclipse.egit.github.core.CommitUser;
import org.eclipse.egit.github.core.Reference;
import org.eclipse.egit.github.core.Tree;
import org.eclipse.egit.github.core.TreeEntry;
import org.eclipse.egit.github.core.service.DataService;
import org.mule.devkit.tooling.exceptions.BlobCreationException;
import org.mule.devkit.tooling.exceptions.GithubException;
import org.mule.devkit.tooling.exceptions.GithubRequestException;
import org.mule.devkit.tooling.exceptions.RepositoryCreationException;

@Mojo(name = "deploy")
public class GitHubPagesMojo extends AbstractMojo {


    /**
     * Host handed to GitHubClient for the data API calls; the branch listing in RepositoryManager
     * builds its own full URL instead.
     */
    private static final String HOST = "api.github.com";

    @Parameter(defaultValue = "${project}", required = true)
    private MavenProject project;

    @Parameter(property = "docsDirectory", defaultValue = "${project.build.directory}/apidocs", required = true)
    private File docsDirectory;

    @Parameter(property = "demosDirectory", defaultValue = "${project.basedir}/demo")
    private File demosDirectory;

    @Parameter(required = true, property = "version", defaultValue = "${project.version}")
    private String version;

    @Parameter(defaultValue = "${project.scm.url}")
    private String repositoryUrl;

    @Parameter(property = "includes")
    private String[] includes;

    /**
     * Files matching current.xml are left out of the uploaded docs unless this default is
     * overridden.
     */
    @Parameter(property = "excludes", defaultValue = "**/current.xml")
    private String[] excludes;

    /**
     * When true, the new tree is built on top of the existing gh-pages tree, so earlier versions
     * stay on the branch and are listed in the index.
     */
    @Parameter(required = true, defaultValue = "true", property = "merge")
    private boolean merge;

    @Parameter(defaultValue = "Connector Documentation Deploy", property = "message")
    private String message;

    @Parameter(required = true, property = "user")
    private String user;

    @Parameter(required = true, property = "password")
    private String password;

    /**
     * When both repositoryOwner and repositoryName are blank, RepositoryManager parses them from
     * repositoryUrl; setting only one of them makes it throw.
     */
    @Parameter(property = "repositoryOwner")
    private String repositoryOwner;

    @Parameter(property = "repositoryName")
    private String repositoryName;

    /**
     * These fields are filled in by execute, and getDocLink reads repo, so it only works after
     * execute has built it.
     */
    private RepositoryManager repo;
    private DataService service;
    private Reference ref;
    private GithubManager ghManager;
    private Log log;

    public void execute() throws MojoExecutionException {

        // Checked before any network call, so a version such as "1.2.0-SNAPSHOT" is refused
        // without touching GitHub.
        if (version.contains("SNAPSHOT")) {
            throw new MojoExecutionException("version can not be a SNAPSHOT");
        }

        log = getLog();

        try {
            repo = new RepositoryManager(repositoryName, repositoryOwner, repositoryUrl);
            service = new DataService(repo.createClient(HOST, user, password));
            // ref is null when gh-pages does not exist yet, because a 404 is mapped to null.
            ref = repo.getReference(service);
            // GithubManager receives merge before it is re-checked below, so its tree merging
            // relies on the configured flag plus its own null check on ref.
            ghManager = new GithubManager(service, repo.getRepository(), ref, merge);
        } catch (RepositoryCreationException e) {
            throw new MojoExecutionException(e.getMessage(), e);
        }

        try {

            // Turns merge off when the gh-pages branch is missing, so the version and demo lookups
            // below do not try to read a tree that is not there.
            merge = repo.checkBranchIsCreated(user, password, merge);

            List<TreeEntry> entries = new ArrayList<TreeEntry>();

            if (demosDirectory.exists()) {
                // Each folder inside the demos directory is zipped first, and only the resulting
                // zips are uploaded.
                FIleUtils.compressAllFoldersInside(demosDirectory);
                ghManager.createBlobs(FIleUtils.getZipFiles(demosDirectory), FIleUtils.getPrefix(version) + "demo/", demosDirectory, entries, log);
            } else {
                log.warn("/demo directory does not exist.");
            }

            // demosMap maps each version to its demo zip names; versions is sorted newest first,
            // and both feed the generated index page.
            Map<String, List<String>> demosMap = ghManager.getDemosNames(demosDirectory, version, user, password, merge);
            List<String> versions = ghManager.getAllDocumentationVersions(version, user, password, merge);

            entries.add(ghManager.createIndexHtmlBlob(versions, getDocLink(), project.getName(), demosMap));
            entries.add(ghManager.createBlobFromResourceFile("index", ".js"));
            entries.add(ghManager.createBlobFromResourceFile("index", ".css"));
            entries.add(ghManager.createBlobFromResourceFile("index", ".png"));

            // createBlobs appends to the same list and returns it, so the index entries added
            // above are kept.
            entries = ghManager.createBlobs(FIleUtils.getFilesToInclude(docsDirectory, includes, excludes), FIleUtils.getPrefix(version), docsDirectory, entries, log);

            Tree tree = ghManager.writeTree(entries, log);

            CommitUser committer = repo.getCommitUser(user);

            Commit commit = repo.buildCommit(tree, committer, message);

            // With no existing branch the commit has no parent and becomes the root of the new
            // gh-pages history.
            if (ref != null) {
                commit.setParents(Collections.singletonList(new Commit().setSha(ref.getObject().getSha())));
            }

            Commit created = repo.createCommit(service, commit);
            log.info(MessageFormat.format("Creating commit with SHA-1: {0}", created.getSha()));

            // The built commit is passed along with the created one because its parent SHA is used
            // when logging the reference update.
            ghManager.updateReference(commit, created, log);

        } catch (GithubException | GithubRequestException | BlobCreationException e) {
            throw new MojoExecutionException(e.getMessage(), e);
        } finally {
            // The zips made above are removed whether the GitHub steps succeeded or failed.
            FIleUtils.removeAllZipFiles(demosDirectory);
        }
    }

    /**
     * Builds the Pages address, e.g. owner "owner" and name "repo" give "owner.github.io/repo".
     */
    public String getDocLink() {
        return String.format("%s.github.io/%s", repo.getRepositoryOwner(), repo.getRepositoryName());
    }


}
