/*
 * Base for command-line subcommands, with a fixed map from command name to tool instance.
 */
package im.apps.cycles.tools;

import im.common.applications.Application;

import java.util.Map;

public abstract class Tool extends Application {

  /**
   * The map is immutable and holds one shared BuildTool under "build".
   */
  public static final Map<String, Tool> tools = Map.of("build", new BuildTool());

}
