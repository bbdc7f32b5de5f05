/*
 * Reads the existing gh-pages layout to supply the landing page with its version list and
 * per-version demo archives. Both methods fetch the top-level tree of the branch head through
 * authorized REST calls and treat every top-level name not containing index as a version folder.
 * The deployed version is always included from local data even when merging is off.
 */
package org.mule.devkit.tooling;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.artifact.versioning.ComparableVersion;
import org.eclipse.egit.github.core.Reference;
import org.eclipse.egit.github.core.RepositoryId;
import org.eclipse.egit.github.core.service.DataService;
import org.mule.devkit.tooling.exceptions.GithubRequestException;
import org.mule.devkit.tooling.github.model.TreeModel;

public class GitHubPagesUtils {

    /**
     * Takes the top-level names on gh-pages, drops anything containing "index" (index.html,
     * index.css, index.png), and adds the deployed version exactly once. The sort is reverse
     * version order: 2.0.0, 1.9.0 and 1.10.0 become 2.0.0, 1.10.0, 1.9.0.
     */
    public static List<String> getPreviousDocVersions(DataService service, RepositoryId repository, Reference ref, String version, String user, String password, boolean merge) throws GithubRequestException {
        // Merging requires a non-null ref, since its commit SHA is read to find the tree.
        List<String> versions = new ArrayList<String>();

        if (merge) {
            List<TreeModel> treeList = null;
            try {
                String url = service.getCommit(repository, ref.getObject().getSha()).getTree().getUrl();
                treeList = RepositoryUtils.getTreeFromUrl(user, password, url);
            } catch (IOException e) {
                e.printStackTrace();
                throw new GithubRequestException(e.getMessage(), e);
            }

            for (TreeModel tree : treeList) {
                String path = tree.getPath();

                if (!path.contains("index")) {
                    if (!path.equals(version)) {
                        versions.add(path);
                    }
                }
            }
        }
        versions.add(version);

        Comparator<String> comparator = Collections.reverseOrder(Comparator.comparing(ComparableVersion::new));
        Collections.sort(versions, comparator);
        return versions;
    }

    /**
     * Returns a map from version to demo zip names. Zips in the local demo directory are listed
     * under the deployed version; when merging, each remote version folder that has a demo
     * subfolder contributes its zips, costing one request per top-level folder plus one per demo
     * folder.
     */
    public static Map<String, List<String>> getDemosNames(DataService service, RepositoryId repository, Reference ref, File demosDirectory, String version, String user, String password, boolean merge) throws GithubRequestException {
        List<String> demos = new ArrayList<String>();
        Map<String, List<String>> map = new HashMap<String, List<String>>();

        for (String path : PathUtils.getFilesToInclude(demosDirectory)) {
            // Keeps only the text after the last platform separator, e.g. x/y/app.zip becomes
            // app.zip where the separator is /.
            path = path.substring(path.lastIndexOf(File.separator) + 1);
            if (path.endsWith(".zip")) {
                demos.add(path);
            }
        }
        // A remote folder with the same name as the deployed version and a demo subfolder later
        // overwrites this entry, because map.put replaces existing keys.
        map.put(version, demos);

        if (merge) {
            String url = null;
            try {
                url = service.getCommit(repository, ref.getObject().getSha()).getTree().getUrl();
            } catch (IOException e) {
                e.printStackTrace();
                throw new GithubRequestException(e.getMessage(), e);
            }

            List<TreeModel> treeList = RepositoryUtils.getTreeFromUrl(user, password, url);

            List<TreeModel> finalTree = null;
            for (TreeModel versionTree : treeList) {
                // A fresh list per folder keeps each version's demos separate; folders without a
                // demo subfolder get no map entry.
                demos = new ArrayList<String>();
                if (!versionTree.getPath().contains("index")) {

                    List<TreeModel> demoTrees = RepositoryUtils.getTreeFromUrl(user, password, versionTree.getUrl());

                    for (TreeModel demoTree : demoTrees) {
                        if (demoTree.getPath().equals("demo")) {

                            finalTree = RepositoryUtils.getTreeFromUrl(user, password, demoTree.getUrl());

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
        }

        return map;
    }

    /**
     * No scheme is added: owner someone and name project give someone.github.io/project.
     */
    public static String getDocLink(String repoOwner, String repoName) {
        return repoOwner + ".github.io/" + repoName;
    }

    /**
     * True only when both values are null or empty; if just one is set, the explicit path is taken
     * and getRepository then demands the other.
     */
    public static boolean useScm(String repositoryName, String repositoryOwner){
        return StringUtils.isEmpty(repositoryName) && StringUtils.isEmpty(repositoryOwner);
    }

}
