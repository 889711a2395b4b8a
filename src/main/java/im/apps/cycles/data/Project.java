/*
 * Describes one project as the configuration gives it: identity, display name, git URL, mail
 * recipients and the trunk's branch and scripts.
 */
package im.apps.cycles.data;

public class Project {

  public static class Trunk {
    public String branch;
    public String buildScript;
    public String testScript;
  }

  public static class Testing {
    /**
     * Builds a project without gitUrl, testScript or notify, so those stay null.
     */
    public static Project cyclestest() {
      Project project = new Project();
      project.id = "cyclestest";
      project.displayName = "Cycles Test";
      project.trunk = new Trunk();
      project.trunk.branch = "master";
      project.trunk.buildScript = "build.sh";
      return project;
    }
  }

  public String displayName;
  public String gitUrl;
  public String id;
  public String[] notify;
  public Trunk trunk;

  @Override
  public String toString() {
    // Used wherever a project is printed, so it shows the display name rather than the id.
    return displayName;
  }

}
