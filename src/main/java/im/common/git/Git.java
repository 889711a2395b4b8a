/*
 * Runs the git command line against one working directory and returns output as results. Clone
 * works on a path; every other command goes through git with -C and the root directory. Non-zero
 * exits and process errors become failures carrying the command and its output.
 */
package im.common.git;

import im.common.Result;
import im.common.ValueResult;
import im.common.io.Filename;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Git {

  public static class BranchRef {
    public final String branch;
    public final String commit;

    BranchRef(String branch, String commit) {
      this.branch = branch;
      this.commit = commit;
    }

    @Override
    public String toString() {
      return branch + " at " + commit;
    }
  }

  public static Result clone(String url, Filename directory) {
    return run(List.of("git", "clone", url, directory.value()));
  }

  public static Git open(Filename root) {
    return new Git(root);
  }

  private final Filename _root;

  private Git(Filename root) {
    _root = root;
  }

  /**
   * Returns the one-line summary of the HEAD commit.
   */
  public ValueResult<String> gitLogTop() {
    return git("log", "-1", "--oneline");
  }

  public ValueResult<String> merge(String branch) {
    // --no-edit accepts the default merge message so no editor is opened.
    return git("merge", "--no-edit", "origin/" + branch);
  }

  public ValueResult<String> push(String branch) {
    // Pushes the current commit to the named remote branch, whatever the local branch is called.
    return git("push", "origin", "HEAD:refs/heads/" + branch);
  }

  /**
   * Maps remote branch names to commit hashes; a failed ls-remote gives an empty map.
   */
  public Map<String, String> remoteReferences() {
    Map<String, String> references = new HashMap<>();
    ValueResult<String> heads = git("ls-remote", "--heads", "origin");
    if (!heads.failed()) {
      for (String line : heads.value().split("\n")) {
        // Each line looks like "<hash>\trefs/heads/<branch>", so "abc\trefs/heads/master" gives
        // master -> abc; lines that do not split into two parts are skipped.
        String[] parts = line.split("\trefs/heads/");
        if (parts.length == 2) {
          references.put(parts[1], parts[0]);
        }
      }
    }
    return references;
  }

  /**
   * Fetches, force-resets the local branch to origin's copy, removes untracked and ignored files,
   * and reads the HEAD hash.
   */
  public ValueResult<BranchRef> resetAndPull(String branch) {
    ValueResult<String> result = git("fetch", "origin");
    for (String[] next : new String[][] {{"checkout", "-f", "-B", branch, "origin/" + branch}, {"clean", "-fdx"}, {"rev-parse", "HEAD"}}) {
      // After the first failure the remaining steps are skipped, so that failure is what is
      // returned.
      result = result.failed() ? result : git(next);
    }
    // On failure withValue drops the BranchRef and keeps the message; on success its commit is the
    // rev-parse output.
    return result.withValue(new BranchRef(branch, result.value()));
  }

  public Filename root() {
    return _root;
  }

  private ValueResult<String> git(String... args) {
    // -C makes git act as if started inside the checkout.
    List<String> command = new ArrayList<>(List.of("git", "-C", _root.value()));
    command.addAll(List.of(args));
    return run(command);
  }

  private static ValueResult<String> run(List<String> command) {
    try {
      // Stderr is merged into stdout so failure messages end up in the output.
      Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
      // All output is read before waiting, so a process cannot block on a full pipe while this
      // thread waits for it.
      String output = new String(process.getInputStream().readAllBytes()).trim();
      // A failure names the whole command, for example "git -C /r fetch origin: <output>".
      return process.waitFor() == 0 ? ValueResult.success(output) : Result.failure(String.join(" ", command) + ": " + output);
    } catch (IOException | InterruptedException ex) {
      return Result.failure(ex.toString());
    }
  }

}
