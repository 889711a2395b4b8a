/*
 * End-to-end tests of the command-line program against a temporary git remote. Each test builds a
 * configuration with configure, then drives the program through main or through JobStarter
 * directly, and checks the job logs and recorded branch statuses.
 */
package im.apps.cycles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import im.apps.cycles.business.CyclesConfiguration;
import im.apps.cycles.business.CyclesController;
import im.apps.cycles.business.JobStarter;
import im.apps.cycles.data.JobsList;
import im.apps.cycles.data.Project;
import im.apps.cycles.data.ProjectBranchStatus;
import im.apps.cycles.data.ProjectList;
import im.common.Threads;
import im.common.git.Git;
import im.common.io.Filename;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImCyclesTest {

  /**
   * JUnit creates and deletes a fresh folder for each test.
   */
  @Rule
  public final TemporaryFolder _folder = new TemporaryFolder();

  @Test
  public void unknownCommandPrintsUsage() {
    String printed = run("bogus");
    // The usage text must list the build command, indented by four spaces.
    assertTrue(printed, printed.contains("Unknown command: bogus") && printed.contains("    build"));
  }

  @Test
  public void buildsBranchesAndPromotesTestedOne() throws Exception {
    // Builds three branches of project demo in one run.
    String printed = run("build", configure(), "demo", "master", "broken", "feature");
    String log = Files.readString(Path.of(_folder.getRoot() + "/logs/1.html"));
    // (?s) lets the dot match newlines, so the steps must appear in this order anywhere in the log
    // file.
    assertTrue(log, log.matches("(?s).*Clean.*Catch Up.*Build.*building.*Tests.*testing.*Promote.*Deploy.*Succeeded.*"));
    Map<String, String> heads = Git.open(Filename.fromExistingDirectory(_folder.getRoot() + "/repos/demo")).remoteReferences();
    assertTrue(printed, printed.contains("master: Succeeded") && printed.contains("broken: Failed"));
    // After the run, feature's recorded ref must equal the remote master head.
    assertTrue(printed, printed.contains("feature: Succeeded " + heads.get("master")));
  }

  /**
   * The timeout keeps a cancel that never takes effect from hanging the build.
   */
  @Test(timeout = 30000)
  public void cancelKillsRunningScript() throws Exception {
    CyclesConfiguration configuration = CyclesConfiguration.load(configure());
    ProjectList projectList = new ProjectList(configuration.projects);
    Project project = projectList.get("demo");
    JobStarter jobStarter = JobStarter.createWith(new CyclesController(configuration), projectList, new JobsList());
    projectList.markDirty(project, "slow", "latest");
    // Polls the first job's log until it contains "started", so the cancel arrives while the job
    // is running.
    while (!Files.readString(Path.of(configuration.jobLogsDir + "/1.html")).contains("started")) {
      Threads.sleep(100);
    }
    long cancelled = System.currentTimeMillis();
    jobStarter.cancel("1");
    jobStarter.close();
    // The job must stop within 10 seconds of the cancel and be recorded as Failed.
    assertTrue(System.currentTimeMillis() - cancelled < 10000);
    assertEquals(ProjectBranchStatus.Status.Failed, projectList.branchStatus(project, "slow").status);
  }

  // The configuration of project demo, built from a remote that make-remote.sh makes
  private String configure() throws Exception {
    File root = _folder.getRoot();
    // Runs the script to create the remote under the temp folder, and waits for it before anything
    // clones it.
    new ProcessBuilder("sh", "src/test/resources/make-remote.sh", root.getPath()).inheritIO().start().waitFor();
    _folder.newFolder("logs");
    _folder.newFolder("repos");
    File config = _folder.newFile("config.json");
    // %1$s puts the same root path in every place; the JSON uses unquoted names and single quotes,
    // which Gson's lenient parsing accepts.
    Files.writeString(config.toPath(), String.format("{jobLogsDir:'%1$s/logs', repositoriesDir:'%1$s/repos', projects:[{id:'demo', displayName:'Demo', "
        + "gitUrl:'%1$s/remote.git', notify:[], trunk:{branch:'master', buildScript:'build.sh', testScript:'test.sh'}}]}", root));
    return config.getPath();
  }

  private static String run(String... args) {
    // Swaps System.out to capture what main prints, and restores it in finally even if main
    // throws.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      ImCycles.main(args);
    } finally {
      System.setOut(out);
    }
    return printed.toString();
  }

}
