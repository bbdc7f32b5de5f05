/*
 * Publishes generated API documentation and demo archives to a GitHub repository's gh-pages branch
 * as a single commit, using the Git data API instead of a local clone. execute resolves the
 * repository, reads the current gh-pages reference and decides whether to merge with existing
 * content. It then collects tree entries: a generated index.html listing versions and demos, the
 * bundled index.css and index.png, and every included file from the docs and demo directories.
 * Each entry's content is uploaded as a base64 blob first; the entries are then written as one
 * tree, wrapped in a commit whose parent is the old branch head, and the branch reference is moved
 * or created to point at it. The merge field is overwritten inside execute and read later by
 * writeTree, so checkBranchIsCreated must run before writeTree.
 */
package org.mule.devkit.tooling;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.eclipse.egit.github.core.Blob;
import org.eclipse.egit.github.core.Commit;
import org.eclipse.egit.github.core.CommitUser;
import org.eclipse.egit.github.core.Reference;
import org.eclipse.egit.github.core.RepositoryId;
import org.eclipse.egit.github.core.Tree;
import org.eclipse.egit.github.core.TreeEntry;
import org.eclipse.egit.github.core.TypedResource;
import org.eclipse.egit.github.core.service.DataService;
import org.eclipse.egit.github.core.util.EncodingUtils;
import org.mule.devkit.tooling.exceptions.GithubException;
import org.mule.devkit.tooling.exceptions.GithubRequestException;
import org.mule.devkit.tooling.exceptions.IndexGenerationException;
import org.mule.devkit.tooling.exceptions.RepositoryCreationException;
import org.mule.devkit.tooling.html.generation.IndexBuilder;

@Mojo(name = "deploy")
public class GitHubPagesDeployMojo extends AbstractMojo {
    private static final String BRANCH = "gh-pages";
    /**
     * Full reference name, used both to look up the existing branch head and to create the
     * reference when none exists.
     */
    private static final String BRANCH_DEFAULT = "refs/heads/" + BRANCH;
    /**
     * Chunk size for reading files in createBlob; it does not limit file size, since chunks are
     * appended to an in-memory stream.
     */
    private static final int BUFFER_LENGTH = 8192;
    /**
     * API host handed to createClient; the client built from it is used for all DataService calls.
     */
    private static final String HOST = "api.github.com";

    @Parameter(defaultValue="${project}", required=true )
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
     * By default only files named current.xml at any depth are skipped; supplying excludes
     * replaces this default rather than adding to it.
     */
    @Parameter(property = "excludes")
    private String[] excludes = {"**/current.xml"};

    /**
     * When true, existing gh-pages content is kept and earlier versions and demos are read from
     * it; execute resets it to false if the branch does not exist yet.
     */
    @Parameter(required = true, defaultValue = "true", property = "merge")
    private boolean merge;

    @Parameter(defaultValue = "Connector Documentation Deploy", property = "message")
    private String message;

    @Parameter(required = true, property = "user")
    private String user;

    @Parameter(required = true, property = "password")
    private String password;

    @Parameter(property = "repositoryOwner")
    private String repositoryOwner;

    @Parameter(property = "repositoryName")
    private String repositoryName;



    public void execute() throws MojoExecutionException {

        // Any version whose text contains SNAPSHOT is rejected before any GitHub call is made.
        if(version.contains("SNAPSHOT")){
            throw new MojoExecutionException("version can not be a SNAPSHOT");
        }

        try {

            // Built from repositoryName and repositoryOwner if either is set, otherwise from the
            // SCM url; it is computed before the block below fills those fields in, so it follows
            // the user's original choice.
            RepositoryId repository = RepositoryUtils.getRepositoryId(repositoryName, repositoryOwner, repositoryUrl);

            if (GitHubPagesUtils.useScm(repositoryName, repositoryOwner)) {
                repositoryName = RepositoryUtils.getRepositoryNameFromUrl(repositoryUrl);
                repositoryOwner = RepositoryUtils.getRepositoryOwnerFromUrl(repositoryUrl);
            }

            DataService service = new DataService(RepositoryUtils.createClient(HOST, user, password));
            // Null when the branch does not exist yet; that null later decides whether the commit
            // has a parent and whether the reference is created or updated.
            final Reference ref = RepositoryUtils.getReference(repository, service, BRANCH_DEFAULT);

            // merge stays true only if the user enabled it and gh-pages appears in the
            // repository's branch list.
            merge = RepositoryUtils.checkBranchIsCreated(repositoryName, repositoryOwner, BRANCH, user, password, merge);

            List<TreeEntry> entries = new ArrayList<TreeEntry>();

            // Holds the deployed version plus, when merging, every earlier top-level folder name
            // on the branch, newest first.
            final List<String> versions = GitHubPagesUtils.getPreviousDocVersions(service, repository, ref, version, user, password, merge);

            Map<String, List<String>> demosMap = GitHubPagesUtils.getDemosNames(service, repository, ref, demosDirectory, version, user, password, merge);
            entries.add(createIndexHtmlBlob(repository, service, versions, demosMap));

            entries.add(createBlobFromResourceFile(repository, service, "index", ".css"));
            entries.add(createBlobFromResourceFile(repository, service, "index", ".png"));

            createBlobs(repository, service, PathUtils.getFilesToInclude(docsDirectory, includes, excludes), PathUtils.getPrefix(version), docsDirectory, entries);
            if (demosDirectory.exists()) {
                // Demos go under the version prefix plus demo/, the same layout getDemosNames
                // reads back as a demo subfolder of each version folder on later runs.
                createBlobs(repository, service, PathUtils.getFilesToInclude(demosDirectory), PathUtils.getPrefix(version) + "demo/", demosDirectory, entries);
            } else {
                warn("/demo directory does not exist.");
            }
            // writeTree reads the merge field as updated above, not the configured value.
            final Tree tree = writeTree(repository, service, entries, ref);
            final CommitUser committer = RepositoryUtils.getCommitUser(user);
            final Commit commit = RepositoryUtils.buildCommit(tree, committer, message);

            // A parent is set only when the branch already existed; otherwise the commit is a root
            // commit.
            if (ref != null)
                commit.setParents(Collections.singletonList(new Commit().setSha(ref.getObject().getSha())));

            final Commit created = RepositoryUtils.createCommit(repository, service, commit);
            info(MessageFormat.format("Creating commit with SHA-1: {0}", created.getSha()));

            // The uncreated commit is passed only so its parent SHA can be logged as the old head.
            updateReference(ref, commit, service, created, repository);

        } catch (RepositoryCreationException | GithubException | GithubRequestException e) {
            throw new MojoExecutionException(e.getMessage(), e);
        }

    }

    /**
     * getLog may return null here, so both helpers skip logging instead of failing.
     */
    protected void info(String message) {
        final Log log = getLog();
        if (log != null)
            log.info(message);
    }

    protected void warn(String message) {
        final Log log = getLog();
        if (log != null)
            log.warn(message);
    }

    /**
     * When merging onto an existing branch, the current head's tree SHA becomes the base, so
     * GitHub keeps every file not in entries and replaces those with the same path; otherwise the
     * new tree holds only these entries and earlier versions disappear from the branch content.
     */
    private Tree writeTree(RepositoryId repository, DataService service, List<TreeEntry> entries, Reference ref) throws MojoExecutionException {
        info(MessageFormat.format("Creating a tree with {0} blob entries", entries.size()));
        String baseTree = null;
        try {
            if (merge && ref != null) {
                final Tree currentTree = service.getCommit(repository,
                        ref.getObject().getSha()).getTree();
                if (currentTree != null)
                    baseTree = currentTree.getSha();
                info(MessageFormat.format("Merging with tree {0}", baseTree));

            }
            return service.createTree(repository, entries, baseTree);
        } catch (IOException e) {
            throw new MojoExecutionException("Error creating tree: " + e.getMessage(), e);
        }
    }

    /**
     * Builds the landing page from the sorted version list, the owner.github.io link and the
     * version-to-demos map; generator failures become MojoExecutionException with the message
     * only, not the cause.
     */
    private TreeEntry createIndexHtmlBlob(RepositoryId repository, DataService service, List<String> versions, Map<String, List<String>> map) throws MojoExecutionException {
        info("Creating index.html blob");

        final IndexBuilder indexBuilder = new IndexBuilder(versions, GitHubPagesUtils.getDocLink(repositoryOwner, repositoryName), this.project.getName(), map);
        File indexHtml = null;

        try {
            indexHtml = indexBuilder.generateHtmlFile();
        } catch (IndexGenerationException e) {
            e.printStackTrace();
            throw new MojoExecutionException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new MojoExecutionException(e.getMessage());
        }

        return createTreeEntry(repository, service, indexHtml, "index.html");
    }

    /**
     * Copies the classpath resource, e.g. /index.css, to a temp file because createTreeEntry
     * uploads from a File; the entry lands at the branch root under fileName plus suffix.
     */
    private TreeEntry createBlobFromResourceFile(RepositoryId repository, DataService service, String fileName, String suffix) throws MojoExecutionException {
        info(MessageFormat.format("Creating {0}{1} blob", fileName, suffix));
        InputStream resourceAsStream =
                this.getClass().getResourceAsStream("/" + fileName + suffix);
        File file = null;
        try {
            file = File.createTempFile(fileName, suffix);
        } catch (IOException e) {
            e.printStackTrace();
            throw new MojoExecutionException(e.getMessage());
        }
        try {
            FileUtils.copyInputStreamToFile(resourceAsStream, file);
        } catch (IOException e) {
            e.printStackTrace();
            throw new MojoExecutionException(e.getMessage());
        }
        return createTreeEntry(repository, service, file, fileName+suffix);
    }


    /**
     * Uploads one blob per path in order and appends each entry to the caller's list, returning
     * that same list.
     */
    private List<TreeEntry> createBlobs(RepositoryId repository, DataService service, String[] paths, String prefix, File baseDir, List<TreeEntry> entries) throws MojoExecutionException {
        info(MessageFormat.format("Creating {0} blobs", paths.length));

        for (String path : paths) {
            final TreeEntry entry = createTreeEntry(repository, service, baseDir, path, prefix);
            entries.add(entry);
        }
        return entries;
    }

    /**
     * An existing reference is force-updated to the new commit (the true argument);
     * getParents().get(0) is safe there because execute set a parent whenever ref is non-null.
     * Without a reference, refs/heads/gh-pages is created pointing at the commit.
     */
    private void updateReference(Reference ref, Commit commit, DataService service, Commit created, RepositoryId repository) throws MojoExecutionException {
        final TypedResource object = new TypedResource();
        object.setType("commit").setSha(created.getSha());
        if (ref != null) {
            ref.setObject(object);
            try {
                info(MessageFormat.format("Updating reference {0} from {1} to {2}", "refs/heads/" + BRANCH, commit.getParents().get(0).getSha(), created.getSha()));
                service.editReference(repository, ref, true);
            } catch (IOException e) {
                throw new MojoExecutionException("Error editing reference: "  + e.getMessage(), e);
            }
        } else {
            ref = new Reference().setObject(object).setRef(BRANCH_DEFAULT);
            try {
                info(MessageFormat.format("Creating reference {0} starting at commit {1}", "refs/heads/" + BRANCH, created.getSha()));
                service.createReference(repository, ref);
            } catch (IOException e) {
                throw new MojoExecutionException("Error creating reference: " + e.getMessage(), e);
            }
        }
    }

    private String createBlobFromDirectoryAndPath(DataService service, RepositoryId repository, String path, File directory) throws MojoExecutionException {
        File file = new File(directory, path);
        return createBlob(service, repository, file);
    }

    /**
     * Reads the whole file into memory; the initial buffer capacity is the file length capped at
     * Integer.MAX_VALUE, and the bytes are base64 encoded before upload.
     */
    private String createBlob(DataService service, RepositoryId repository, File file) throws MojoExecutionException {
        long length = file.length();
        int bufferSize = length > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)length;
        ByteArrayOutputStream output = new ByteArrayOutputStream(bufferSize);
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            byte buffer[] = new byte[BUFFER_LENGTH];
            int read;

            while ((read = stream.read(buffer)) != -1)
                output.write(buffer, 0, read);
        } catch (IOException e) {
            throw new MojoExecutionException("Error reading file: " + e.getMessage(), e);
        } finally {
            // Runs after both success and read failure, so the stream is never left open.
            IOUtils.closeQuietly(stream);
        }

        final Blob blob = new Blob().setEncoding("base64");
        blob.setContent(EncodingUtils.toBase64(output.toByteArray()));

        try {
            return uploadBlobRetryIfError(service, repository, blob);
        } catch (IOException e) {
            throw new MojoExecutionException("Error creating blob: " + e.getMessage(), e);
        }

    }

    // Tries the upload up to three times before giving up
    private String uploadBlobRetryIfError(DataService service, RepositoryId repository, Blob blob) throws IOException, MojoExecutionException {
        // Each failed attempt's IOException is discarded and the next attempt starts at once;
        // after the third failure the error raised carries no cause.
        int retryCount = 0;
        while (retryCount < 3) {
            try {
                return service.createBlob(repository, blob);
            } catch (IOException e) {
                retryCount++;
            }
        }
        throw new MojoExecutionException("Cannot upload documentation to GitHub after retrying");
    }


    /**
     * The entry path is prefix plus fileSpecificPath. With a non-empty prefix, file is a base
     * directory and fileSpecificPath is resolved against it: base docs, path a/b.html and prefix P
     * upload docs/a/b.html to P + a/b.html. With an empty prefix, file itself is uploaded and
     * fileSpecificPath is only the entry name.
     */
    private TreeEntry createTreeEntry(RepositoryId repository, DataService service, File file, String fileSpecificPath, String prefix) throws MojoExecutionException {
        final TreeEntry entry = new TreeEntry();
        entry.setPath(prefix + fileSpecificPath);
        entry.setType("blob");
        entry.setMode(TreeEntry.MODE_BLOB);
        String blob = null;
        try {
            if (!prefix.isEmpty())
                blob = createBlobFromDirectoryAndPath(service, repository, fileSpecificPath, file);
            else
                blob = createBlob(service, repository, file);
            entry.setSha(blob);
            return entry;
        } catch (MojoExecutionException e) {
            throw e;
        }
    }

    /**
     * Shorthand for single files placed at the branch root, such as index.html and the bundled
     * resources.
     */
    private TreeEntry createTreeEntry(RepositoryId repository, DataService service, File file, String name) throws MojoExecutionException {
        return createTreeEntry(repository, service, file, name, "");
    }

}
