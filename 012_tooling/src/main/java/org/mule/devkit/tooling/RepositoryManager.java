/*
 * Resolves which GitHub repository to publish to and performs repository-level calls. The
 * constructor takes owner and name either from the explicit parameters or, when both are empty,
 * from the last two path segments of the SCM URL. Other methods create the authenticated client,
 * fetch the gh-pages reference (null when it is missing), build and create commits, look up
 * committer details, list branch names, and fetch single-level tree listings as raw JSON that Gson
 * turns into TreeModel lists.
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
import org.eclipse.egit.github.core.TypedResource;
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

public class RepositoryManager {

    /**
     * The short name is matched against the branch list; the full ref name is what the reference
     * API expects.
     */
    public static final String BRANCH_NAME = "gh-pages";
    public static final String BRANCH_DEFAULT = "refs/heads/gh-pages";

    private RepositoryId repository;
    private String repositoryName;
    private String repositoryOwner;
    private String repositoryUrl;

    public RepositoryManager(String repositoryName, String repositoryOwner, String repositoryUrl) throws RepositoryCreationException {
        this.repositoryUrl = repositoryUrl;

        // Only when both parameters are empty is the SCM URL used; a single missing value falls to
        // the explicit branch, where the lookup throws.
        if (useScm(repositoryName, repositoryOwner)) {
            this.repository = getRepository(repositoryUrl);
            this.repositoryName = getRepositoryNameFromUrl();
            this.repositoryOwner = getRepositoryOwnerFromUrl();
        } else {
            this.repository = getRepository(repositoryOwner, repositoryName);
            this.repositoryName = repositoryName;
            this.repositoryOwner = repositoryOwner;
        }
    }

    /**
     * The same user is set as author and committer.
     */
    public Commit buildCommit(Tree tree, CommitUser committer, String message) {
        Commit commit = new Commit();
        commit.setMessage(message);
        commit.setTree(tree);
        commit.setAuthor(committer);
        commit.setCommitter(committer);
        return commit;
    }

    /**
     * Name and email come from the GitHub profile of user, and the date is the current time.
     */
    public CommitUser getCommitUser(String user) throws GithubException {
        CommitUser committer = new CommitUser();
        try {
            User current = new UserService().getUser(user);
            committer.setDate(Calendar.getInstance().getTime());
            committer.setName(current.getName());
            committer.setEmail(current.getEmail());

            return committer;
        } catch (IOException e) {
            throw new GithubException("Error retrieving github user information: " + e.getMessage(), e);
        }
    }

    private RepositoryId getRepository(String url) throws RepositoryCreationException {
        if (StringUtils.isBlank(url)) {
            throw new RepositoryCreationException("Url is null. url attribute in scm is missing in your connector's pom.xml");
        }
        return RepositoryId.createFromUrl(url);
    }

    /**
     * Reached when at least one of owner and name was given, so each message says the other one is
     * also required.
     */
    private RepositoryId getRepository(String owner, String name) throws RepositoryCreationException {

        if (StringUtils.isBlank(owner))
                throw new RepositoryCreationException("Error creating the repository: repositoryOwner is missing. repositoryName is specified so repositoryOwner must also be specified");

        if (StringUtils.isBlank(name))
                throw new RepositoryCreationException("Error creating the repository: repositoryName is missing. repositoryOwner is specified so repositoryName must also be specified");

        try {
            return RepositoryId.create(owner, name);
        } catch (Exception e) {
            throw new RepositoryCreationException("Error while creating the repository", e);
        }
    }

    /**
     * An empty host falls back to GitHubClient's default host; both user name and password are
     * required, otherwise a RepositoryCreationException is thrown.
     */
    public GitHubClient createClient(String host, String userName, String password) throws RepositoryCreationException {
        GitHubClient client;
        if (!StringUtils.isEmpty(host)) {
            client = new GitHubClient(host);
        } else {
            client = new GitHubClient();
        }

        if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(password)) {
            client.setCredentials(userName, password);
            return client;
        }

        throw new RepositoryCreationException("No authentication credentials configured");
    }

    public Commit createCommit(DataService service, Commit commit) throws GithubException {
        try {
            return service.createCommit(repository, commit);
        } catch (IOException e) {
            throw new GithubException("Error creating commit: " + e.getMessage(), e);
        }
    }

    public Reference getReference(DataService service) throws RepositoryCreationException {
        Reference ref = null;
        try {
            ref = service.getReference(repository, RepositoryManager.BRANCH_DEFAULT);
        } catch (RequestException e) {
            // A 404 means the gh-pages branch does not exist yet and yields null; any other status
            // is wrapped and thrown.
            if (HttpURLConnection.HTTP_NOT_FOUND == e.getStatus())
                ref = null;
            else
                throw new RepositoryCreationException("Error getting reference: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new RepositoryCreationException("Error getting reference: " + e.getMessage(), e);
        }

        // A reference that points to something other than a commit is rejected, since the new
        // commit is parented on it.
        if (ref != null && !ref.getObject().getType().equals(TypedResource.TYPE_COMMIT))
            throw new RepositoryCreationException(MessageFormat.format("Existing ref {0} points to a {1} ({2}) instead of a commmit", ref.getRef(), ref.getObject().getType(), ref.getObject().getSha()));
        return ref;
    }


    /**
     * GETs url, takes its "tree" array and maps each element to a TreeModel; only direct children
     * are listed, which is why getDemosNames descends level by level.
     */
    public static List<TreeModel> getTreeFromUrl(String user, String password, String url) throws GithubRequestException {
        GithubRestcall githubRestcall = new GithubRestcall();
        JSONArray treeArray = (JSONArray) new JSONObject(githubRestcall.githubRequest(user, password, url)).get("tree");
        Type listType = new TypeToken<ArrayList<TreeModel>>() {
        }.getType();
        Gson mapper = new Gson();

        return mapper.fromJson(treeArray.toString(), listType);
    }

    /**
     * false stays false; true stays true only if the repository already has a gh-pages branch.
     */
    public Boolean checkBranchIsCreated(String user, String password, Boolean merge) throws GithubRequestException {
        if (merge) {
            List<String> branchesNames = getRepoBranches(user, password);
            return branchesNames.contains(BRANCH_NAME);
        } else {
            return merge;
        }
    }

    public List<String> getRepoBranches(String user, String password) throws GithubRequestException {
        // Uses the owner and name held in the fields, whether they were given or parsed from the
        // URL.
        String url = "https://api.github.com/repos/" + repositoryOwner + "/" + repositoryName + "/branches";
        GithubRestcall githubRestcall = new GithubRestcall();
        JSONArray branches = new JSONArray(githubRestcall.githubRequest(user, password, url));
        List<String> branchesNames = new ArrayList<String>();

        for (int i = 0; i < branches.length(); i++) {
            JSONObject branch = (JSONObject) branches.get(i);
            branchesNames.add(branch.getString("name"));
        }
        return branchesNames;
    }

    public String getRepositoryNameFromUrl() {
        return repositoryUrl.substring(repositoryUrl.lastIndexOf("/") + 1);
    }

    public String getRepositoryOwnerFromUrl() {
        String owner = repositoryUrl.substring(0, repositoryUrl.lastIndexOf("/"));
        return owner.substring(owner.lastIndexOf("/") + 1);
    }

    public boolean useScm(String repositoryName, String repositoryOwner) {
        return StringUtils.isEmpty(repositoryName) && StringUtils.isEmpty(repositoryOwner);
    }

    public RepositoryId getRepository() {
        return repository;
    }

    public String getRepositoryOwner() {
        return repositoryOwner;
    }

    public String getRepositoryName() {
        return repositoryName;
    }
}
