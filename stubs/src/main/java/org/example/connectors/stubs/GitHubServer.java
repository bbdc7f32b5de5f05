/*
 * Stand-in for the GitHub REST API (api.github.com) that goal deploy talks to: an HTTPS server on
 * 127.0.0.1:443 keeping users, git objects (blobs, trees, commits) and refs in memory, and
 * computing every answer from them. Calls without valid Basic credentials of a configured user are
 * refused; a repository comes into being, empty, on first use.
 */
package org.example.connectors.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class GitHubServer {

    private static final Gson GSON = new Gson();

    /** login -> {password, name, email} */
    private final Map<String, String[]> users = new ConcurrentHashMap<>();

    private final Map<String, Repo> repos = new ConcurrentHashMap<>();

    private final SSLContext ssl;

    private HttpsServer server;

    private static final class Repo {
        final Map<String, byte[]> blobs = new HashMap<>();
        /** tree sha -> entries by name, each {mode, type, sha} */
        final Map<String, TreeMap<String, JsonObject>> trees = new HashMap<>();
        /** commit sha -> {message, tree, parents, author, committer} */
        final Map<String, JsonObject> commits = new HashMap<>();
        final Map<String, String> refs = new TreeMap<>();
    }

    /** An answer other than success: the status and GitHub's error message. */
    private static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * @param keyStore PKCS12 file holding the key and certificate for api.github.com
     */
    public GitHubServer(File keyStore, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
    }

    public void addUser(String login, String password, String name, String email) {
        users.put(login, new String[] {password, name, email});
    }

    public void start() throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The files of a branch by path, e.g. files("acme/conn", "gh-pages"); empty if it does not exist. */
    public Map<String, byte[]> files(String repository, String branch) {
        Repo repo = repos.computeIfAbsent(repository, k -> new Repo());
        Map<String, byte[]> files = new TreeMap<>();
        synchronized (repo) {
            String commit = repo.refs.get("refs/heads/" + branch);
            if (commit != null) {
                collect(repo, repo.commits.get(commit).get("tree").getAsString(), "", files);
            }
        }
        return files;
    }

    private void collect(Repo repo, String tree, String prefix, Map<String, byte[]> files) {
        for (Map.Entry<String, JsonObject> entry : repo.trees.get(tree).entrySet()) {
            String sha = entry.getValue().get("sha").getAsString();
            if ("tree".equals(entry.getValue().get("type").getAsString())) {
                collect(repo, sha, prefix + entry.getKey() + "/", files);
            } else {
                files.put(prefix + entry.getKey(), repo.blobs.get(sha));
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            String method = exchange.getRequestMethod();
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            if (path.length == 2 && "users".equals(path[0]) && "GET".equals(method)) {
                answer = user(path[1]);
            } else if (path.length >= 4 && "repos".equals(path[0])) {
                authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
                String api = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/repos/" + path[1] + "/" + path[2];
                JsonObject body = "GET".equals(method) ? null : JsonParser.parseReader(
                        new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                String resource = String.join("/", Arrays.copyOfRange(path, 3, path.length));
                Repo repo = repos.computeIfAbsent(path[1] + "/" + path[2], k -> new Repo());
                synchronized (repo) {
                    answer = route(repo, api, method, resource, body);
                }
                // Creating answers 201; moving an existing ref answers 200.
                status = "POST".equals(method) && !resource.startsWith("git/refs/") ? 201 : 200;
            } else {
                throw new Failure(404, "Not Found");
            }
        } catch (Failure e) {
            status = e.status;
            answer = error(e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = error("Problems parsing JSON: " + e.getMessage());
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(Repo repo, String api, String method, String resource, JsonObject body) {
        boolean get = "GET".equals(method);
        if (get && "branches".equals(resource)) {
            JsonArray branches = new JsonArray();
            for (Map.Entry<String, String> ref : repo.refs.entrySet()) {
                if (ref.getKey().startsWith("refs/heads/")) {
                    JsonObject branch = new JsonObject();
                    branch.addProperty("name", ref.getKey().substring("refs/heads/".length()));
                    branch.add("commit", link(api + "/commits/", ref.getValue()));
                    branches.add(branch);
                }
            }
            return branches;
        }
        if (!resource.startsWith("git/")) {
            throw new Failure(404, "Not Found");
        }
        String[] parts = resource.substring(4).split("/", 2);
        String kind = parts[0];
        String id = parts.length > 1 ? parts[1] : null;
        if ("refs".equals(kind)) {
            if (get && id != null) {
                return ref(repo, api, "refs/" + id);
            }
            if (!get && id == null) {
                String name = string(body, "ref");
                if (repo.refs.containsKey(name)) {
                    throw new Failure(422, "Reference already exists");
                }
                repo.refs.put(name, commit(repo, string(body, "sha")));
                return ref(repo, api, name);
            }
            if (!get && repo.refs.containsKey("refs/" + id)) {
                // Any non-GET method moves an existing ref to any known commit with no
                // fast-forward check; GitHub moves refs only with PATCH, refuses a
                // non-fast-forward move unless force is true, and removes them with DELETE.
                repo.refs.put("refs/" + id, commit(repo, string(body, "sha")));
                return ref(repo, api, "refs/" + id);
            }
            throw new Failure(get ? 404 : 422, get ? "Not Found" : "Reference does not exist");
        }
        if (get && id != null) {
            if ("trees".equals(kind) && repo.trees.containsKey(id)) {
                return tree(repo, api, id);
            }
            if ("commits".equals(kind) && repo.commits.containsKey(id)) {
                return commitJson(repo, api, id);
            }
            throw new Failure(404, "Not Found");
        }
        if (!get && id == null) {
            if ("blobs".equals(kind)) {
                String content = string(body, "content");
                byte[] data = body.has("encoding") && "base64".equals(body.get("encoding").getAsString())
                        ? Base64.getMimeDecoder().decode(content) : content.getBytes(StandardCharsets.UTF_8);
                String sha = hash("blob", data);
                repo.blobs.put(sha, data);
                return link(api + "/git/blobs/", sha);
            }
            if ("trees".equals(kind)) {
                List<JsonObject> entries = new ArrayList<>();
                body.getAsJsonArray("tree").forEach(entry -> entries.add(entry.getAsJsonObject()));
                String base = body.has("base_tree") && !body.get("base_tree").isJsonNull() ? body.get("base_tree").getAsString() : null;
                return tree(repo, api, writeTree(repo, base, entries));
            }
            if ("commits".equals(kind)) {
                JsonObject commit = new JsonObject();
                commit.addProperty("message", string(body, "message"));
                commit.addProperty("tree", known(repo.trees.containsKey(string(body, "tree")), string(body, "tree")));
                JsonArray parents = new JsonArray();
                if (body.has("parents")) {
                    body.getAsJsonArray("parents").forEach(parent -> parents.add(commit(repo, parent.getAsString())));
                }
                commit.add("parents", parents);
                // An omitted author or committer is simply left out of the stored commit, whereas
                // GitHub fills it in from the authenticated user and adds a date.
                for (String role : new String[] {"author", "committer"}) {
                    if (body.has(role)) {
                        JsonObject person = body.getAsJsonObject(role);
                        string(person, "name");
                        string(person, "email");
                        commit.add(role, person);
                    }
                }
                // The commit id is a SHA-1 over this JSON text rather than over git's commit
                // format as on GitHub, so ids never match those GitHub would give for the same
                // message, tree and parents, though any change to them still changes the id.
                String sha = hash("commit", GSON.toJson(commit).getBytes(StandardCharsets.UTF_8));
                repo.commits.put(sha, commit);
                return commitJson(repo, api, sha);
            }
        }
        throw new Failure(404, "Not Found");
    }

    /** Stores the tree made of the base tree's entries replaced or joined by the given ones; paths may hold folders. */
    private String writeTree(Repo repo, String base, List<JsonObject> entries) {
        TreeMap<String, JsonObject> tree = new TreeMap<>();
        if (base != null) {
            tree.putAll(repo.trees.get(known(repo.trees.containsKey(base), base)));
        }
        Map<String, List<JsonObject>> folders = new TreeMap<>();
        for (JsonObject entry : entries) {
            String path = string(entry, "path");
            int slash = path.indexOf('/');
            if (slash < 0) {
                // Each entry without a slash must name a sha, or the request answers 422; GitHub
                // also accepts inline content in place of a sha, and a null sha to remove a path.
                String sha = string(entry, "sha");
                boolean isTree = "tree".equals(string(entry, "type"));
                known(isTree ? repo.trees.containsKey(sha) : repo.blobs.containsKey(sha), sha);
                tree.put(path, node(string(entry, "mode"), isTree ? "tree" : "blob", sha));
            } else {
                JsonObject inner = entry.deepCopy();
                inner.addProperty("path", path.substring(slash + 1));
                folders.computeIfAbsent(path.substring(0, slash), k -> new ArrayList<>()).add(inner);
            }
        }
        for (Map.Entry<String, List<JsonObject>> folder : folders.entrySet()) {
            JsonObject old = tree.get(folder.getKey());
            String oldTree = old != null && "tree".equals(old.get("type").getAsString()) ? old.get("sha").getAsString() : null;
            tree.put(folder.getKey(), node("040000", "tree", writeTree(repo, oldTree, folder.getValue())));
        }
        // Tree ids likewise hash the JSON of the sorted entry map, not git's binary tree format,
        // so they differ from GitHub's ids for the same entries.
        String sha = hash("tree", GSON.toJson(tree).getBytes(StandardCharsets.UTF_8));
        repo.trees.put(sha, tree);
        return sha;
    }

    private JsonObject tree(Repo repo, String api, String sha) {
        JsonObject tree = link(api + "/git/trees/", sha);
        JsonArray entries = new JsonArray();
        for (Map.Entry<String, JsonObject> entry : repo.trees.get(sha).entrySet()) {
            JsonObject node = entry.getValue();
            String type = node.get("type").getAsString();
            JsonObject item = link(api + "/git/" + type + "s/", node.get("sha").getAsString());
            item.addProperty("path", entry.getKey());
            item.addProperty("mode", node.get("mode").getAsString());
            item.addProperty("type", type);
            entries.add(item);
        }
        tree.add("tree", entries);
        tree.addProperty("truncated", false);
        return tree;
    }

    private JsonObject commitJson(Repo repo, String api, String sha) {
        JsonObject stored = repo.commits.get(sha);
        JsonObject commit = link(api + "/git/commits/", sha);
        commit.addProperty("message", stored.get("message").getAsString());
        commit.add("tree", link(api + "/git/trees/", stored.get("tree").getAsString()));
        JsonArray parents = new JsonArray();
        stored.getAsJsonArray("parents").forEach(parent -> parents.add(link(api + "/git/commits/", parent.getAsString())));
        commit.add("parents", parents);
        for (String role : new String[] {"author", "committer"}) {
            if (stored.has(role)) {
                commit.add(role, stored.get(role));
            }
        }
        return commit;
    }

    private JsonObject ref(Repo repo, String api, String name) {
        if (!repo.refs.containsKey(name)) {
            throw new Failure(404, "Not Found");
        }
        JsonObject ref = new JsonObject();
        ref.addProperty("ref", name);
        ref.addProperty("url", api + "/git/" + name);
        JsonObject object = link(api + "/git/commits/", repo.refs.get(name));
        object.addProperty("type", "commit");
        ref.add("object", object);
        return ref;
    }

    private JsonObject user(String login) {
        String[] user = users.get(login);
        if (user == null) {
            throw new Failure(404, "Not Found");
        }
        JsonObject json = new JsonObject();
        json.addProperty("login", login);
        json.addProperty("type", "User");
        json.addProperty("name", user[1]);
        json.addProperty("email", user[2]);
        return json;
    }

    private void authenticate(String header) {
        // Only the Basic scheme is accepted here; GitHub also takes token and Bearer credentials
        // in this header.
        if (header != null && header.startsWith("Basic ")) {
            String[] credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            String[] user = users.get(credentials[0]);
            if (user != null && credentials.length == 2 && user[0].equals(credentials[1])) {
                return;
            }
        }
        throw new Failure(401, "Bad credentials");
    }

    private static String commit(Repo repo, String sha) {
        return known(repo.commits.containsKey(sha), sha);
    }

    private static String known(boolean present, String sha) {
        if (!present) {
            throw new Failure(422, "Object does not exist: " + sha);
        }
        return sha;
    }

    private static String string(JsonObject json, String field) {
        if (json == null || !json.has(field) || json.get(field).isJsonNull()) {
            throw new Failure(422, "Invalid request. \"" + field + "\" wasn't supplied.");
        }
        return json.get(field).getAsString();
    }

    private static JsonObject node(String mode, String type, String sha) {
        JsonObject node = new JsonObject();
        node.addProperty("mode", mode);
        node.addProperty("type", type);
        node.addProperty("sha", sha);
        return node;
    }

    private static JsonObject link(String prefix, String sha) {
        JsonObject json = new JsonObject();
        json.addProperty("sha", sha);
        json.addProperty("url", prefix + sha);
        return json;
    }

    private static JsonObject error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("message", message);
        return json;
    }

    /** Git's object id: SHA-1 of "type size\0" and the content. */
    private static String hash(String type, byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update((type + " " + data.length + "\0").getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Usage: GitHubServer &lt;keystore.p12&gt; &lt;storepass&gt; &lt;login:password:name:email&gt;...
     */
    public static void main(String[] args) throws Exception {
        GitHubServer server = new GitHubServer(new File(args[0]), args[1]);
        for (String user : Arrays.copyOfRange(args, 2, args.length)) {
            String[] fields = user.split(":", 4);
            server.addUser(fields[0], fields[1], fields[2], fields[3]);
        }
        server.start();
        System.out.println("GitHub stand-in on https://127.0.0.1:443");
    }
}
