/*
 * Command-line tool that builds chosen branches of one project. It loads the configuration, marks
 * each branch dirty so the job starter picks it up, closes the starter, and then prints each
 * branch's recorded status.
 */
package im.apps.cycles.tools;

import im.apps.cycles.business.CyclesConfiguration;
import im.apps.cycles.business.CyclesController;
import im.apps.cycles.business.JobStarter;
import im.apps.cycles.data.JobsList;
import im.apps.cycles.data.Project;
import im.apps.cycles.data.ProjectList;
import im.common.collections.ArrayEx;

public class BuildTool extends Tool {

  @Override
  protected void run(String[] args) throws Exception {
    // The arguments are a config path, a project id and at least one branch.
    if (args.length < 3) {
      System.out.println("Usage: build <config.json> <projectId> <branch>...");
      return;
    }
    CyclesConfiguration configuration = CyclesConfiguration.load(args[0]);
    ProjectList projectList = new ProjectList(configuration.projects);
    Project project = projectList.get(args[1]);
    // Drops the first two arguments, so ["c.json", "demo", "master", "broken"] gives ["master",
    // "broken"].
    String[] branches = ArrayEx.shift(args, 2);
    JobStarter jobStarter = JobStarter.createWith(new CyclesController(configuration), projectList, new JobsList());
    for (String branch : branches) {
      projectList.markDirty(project, branch, "latest");
    }
    // Statuses are printed only after close returns.
    jobStarter.close();
    for (String branch : branches) {
      // Prints "null" for a branch that has no recorded status.
      System.out.println(branch + ": " + projectList.branchStatus(project, branch));
    }
  }

}
