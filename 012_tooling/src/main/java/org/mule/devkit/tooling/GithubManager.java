/*
 * Wraps the GitHub Git data service for one repository. It reads files into base64 blobs, uploads
 * them with retries, wraps each blob SHA in a TreeEntry, writes a tree, and moves or creates the
 * gh-pages reference. ref and shouldMerge are fixed at construction; writeTree builds on the
 * current head tree only when both allow it, and updateReference stores a new reference when none
 * existed. getAllDocumentationVersions and getDemosNames read the existing branch tree through raw
 * REST calls, so the generated index can list earlier versions and their demo zips next to the
 * current one.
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.maven.artifact.versioning.ComparableVersion;
import org.apache.maven.plugin.logging.Log;
import org.eclipse.egit.github.core.Blob;
import org.eclipse.egit.github.core.Commit;
import org.eclipse.egit.github.core.Reference;
import org.eclipse.egit.github.core.RepositoryId;
import org.eclipse.egit.github.core.Tree;
import org.eclipse.egit.github.core.TreeEntry;
import org.eclipse.egit.github.core.TypedResource;
import org.eclipse.egit.github.core.service.DataService;
import org.eclipse.egit.github.core.util.EncodingUtils;
import org.mule.devkit.tooling.exceptions.BlobCreationException;
import org.mule.devkit.tooling.exceptions.GithubException;
import org.mule.devkit.tooling.exceptions.GithubRequestException;
import org.mule.devkit.tooling.exceptions.IndexGenerationException;
import org.mule.devkit.tooling.github.model.TreeModel;
import org.mule.devkit.tooling.html.generation.IndexBuilder;

public class GithubManager {

    /**
     * Chunk size, 8 KiB, used when reading a file into memory.
     */
    private static final int BUFFER_LENGTH = 8192;

    private DataService service;
    private RepositoryId repoId;
    private Reference ref;
    private Boolean shouldMerge;

    public GithubManager(DataService service, RepositoryId repoId, Reference ref, Boolean merge) {
        this.service = service;
        this.repoId = repoId;
        this.ref = ref;
        this.shouldMerge = merge;
    }

    /**
     * Returns the tree created on GitHub, whose SHA the caller puts into the commit.
     */
    public Tree writeTree(List<TreeEntry> entries, Log log) throws GithubException {
        log.info(MessageFormat.format("Creating a tree with {0} blob entries", entries.size()));
        String baseTree = null;
        try {

            // With no base tree the new tree holds only the given entries, so other versions would
            // vanish from the branch. With a base tree, entries replace files at the same paths
            // and everything else is kept.
            if (shouldMerge && ref != null) {
                Tree currentTree = service.getCommit(repoId, ref.getObject().getSha()).getTree();
                if (currentTree != null) baseTree = currentTree.getSha();
                log.info(MessageFormat.format("Merging with tree {0}", baseTree));
            }

            return service.createTree(repoId, entries, baseTree);
        } catch (IOException e) {
            throw new GithubException("Error creating tree: " + e.getMessage(), e);
        }
    }

    /**
     * IndexBuilder writes the page to a file, which is uploaded with an empty prefix so it lands
     * at the tree root as index.html.
     */
    public TreeEntry createIndexHtmlBlob(List<String> versions, String docLink, String projectName, Map<String, List<String>> map) throws BlobCreationException {
        IndexBuilder indexBuilder = new IndexBuilder(versions, docLink, projectName, map);
        File indexHtml = null;
        try {
            indexHtml = indexBuilder.generateHtmlFile();
        } catch (IndexGenerationException e) {
            e.printStackTrace();
            throw new BlobCreationException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new BlobCreationException(e.getMessage());
        }

        return createTreeEntry(indexHtml, "index.html");
    }

    public TreeEntry createBlobFromResourceFile(String fileName, String suffix) throws BlobCreationException {
        // Loaded from the classpath root, e.g. ("index", ".css") reads "/index.css".
        InputStream resourceAsStream = getClass().getResourceAsStream("/" + fileName + suffix);

        File file = null;
        try {
            // The temp file only carries the bytes; the tree path comes from fileName + suffix,
            // not from the temp file's name.
            file = File.createTempFile(fileName, suffix);
        } catch (IOException e) {
            e.printStackTrace();
            throw new BlobCreationException(e.getMessage());
        }

        try {
            FileUtils.copyInputStreamToFile(resourceAsStream, file);
        } catch (IOException e) {
            e.printStackTrace();
            throw new BlobCreationException(e.getMessage());
        }

        return createTreeEntry(file, fileName + suffix);
    }

    /**
     * Each path is relative to baseDir, and its entry path is prefix + path; entries are appended
     * to the caller's list, which is also returned.
     */
    public List<TreeEntry> createBlobs(String[] paths, String prefix, File baseDir, List<TreeEntry> entries, Log log) throws BlobCreationException {
        log.info(MessageFormat.format("Creating {0} blobs", paths.length));
        for (String path : paths) {
            TreeEntry entry = createTreeEntry(repoId, service, baseDir, path, prefix);
            entries.add(entry);
        }

        return entries;
    }

    /**
     * In execute, the commit gets the old head as its parent whenever ref is non-null, which is
     * what the log line below reads.
     */
    public void updateReference(Commit commit, Commit created, Log log) throws GithubException {
        TypedResource object = new TypedResource();
        object.setType(TypedResource.TYPE_COMMIT).setSha(created.getSha());
        if (ref != null) {
            // The existing reference is pointed at the new commit in place and sent with force set
            // to true.
            ref.setObject(object);
            try {
                log.info(MessageFormat.format("Updating reference {0} from {1} to {2}", RepositoryManager.BRANCH_DEFAULT, commit.getParents().get(0).getSha(), created.getSha()));
                service.editReference(repoId, ref, true);
            } catch (IOException e) {
                throw new GithubException("Error editing reference: " + e.getMessage(), e);
            }
        } else {
            // No branch existed: a new refs/heads/gh-pages reference is created at the commit and
            // kept in the field.
            ref = new Reference().setObject(object).setRef(RepositoryManager.BRANCH_DEFAULT);
            try {
                log.info(MessageFormat.format("Creating reference {0} starting at commit {1}", RepositoryManager.BRANCH_DEFAULT, created.getSha()));
                service.createReference(repoId, ref);
            } catch (IOException e) {
                throw new GithubException("Error creating reference: " + e.getMessage(), e);
            }
        }
    }


    /**
     * path is resolved against directory, e.g. "api/index.html" under the docs directory.
     */
    public String createBlob(String path, File directory) throws BlobCreationException {
        File file = new File(directory, path);
        return createBlob(file);
    }

    public String createBlob(File file) throws BlobCreationException {
        long fileSize = file.length();
        // ByteArrayOutputStream takes an int capacity, so sizes above Integer.MAX_VALUE are
        // clamped; the capacity is only a starting size.
        int bufferSize = fileSize > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) fileSize;

        ByteArrayOutputStream output = new ByteArrayOutputStream(bufferSize);

        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            byte[] buffer = new byte[BUFFER_LENGTH];
            // Reads until read returns -1, so the whole file is held in memory before encoding.
            while (true) {
                int length = stream.read(buffer);
                if (length == -1)
                    break;
                output.write(buffer, 0, length);
            }
        } catch (IOException e) {
            throw new BlobCreationException("Error reading file: " + e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(stream);
        }

        // Base64 encoding lets binary files such as zips and pngs upload byte for byte.
        Blob blob = new Blob().setEncoding(Blob.ENCODING_BASE64);
        blob.setContent(EncodingUtils.toBase64(output.toByteArray()));

        try {
            return uploadBlobRetryIfError(blob);
        } catch (GithubException e) {
            throw new BlobCreationException("Error creating blob: " + e.getMessage(), e);
        }
    }

    /**
     * Makes up to three attempts with no delay between them; each IOException is dropped, and only
     * after the third failure is a GithubException thrown.
     */
    public String uploadBlobRetryIfError(Blob blob) throws GithubException {
        int REQUEST_TRIES = 3;
        for (int i = 0; i < REQUEST_TRIES; i++) {

            try {
                return service.createBlob(repoId, blob);
            } catch (IOException e) {
                continue;
            }
        }

        throw new GithubException("Cannot upload documentation to GitHub after retrying");
    }

    /**
     * With a non-empty prefix, file is a base directory and fileSpecificPath is relative to it.
     * With an empty prefix, file itself is read and fileSpecificPath only names the entry, e.g.
     * (indexHtml, "index.html") gives the path "index.html".
     */
    public TreeEntry createTreeEntry(RepositoryId repository, DataService service,
                                     File file, String fileSpecificPath, String prefix) throws BlobCreationException {
        TreeEntry entry = new TreeEntry();
        entry.setPath(prefix + fileSpecificPath);
        entry.setType(TreeEntry.TYPE_BLOB);
        entry.setMode(TreeEntry.MODE_BLOB);
        String blob = null;

        try {
            if (!prefix.isEmpty()) {
                blob = createBlob(fileSpecificPath, file);
            } else {
                blob = createBlob(file);
            }
            entry.setSha(blob);
        } catch (BlobCreationException e) {
            throw e;
        }
        return entry;
    }

    public TreeEntry createTreeEntry(File file, String name) throws BlobCreationException {
        return createTreeEntry(repoId, service, file, name, "");
    }

    /**
     * With merge, collects the top-level names of the head tree. Names containing "index" (the
     * root page and its resources) and the current version are skipped, and the current version is
     * then added exactly once.
     */
    public List<String> getAllDocumentationVersions(String version, String user, String password, boolean merge) throws GithubRequestException {

        List<String> versions = new ArrayList<String>();

        if (merge) {
            List<TreeModel> treeList;
            try {
                String url = service.getCommit(repoId, ref.getObject().getSha()).getTree().getUrl();
                treeList = RepositoryManager.getTreeFromUrl(user, password, url);

            } catch (IOException e) {
                e.printStackTrace();
                throw new GithubRequestException(e.getMessage(), e);
            }


            for (TreeModel tree : treeList) {
                String path = tree.getPath();
                if (path.contains("index") || path.equals(version)) continue;
                versions.add(path);
            }
        }

        versions.add(version);

        // Reverse version order: "1.10", "1.9", "2.0" sort as "2.0", "1.10", "1.9".
        Comparator<String> comparator = Collections.reverseOrder(Comparator.comparing(ComparableVersion::new));
        Collections.sort(versions, comparator);
        return versions;
    }

    /**
     * Maps each version to its demo zip names. The current version's list comes from the local
     * zips, keeping only the part after the last separator. With merge, each remote version folder
     * with a "demo" subfolder adds its .zip names, and a remote folder named like the current
     * version replaces the local list.
     */
    public Map<String, List<String>> getDemosNames(File demosDirectory, String version, String user, String password, boolean merge) throws GithubRequestException {
        List<String> demos = new ArrayList<String>();
        Map<String, List<String>> map = new HashMap<String, List<String>>();

        for (String path : FIleUtils.getZipFiles(demosDirectory)) {
            path = path.substring(path.lastIndexOf(File.separator) + 1);
            demos.add(path);
        }

        map.put(version, demos);

        if (merge) {
            String url;

            try {
                url = service.getCommit(repoId, ref.getObject().getSha()).getTree().getUrl();
            } catch (IOException e) {
                e.printStackTrace();
                throw new GithubRequestException(e.getMessage(), e);
            }

            List<TreeModel> treeList = RepositoryManager.getTreeFromUrl(user, password, url);

            for (TreeModel versionTree : treeList) {

                // A fresh list for each version, so the map values do not share one list.
                demos = new ArrayList<String>();
                if (versionTree.getPath().contains("index")) continue;

                // Costs one REST request per version folder plus one per demo folder found.
                List<TreeModel> demoTrees = RepositoryManager.getTreeFromUrl(user, password, versionTree.getUrl());

                for (TreeModel demoTree : demoTrees) {
                    if (demoTree.getPath().equals("demo")) {

                        List<TreeModel> finalTree = RepositoryManager.getTreeFromUrl(user, password, demoTree.getUrl());
                        for (TreeModel tree : finalTree) {
                            String path = tree.getPath();
                            if (path.endsWith(".zip")) {
                                demos.add(path);
                            }
                        }
                        map.put(versionTree.getPath(), demos);
                    }
                }
            }
        }

        return map;
    }

}
