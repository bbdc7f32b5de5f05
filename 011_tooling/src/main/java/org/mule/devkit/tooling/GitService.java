package org.mule.devkit.tooling;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.mule.devkit.tooling.exceptions.GitException;

/**
 * Wraps JGit operations on one local repository and rethrows API failures as GitException.
 */
public class GitService {

    private Git git;

    private String baseBranch;

    private UsernamePasswordCredentialsProvider credentials;

    public GitService(Path baseDir, String user, String pass) {
        try {
            this.git = new Git(new FileRepository(new File(baseDir.toFile(), ".git")));
            // Records the branch checked out when the service is created; checkoutBase always
            // returns to it.
            this.baseBranch = git.getRepository().getBranch();
            this.credentials = new UsernamePasswordCredentialsProvider(user, pass);
        } catch (IOException e) {
            throw new GitException("Error while creating GitService: " + e.getMessage(), e);
        }
    }

    /**
     * Checks if a branch is in the git repo.
     *
     * @param branch Branch to check
     * @param mode Defines if the check is done on local or remote branches.
     * @return true if the branch is in the mode specified.
     */
    public boolean hasBranch(String branch, ListBranchCommand.ListMode mode) {
        try {
            Iterator<Ref> refs = git.branchList().setListMode(mode).call().iterator();
            while (refs.hasNext()) {
                Ref ref = refs.next();
                // Substring match on the full ref name, so both refs/heads/gh-pages and
                // refs/remotes/origin/gh-pages count as "gh-pages".
                if (ref.getName().contains(branch)) {
                    return true;
                }
            }
            return false;
        } catch (GitAPIException e) {
            throw new GitException(e.getMessage(), e);
        }
    }

    /**
     * Checks if a branch is in the local git repo.
     *
     * @param branch Branch to check
     * @return true if the branch is among the local branches
     */
    private boolean hasLocalBranch(String branch) {
       // In JGit a null list mode lists local branches only.
       return hasBranch(branch, null);
    }

    /**
     * Adds all uncommited changes. Similar to git add .
     */
    public void addAll() {
        try {
            git.add().addFilepattern(".").call();
        } catch (GitAPIException e) {
            throw new GitException(e.getMessage(), e);
        }
    }

    /**
     * Pushes the committed changes
     */
    public void push() {
        try {
            git.push().setCredentialsProvider(credentials).call();
        } catch (GitAPIException e) {
            throw new GitException(e.getMessage(), e);
        }
    }

    /**
     * Pulls the latest changes of the repo
     */
    public void pull() {
        try {
            git.pull().setCredentialsProvider(credentials).call();
        } catch (GitAPIException e) {
            throw new GitException(e.getMessage(), e);
        }
    }

    /**
     * Commits the staged changes
     *
     * @param message commit message
     */
    public void commit(String message) {
        try {
            git.commit().setMessage(message).call();
        } catch (GitAPIException e) {
            throw new GitException(e.getMessage(), e);
        }
    }

    /**
     * Checkouts to the gh-pages branch
     *
     * @param childModule Do not erase this dir when the branch is created
     */
    public void checkoutGhPages(String childModule) {
        try {
            String branch = "gh-pages";
            // No local or remote gh-pages: the branch is created from the current HEAD. The
            // working tree is then cleared, except the child module, and the deletions committed,
            // so the new branch starts without the base branch's files.
            if (!hasBranch(branch, ListBranchCommand.ListMode.ALL)) {
                git.checkout().setName(branch).setCreateBranch(true).call();
                cleanDir(git.getRepository().getDirectory().getParentFile(), childModule);
            } else {
                if (hasLocalBranch(branch)) {
                    git.checkout().setName(branch).call();
                    // Pull only when a remote copy exists; a local-only branch has nothing to pull
                    // from.
                    if (hasBranch(branch, ListBranchCommand.ListMode.REMOTE)) {
                        pull();
                    }
                } else {
                    // Exists only remotely: create a local branch tracking origin/gh-pages.
                    git.checkout().setCreateBranch(true).setName(branch).setUpstreamMode(CreateBranchCommand.SetupUpstreamMode
                            .TRACK).setStartPoint("origin/" + branch).call();
                }
            }
        } catch (GitAPIException e) {
            throw new GitException("Error while doing checkout to gh-pages branch:" + e.getMessage(), e);
        }

    }

    /**
     * Checkouts to the base branch
     */
    public void checkoutBase() {
        try {
            git.checkout().setName(baseBranch).call();
        } catch (GitAPIException e) {
            throw new GitException("", e);
        }
    }

    /**
     * Stashes the current changes of the local repo
     *
     * @return RevCommit reference of the stash
     */
    public RevCommit stash() {
        try {
            return git.stashCreate().call();
        } catch (GitAPIException e) {
            throw new GitException(e.getMessage(), e);
        }
    }

    /**
     * Unstashes the local changes
     *
     * @param stash stash to apply
     */
    public void unstash(RevCommit stash) {
        try {
            git.stashApply().setStashRef(stash.getName()).call();
        } catch (GitAPIException e) {
            throw new GitException(e.getMessage(), e);
        }
    }

    /**
     * Cleans the files in the directory and the deletions are commited
     *
     * @param dir to cleanup
     * @param childModule Do not erase this dir
     */
    public void cleanDir(File dir, String childModule) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Keeps .git and other names starting with ".git", anything containing "target",
                // and the named child module. An empty childModule matches no file, so nothing
                // extra is kept.
                if (!file.getName().startsWith(".git") && !file.getName().contains("target") && !file.getName().equals
                        (childModule)) {
                    // Deleted on disk and then untracked, so the commit below records the
                    // removals.
                    FileUtils.deleteQuietly(file);
                    remove(file.getName());
                }
            }
        }
        // Commits on every call, even when no file was removed.
        commit("Deleting previous files");
    }

    /**
     * Cleans the files in the directory and the deletions are commited
     *
     * @param dir to cleanup
     */
    public void cleanDir(File dir) {
        cleanDir(dir, "");
    }

    /**
     * Removes a file, or a folder with everything under it
     *
     * @param pattern path of the file or folder to remove. Ej: "dir"
     */
    public void remove(String pattern) {
        try {
            git.rm().addFilepattern(pattern).call();
        } catch (GitAPIException e) {
            throw new GitException("Error while removing files: " + e.getMessage(), e);
        }
    }

    /**
     * Releases the repository; the service is not used afterwards
     */
    public void close() {
        git.getRepository().close();
    }
}
