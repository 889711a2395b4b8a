/*
 * Hands out Git handles for project checkouts kept under one root directory, cloning a project's
 * repository the first time it is asked for.
 */
package im.apps.cycles.business;

import im.apps.cycles.data.Project;
import im.common.Result;
import im.common.git.Git;
import im.common.io.Filename;

import java.io.File;

public class Repositories {

  private final Filename _root;

  Repositories(Filename root) {
    _root = root;
  }

  /**
   * Synchronized so two callers cannot clone into the same directory at once; a failed clone is
   * only printed, and a handle is returned either way.
   */
  public synchronized Git getOrCreate(Project project) {
    // The checkout lives at root/id, for example repos/demo for project "demo".
    Filename directory = _root.slash(project.id);
    if (!new File(directory.value()).isDirectory()) {
      Result cloned = Git.clone(project.gitUrl, directory);
      if (cloned.failed()) {
        System.err.println(cloned.errorMessage());
      }
    }
    return Git.open(directory);
  }

}
