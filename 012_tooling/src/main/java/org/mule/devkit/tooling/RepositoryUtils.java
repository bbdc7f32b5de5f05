/*
 * Static helpers wrapping the GitHub client library and raw REST calls for the deploy goal:
 * resolving the repository id, building an authenticated client, fetching and checking the branch
 * reference, listing branches and trees, and building and creating commits. Library IOExceptions
 * are wrapped in the project's own exception types, which the mojo turns into
 * MojoExecutionException.
 */
package org.mule.devkit.tooling;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.codehaus.plexus.util.StringUtils;
import org.eclipse.egit.github.core.Commit;
import org.eclipse.egit.github.core.CommitUser;
import org.eclipse.egit.github.core.Reference;
import org.eclipse.egit.github.core.RepositoryId;
import org.eclipse.egit.github.core.Tree;
import org.eclipse.egit.github.core.User;
import org.eclipse.egit.github.core.client.GitHubClient;
import org.eclipse.egit.github.core.client.RequestException;
import org.eclipse.egit.github.core.service.DataService;
import org.eclipse.egit.github.core.service.UserService;
import org.json.JSONArray;
import org.json.JSONObject;
import org.mule.devkit.tooling.exceptions.GithubException;
import org.mule.devkit.tooling.exceptions.GithubRequestException;
import org.mule.devkit.tooling.exceptions.RepositoryCreationException;
import org.mule.devkit.tooling.github.model.TreeModel;

public class RepositoryUtils {

    /**
     * One CommitUser serves as both author and committer; parents are left for the caller to set.
     */
    public static Commit buildCommit(Tree tree, CommitUser committer, String message) {
        Commit commit = new Commit();
        commit.setMessage(message);
        commit.setTree(tree);
        commit.setAuthor(committer);
        commit.setCommitter(committer);
        return commit;
    }

    /**
     * Profile data comes from a UserService built with its own default client, not the
     * credentialed one; the timestamp is the current time.
     */
    public static CommitUser getCommitUser(String user) throws GithubException {
        final CommitUser committer = new CommitUser();
        try {
            final User current = new UserService().getUser(user);
            committer.setDate(Calendar.getInstance().getTime());
            committer.setName(current.getName());
            committer.setEmail(current.getEmail());
            return committer;

        } catch (IOException e) {
            throw new GithubException("Error retrieving github user information: " + e.getMessage(), e);
        }
    }

    /**
     * useScm decides the source: the SCM url when both name and owner are empty, otherwise both
     * explicit values, each of which must then be non-blank.
     */
    public static RepositoryId getRepositoryId(String repositoryName, String repositoryOwner, String repositoryUrl) throws RepositoryCreationException {
        RepositoryId repository = null;

        if(GitHubPagesUtils.useScm(repositoryName, repositoryOwner)){
            repository = getRepository(repositoryUrl);
        }else{
            repository = getRepository(repositoryOwner, repositoryName);
        }

        return repository;
    }


    public static RepositoryId getRepository(String url) throws RepositoryCreationException {
        if (StringUtils.isBlank(url))
            throw new RepositoryCreationException("Url is null. url attribute in scm is missing in your connector's pom.xml");
        return RepositoryId.createFromUrl(url);
    }


    public static RepositoryId getRepository(String owner, String name) throws RepositoryCreationException {
        if (StringUtils.isBlank(owner))
            throw new RepositoryCreationException("Error creating the repository: repositoryOwner is missing. repositoryName is specified so repositoryOwner must also be specified");

        if (StringUtils.isBlank(name))
            throw new RepositoryCreationException("Error creating the repository: repositoryName is missing. repositoryOwner is specified so repositoryName must also be specified");

        return RepositoryId.create(owner, name);
    }

    /**
     * An empty host falls back to the client's default; a missing user name or password throws, so
     * no request is ever made without credentials.
     */
    public static GitHubClient createClient(String host, String userName, String password) throws RepositoryCreationException {
        final GitHubClient client;
        if (!StringUtils.isEmpty(host))
            client = new GitHubClient(host);
        else
            client = new GitHubClient();

        if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(password)) {
            client.setCredentials(userName, password);
        } else {
            throw new RepositoryCreationException("No authentication credentials configured");
        }
        return client;
    }

    public static Commit createCommit(RepositoryId repository, DataService service, Commit commit) throws GithubException {
        try {
            return service.createCommit(repository, commit);
        } catch (IOException e) {
            throw new GithubException("Error creating commit: " + e.getMessage(), e);
        }
    }


    /**
     * Returns null for a missing branch and otherwise only references whose object is a commit,
     * because the mojo uses that object's SHA as a commit parent and to look up the current tree.
     */
    public static Reference getReference(RepositoryId repository, DataService service, String branch) throws RepositoryCreationException {
        Reference ref = null;
        try {
            ref = service.getReference(repository, branch);
        } catch (RequestException e) {
            // a missing branch is not an error, the reference will be created later
            if (HttpURLConnection.HTTP_NOT_FOUND != e.getStatus())
                throw new RepositoryCreationException("Error getting reference: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new RepositoryCreationException("Error getting reference: " + e.getMessage(), e);
        }
        if (ref != null && !ref.getObject().getType().equals("commit"))
            throw new RepositoryCreationException(MessageFormat.format(
                    "Existing ref {0} points to a {1} ({2}) instead of a commmit",
                    ref.getRef(), ref.getObject().getType(), ref.getObject().getSha()));
        return ref;
    }

    /**
     * Performs an authorized GET on the tree url, takes its tree array and maps each element onto
     * TreeModel with Gson; callers descend into subfolders by requesting each subtree's own url.
     */
    public static List<TreeModel> getTreeFromUrl(String user, String password, String url) throws GithubRequestException {
        GithubRestcall githubRestcall = new GithubRestcall();
        JSONArray treeArray = (JSONArray) new JSONObject(githubRestcall.authorizedGithubRequest(user, password, url)).get("tree");
        Type listType = new TypeToken<ArrayList<TreeModel>>() {
        }.getType();
        Gson mapper = new Gson();
        return mapper.fromJson(treeArray.toString(), listType);

    }

    /**
     * A false merge is returned unchanged without any request; a true merge becomes false when the
     * branch name is not in the repository's branch list.
     */
    public static boolean checkBranchIsCreated(String repositoryName, String repositoryOwner, String branchName, String user, String password, boolean merge) throws GithubRequestException {
        if (merge) {
            List<String> branchesNames = RepositoryUtils.getRepoBranches(repositoryOwner, repositoryName, user, password);
            if (!branchesNames.contains(branchName)) {
                merge = false;
            }
        }
        return merge;
    }

    /**
     * The URL is built from owner and name, so both must already be set; in the mojo they come
     * from parameters or are parsed from the SCM url before this runs.
     */
    public static List<String> getRepoBranches(String repositoryOwner, String repositoryName, String user, String password) throws GithubRequestException {

        String url = "https://api.github.com/repos/" + repositoryOwner + "/" + repositoryName + "/branches";
        GithubRestcall githubRestcall = new GithubRestcall();
        JSONArray branches = new JSONArray(githubRestcall.authorizedGithubRequest(user, password, url));
        List<String> branchesNames = new ArrayList<String>();
        for (int i = 0; i < branches.length(); i++) {
            JSONObject branch = (JSONObject) branches.get(i);
            branchesNames.add(branch.getString("name"));
        }
        return branchesNames;

    }

    public static String getRepositoryNameFromUrl(String repositoryUrl) {
        return repositoryUrl.substring(repositoryUrl.lastIndexOf("/") + 1);
    }

    public static String getRepositoryOwnerFromUrl(String repositoryUrl) {
        String repositoryOwner = repositoryUrl.substring(0, repositoryUrl.lastIndexOf("/"));
        return repositoryOwner.substring(repositoryOwner.lastIndexOf("/") + 1);
    }

}
